/*
 * Holds a device health-check report as public fields grouped by category, with nested classes for
 * each group and for per-app and cached-file entries; it has no logic.
 */
package com.vivo.result;

import java.util.ArrayList;

public class Response {

    public StorageInfo storage = new StorageInfo();//存储
    public SoftInfo software = new SoftInfo();//软件管理
    public SecureInfo secure = new SecureInfo();//安全
    public SystemInfo system = new SystemInfo();//系统绩效
    public PowerInfo power = new PowerInfo();//电池
    public SimInfo sim = new SimInfo();//网络
    public ArrayList<CacheFile> cache = new ArrayList<CacheFile>();//缓存
    public Other other = new Other();//其他
    public String id;
    public int health;


    /**
     * The nested classes are inner rather than static, so an instance can only be made through an
     * existing Response, for example response.new ThirdApp().
     */
    public class StorageInfo{
        public String rom;//剩余rom空间大小
        public String ram;//剩余内存大小
    }


    public class SoftInfo{
        public String number;//安装的软件数量
        public String thirdSecure;//是否有三方软件最新版本已处理不上安全风险
        /**
         * Lists and top-level groups start initialised, so callers can add to them directly; the
         * String fields stay null until set.
         */
        public ArrayList<ThirdApp> thirdSecurePkgs = new ArrayList<ThirdApp>();
        public ArrayList<ThirdApp> thirdPkgs = new ArrayList<ThirdApp>();
    }
    public class ThirdApp {
        public String label;
        public String pkg;
        public String ration;//耗电占比
        /**
         * Defaults to "0" when no level is assigned, unlike the other String fields here, which
         * start null.
         */
        public String secureLevel = "0";//安全级别
    }

    public class SecureInfo{
        public String perm;//敏感权限声明
    }

    public class SystemInfo{
        public String root;//是否获取root权限
        public String runningProcess;//运行的后台进程数量
        public String osVersion;//ROM版本
        public String autoBoot;//自启动应用
    }

    public class PowerInfo {
        public String timer;//定时耗电情况
    }

    public class SimInfo{
        public String carrier;//插入的杂牌卡
        public String carrier2;//当前卡杂牌卡
    }

    public class CacheFile {
        public ArrayList<String> path = new ArrayList<String>();
        public String pkg;
    }

    public class Other {
        public ArrayList<String> other = new ArrayList<String>();
    }

}
