/*
 * Collects the results of a device check-up as public fields: device and storage details, battery,
 * data use, crash and ANR counts, and permission records. The nested classes are plain holders,
 * and there are no methods.
 */
package com.vivo.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检结果返回类
 */
public class Result {

    public int simCount;//sim卡个数
    public boolean b40;//是否实现基线40项检测，true实现，修改部分结果优先级
    public String runningProcess="";//运行的后台进程数量
    public String isRoot;//是否已经root，1已经root，0未root
    public String autoBootApps="";//自启动应用
    public String thirdSecureSoft;//是否有安装的应用程序版本已处于安全风险,null或者""则是没有
    public String g3_reject ="";//接收后台短信
    public String fileCheckResult ="";//sd卡apk检测结果，复重名apk个数
    public String speakCheckResult ="";//听筒检测结果
    public String touchscreenResult ="";//多点触控检测结果，0故障，1正常
    public HashMap<String, Integer> crashMap = new HashMap<String, Integer>();//异常软件次数
    public HashMap<String, Integer> anrMap = new HashMap<String, Integer>();//无响应软件次数
    public String networkBand ="";//网络制式
    /**
     * Unlike most lists here, timer is not initialised and stays null until assigned, so readers
     * must check it.
     */
    public List<TimerInfo> timer;
    public String carrier="";//插入的sim卡运营商
    public DeviceInfo deviceInfo = new DeviceInfo();
    public StorageInfo storageInfo = new StorageInfo();
    public Map<String, String> ram = new HashMap<String, String>();
    // 安装的软件:{软件标签、软件包名、版本、大小}
    public List<AppInfo> installedPkg = new ArrayList<AppInfo>();
    /**
     * This PowerInfo is Result's own static nested class, separate from Response.PowerInfo, and
     * holds a package name and level per entry.
     */
    public List<PowerInfo> power = new ArrayList<PowerInfo>();// 耗电统计
    public List<PermInfo> perms = new ArrayList<PermInfo>();
    public SimInfo sim = new SimInfo();
    public Battery battery = new Battery();
    public String dataUsage= ""; //data segment usage 流量使用
    public List<RankingInfo> mDataUsage = new ArrayList<RankingInfo>();// 流量使用排名
    /**
     * RankingInfo is reused for the data-usage ranking, for this single entry and for the
     * battery's software and hardware usage lists, each time as a name and level pair.
     */
    public RankingInfo rankingInfo = new RankingInfo();//内存碎片率
    public String updateVersion="";//网络最新的版本号
    public String emmcState = "";

    /**
     * DeviceInfo, RankingInfo, PowerInfo, PermInfo and AppInfo are static and can be created on
     * their own. Battery, SimInfo, StorageInfo and TimerInfo are inner classes that need an
     * existing Result.
     */
    public static class DeviceInfo {
        public String androidVersion;// 1.5
        public String softVersion; //软件版本
        public String model; // X520
        public String imei;
        public String cpuNum;
        public String rom; // 8 G
        public String ram; // 42.2 M
        public String usedTime; // 1天 07小时 43分钟
        public String cpuMaxFreq;//CPU最高频率
        public String latestVersion;//最新版本
    }

    public static class RankingInfo {
        public String name;
        public String level;
    }

    public static class PowerInfo {
        public String pkgName;
        public String level;
    }

    /**
     * The summary strings start empty while level, health and the temperature fields start null,
     * so an unset value shows as "" or null depending on the field.
     */
    public class Battery{
        public String level;
        public String health;//电池老化帖纸
        public String temperature;//温度
        public String cpuTemp;// 内部:CPU 检测结果 正常：大于阈值
        public String pcbTemp;// 外观:PCB 检测结果 正常：大于阈值
        public String durationString="";
        public String softConsumePercent="";  //软件耗电百分比
        public String hardConsumePercent="";  //硬件耗电百分比
        public List<RankingInfo> mSoftPowerUsage = new ArrayList<RankingInfo>();// 软件耗电排名
        public List<RankingInfo> mhardPowerUsage = new ArrayList<RankingInfo>();// 硬件耗电排名
        public String mPowerSavingMode="";// 省电模式
        public String chargerStatus="";// 充电状态
    }

    public class SimInfo{
        /**
         * Left null until a caller assigns a list.
         */
        public List<String> carrier; //正规卡运营商
    }

    public class StorageInfo {
        public String dataSpace; //user usable space
        public String dataFreeSpace; //data  Free Space
        public String interSdTotalSpace; //内部sd卡容量
        public String interSdFreeSpace; //内部sd卡可用空间
        public String exterSdTotalSpace; //外部sd卡容量
        public String exterSdFreeSpace; //外部sd卡可用空间
        public String systemTotalSpace; //system Total Space
        public String systemFreeSpace; //system Free Space
        public String exterWriteSpeed; //外部sd卡写入测速
        public String exterReadSpeed; //外部sd卡读取测速
        public String exterSpeedLow; //外部sd卡读写速度是否低于要求
    }

    public class TimerInfo {
        public String pkgName;
        public String cycle;
    }

    /**
     * 权限记录
     */
    public static class PermInfo {
        public String pkg;// 包名
        public String perm;// 权限描述
    }

    /**
     * App信息
     */
    public static class AppInfo {
        public String pkgName; // 应用程序的包名
        public String label; // 应用程序的标签
        public String version; // 应用程序的版本
        /**
         * A float, so fractional sizes can be stored; this class fixes no unit.
         */
        public float size; // 应用程序占据的磁盘空间
    }

}
