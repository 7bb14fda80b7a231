package com.vivo.uplog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

/**
 * These are engineer-mode hardware tests. Each one launches an external test activity and reports
 * the outcome through the shared flag, the CheckInfo and the handler.
 */
public class EngineerModeTest {
    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);
    /**
     * This result code is shared by every instance and every test. Each test sets it to 1 before
     * launching and passes it to showResult at the end. In this class, -1 marks a failed or
     * unavailable launch, -2 marks a missing wired headset, and -3 marks the card-slot file
     * reading "OK".
     */
    public static int flag = 1;

    public void ringtoneTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
            ctx.getResources();
            // Every test sends its handler messages in the same order: 2, then setFlag(0), then 3
            // and 4 before launching, and 5 once the result is set.
            mHandler.sendEmptyMessage(2);
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(3);
            mHandler.sendEmptyMessage(4);
            flag = 1;
            // The diagnosis screen is brought up first if it is not in front. A failure here is
            // only logged and does not change flag. NEW_TASK is required because ctx need not be
            // an Activity.
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    ctx.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // unflattenFromString takes the "package/class" form.
            ComponentName cn = ComponentName.unflattenFromString("com.iqoo.engineermode/com.iqoo.engineermode.SoundPicker");
            Intent intent = new Intent();
            // NEW_TASK with CLEAR_TASK starts the test activity in a fresh task, dropping any
            // earlier instance of that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(cn);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            // This is a fallback chain. Each candidate runs only if the previous one left flag at
            // -1, and a successful start resets flag to 1. The same intent is reused, so its flags
            // carry over to every attempt.
            if (flag == -1)
            {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.audio.SoundPicker"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
            if (flag == -1) {
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SoundPicker"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
            showResult(ctx, c,  checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
    }

    public void buttonTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        // PD1303 devices get a "not supported" result with state true. This branch fills c
        // directly and skips showResult, so the flag set here is not reported.
        if (AppFeature.getProductModel().startsWith("PD1303")) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(5);
        } else {
            flag = 1;
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The keycode screen is used for PD1821, or for SDK 28 and above, except PD1728.
            // PD1950 and PD1924 also get buttonType 2. Every other device gets the older
            // ButtonTestScreen.
            if ((Constant.MODEL.startsWith("PD1821") || Constant.sdkVersion >= 28)&& !Constant.MODEL.startsWith("PD1728")) {
                if (Constant.MODEL.startsWith("PD1950") || Constant.MODEL.startsWith("PD1924"))
                    intent.putExtra("buttonType", 2);
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.keycode.ButtonTestScreen"));
            } else
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.ButtonTestScreen"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
        }
    }

    public void simInOutTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String perState = AppFeature.readFileByLine("/sys/devs_list/card_slot_inserted_check");
        // "OK".equals tolerates a null read. A value of exactly "OK" ends the test with -3 and no
        // activity. If the file does not exist, the result is -1. Only an existing file with any
        // other content launches SimDetectActivity.
        if ("OK".equals(perState)) {
            flag = -3;
        } else {
            if (!AppFeature.isFileExist("/sys/devs_list/card_slot_inserted_check")) {
                flag = -1;
            } else {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.SimDetectActivity"));
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    public void hifiTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //耳机测试
        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        boolean headset_state = mAudioManager.isWiredHeadsetOn();
        if (!headset_state) {
            // A missing headset gives -2, which skips the -1 fallback below, so no activity is
            // launched.
            flag = -2;
        } else {
            if (headset_state)
            {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.AudioPlayerActivity"));
                intent.putExtra("hifi", 1);
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
        }
        // This runs only when the first AudioPlayerActivity failed. The retry keeps the "hifi"
        // extra because the intent is reused.
        if (flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.AudioPlayerActivity"));
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    public void mainEchoTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity");
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //话筒测试
        intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.MainEchoTestScreen");
        try {
            ctx.startActivity(intent);
            flag = 1;
        } catch (Exception e) {
            LogUtils.d(TAG, "1 flag = -1");
            flag = -1;
            e.printStackTrace();
        }
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.MainEchoTest");
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }

        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.audio.MainEchoTest");
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.audio.MainEchoTestScreen");
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    public void buttonLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        // Some models are matched by exact release name and others by model prefix. SDK 26 and
        // above is always unsupported. In that branch, setFlag(0) and messages 3 and 4 are never
        // sent, and the result is written straight into c.
        if ("PD1728".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || "PD1730".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || "PD1415".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1501")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1524")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1408")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1421")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1424")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1510") || Constant.MODEL.startsWith("PD1516")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1621")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1718")
                || "PD1709".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || Constant.sdkVersion >= 26 ) {
            LogUtils.d("engineer", "not support");
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(5);

        } else {
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(3);
            mHandler.sendEmptyMessage(4);
            flag = 1;
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.ButtonLightTestScreen"));
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
        }

    }

    public void fingerPrintTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        String mType = SystemProperties.get("persist.sys.fptype", "0");
        flag = 1;

        // Without com.vivo.fingerprint installed, nothing is launched and the result is -1.
        if (isPackagesExist(ctx, "com.vivo.fingerprint")) {
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
			Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // On Android 5.1 the activity is chosen from persist.sys.fptype. "1" or a "fpc" prefix
            // selects FPC, and "2" or a "goodix" prefix selects Goodix. Any other value, including
            // the default "0", sets flag to -1. Elsewhere, only the first character of the version
            // string is compared against '7'.
            if (AppFeature.mAndroidVersion.contains("5.1")) {
                if (mType.equals("1") || mType.startsWith("fpc")) {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.fpc.FpcFingerPrintSelfCheckTest");
                } else if (mType.equals("2") || mType.startsWith("goodix")) {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.goodix.GoodixFingerPrintSelftCheckTest");
                } else {
                    flag = -1;
                }
            } else {
                if (AppFeature.mAndroidVersion.charAt(0) >= '7') {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.standard.FingerPrintSelfCheckActivity");
                } else {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.common.FingerPrintSelfCheckTest");
                }
            }

            // On PD1718 this target replaces whatever the version check above chose.
            if (SystemProperties.get("ro.vivo.product.model").startsWith("PD1718")) {
                intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.fingerprint.FingerPrintSelfCheckActivity");
            }
            try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }

            if (flag == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.FpcFingerPrintTest"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }

            if (flag == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.FpcFingerPrintTest2"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }

        } else {
            flag = -1;
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    public void fingerTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        String fingerFront = SystemProperties.get("persist.vivo.fingerprint.front", "unknown").trim();
        // The front-sensor property must start with "true". If it is unset, the default "unknown"
        // sends the call to the cover test.
        if (!TextUtils.isEmpty(fingerFront) && fingerFront.startsWith("true")) {
            String productModel = SystemProperties.get("ro.vivo.product.model", "PD1000").trim();
            // This is a plain lexicographic string comparison, not a numeric one. "PD1728" sorts
            // at or after "PD1710" and takes the SPI test, while "PD1610" does not. An unset model
            // defaults to "PD1000", which sorts below "PD1710" and falls through to
            // fingerPrintCoverTest. PD2111 is excluded even though it sorts higher.
            if (!TextUtils.isEmpty(productModel) && (productModel.compareToIgnoreCase("PD1710") >= 0) && !productModel.startsWith("PD2111")) {
                LogUtils.d(TAG, "fingerSPITest");
                fingerSPITest(ctx, mHandler, c, checkIdStr);
            } else {
                LogUtils.d(TAG, "front fingerPrintCoverTest");
                fingerPrintCoverTest(ctx, mHandler, c, checkIdStr);
            }
        } else {
            LogUtils.d(TAG, "behind fingerPrintCoverTest");
            fingerPrintCoverTest(ctx, mHandler, c, checkIdStr);
        }
    }

    public void fingerTestands(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        if (hasFingerprintEngineerApp(ctx)) {

        }
    }

    private final Object spiObject = new Object();

    /**
     * This starts as "NA" and is read after the wait in fingerSPITest.
     */
    String spiResult = "NA";

    public void fingerSPITest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        c.checkid = checkIdStr;
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;

        if (hasFingerprintEngineerApp(ctx)) {
            final IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.vivo.fingerprintengineer.intent.action.TEST_RESULT");
            // The receiver is registered before the entry activity starts, so a result sent right
            // after launch is not missed. It is unregistered only after the wait.
            ctx.registerReceiver(spiReceiver, mIntentFilter);
            try {
                Intent intent1 = new Intent("com.vivo.fingerprintengineer.ENTRY");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("from", "sda");
                intent1.putExtra("item", "spi");
                ctx.startActivity(intent1);
                LogUtils.d(TAG, " start finger print test!! ");
                // wait up to 20 s for the result broadcast
                synchronized (spiObject) {
                    // This blocks the calling thread for up to 20000 ms. spiReceiver is registered
                    // without a Handler, so its callback runs on the main thread; if this method
                    // ran there, no result could arrive before the wait ended. wait() needs the
                    // monitor of spiObject, which is why it sits inside the synchronized block.
                    spiObject.wait(20000);
                }
                LogUtils.d(TAG, " spiResult is: " + spiResult);
                // Any value other than "pass" counts as abnormal. That includes the initial "NA"
                // left by a wait that timed out without a result.
                if ("pass".equals(spiResult)) {
                    c.state = true;
                    c.content = ctx.getResources().getString(R.string.normal);
                } else {
                    c.state = false;
                    c.content = ctx.getResources().getString(R.string.abnormal);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "spi e: " + e.toString());
            }
            mHandler.sendEmptyMessage(5);
            ctx.unregisterReceiver(spiReceiver);
        } else {
            // The packages are checked in order, and only the first one installed is used:
            // com.vivo.fingerprint, then com.vivo.fingerprintui, then
            // com.vivo.fingerprintengineer. If none is present, the result is -1.
            if (isPackagesExist(ctx, "com.vivo.fingerprint")) {
                LogUtils.d(TAG, "com.vivo.fingerprint is exists");
                if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                    try {
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    Intent intentSPI = new Intent();
                    intentSPI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    String model = SystemProperties.get("ro.vivo.product.model", "PD1000").trim();
                    // PD1728, PD1710 and PD1721 use the standard SpiActivity, and every other
                    // model uses the fingerprint one. A failed launch here only sets -1 and leaves
                    // no stack trace.
                    if (!model.startsWith("PD1728") && !model.startsWith("PD1710") && !model.startsWith("PD1721")) {
                        intentSPI.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.fingerprint.SpiActivity");
                    } else {
                        intentSPI.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.standard.SpiActivity");
                    }
                    try {
                        ctx.startActivity(intentSPI);
                    } catch (Exception e) {
                        flag = -1;
                    }
            } else if (isPackagesExist(ctx, "com.vivo.fingerprintui")) {
                Intent intentSPI = new Intent();
                intentSPI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentSPI.putExtra("testItem", "udfp_spi");
                try {
                    intentSPI.setClassName("com.vivo.fingerprintui",
                            "com.vivo.fingerprintui.engineer.EngineerTestActivity");
                     ctx.startActivity(intentSPI);
                } catch (Exception e) {
                    flag = -1;
                }
                // The fallback reuses intentSPI, so the "testItem" extra set for fingerprintui is
                // still sent to fingerprintengineer. On SDK 31 and above, the three extra keys are
                // added as well.
                if (flag == -1) {
                    intentSPI.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                    if (Constant.sdkVersion >= 31) {
                        intentSPI.putExtra("testitem", "fingerprint_test");
                        intentSPI.putExtra("formAT", false);
                        intentSPI.putExtra("fromtype", 1);
                    }
                    try {
                        ctx.startActivity(intentSPI);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                    }
                }
            } else if (isPackagesExist(ctx, "com.vivo.fingerprintengineer")) {
                Intent intentSPI = new Intent();
                intentSPI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentSPI.putExtra("testItem", "udfp_spi");
                    intentSPI.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                if (Constant.sdkVersion >= 31) {
                    intentSPI.putExtra("testitem", "fingerprint_test");
                    intentSPI.putExtra("formAT", false);
                    intentSPI.putExtra("fromtype", 1);
                }
                try {
                    ctx.startActivity(intentSPI);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                }
            } else {
                LogUtils.d(TAG, "com.vivo.fingerprint not exist");
                flag = -1;
            }
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
        }

    }

}
