package com.vivo.uplog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemProperties;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.Utils;

/**
 * Hardware test routines that launch engineer-mode activities for camera, light, sensor and
 * compass checks and report each result.
 */
public class EngineerModeTest {
    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);

    /**
     * This is static, so every test method shares it. Each method assigns it before launching: 1
     * means the test activity started, and -1 means it did not or the device is excluded.
     * showResult receives that value.
     */
    public static int flag = 1;

    /**
     * Runs the periscope camera check for checkidStr. The result goes into c through showResult,
     * or directly as unsupported on PD2059.
     */
    public void cameraPerTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        LogUtils.d(TAG,"start Periscope camera test");
        Resources res = ctx.getResources();
        c.checkid = checkidStr;
        // Message 2 is sent first, then setFlag(0), then 3 and 4, all before the model check;
        // message 5 ends both branches.
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        // Only builds whose property contains PD2059 report the periscope test as unsupported;
        // every other build launches the engineer-mode camera with index 92.
        if ((MyPhone.getPropStringValue("ro.build.version.bbk")).toString().contains("PD2059") ) {
            flag = -1;
            c.checkid = checkidStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(5);
        } else {
            flag = 1;
            // The diagnosis screen is launched only when it is not already in front. A failure
            // here is printed but leaves flag unchanged, so the result depends only on the test
            // activity launch.
            if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
                Intent pcintent = new Intent();
                // NEW_TASK is needed because ctx need not be an Activity, and starting an activity
                // from a non-Activity context without it throws.
                pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
                try{
                    ctx.startActivity(pcintent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent();
            intent.setAction("vivo.intent.action.camera.ENGINEER_MODE");
            intent.putExtra("eng_test_index", 92);
            // CLEAR_TASK together with NEW_TASK clears any existing task of the target first, so
            // the test screen opens fresh instead of resuming an earlier instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try{
                // A missing target throws ActivityNotFoundException, which lands here and records
                // -1.
                ctx.startActivity(intent);
            } catch(Exception e) {
                flag = -1;
                LogUtils.e(TAG,"start camera blur exception: " + e);
            }
            LogUtils.d(TAG,"after start camera activity");
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Runs the front camera check. There is no unsupported branch: every model launches some
     * camera intent, and only a thrown start gives -1.
     */
    public void cameraFTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        String INTENT_CAMERA_ACTION = "android.media.action.STILL_IMAGE_CAMERA";
        String KEY_ENGINEER_CAMERA_START_MODE = "ENGINEER_CAMERA_MODE";
        flag = 1;
        if(!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String model = AppFeature.getProductModel();
            // The boolean printed here is only the PD1945 clause of the test below, not the full
            // result.
            LogUtils.d(TAG, " model is"+model+" sdk version: "+Constant.sdkVersion+" "+(model.startsWith("PD1945") && Constant.sdkVersion >= 29));
            // Listed prefixes use the engineer-mode camera action with index 12; all others open
            // the still-image camera with front-camera extras. Entries joined with sdkVersion >=
            // 29 take the engineer-mode route only on API 29 and above, so PD1965 on API 28 falls
            // to the else branch. The PD20 and PD21 prefixes cover every model starting with them.
            if (model.startsWith("PD1805") || model.startsWith("PD1806") || model.startsWith("PD1821")
              || model.startsWith("PD1928")  || model.startsWith("PD1924") || model.startsWith("PD1941")
              || model.startsWith("PD1950") || model.startsWith("PD1948") || model.startsWith("PD1968")
              || (model.startsWith("PD1965")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1936")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1981")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1938")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1945")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1955")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1986")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1987")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1962")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1963")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1931")  && Constant.sdkVersion >= 29)
              || model.startsWith("PD1932")  || model.startsWith("PD20")
              || model.startsWith("PD21") || model.startsWith("PD18A6") || model.startsWith("PD1809")) {
                intent.setAction("vivo.intent.action.camera.ENGINEER_MODE");
                intent.putExtra("eng_test_index", 12);
            }
            else
            {
                LogUtils.d(TAG, " start front camera by INTENT_CAMERA_ACTION");
                intent.setAction(INTENT_CAMERA_ACTION);
                intent.putExtra("bbkem", "emPhotoMode");
                intent.putExtra("cameraId", "front");
                intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
            }
            try{
                ctx.startActivity(intent);
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(5);
    }
    /**
     * Runs the dual charging light check through the engineer-mode DualChargingLightsTest
     * activity, unless the model or API level marks it unsupported.
     */
    public void dualChargingLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        Resources res = ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(2);
        LogUtils.d("engineer", "AppFeature.getProductModel() is " + AppFeature.getProductModel());
        String[] params = {"PD1728", "PD1731", "PD1821", "PD1510", "PD1621","PD1801","PD1803","PD1805",
            "PD1813","PD1818", "PD1809", "PD1814",
            "PD1732","PD1806","PD1816","PD1829","PD1838","PD1836","PD1824","PD1911","PD1931","PD1708",
            "PD1516","PD1616"};
        LogUtils.d(TAG," res: "+((Utils.isContains(params)|| Constant.sdkVersion >= 28)&&!Constant.MODEL.startsWith("PD1730C")));
        // The test is unsupported when Utils.isContains matches params or the API level is 28 or
        // higher. PD1730C and PD1730G are excluded from both clauses, so PD1730C on API 28 goes to
        // the launch branch.
        if ((Utils.isContains(params) || Constant.sdkVersion >= 28)&&!Constant.MODEL.startsWith("PD1730C") &&
                !Constant.MODEL.startsWith("PD1730G")) {
            LogUtils.d("engineer", "frontFillLightTest");
            // The unsupported path fills c directly and skips showResult; message 5 is still the
            // last one sent, as on the launch path.
            flag = -1;
            c.checkid = checkidStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(5);
        } else {
            // Unlike the camera tests, setFlag(0) and messages 3 and 4 happen only on the launch
            // branch; the unsupported branch sends just 2 and 5.
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(3);
            mHandler.sendEmptyMessage(4);
            flag = 1;
            if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
                Intent pcintent = new Intent();
                pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
                try{
                    ctx.startActivity(pcintent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.DualChargingLightsTest"));
            try{
                ctx.startActivity(intent);
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Runs the front fill light check through the still-image camera in engineer mode, unless the
     * release name, model or API level marks it unsupported.
     */
    public void frontFillLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        Resources res = ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(2);
        LogUtils.d("engineer", "SystemProperties.get(\"ro.vivo.product.release.name\"))  is " +
                SystemProperties.get("ro.vivo.product.release.name"));
        LogUtils.d("engineer", "AppFeature.getProductModel() is " + AppFeature.getProductModel());
        if ("PD1728".equals(SystemProperties.get("ro.vivo.product.release.name")) ||
          "PD1730".equals(SystemProperties.get("ro.vivo.product.release.name")) ||
          AppFeature.getProductModel().startsWith("PD1805") ||
          AppFeature.getProductModel().startsWith("PD1809") ||
          AppFeature.getProductModel().startsWith("PD1803") ||
          AppFeature.getProductModel().startsWith("PD1801") ||
          AppFeature.getProductModel().startsWith("PD1806") || Constant.sdkVersion >= 28 &&
            !AppFeature.getProductModel().startsWith("PD1829")) {
            LogUtils.d("engineer", "frontFillLightTest");
            flag = -1;
            c.checkid = checkidStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(5);
        } else {
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(3);
            mHandler.sendEmptyMessage(4);
            String INTENT_CAMERA_ACTION = "android.media.action.STILL_IMAGE_CAMERA";
            String KEY_ENGINEER_CAMERA_START_MODE = "ENGINEER_CAMERA_MODE";
            flag = 1;
            if(!isForeground(ctx,"PcCheckActivity")){
                Intent pcintent = new Intent();
                pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pcintent.setComponent(new ComponentName("com.vivo.sda","PcCheckActivity"));
                try{
                    ctx.startActivity(pcintent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(INTENT_CAMERA_ACTION);
            // Every model gets this extra; the flash extra added below depends on the model.
            intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
            String model = AppFeature.getProductModel();
            // PD1524B reports -1 without launching anything; showResult and message 5 still
            // follow.
            if("PD1524B".equals(model)) {
                flag = -1;
            } else {
                // This uses exact equals, not startsWith, so PD1524B never reaches here and a
                // model such as PD1524A gets the eng_front_flash_test extra.
                if("PD1523".equals(model) || "PD1524".equals(model)) {
                    intent.putExtra("eng_screen_front_flash", true);
                } else {
                    intent.putExtra("eng_front_flash_test", true);
                }
                try{
                    ctx.startActivity(intent);
                } catch(Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Launches the engineer-mode back light screen; there is a single component with no fallback.
     */
    public void backLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.BackLightSettingActivity"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Launches the simulated call test, trying three engineer-mode components in turn until one
     * starts.
     */
    public void simulateCallTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.SimulateCallTest"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        // Fallbacks run in order, and only while the previous start threw. The same intent is
        // reused, so the NEW_TASK and CLEAR_TASK flags carry over and only the component changes.
        // flag returns to 1 only if startActivity returns normally.
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.SimulateCallTestScreen"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.audio.SimulateCallTest"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Launches the G-sensor test, trying the top-level class first and the sensor subpackage
     * second.
     */
    public void gsensorTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.GSensorTestTab"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.GSensorTestTab"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Launches the gyroscope test, trying the top-level class first and the sensor subpackage
     * second.
     */
    public void gyroscopeTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.GyroscopeTestTab"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.GyroscopeTestTab"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }
    /**
     * Launches the infrared calibration screen from the sensor subpackage; there is a single
     * component with no fallback.
     */
    public void infraredCalibrationTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.InfraredCalibration"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Launches the infrared test after resetting audio mode, falling back to the sensor subpackage
     * when the first start fails or is skipped.
     */
    public void infraredTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Audio is put into normal mode before the infrared screen starts, whether or not either
        // launch succeeds.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.InfraredTestTab"));
        try{
            // On PD1955 the first component is skipped by forcing flag to -1, so the
            // sensor.InfraredTest fallback below is the one launched.
            if (!Constant.MODEL.startsWith("PD1955")) {
                ctx.startActivity(intent);
            } else {
                flag = -1;
            }
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.InfraredTest"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Launches the electronic compass test. The device check reads ro.vivo.product.version, not
     * the product model used by the other tests.
     */
    public void electronicCompassTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String project = SystemProperties.get("ro.vivo.product.version");
        if(null != project) {
            // PD1224 reports -1 without launching; showResult and message 5 still follow.
            if(project.startsWith("PD1224")) {
                flag = -1;
            } else {
                intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.ElectronicCompassTest"));
                try{
                    ctx.startActivity(intent);
                } catch(Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
                // The sensor-subpackage class is tried only when the top-level one threw.
                if(flag == -1) {
                    intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.ElectronicCompassTest"));
                    try{
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch(Exception e) {
                        flag = -1;
                        e.printStackTrace();
                    }
                }
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(5);
    }
}
