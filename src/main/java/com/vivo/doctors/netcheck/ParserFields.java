/*
 * Declares the string keys shared across the net-check code. The five check keys name both
 * configuration entries and the SharedPreferences slots for results, and RETURN_VALUE is read from
 * each check reply.
 */
package com.vivo.doctors.netcheck;

import com.vivo.libs.net.ParserFactory;

/**
 * ParseData字段的工厂类
 *
 */
public abstract class ParserFields extends ParserFactory {
	
	public static final String RETURN_VALUE = "value";
	public static final String RETURN_RESULT = "result";
	
	/** 基本信息检测*/
	public static final String IP = "ip";
	
	/** 基本URL*/
	public static final String MAIN_URL = "url";
	/** 图片URL*/
	public static final String IMG_CONNECT_CHECK = "img_connect_check";
	/** apk连接*/
	public static final String APK_CONNECT_CHECK = "apk_connect_check";
	/** apk下载*/
	public static final String APK_DOWNLOAD_CHECK = "apk_download_check"; 
	
	/* 检测用的连接URL */
	public static final String SRC_URL = "src_url";    // 搜索热词
	/**
	 * NetCheckUtil fills SRC_URL and these three keys with built-in URLs when the configuration
	 * reply cannot be parsed.
	 */
	public static final String SEARCH_URL = "search_url";    // 搜索结果
	public static final String UPDATE_URL = "update_url";  // 升级
	public static final String INFO_URL = "info_url";      // 详情
	
	/* 日志 */
	public static final String CHECK_LOG_TIME               = "check_time";
	public static final String CHECK_LOG_URL                = "check_url";
	public static final String CHECK_LOG_IP                 = "check_ip";
	public static final String CHECK_LOG_STATUS_CODE        = "check_status_code";
	public static final String CHECK_LOG_HTTP_CODE          = "check_http_code";
    public static final String CHECK_LOG_DOWNLOAD_SPEED     = "check_download_speed";

}
