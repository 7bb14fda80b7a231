/*
 * Collects build, telephony, storage, display, camera-calibration and sensor facts about the
 * handset and returns them as one JSON object, both through the HTTP callback and through the
 * public getPhoneInfo method. Each request runs getPhoneInfo, which calls the other helpers in a
 * fixed order and puts each answer under its own key. Most helpers read system properties, sysfs
 * files, reflected framework methods or output of the daemon service and EmUtil commands, and turn
 * failures into placeholder strings or numbers instead of exceptions. No state is shared between
 * requests except the static model list, the cached SDK level and the context passed in at
 * construction.
 */
package com.vivo.uplog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.VivoTelephonyApiParams;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.EmUtil;
import com.vivo.sda.utils.ImeiUtil;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.ModelOfPhone;
import com.vivo.sda.utils.NetworkUtils;
import com.vivo.sda.utils.ShellUtil;
import com.vivo.sda.utils.WriteHexFile;
import com.vivo.services.daemon.VivoDmServiceProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MyPhone implements HttpServerRequestCallback {
    /**
     * Context kept from construction; onRequest passes it to getPhoneInfo on every request.
     */
    private final Context ctx;
    /**
     * Read once when the class loads; only getImei compares against it, while other methods use
     * Constant.sdkVersion or Build.VERSION.SDK_INT directly.
     */
    private static int SDK_version =  android.os.Build.VERSION.SDK_INT;
    private static final String TAG = LogUtils.getTag(MyPhone.class);
    private static final String ERROR = "error";
    private static final String UNKNOWN = "unknown";
    /**
     * Set only by the two-argument constructor and not read by any method here, so it stays null
     * with the one-argument constructor.
     */
    private Handler mHandler;
    /**
     * Model prefixes matched by isPopCamera with startsWith, so a model string such as PD1806A
     * also counts.
     */
    private static String[]modelsPopCamera = new String[]{
            "PD1806",
            "PD1805",
            "PD1832",
            "PD1829",
            "PD1831",
            "PD1838",
            "PD1836",
            "PD1923",
            "PD1924",
            "PD1931",
            "PD1950",
    };
    /**
     * Stores the handler as well as the context; no method here uses the handler.
     */
    public MyPhone(Context ctx, Handler callback){
        this.ctx = ctx;
        mHandler = callback;
    }
    public MyPhone(Context context) {
        this.ctx = context;
    }
    /**
     * Builds a fresh snapshot on every request, so each reply reflects the device state at that
     * moment rather than a cached copy.
     */
    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        JSONObject json = getPhoneInfo(ctx);
        response.send(json);
    }

    /**
     * Counts entries whose whole name matches cpu plus one digit, so cpu0 to cpu9 count while
     * cpufreq, cpuidle and any two-digit name like cpu10 do not; e.g. a listing of cpu0..cpu7,
     * cpufreq, cpuidle returns 8.
     */
    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // listFiles returns null when the directory cannot be listed; reading length then
            // throws, and the catch below turns that into a count of 1.
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Picks the lowest-numbered cpu0..cpu7 that has a cpufreq directory and reads its
     * cpuinfo_max_freq through a cat process, returning the parsed first line.
     */
    public static long getCpuFrequence(){
        BufferedReader reader = null;
        try {
            File cpu0 = new File("/sys/devices/system/cpu/cpu0/cpufreq");
            File cpu1 = new File("/sys/devices/system/cpu/cpu1/cpufreq");
            File cpu2 = new File("/sys/devices/system/cpu/cpu2/cpufreq");
            File cpu3 = new File("/sys/devices/system/cpu/cpu3/cpufreq");
            File cpu4 = new File("/sys/devices/system/cpu/cpu4/cpufreq");
            File cpu5 = new File("/sys/devices/system/cpu/cpu5/cpufreq");
            File cpu6 = new File("/sys/devices/system/cpu/cpu6/cpufreq");
            File cpu7 = new File("/sys/devices/system/cpu/cpu7/cpufreq");
            String strCmd;

            if (cpu0.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            } else if (cpu1.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq";
            } else if (cpu2.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq";
            } else if (cpu3.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq";
            } else if (cpu4.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_max_freq";
            } else if (cpu5.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_max_freq";
            } else if (cpu6.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_max_freq";
            } else if (cpu7.exists()) {
                strCmd = "/sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_max_freq";
            } else {
                // Returned unchanged when none of the eight cpufreq directories exists; the
                // external command is never started in that case.
                return 1651200;
            }

            // Reads the sysfs value by running cat and reading its standard output rather than
            // opening the file directly.
            ProcessBuilder cmd = new ProcessBuilder(new String[]{"/system/bin/cat", strCmd});
            Process process = cmd.start(); //启动外部cpu简单命令，下面是读管道返回值
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            // If cat prints nothing, readLine returns null and parseLong throws
            // NumberFormatException, which the catch handles so the method returns 0.
            return Long.parseLong(line, 10);

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an I/O or parse failure, so callers see 0 for a read error and the
        // fixed default above for a device without cpufreq entries.
        return 0;
    }

    /**
     * Calls SystemProperties.getBoolean by reflection with false as the default; the result is a
     * Boolean, or null if the reflective lookup or call throws.
     */
    protected static Object getPropBooleanValue(String strSP) {
        Object objBoolean = null;
        try {
            Class<?> client = Class.forName("android.os.SystemProperties");
            Method method = client.getMethod("getBoolean", String.class,boolean.class);
            // getBoolean is static, so the receiver passed to invoke is ignored.
            objBoolean = method.invoke(client, strSP,false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return objBoolean;
    }

    /**
     * Reflective SystemProperties.get with UNKNOWN as the default value; returns null only when
     * reflection fails, which callers must cast or handle.
     */
    protected static Object getPropStringValue(String strSP) {
        Object objString = null;
        try {
            Class<?> client = Class.forName("android.os.SystemProperties");
            Method method = client.getMethod("get", String.class, String.class);
            objString = method.invoke(client, strSP, UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objString;
    }

    /**
     * Chooses how to read the first slot's identifier by API level: getDeviceId up to
     * KITKAT_WATCH, a reflected getImei(int) for 21 to 23, and FtTelephony above 23.
     */
    public String getImei(Context context) {
        String imei = "123456789000000";
        String op = SystemProperties.get("ro.vivo.op.entry", "no");
        op.contains("CTCC");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With a null TelephonyManager on 23 or below, the fallback value set above is returned.
        if (SDK_version <= 23) {
            if (tm != null) {
                if (SDK_version <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                    imei = tm.getDeviceId();
                } else {
                    // getImei(int) is looked up by reflection for levels 21 to 23; any lookup or
                    // call failure leaves the fallback in place.
                    Class cla = tm.getClass();
                    try {
                        Method getImei = cla.getDeclaredMethod("getImei", int.class);
                        imei = (String) getImei.invoke(tm, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Above level 23 the FtTelephony adapter is used instead; a null adapter also leaves
            // the fallback.
            FtTelephony mFtTelephony = FtTelephonyAdapter.getFtTelephony(context);
            if (mFtTelephony != null) {
                imei = mFtTelephony.getImei(0);
            }
        }
        // Normalises the result: null, a trimmed "0" or a 14-character value are all replaced by
        // the fixed fallback, so a 14-digit reading is never passed on while a 15-digit one is.
        if (imei == null || "0".equals(imei.trim())) {
            imei = "123456789000000";
        } else if (imei.length() == 14){
            imei = "123456789000000";
        }
        return imei;
    }

    /**
     * Asks the telephony binder for the identifier through the named API call and returns the
     * "imei" entry of the reply, or an empty string when the reply is null or the call throws.
     */
    public static String getImeiOfCdmaPhone(){
        String data = "";
        try {
            VivoTelephonyApiParams param = new VivoTelephonyApiParams("API_TAG_getImei");
            VivoTelephonyApiParams ret = NetworkUtils.vivoTelephonyApi(getITelephony(), param);
            if (null != ret) {
                data = ret.getAsString("imei");
            }
        } catch (ReflectiveOperationException|NullPointerException e) {
            // ignore it
        }

        return data;
    }
    /**
     * Wraps the telephony service binder from ServiceManager in the ITelephony interface for the
     * API call above.
     */
    private static ITelephony getITelephony() {
        return ITelephony.Stub.asInterface(ServiceManager
                .getService(Context.TELEPHONY_SERVICE));
    }
    /**
     * Same normalisation as getImei but sourced from ImeiUtil, and an empty string is also
     * replaced; getPhoneInfo uses this variant for the imei key.
     */
    public String getImei1(Context context) {
        String imei = ImeiUtil.getImei(context);
        if (TextUtils.isEmpty(imei) || "0".equals(imei.trim())) {
            imei = "123456789000000";
        } else if (imei.length() == 14){
            imei = "123456789000000";
        }
        return imei;
    }

    /**
     * Returns a storage identifier; the string "null" rather than a Java null marks that nothing
     * was found.
     */
    public String getEMMCId() {
        String emmcId = "null";
        String emmcPath = "/sys/block/mmcblk0/device/cid";
        // From level P on, the identifier comes from reflected FtDeviceInfo methods; older levels
        // read sysfs and then fall back to the daemon service.
        if (Constant.sdkVersion >= android.os.Build.VERSION_CODES.P) {
            String temp;
            String ufs;
            try {
                Class<?> ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
                Method getEmmcId = ftDeviceInfo.getMethod("getEmmcId");
                Method getUFSId = ftDeviceInfo.getMethod("getUFSId");
                // Concatenating with "" turns a null return into the four-character string "null",
                // so the emptiness test below is true only for an actual empty string.
                ufs = "" + getUFSId.invoke(null);
                temp = "" + getEmmcId.invoke(null);
            } catch (Exception e) {
                LogUtils.d(TAG," e is " + e.toString());
                ufs = "null";
                temp = "null";
                e.printStackTrace();
            }
            // The UFS value wins unless it is empty; e.g. ufs "" and emmc "ABC" gives "ABC", while
            // a failed reflection gives "null" from both.
            if (TextUtils.isEmpty(ufs)) {
                emmcId = temp;
            } else {
                emmcId = ufs;
            }
        } else {
            // The first line of the eMMC cid file, trimmed; a missing file or empty file leaves
            // emmcId as "null" via the catch.
            try (BufferedReader reader = new BufferedReader(new FileReader(emmcPath))) {
                if (reader != null) {
                    emmcId = reader.readLine().trim();
                }
            } catch (Exception e) {
                LogUtils.d(TAG,"e is "+e.toString());
                e.printStackTrace();
            }
            try {
                // Only when the sysfs read yielded nothing does it ask the daemon service to run a
                // shell command, choosing the encrypted command form when ShellUtil reports that
                // mode; failures here are swallowed.
                if ("null".equals(emmcId)) {
                    String ufsIdcmd = "cat /sys/ufs/ufsid";
                    String ufsIdcmdEncrypted = "RErNVE9xDgCpvWmFVaBgPmvlkgQbgdDBv1NOwk8yiaGoQhYyncOKbMOKMhO9UjYCdsNRGP8L3ovNC3E4N3xwiO3hUSqaX1T1yhnTgmolPz0Ip02v55iRqxxH4xLmhB/4zS1suIDnihfLnNYBTvIBL9NKEXYY8FlpmlI3jI7ithxg8HEYa/o66iQOzvBpqS+dYmDcvniGzv5n9rt+vXkxdu2+tnhZkYw34hhAcF1EXusZqyu4Vu5dOGukFn+i85hjKq8j0rcwf6t/GR4Ajuvv8nMxS3Yq7km/Vm1sB+t1CNqJ4fF5OzNN+UU3s+PaSIz22R43N0bJ4+dNvhdu2jHpLA==";
                    VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));
                    if (ShellUtil.isEncrypted()) {
                        emmcId = vivoDmSrvProxy.runShellWithResult(ufsIdcmdEncrypted).trim();
                    } else {
                        emmcId = vivoDmSrvProxy.runShellWithResult(ufsIdcmd).trim();
                    }
                }
            } catch (Exception e){
            }
            // A null from the daemon reply is mapped back to "null" so the method keeps one empty
            // marker.
            if (emmcId == null) {
                emmcId = "null";
            }
        }
        return emmcId;
    }
    /**
     * Returns the first line of the touchscreen firmware_version file, or null if it is missing,
     * unreadable or empty.
     */
    public String  getFirmwareVersion(){
        String firmwareversion= null;
        String firmwareversionPath="/sys/touchscreen/firmware_version";
        try (BufferedReader reader = new BufferedReader(new FileReader(firmwareversionPath))) {
            if(reader != null){
                firmwareversion= reader.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return firmwareversion;
    }
    /**
     * Reflects getImei(int) on slot 0 and makes it accessible first; any exception inside the try
     * yields an empty string.
     */
    public static String getPhoneImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Class clazz = manager.getClass();
        String imei = "";
        try {
            Method getImei = clazz.getDeclaredMethod("getImei", int.class);
            getImei.setAccessible(true);
            imei = (String) getImei.invoke(manager, 0);
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * True only on newer releases for two platform families: a solution string with the first
     * prefix needs level above M (23), the second needs above N_MR1 (25); any other value,
     * including the "unknown" default, gives false.
     */
    private boolean isSupportAntenna() {
        String platform = SystemProperties.get("ro.vivo.product.solution", "unknown").trim();
        if (!TextUtils.isEmpty(platform) && platform.startsWith("QCOM")) {
            return Constant.sdkVersion > Build.VERSION_CODES.M;
        } else if (platform.startsWith("MTK")) {
            return Constant.sdkVersion > Build.VERSION_CODES.N_MR1;
        }

        return false;
    }

    /**
     * Single-argument SystemProperties.get, which returns an empty string when the property is
     * unset.
     */
    public static String getPlatform() {
        return SystemProperties.get("ro.vivo.product.solution");
    }

    /**
     * Builds the device snapshot: every put sits in one try, so an exception from any helper stops
     * filling and returns the keys written before it, with "status" 0 always first.
     */
    @SuppressLint("HardwareIds")
    public JSONObject getPhoneInfo(Context ctx) {
        TelephonyManager systemService = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // 自动检测统一尺寸为当前分辨率的1/4宽 1/2高
        // 输入统一尺寸为当前分辨率的1/2宽 1/3高
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        // Integer division truncates; e.g. a 1080x2400 display gives screenwidth 270, screenheight
        // 1200, inspectWidth 540, inspectHeight 800.
        int inputWidth = w_screen / 4;
        int inputHeight = h_screen / 2;
        int inspectWidth = w_screen / 2;
        int inspectHeight = h_screen / 3;

        JSONObject json = new JSONObject();
        ModelOfPhone modelOfPhone = new ModelOfPhone();
        String model = null;
        // The market-name property, when set, replaces Build.MODEL as the name used for the model
        // key.
        String phoneName = Build.MODEL;
        if (!TextUtils.isEmpty(SystemProperties.get("ro.vivo.market.name"))) {
            phoneName = SystemProperties.get("ro.vivo.market.name");
        }

        // Names with the checked prefix are mapped to an external name by ModelOfPhone; a null
        // mapping or any other name keeps phoneName.
        if (phoneName.startsWith("vivo 1") && modelOfPhone != null) {
            model = modelOfPhone.getExternalPhoneName(phoneName);
        }

        if (model == null) {
            model = phoneName;
        }
        try {
            json.put("status", 0);
            json.put("bootloader", Build.BOOTLOADER);                      //获取手机bootloader版本
            json.put("brand", Build.BRAND);                                //获取手机厂商品牌信息
            json.put("detectionType", "0");                                  //检测类型
            json.put("imei", getImei1(ctx));                               //String imei 号
            json.put("cpu_abi", Build.CPU_ABI);                            //获取cpu架构
            json.put("cpu_abi2", Build.CPU_ABI2);
            json.put("device", Build.DEVICE);
            json.put("board", Build.BOARD);
            json.put("hardware", Build.HARDWARE);
            json.put("host", Build.HOST);
            json.put("id", Build.ID);
            json.put("manufacturer", Build.MANUFACTURER);                  //手机厂商
            json.put("model", model);                                   //手机型号
            json.put("product", SystemProperties.get("ro.vivo.product.model", UNKNOWN));
            json.put("radio", Build.getRadioVersion());                    //无线电版本
            json.put("user", Build.USER);
            json.put("time", Build.TIME);                                  //手机系统编译时间
            json.put("sdk_int", Build.VERSION.SDK_INT);                    //sdk版本
            json.put("version.android", Build.VERSION.RELEASE);            //安卓版本
            json.put("version.vivo", (String) getPropStringValue("ro.build.version.bbk")); //vivo OS版本
            json.put("version.kernel", System.getProperty("os.version"));  //内核版本
            json.put("codename", Build.VERSION.CODENAME);
            // The value is a Boolean from reflection or null; org.json drops a key whose value is
            // null, so gemini_support can be absent.
            json.put("gemini_support", getPropBooleanValue("ro.mediatek.gemini_support"));
            json.put("numcores", getNumCores());
            json.put("cpufrequence", getCpuFrequence());
            json.put("elapsedtime", SystemClock.elapsedRealtime());                 //获取手机开机时间
            json.put("screenwidth", inputWidth);                                   //自动检测统一尺寸
            json.put("screenheight", inputHeight);
            json.put("inspectWidth", inspectWidth);                                //输入统一尺寸
            json.put("inspectHeight", inspectHeight);
            json.put("emmc_id", getEMMCId());                             //emmcID
            json.put("firmware_version", getFirmwareVersion());                        //firmware_version
            // JSONObject stores the boolean directly; the key is always present when this line is
            // reached.
            json.put("antenna", isSupportAntenna());
            json.put("platform", SystemProperties.get("ro.vivo.product.solution"));    //平台
            json.put("otp_back_main", SystemProperties.get("sys.otp_require_back_main", "-1"));     //后置主摄 OTP 校准数据是否需要烧写，１表示需要，-1 不知道
            json.put("otp_back_sub", SystemProperties.get("sys.otp_require_back_sub", "-1"));       //后置副摄 OTP 校准数据是否需要烧写，１表示需要，-1 不知道
            json.put("otp_front_main", SystemProperties.get("sys.otp_require_front_main", "-1"));       //前置主摄 OTP 校准数据是否需要烧写，１表示需要，-1 不知道
            json.put("otp_front_sub", SystemProperties.get("sys.otp_require_front_sub", "-1"));       //前置副摄 OTP 校准数据是否需要烧写，１表示需要，-1 不知道
            json.put("dual_calibration_front", getDualCalibrationFront());       //前置双摄校准数据的状态，-1 表示有数据，１ 表示数据有问题
            json.put("chipid_front_main", getChipId("chipid_front_main"));       //前置主摄的ChipID
            json.put("chipid_front_sub", getChipId("chipid_front_sub"));         //前置副摄的ChipID
            json.put("chipid_back_main", getChipId("chipid_back_main"));         //后置主摄的ChipID
            json.put("chipid_back_sub", getChipId("chipid_back_sub"));           //后置副摄的ChipID
            json.put("dual_calibration_front_id", getDualCalibrationFrontId());
            json.put("finger_print_file", hasFingerPrintFile());
            json.put("imsi", getImsi(ctx));
            json.put("customize", SystemProperties.get("ro.seed.customize", "unknown"));
            json.put("oem_name", SystemProperties.get("ro.vivo.oem.name", "unknown"));
            json.put("ueip", isUEIPOpen());
            json.put("screen_id", getScreenId());

            //指纹类型
            String fpType = SystemProperties.get("vendor.fingerprint.sensor.type", null);
            // The default here is null, so when the property is unset put removes the key instead
            // of writing a null value.
            json.put("fingerprint_sensor_type", fpType);

            //震动电机类型
            String motorType = SystemProperties.get("persist.vivo.support.lra", "") ;
            json.put("motor_type", motorType);

            // 是否是弹出式摄像头
            try{
                // Wrapped in its own catch of Throwable so a failure here writes false and does
                // not abort the remaining keys.
                boolean isPopCamera = isPopCamera();
                json.put("is_popupcamera", isPopCamera);
            }catch (Throwable e){
                LogUtils.e(TAG, "is_popupcamera exception: "+e.toString());
                json.put("is_popupcamera", false);
            }
            //是否是屏下指纹
            boolean isFpType = getFpType();
            json.put("is_ud_fingerprint", isFpType);

            //侧键实体按键方案是否支持
            String isPresskey = SystemProperties.get("persist.vivo.support_press_key", "-1");
            json.put("is_support_presskey", isPresskey);

            //游戏侧边按键方案是否支持
            String isGamepad =SystemProperties.get("persist.vivo.support.gamepadkey", "-1");
            json.put("is_support_game_presskey", isGamepad);

            //物理ＲＡＭ
            json.put("mem_total", getTotalRam(ctx));

            // A fixed string; it does not depend on any device state.
            String tee_phone = "ATTESTATION_KEY:TRUE";
            json.put("update_content", tee_phone);

            // Last key written; it is reached only if no earlier helper threw.
            json.put("touch_old",getTouchOld(ctx));

        } catch (Exception e) {
            // Exceptions are only logged; the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Despite its name, returns a carrier label derived from the ICCID prefix of the default data
     * SIM, "none" when no prefix matches, or "lower" on level M and below without reading the SIM.
     */
    public String getImsi(Context ctx) {
        String vendorPhone = "none";

        NetworkUtils mNetworkUtils = new NetworkUtils(ctx);

        if (Constant.sdkVersion <= Build.VERSION_CODES.M) {
            vendorPhone = "lower";
        } else {
            // The slot index from NetworkUtils selects which SIM's ICCID is inspected; a null
            // ICCID leaves "none".
            int mDefaultDataSimId = NetworkUtils.getDefaultDataPhoneId();

            String strIccid = "";
            strIccid = mNetworkUtils.getIccidBySlot(mDefaultDataSimId);

            if (strIccid != null) {
                // Prefixes are tested in order, first label group, then second, then third; e.g.
                // an ICCID starting 898602 gets the first label and one starting 8985302 the
                // third.
                if (strIccid.startsWith("898600") || strIccid.startsWith("898602")
                        || strIccid.startsWith("898604") || strIccid.startsWith("898607")
                        || strIccid.startsWith("898608") || strIccid.startsWith("898675")) {

                    vendorPhone = "cmcc";

                } else if (strIccid.startsWith("898601") || strIccid.startsWith("898606")
                        || strIccid.startsWith("898609") || strIccid.startsWith("8985207")) {

                    vendorPhone = "unicom";

                } else if (strIccid.startsWith("898603") || strIccid.startsWith("898611")
                        || strIccid.startsWith("898612") || strIccid.startsWith("8985302")) {

                    vendorPhone = "ctcc";

                }
            }
        }
        return vendorPhone;
    }

    /**
     * Returns null on level N_MR1 and below or for an unrecognised key; otherwise the daemon
     * output for that key, which is the string "null" when the daemon gives no reply.
     */
    public String getChipId(String ptype) {
        String chipId = null;
        String cmd = "cat persist/camera/";
        String cmdEncrypted = "";
        // Older releases skip the daemon entirely, so getPhoneInfo stores null and the chipid keys
        // are dropped.
        if (Constant.sdkVersion <= Build.VERSION_CODES.N_MR1) {
            chipId = null;
        } else {
            // Each recognised key appends itself to the camera path for the plain command and
            // supplies a matching pre-built encrypted command; vivoDaemonRun picks between them by
            // daemon version.
            switch (ptype){
                case "chipid_front_main":
                    cmd = cmd + ptype;
                    cmdEncrypted = "SCxtT42aFhahh5CXHEDVK6pfHL688rwMQFO9iTir0kGJAWAzgrabOFS/sHgWkdgR/Rkp9Wc9mDpidv16Cu/pDt096BKqkZF/6qs/cxll2U7X+izkQ6Q/TqiDJKIqvnit6TfeD9DuAKyx3ovgdXVsSCgvU/Gt/7vKJgFQAv0q6NvdvP0gnEMGHXacmkupjcvNKA6YuXC+PVOex39/uhys8G8xZbxUSpcPAQIEJvGiKp9pwi5Jfc9mKpF6rv0TypErVFXjWxbw0eNu80qZJTAnfNkGy31MmyX3LZX8g8N3w8hDzPFFAYWfo1vYEi53hVIjmZJuJdp/3sVIPwGY9MVXlQ==";
                    chipId = vivoDaemonRun(cmd, cmdEncrypted);
                    break;
                case "chipid_front_sub":
                    cmd = cmd + ptype;
                    cmdEncrypted = "ImJLIVKS+J4JkZ/o7iMXq0yARvfWDkxcbgkr0PWEV/iq2w+t2smbCNGxdNZq1G1QNOQzWSyYMAUQBWLZ4TF7xF+sqdTv7tmUsDKbXfa/tSvO4D8dRBph1vvHR7Bvt8iehKy+4tNTaHoOakAMxk9+URB0wAvdlf+Sk5nwTvOOGWw3ljpW8ps61xYOrqc4QwgWgoYQq0Tc+oHF5T7D4Z4jcPnd5dAGDYG9XEEoWAxFJMvIV72T6ryXEA1gU5C0TjvQ6rpzQzNwlCMKJX/GJeVq5LtOgz3ecnltnwHndO9xjgQ9DMiUEZ9hvsO5UKode3B1/W4hLFrVlRB55UJ0NBoa3Q==";
                    chipId = vivoDaemonRun(cmd, cmdEncrypted);
                    break;
                case "chipid_back_main":
                    cmd = cmd + ptype;
                    cmdEncrypted = "dk2Dk79JbKH81Ckv0BvUv2Svd/rPFeMx8r3FirYgByLf7k/7r9mVKxd4zEn9jXVTpv0nu8rtekTtqJt/bpGnHn+0RORhUrBIV1mZw+MRaGkHdzetLBXIcPA9G7Ea4yNyNiZC4SGojk6osVSObGhsfaYkHQedBEBxO1EMpuU9VtyJAmafzyyHMq461Tkz285WcS2jORgYA0CEATvlkLZdu+bUW36aQ6/1COnN6psBuZuwxOwOtIErB16GK50x1JzkyPCqKg9F+Uhhm9nwhcaUkfm2xHsF4Oj8sUpg/mvwvMAULkhYLWqKBEBOp8lwtnKfDp6PMsrnDZzNAmqT63QptA==";
                    chipId = vivoDaemonRun(cmd, cmdEncrypted);
                    break;
                case "chipid_back_sub":
                    cmd = cmd + ptype;
                    cmdEncrypted = "f+AJAvcPtkghgT99A76h8sbUM85TmRhn0+2ZnzEM4gA8PMhvAaberR78UDPTjmyum+a5ntJz+5pypY8x5TEG+wGuWBOyXvfn6K7fUrCI7jiknKnBfSzGWtu2PY7LiGI+D2D06S60v3pdL10x1fUiSVNoCTZqLamtRTI1uRAfJWMUMBq08H/5yBAIW4kzrA3gpGXVLruP0gaZPDIgI0JVzBOVdhRdi08t1PYIkyPe27fekmwLwLHFYW3Tn0Bo75XEIZ4Xg8jGCCkiI9tZa1+Y2UiYCG6HJxjoaujr/TfCN5aKjEQ7AEKowlC8fLt5+k1VPOZQFsFOQfcrqeIGYjRVQg==";
                    chipId = vivoDaemonRun(cmd, cmdEncrypted);
                    break;
                // This key has an empty encrypted command, so on daemons that take the encrypted
                // form an empty command is sent.
                case "dual_calibration_front.bin":
                    cmd = cmd + ptype;
                    cmdEncrypted = "";
                    chipId = vivoDaemonRun(cmd, cmdEncrypted);
                    break;
                // Any other key falls through with chipId still null.
                default:
                    break;
            }
        }
        return chipId;
    }

    /**
     * For the three listed model prefixes, returns the concatenated front camera serials via the
     * PD1969 variant; null for any other model, which getPhoneInfo then omits.
     */
    public String getDualCalibrationFrontId() {
        String dataFront = null;
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        if (model.startsWith("PD1931") || model.startsWith("PD1969")
                || model.startsWith("PD2020")) {
            dataFront = getDualCalibrationFrontIdPD1969();
        }
        LogUtils.d(TAG,"dataFront is: " + dataFront);
        return dataFront;
    }

    /**
     * Concatenates two camera serial properties for PD1931 models; with both unset the result is
     * "unknownunknown". Other models get UNKNOWN.
     */
    public String getDualCalibrationFrontIdPD1931() {
        StringBuilder sb = new StringBuilder();
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        if (model.startsWith("PD1931")) {
            String snDataFrontMain = SystemProperties.get(
                    "persist.camera.sn_data_front_main", UNKNOWN);
            String snDataFrontAux = SystemProperties.get(
                    "persist.camera.sn_data_front_aux", UNKNOWN);
            sb.append(snDataFrontMain).append(snDataFrontAux);
        } else {
            return UNKNOWN;
        }
        return new String(sb);
    }

    /**
     * Reads both front camera serial files via EmUtil for four model prefixes and joins them;
     * StringBuilder writes "null" for a null read. Other models get UNKNOWN.
     */
    public String getDualCalibrationFrontIdPD1969() {
        StringBuilder sb = new StringBuilder();
        String model = SystemProperties.get("ro.vivo.product.model", UNKNOWN);

        if (model.startsWith("PD1969") || model.startsWith("PD2020")
                ||  model.startsWith("PD1931") || model.startsWith("PD2054")) {
            String front_camera_main_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_main_sn");
            String front_camera_wide_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_wide_sn");

            LogUtils.d(TAG," front_camera_main_sn: " + front_camera_main_sn + " front_camera_wide_sn: " + front_camera_wide_sn);

            sb.append(front_camera_main_sn).append(front_camera_wide_sn);
        } else {
            return UNKNOWN;
        }
        return new String(sb);
    }

    /**
     * Same serial concatenation as the PD1969 variant but without a model check, using the persist
     * camera directory.
     */
    public String getDualCalibrationFrontIdQcom() {
        StringBuilder sb = new StringBuilder();
        String front_camera_main_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_main_sn");
        String front_camera_wide_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_wide_sn");

        LogUtils.d(TAG," front_camera_main_sn: " + front_camera_main_sn + " front_camera_wide_sn: " + front_camera_wide_sn);

        sb.append(front_camera_main_sn).append(front_camera_wide_sn);
        String dataFront = new String(sb);

        return dataFront;
    }

    /**
     * Same as the Qcom variant but reading from the nvcfg camera directory.
     */
    public String getDualCalibrationFrontIdMtk() {
        StringBuilder sb = new StringBuilder();
        String front_camera_main_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/nvcfg/camera/front_camera_main_sn");
        String front_camera_wide_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/nvcfg/camera/front_camera_wide_sn");

        LogUtils.d(TAG," front_camera_main_sn: " + front_camera_main_sn + " front_camera_wide_sn: " + front_camera_wide_sn);

        sb.append(front_camera_main_sn).append(front_camera_wide_sn);
        return new String(sb);
    }

    /**
     * Same reads and concatenation as the PD1969 variant, restricted to PD2054 models.
     */
    public String getDualCalibrationFrontIdPD2054() {
        StringBuilder sb = new StringBuilder();
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        if (model.startsWith("PD2054")) {
            String front_camera_main_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_main_sn");
            String front_camera_wide_sn = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_wide_sn");

            LogUtils.d(TAG," front_camera_main_sn: " + front_camera_main_sn + " front_camera_wide_sn: " + front_camera_wide_sn);

            sb.append(front_camera_main_sn).append(front_camera_wide_sn);
        } else {
            return UNKNOWN;
        }
        return new String(sb);
    }

    /**
     * Returns a calibration status code: -1 for other models or when the data checks out, 1 when
     * the calibration data is flagged or mismatched, 2 when a serial could not be read, per the
     * PD1969 check it delegates to.
     */
    public static int getDualCalibrationFront() {
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        int dataFront=-1;
        if (model.startsWith("PD1931") || model.startsWith("PD1969")
                || model.startsWith("PD2020")) {
            dataFront = getDualCalibrationFrontPD1969();
        }
        return dataFront;
    }

    /**
     * PD1931 check using camera serial properties: 2 when either serial is "unknown", 1 when
     * either calibration file reads "error" or the joined serials differ from the stored dual id,
     * else -1; other models get -1.
     */
    public static int getDualCalibrationFrontPD1931() {
        StringBuilder sb = new StringBuilder();
        String dataFront;
        String model = android.os.SystemProperties.get("ro.vivo.product.model", "unknown");
        if (model.startsWith("PD1931")) {
            String snDataFrontMain = SystemProperties.get("persist.camera.sn_data_front_main", "unknown");
            String snDataFrontAux = SystemProperties.get("persist.camera.sn_data_front_aux", "unknown");
            String sensorType = SystemProperties.get("persist.vivo.support.aikey", "unknown");
            String GET_FRONT_MAIN = "iEjxMEShnyvAWBEJapcDYkRAZ3oF8kWhw988z2Q7IOXD+GpyUb8TfIvc0Uv2MyE2iArpZno6e/gRY8IW2foiC+aLrPGcFP8UsUvw/G4hS96Yx2LfEObz8UlJH/kbElx7LCzQ+3cjibYccA2zfu+gx+55VBzK+uHQxkcao+vUD7XxtbKXvmkZJptVH09A0mV5BQSAeRKXu3WTnrqo9K0rjzwBg+ygl7YsUS5cMBJH28I+rz7H+CJ26FWass/8rMrrpGtGNv+kNyCkMsT/p7HV9FThfGh+9/R+w7Y4s5qds/0wVWBmszSKhXhWDILFAf7J4UfjKamMzEkAufbW6NmH5w==";
            // Runs the encrypted shell command only to log its output; the result does not affect
            // the return value.
            LogUtils.d(TAG," snDataFrontMain: " + ShellUtil.runShellWithResult(GET_FRONT_MAIN));
            LogUtils.d(TAG,"getDualCalibrationFrontPD1931 snDataFrontMain: " + snDataFrontMain + " snDataFrontAux: " + snDataFrontAux + " sensorType "+sensorType);

            String dualCalibrationFrontId = EmUtil.execCustomCommand("read_policy_file persist/camera/dual_id_front.bin");
            String cfContent = EmUtil.execCustomCommand("read_policy_file persist/camera/dual_calibration_front.bin");
            LogUtils.d(TAG,"dualCalibrationFrontId is " + dualCalibrationFrontId + " cfContent is " + cfContent +
                    " dualCalibrationFrontId isEmpty: " + TextUtils.isEmpty(dualCalibrationFrontId) + " cfContent isEmpty: " +
                    TextUtils.isEmpty(cfContent) );
            //当读取到的sn数据为unknown时，证明没有读到双摄模组的SN，进行进一步判断
            if ("unknown".equals(snDataFrontMain) || "unknown".equals(snDataFrontAux)) {
                //证明读取数据时有异常，代表没有双摄校准
                return 2;
            } else {
                // The joined serials form the value expected to equal the stored dual id file
                // content.
                sb.append(snDataFrontMain).append(snDataFrontAux);
            }
            dataFront = new String(sb);
            // Content is trimmed before comparing with "error", but the id comparison below uses
            // the untrimmed id, so surrounding whitespace in the id file causes a mismatch and 1.
            if ("error".equals(dualCalibrationFrontId.trim()) || "error".equals(cfContent.trim())) {
                return 1;
            } else if (!dataFront.equals(dualCalibrationFrontId)) {
                return 1;
            }
            // Both files are readable and the id matches the joined serials.
            return -1;
        }
        return -1;
    }

    /**
     * Like the PD1931 check but reading serials from files via EmUtil, and treating an empty
     * serial as unread; e.g. serials "A1" and "B2" with id file "A1B2" give -1, while id "A1B3"
     * gives 1.
     */
    public static int getDualCalibrationFrontPD1969() {
        StringBuilder sb = new StringBuilder();
        String model = Constant.MODEL;
        String dataFront;
        if (model.startsWith("PD1969") || model.startsWith("PD2020")
                || model.startsWith("PD1931") || Constant.MODEL.startsWith("PD2054")) {
            // The four reads run before any check, so each EmUtil command is issued even when an
            // early serial turns out empty.
            String snDataFrontMain = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_main_sn");
            String snDataFrontAux = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_wide_sn");
            String dualCalibrationFrontId = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/dual_id_front.bin");
            String cfContent = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/dual_calibration_front.bin");
            LogUtils.d(TAG,"dualCalibrationFrontId is " + dualCalibrationFrontId + " cfContent is " + cfContent +
                    " dualCalibrationFrontId isEmpty: " + TextUtils.isEmpty(dualCalibrationFrontId) + " cfContent isEmpty: " +
                    TextUtils.isEmpty(cfContent) );

            //当读取到的sn数据为空时，证明没有读到双摄模组的SN，进行进一步判断
            if (TextUtils.isEmpty(snDataFrontMain) || TextUtils.isEmpty(snDataFrontAux)) {
                //证明读取数据时有异常，代表没有双摄校准
                return 2;
            } else {
                // Reached only when both serials are non-empty.
                sb.append(snDataFrontMain).append(snDataFrontAux);
            }
            dataFront = new String(sb);
            // An "error" reply from either calibration file takes precedence over the id
            // comparison.
            if ("error".equals(dualCalibrationFrontId.trim()) || "error".equals(cfContent.trim())) {
                return 1;
            } else if (!dataFront.equals(dualCalibrationFrontId)) {
                return 1;
            }
            // All checks passed, meaning calibration data is present and consistent.
            return -1;
        }
        return -1;
    }

    /**
     * Status check without a model gate or the unread-serial case, using the nvcfg directory;
     * returns 1 or -1 only.
     */
    public static int getDualCalibrationFrontMtk() {
        StringBuilder sb = new StringBuilder();
        String snDataFrontMain = EmUtil.execCustomCommand("read_policy_file mnt/vendor/nvcfg/camera/front_camera_main_sn");
        String snDataFrontAux = EmUtil.execCustomCommand("read_policy_file mnt/vendor/nvcfg/camera/front_camera_wide_sn");
        String dualCalibrationFrontId = EmUtil.execCustomCommand("read_policy_file mnt/vendor/nvcfg/camera/dual_id_front.bin");
        String cfContent = EmUtil.execCustomCommand("read_policy_file mnt/vendor/nvcfg/camera/dual_calibration_front.bin");
        LogUtils.d(TAG,"dualCalibrationFrontId is " + dualCalibrationFrontId + " cfContent is " + cfContent +
                " dualCalibrationFrontId isEmpty: " + TextUtils.isEmpty(dualCalibrationFrontId) + " cfContent isEmpty: " +
                TextUtils.isEmpty(cfContent) );
        // A null serial is appended as "null", so the comparison below then fails unless the id
        // file holds that same text.
        sb.append(snDataFrontMain).append(snDataFrontAux);
        String dataFront = new String(sb);
        // Same precedence as the other checks: an "error" file reply gives 1 before the id is
        // compared.
        if ("error".equals(dualCalibrationFrontId.trim()) || "error".equals(cfContent.trim())) {
            return 1;
        } else if (!dataFront.equals(dualCalibrationFrontId)) {
            return 1;
        }
        return -1;
    }

    /**
     * Same as the Mtk check but reading from the persist camera directory.
     */
    public static int getDualCalibrationFrontQcom() {
        StringBuilder sb = new StringBuilder();
        String snDataFrontMain = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_main_sn");
        String snDataFrontAux = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/front_camera_wide_sn");
        String dualCalibrationFrontId = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/dual_id_front.bin");
        String cfContent = EmUtil.execCustomCommand("read_policy_file mnt/vendor/persist/camera/dual_calibration_front.bin");
        LogUtils.d(TAG,"dualCalibrationFrontId is " + dualCalibrationFrontId + " cfContent is " + cfContent +
                " dualCalibrationFrontId isEmpty: " + TextUtils.isEmpty(dualCalibrationFrontId) + " cfContent isEmpty: " +
                TextUtils.isEmpty(cfContent) );
        // Joined serials to compare with the stored dual id.
        sb.append(snDataFrontMain).append(snDataFrontAux);
        String dataFront = new String(sb);
        // Either file reporting "error" marks the calibration as faulty.
        if ("error".equals(dualCalibrationFrontId.trim()) || "error".equals(cfContent.trim())) {
            return 1;
        } else if (!dataFront.equals(dualCalibrationFrontId)) {
            return 1;
        }
        return -1;
    }

    /**
     * Sends a command to the daemon service and returns its reply minus the first four characters,
     * or the string "null" when there is no reply.
     */
    public static String vivoDaemonRun(String cmd,String cmdEncrypted) {

        // The daemon version property decides which command form is sent; an unset property is an
        // empty string.
        String daemonEncrypted=  SystemProperties.get("persist.vivo.vivo_daemon");
        VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));

        String result = null;
        if (vivoDmSrvProxy != null) {
            try {
                // Case-insensitive string comparison, not numeric: "3.2.0" is at or above "3.1.0"
                // and sends the encrypted form, while "3.0.9" or an empty value sends the plain
                // command.
                if (daemonEncrypted.compareToIgnoreCase("3.1.0") >= 0) {
                    result = vivoDmSrvProxy.runShellWithResult(cmdEncrypted); //新加密cmd
                } else {
                    result = vivoDmSrvProxy.runShellWithResult(cmd); //老方案cmd
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // A missing service or a RemoteException leaves result null, which becomes "null" below.
        LogUtils.d(TAG,"result is "+result);
        String s;
        if (!TextUtils.isEmpty(result)) {
            // The reply must be at least four characters long for this substring; anything shorter
            // throws and the exception reaches the caller.
            s=result.substring(4);
        }else {
            s="null";
        }
        return s;
    }

    /**
     * Reads the user experience setting as an int with default 0, and returns 0 when the
     * application context is not available.
     */
    public static int isUEIPOpen() {
        if (MyApplication.getContext() != null) {
            return Settings.System.getInt(MyApplication.getContext().getContentResolver(), "user_experience_improve_plan", 0);
        }
        return 0;
    }
    /**
     * Returns the screen identifier, or "NULL" below level 27 or when the touchscreen imei_ctl
     * node is absent.
     */
    public String getScreenId() {
        if (android.os.Build.VERSION.SDK_INT < 27) {
            return "NULL";
        }
        String result = "NULL";
        String imeiCtrl = "/sys/touchscreen/imei_ctl";
        String imeiCtlLcm = "/sys/lcm/imei_ctl";
        String echoCmdEncrypted = "fuCl0TVogVymx8LTe3326bahimlDMyT7VxOzgkydbpI3JE/6Ijyxsxc0edryZbJKu12BGricx7otJBRtAaUbTnDEhMSlw0zC9OG+5Y12kLSsc0Qtn3c8i9ugsFqTwRzqPwXaEExEsTaGUxO2SQY6y8LdGAAJz5JZV8LsVQo7I8q8LYcnN7DKyfuxwwH3vXMFVAMYJuuo7hcDGM1HLEQRSlE+/Lo/GCCDuh1PWF0DyrDLZJpwsM149zhmaDTlE4ZMkpfI762/cT/Tj3s5c/kvMRLoeU0Zyg9UQ4UR9HXiBJ4XGO5NIJtpkFJFyHCwaouTSN9SftPcW4pNIz+/k9wD/w==";
        String catCmdEncrypted = "ZWGHXpZEGxPg/rs5eywCnhL9+1q/7MxE6m0nOA0CrtuZpjienQpojH+a29IDj0mZHNJDIAMJP5hleJCYzqv0rHmAsJxeOe7HtQwHhbmZJ2riDPRYPN8/6qcCLpK6QLIYyugP6NJK9FJblNQBWSxfFFCzFmDh7G9bI7eoNleLZlySLv6qjWbkdEooJmUB1O/UJdgSn5hyF78QNubjP3MqboNLVKlKxtLBSHFj6PxCXeVzbRdDnADCEaeCjrMiaTA604h/9BKEIfS1LYqler/fh0+vL3EY9/u4jY2Q47SvzWh66O9Od/HKCFre8rEzpjVyo3Z+LrmNWHTFj5/k+z3Zdg==";
        String lcmResult = "NULL";
        String notSupportId = "Touch not support ID";
        // Only the existence of this node is checked here; its content is read through the shell
        // commands below.
        File imeiCtrlFile = new File(imeiCtrl);
        if (imeiCtrlFile.exists()) {
            try {
                // Runtime.exec starts the key event without waiting for it, so the screen may
                // still be waking while the commands below run.
                Runtime.getRuntime().exec("input keyevent 224"); // key event 224 to wake up screen
            } catch (IOException e) {
                LogUtils.e(TAG, "input 224 exception: " + e);
            }
            // The output of this first command is ignored; only the second command's output is
            // used.
            ShellUtil.runShellWithResult(echoCmdEncrypted);
            // A null reply leaves result null, which the emptiness test below treats like an empty
            // one.
            String healthId = ShellUtil.runShellWithResult(catCmdEncrypted);
            result = healthId != null ? healthId.trim() : null;
            // An empty reply or the not-supported message falls back to the LCM node; if that node
            // is missing, the touchscreen reply is returned as it was.
            if (TextUtils.isEmpty(result) || result.equals(notSupportId)) {
                File imeiCtrlLmc = new File(imeiCtlLcm);
                if (imeiCtrlLmc.exists()) {
                    // readFile returns the first line, which is trimmed here.
                    lcmResult = readFile(imeiCtlLcm);
                    lcmResult = lcmResult != null ? lcmResult.trim() : null;
                    result = lcmResult;
                }
            }
        } else {
            LogUtils.d(TAG, "imei_ctl not exists!");
        }
        return result;
    }
    /**
     * Returns "1" only when the fingerprint sensor type property equals "13" after trimming and
     * the calibration backup file exists per WriteHexFile; otherwise "0".
     */
    public String hasFingerPrintFile(){
        String filePath = "/mnt/vendor/persist/fingerprint/base_cali_spmt1_backup.so";
        String fpType = SystemProperties.get("vendor.fingerprint.sensor.type", "-1").trim();
        // The default "-1" means an unset property fails this check and returns "0" without
        // touching the file.
        if(fpType == null || !"13".equals(fpType)) {
            return "0";
        }
        // Existence is checked through WriteHexFile rather than java.io.File.
        WriteHexFile writeHexFile = new WriteHexFile();
        boolean flag = writeHexFile.hidlFileExist(filePath);
        if (flag) {
            return "1";
        } else {
            return "0";
        }

    }

    /**
     * Returns the first line of the file, null for a null path or an empty file, and an empty
     * string when opening or reading fails.
     */
    public String readFile(String pathFile) {
        if (pathFile == null) {
            return null;
        }
        String result = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(pathFile));
            // Only one line is read; later lines are ignored.
            result = reader.readLine();
        } catch (IOException e) {
            LogUtils.e(TAG, " ***ERROR*** Here is what I know: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * True when the fingerprint type property starts with "udfp"; the "-1" default yields false.
     */
    public boolean getFpType() {
        String fpType = SystemProperties.get("persist.sys.fptype", "-1");

        if(fpType != null) {
            String udfp = "udfp";
            return fpType.startsWith(udfp);
        }
        return false;
    }

    /**
     * Matches Constant.MODEL against each prefix in modelsPopCamera; a null model throws inside
     * the loop and is caught, giving false.
     */
    private boolean isPopCamera(){
        String model = Constant.MODEL;

        try{
            // Returns on the first matching prefix; order in the list does not change the result.
            for (String s : modelsPopCamera){
                if(model.startsWith(s)){
                    return true;
                }
            }
        }catch (Exception e){
            LogUtils.e(TAG, "isPopCamera exception: "+e.toString());
        }
        return false;
    }

    /**
     * Total memory in MiB from ActivityManager, or 0 if the lookup throws.
     */
    private int getTotalRam(Context context) {

        int ramSize = 0;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            // Two integer divisions truncate before rounding; e.g. 8,000,000,000 bytes gives
            // 7,812,500 KiB and then 7629 MiB.
            ramSize = Math.round(outInfo.totalMem / 1024 / 1024);
            LogUtils.d(TAG, "mem ram:" + ramSize);
        } catch (Exception e){
            LogUtils.e(TAG, "getTotalRam exception: " + e.toString());
        }

        return ramSize;
    }

    /**
     * Returns 1 only when the factory key is present and does not contain "old", the release is Q
     * or later, and the model starts with PD19, PD20 or PD21; every other case returns 0.
     */
    private int getTouchOld(Context context) {
        final String factory_key = EngineerModeTest.getFactoryKey();
        // The null check comes first, so a missing factory key never reaches the contains call.
        if (factory_key != null && !factory_key.contains("old") && Constant.sdkVersion >= Build.VERSION_CODES.Q
                && (Constant.MODEL.startsWith("PD19") || Constant.MODEL.startsWith("PD20") || Constant.MODEL.startsWith("PD21"))) {
            return 1;
        }
       return 0;
    }
}
