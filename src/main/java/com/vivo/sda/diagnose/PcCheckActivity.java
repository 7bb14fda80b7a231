/*
 * Shows an animated progress screen and a growing text log of device checks, and asks the user to
 * judge some checks as normal or abnormal. onCreate registers StepReceiver and then broadcasts a
 * start action; each step broadcast carries a check id, which StepReceiver posts to
 * SdaCheckHandler, and the handler forwards it to handleMessage while the activity is still
 * reachable. handleMessage appends that check's label and, for some ids, device models and SDK
 * levels, opens a result prompt: an AlertDialog (showDiag1/2/3) or a draggable overlay window
 * (showPopWindow). The answer is published through the static fields flag and result, read with
 * getFlag and getResult; flag is 0 while an answer is pending and 1 once it is answered or
 * skipped. builder, windowManager and layoutParams are set up in onCreate and must exist before
 * the first step arrives.
 */
package com.vivo.sda.diagnose;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.sda.R;
import com.vivo.sda.cloud.RotationAnimation;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.ui.titlebar.CommonTitle;
import com.vivo.sda.utils.Cmd;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.Utils;
import com.vivo.uplog.AppFeature;
import com.vivo.uplog.DeviceCheckTest;
import com.vivo.uplog.EngineerModeTest;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener only so that it can listen on the rotating panel, and its
 * onClick does nothing. Most state that other code reads is static, so it outlives any single
 * instance of the screen.
 */
public class PcCheckActivity extends Activity implements View.OnClickListener {
    public static final String TAG = LogUtils.getTag(PcCheckActivity.class);
    /**
     * Action of the step broadcasts. StepReceiver accepts only this action, and its int extra
     * "checkid" selects the case in handleMessage.
     */
    public static final String SHOW_STEP_ACTION = "com.vivo.uplog.SHOW_STEP";
    public static final String CLICK_HOMEKEY_ACTION = "com.vivo.uplog.CLICK_HOMEKEY";
    /**
     * Action of the one-off broadcast sent at the end of onCreate with extra "start" = 1.
     */
    private static String CHECK_BEGIN_ACTION = "com.vivo.sda.PcCheckActivity";
    /**
     * Must equal this class's fully qualified name, because isForeground compares it with the top
     * task's activity class name. If the class is renamed or moved without updating it, the
     * foreground waits never match.
     */
    private final String mClassName = "com.vivo.sda.diagnose.PcCheckActivity";
    /**
     * Handshake with whoever drives the checks: the prompt methods set 0 before asking, and set 1
     * when a button is pressed or when the prompt is skipped because EngineerModeTest.getFlag() is
     * not positive. Label-only check ids leave it unchanged.
     */
    public static int flag = 0;
    /**
     * When 0, onKeyDown swallows the back key. onCreate resets it to 0, and only setKeyBackFlag
     * changes it.
     */
    public static int keyBackFlag = 0;
    /**
     * Read through getFlagChoose; within this class it is only ever initialized to 0.
     */
    public static int flagChoose = 0;
    /**
     * Answer of the most recent prompt: true for the normal button, false for the
     * abnormal/unsupported button. It keeps its previous value when a prompt is skipped.
     */
    public static Boolean result = true;
    public static String resultStr = "";
    /**
     * Filter for SHOW_STEP_ACTION with the default category. It is built in onCreate together with
     * mStepReceiver and passed to the registration call there.
     */
    IntentFilter mIntentFilter = null;
    StepReceiver mStepReceiver = null;
    TextView mContentText;
    private Context mContext = null;
    /**
     * Accumulated log shown in mContentText: one label plus a newline per handled check id, and
     * never trimmed while the activity lives.
     */
    private String infostr = "";
    /**
     * Created in onCreate on the parent activity when this one is embedded. It is reused by every
     * dialog prompt, and each prompt overwrites its title, message and buttons before calling
     * show().
     */
    AlertDialog.Builder builder = null;
    AlertDialog dialog = null;
    /**
     * Created while the activity is being constructed, so it is bound to the main looper and every
     * handleMessage call runs on the UI thread. Each SystemClock.sleep further down therefore
     * pauses the UI for that long.
     */
    Handler mHandler = new SdaCheckHandler(this);

    /**
     * Maps a check id to its string label, appends it to infostr and refreshes the text view, then
     * decides whether the user must judge the result. Ids with no case, including 0 from a step
     * without "checkid", do nothing. Ids that only add a label never touch flag. Prompting ids
     * call showDiag (SDK-dependent dialog or overlay), showDiag1/showDiag3 (dialog) or
     * showPopWindow (overlay) directly. Some cases limit prompting by model prefix, system
     * property or SDK level; a device that is excluded gets the label but no prompt.
     */
    public void handleMessage(Message msg) {
        LogUtils.d(TAG, "handleMessage " + msg.what);
        switch (msg.what) {
            case 101:/*ROOT CHECK*/
                LogUtils.d(TAG, "PC_INSPECT_APP_ROOT root check");
                infostr = infostr + mContext.getResources().getString(R.string.ui_rootdiagnose) + "\n";
                mContentText.setText(infostr);
                break;
            case 102:/*UNUSUAL UPGRADE*/
                infostr = infostr + mContext.getResources().getString(R.string.ui_abnormalbrush) + "\n";
                mContentText.setText(infostr);
                break;
            case 103:/*IMSI AND IMEIL*/
                infostr = infostr + mContext.getResources().getString(R.string.imei_test) + "\n";
                mContentText.setText(infostr);
                break;
            case 104:/*VIVO CHECK PROPERTY*/
                infostr = infostr + mContext.getResources().getString(R.string.cloud_inspect_check_updater) + "\n";
                mContentText.setText(infostr);
                break;
            case 203:/*FILE INTEGRITY UPDATER CHECK*/
                infostr = infostr + mContext.getResources().getString(R.string.cloud_inspect_check_fileintegrity) + "\n";
                mContentText.setText(infostr);
                break;
            case 204:/*POWER KEY*/
                infostr = infostr + mContext.getResources().getString(R.string.power_key) + "\n";
                mContentText.setText(infostr);
                break;
            case 205:/*HANG VIVO*/
                infostr = infostr + mContext.getResources().getString(R.string.hang_vivo) + "\n";
                mContentText.setText(infostr);
                break;
            case 206:/*EMMC SERVICE LIFE TEST*/
                infostr = infostr + mContext.getResources().getString(R.string.cloud_inspect_check_emmc) + "\n";
                mContentText.setText(infostr);
                break;
            case 301:/*IO USAGE*/
                infostr = infostr + mContext.getResources().getString(R.string.io_slow) + "\n";
                mContentText.setText(infostr);
                break;
            case 305:/*SYSTEM SPACE*/
                infostr = infostr + mContext.getResources().getString(R.string.system_space_info) + "\n";
                mContentText.setText(infostr);
                break;
            case 306:/*PHONE SPACE*/
                infostr = infostr + mContext.getResources().getString(R.string.storage_info) + "\n";
                mContentText.setText(infostr);
                break;
            case 307:/*MEMORY SPACE*/
                infostr = infostr + mContext.getResources().getString(R.string.memory_info) + "\n";
                mContentText.setText(infostr);
                break;
            case 308:/*AUTO BOOT SOFTWARE*/
                infostr = infostr + mContext.getResources().getString(R.string.auto_boot_software) + "\n";
                mContentText.setText(infostr);
                break;
            case 309:/*THIRD SECURE SOFTWARE*/
                infostr = infostr + mContext.getResources().getString(R.string.third_secure_software) + "\n";
                mContentText.setText(infostr);
                break;
            case 310:/*SD CARD*/
                infostr = infostr + mContext.getResources().getString(R.string.sd_card) + "\n";
                mContentText.setText(infostr);
                break;
            case 311:/*VIRUS SCANNING*/
                infostr = infostr + mContext.getResources().getString(R.string.virus_scanning_test) + "\n";
                mContentText.setText(infostr);
                break;
            case 403:/*ANR*/
                infostr = infostr + mContext.getResources().getString(R.string.cloud_inspect_anr) + "\n";
                mContentText.setText(infostr);
                break;
            case 404:/*CRASH*/
                infostr = infostr + mContext.getResources().getString(R.string.cloud_inspect_crash) + "\n";
                mContentText.setText(infostr);
                break;
            case 405:/*POWERSAVINGMODE*/
                infostr = infostr + mContext.getResources().getString(R.string.cloud_inspect_powersavingmode) + "\n";
                mContentText.setText(infostr);
                break;
            case 406:
                infostr = infostr + mContext.getResources().getString(R.string.battery_temperature) + "\n";
                mContentText.setText(infostr);
                break;
            case 407:/*CPU_TEMPERATURE*/
                infostr = infostr + mContext.getResources().getString(R.string.cpu_temperature) + "\n";
                mContentText.setText(infostr);
                break;
            case 408:/*PCB TEMPERATURE*/
                infostr = infostr + mContext.getResources().getString(R.string.pcb_temperature) + "\n";
                mContentText.setText(infostr);
                break;
            case 501:/*GPRS USAGE*/
                infostr = infostr + mContext.getResources().getString(R.string.data_usage) + "\n";
                mContentText.setText(infostr);
                break;
            case 502:/*PRIVACE DATAREJECT*/
                infostr = infostr + mContext.getResources().getString(R.string.data_reject) + "\n";
                mContentText.setText(infostr);
                break;
            case 602:/*BATTERY STATE*/
                infostr = infostr + mContext.getResources().getString(R.string.battery_state) + "\n";
                mContentText.setText(infostr);
                break;
            case 603:/*BATTERY USED*/
                infostr = infostr + mContext.getResources().getString(R.string.battery_used) + "\n";
                mContentText.setText(infostr);
                break;
            case 604:
                infostr = infostr + mContext.getResources().getString(R.string.software_powerusage_ranking) + "\n";
                mContentText.setText(infostr);
                break;
            case 605:
                infostr = infostr + mContext.getResources().getString(R.string.hardware_powerusage_ranking) + "\n";
                mContentText.setText(infostr);
                break;
            case 606:
                infostr = infostr + mContext.getResources().getString(R.string.battery_size_test) + "\n";
                mContentText.setText(infostr);
                break;
            // For ids 716 to 724 the prompt is chosen through showDiag, so the SDK level alone
            // picks the dialog or the overlay.
            case 716:
                infostr = infostr + mContext.getResources().getString(R.string.hifi) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 720:
                infostr = infostr + mContext.getResources().getString(R.string.back_light_setting) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 722:
                infostr = infostr + mContext.getResources().getString(R.string.electronic_compass) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 723:
                infostr = infostr + mContext.getResources().getString(R.string.gsensor) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 724:
                infostr = infostr + mContext.getResources().getString(R.string.gyroscope) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 807:/*Antenna check*/
                infostr = infostr + mContext.getResources().getString(R.string.antenna) + "\n";
                mContentText.setText(infostr);
                break;
            case 808:/*PA check*/
                infostr = infostr + mContext.getResources().getString(R.string.pa_check) + "\n";
                mContentText.setText(infostr);
                break;
            case 809:/*PA_2G check*/
                infostr = infostr + mContext.getResources().getString(R.string.pa_2g_check) + "\n";
                mContentText.setText(infostr);
                break;
            case 810:/*NETWORK CHANNEL CHECK*/
                infostr = infostr + mContext.getResources().getString(R.string.net_permission_test) + "\n";
                mContentText.setText(infostr);
                break;
            case 901:/*MOTOR*/
                LogUtils.d("sda", "motor 111111111");
                infostr = infostr + mContext.getResources().getString(R.string.motor) + "\n";
                mContentText.setText(infostr);
                // SDK 25 and below uses the blocking-free dialog path; newer levels use the
                // overlay, which can float above another app's screen.
                if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 902:/*TP_CHECK*/
                infostr = infostr + mContext.getResources().getString(R.string.tp_check_title) + "\n";
                mContentText.setText(infostr);
                // A prompt appears unless the model starts with PD20 or PD21, or it starts with
                // PD19 on SDK 29 or later. Examples: SDK 28 with PD1950 prompts; SDK 30 with
                // PD1950 does not; SDK 28 with PD2001 does not.
                if (((Constant.sdkVersion < 29 || !Constant.MODEL.startsWith("PD19")) && !Constant.MODEL.startsWith("PD20"))
                        && !Constant.MODEL.startsWith("PD21")) {
                    LogUtils.d(TAG, " PC_INSPECT_APP_TP_CHECK showDiag!");
                    showDiag();
                }
                break;
            case 903:/*TOUCH PANEL CHECK*/
                infostr = infostr + mContext.getResources().getString(R.string.touchpanel_test) + "\n";
                mContentText.setText(infostr);
                // Only below SDK 29. If the sysfs node is missing, the code waits 1.5 s and marks
                // the step done (flag = 1) when EngineerModeTest.getFlag() is not positive,
                // without asking the user. If the node exists, the normal prompt runs. On SDK 29
                // and later only the label is added.
                if (Constant.sdkVersion < 29) {
                    if (!AppFeature.isFileExist("/sys/touchscreen/virtual_key/key_sensor_test")) {
                        SystemClock.sleep(1500);
                        if (EngineerModeTest.getFlag() <= 0) {
                            flag = 1;
                        }
                    } else {
                        showDiag();
                    }
                }
                break;
            case 904:/*CAMERA B*/
                LogUtils.d(TAG, "show dialog back camera");
                infostr = infostr + mContext.getResources().getString(R.string.camera_b) + "\n";
                mContentText.setText(infostr);
                if (Constant.MODEL.startsWith("PD1969")) {
                    // A missing property yields "" and is treated like any other non-"0" value, so
                    // the warning toast is shown.
                    String cameraMacroStatus = SystemProperties.get("vendor.camera.rear_camera_macro_otp_status", "");
                    if (!"0".equals(cameraMacroStatus)) {
                        LogUtils.d(TAG, " show toast!!");
                        //Toast.LENGTH_LONG 为 3.5s；
                        Toast toast = Toast.makeText(mContext,
                                mContext.getString(R.string.camera_mis_macth), Toast.LENGTH_LONG);
                        // A LONG toast lasts about 3.5 s, so showMyToast re-shows it on a timer to
                        // keep it visible for about 9 s.
                        showMyToast(toast, 9 * 1000);
                    }
                }
                // isOutAnd12 already requires SDK 31 or later, so together with the equality this
                // picks the plain dialog only on exactly SDK 31 for the listed camera models. For
                // example, the same model on SDK 32 falls through to the overlay.
                if (isOutAnd12() && Constant.sdkVersion == 31) {
                    showDiag3();
                } else if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 905:
                infostr = infostr + mContext.getResources().getString(R.string.back_camera_sub) + "\n";
                mContentText.setText(infostr);
                // Prompts only when every exclusion holds: the release name is not "1718",
                // ro.product.name does not start with PD162, the product model has none of the
                // listed prefixes, and the SDK is above M (23). Otherwise only the label is added.
                if (!"1718".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !SystemProperties.get("ro.product.name").startsWith("PD162")
                        && !AppFeature.getProductModel().startsWith("PD1621")
                        && !AppFeature.getProductModel().startsWith("PD1616")
                        && !AppFeature.getProductModel().startsWith("PD1619")
                        && !AppFeature.getProductModel().startsWith("PD1624")
                        && !AppFeature.getProductModel().startsWith("PD1602")
                        && !AppFeature.getProductModel().startsWith("PD1603")
                        && !AppFeature.getProductModel().startsWith("PD1612")
                        && !AppFeature.getProductModel().startsWith("PD1718")
                        && !AppFeature.getProductModel().startsWith("PD1803")
                        && !AppFeature.getProductModel().startsWith("PD1732")
                        && !AppFeature.getProductModel().startsWith("PD1731")
                        && Constant.sdkVersion > Build.VERSION_CODES.M
                        && !AppFeature.getProductModel().startsWith("PD1635")) {
                    // Unlike 904, any SDK from 31 up takes the dialog path for the listed models.
                    if (isOutAnd12()) {
                        showDiag3();
                    } else if (Constant.sdkVersion <= 25) {
                        showDiag1();
                    } else {
                        showPopWindow();
                    }
                }
                break;
            case 906:
                infostr = infostr + mContext.getResources().getString(R.string.camera_f) + "\n";
                mContentText.setText(infostr);
                if (isOutAnd12()) {
                    showDiag3();
                } else if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 907:
                infostr = infostr + mContext.getResources().getString(R.string.dual_charging_lights) + "\n";
                mContentText.setText(infostr);
                // Prefix list handed to Utils.isContains. The prompt below appears when that call
                // returns false on an SDK below P (28), or for PD1730C/PD1730G models at any SDK.
                String[] models = {"PD1728", "PD1731", "PD1821", "PD1510", "PD1621", "PD1801", "PD1803", "PD1805",
                        "PD1813", "PD1818", "PD1809", "PD1814", "PD1732", "PD1806", "PD1816", "PD1829", "PD1836",
                        "PD1838", "PD1824", "PD1911", "PD1708", "PD1516", "PD1616"};
                if ((!Utils.isContains(models) && Constant.sdkVersion < Build.VERSION_CODES.P)
                        || Constant.MODEL.startsWith("PD1730C") || Constant.MODEL.startsWith("PD1730G")) {
                    LogUtils.d(TAG, " DUAL_CHARGING_LIGHTS show dialog!!!");
                    showDiag();
                } else {
                    LogUtils.d(TAG, " not show dialog");
                }
                break;
            case 908:
                infostr = infostr + mContext.getResources().getString(R.string.camera_fill_light) + "\n";
                mContentText.setText(infostr);
                // Prompts only when the release name is none of the listed values and either the
                // SDK is below P (28) or the product model starts with PD1829.
                if (!"PD1728".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1730".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1801".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1803".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1809".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1805".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1806".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && (Constant.sdkVersion < Build.VERSION_CODES.P || AppFeature.getProductModel().startsWith("PD1829"))) {
                    showDiag();
                }
                break;
            case 909:
                infostr = infostr + mContext.getResources().getString(R.string.simulate_call) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 910:
                infostr = infostr + mContext.getResources().getString(R.string.ringtone) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 911:
                infostr = infostr + mContext.getResources().getString(R.string.button) + "\n";
                mContentText.setText(infostr);
                if (!AppFeature.getProductModel().startsWith("PD1303")) {
                    showDiag();
                }
                break;
            case 912:
                infostr = infostr + mContext.getResources().getString(R.string.main_echo) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 913:
                infostr = infostr + mContext.getResources().getString(R.string.fingercoverage_test) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 914:
                infostr = infostr + mContext.getResources().getString(R.string.fingerprint_test) + "\n";
                mContentText.setText(infostr);
                LogUtils.d(TAG, " fingerprint.front: " + SystemProperties.get("persist.vivo.fingerprint.front", "unknown"));
                // Branches are tested in order. The first and third both require SDK 31+ with
                // overlapping model lists; the third adds PD2133 and PD2135, and PD2315 is only in
                // the first. Any SDK 34+ device prompts through the second branch. Below those, a
                // device with the fingerprint engineering app, the front-fingerprint property
                // "true" and a model not starting with PD2111 only logs and is not prompted, and
                // flag is left untouched. Example: SDK 30 with the app and property "true" gets no
                // prompt; every other case prompts.
                if (Constant.sdkVersion >= Build.VERSION_CODES.S && (Constant.MODEL.contains("PD1987") || Constant.MODEL.contains("PD1934")
                        || Constant.MODEL.contains("PD1981") || Constant.MODEL.contains("PD1968")
                        || Constant.MODEL.contains("PD2073") || Constant.MODEL.contains("PD2012")
                        || Constant.MODEL.contains("PD2131") || Constant.MODEL.contains("PD2034")
                        || Constant.MODEL.contains("PD2315"))) {
                    showDiag();//指纹
                } else if (Constant.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    showDiag();
                } else if (Constant.sdkVersion >= Build.VERSION_CODES.S && (Constant.MODEL.contains("PD1987") || Constant.MODEL.contains("PD1981")
                        || Constant.MODEL.contains("PD2073") || Constant.MODEL.contains("PD1934")
                        || Constant.MODEL.contains("PD2131") || Constant.MODEL.contains("PD2012")
                        || Constant.MODEL.contains("PD1968") || Constant.MODEL.contains("PD2133")
                        || Constant.MODEL.contains("PD2135") || Constant.MODEL.contains("PD2034"))) {
                    showDiag();
                } else if (EngineerModeTest.hasFingerprintEngineerApp(this)
                        && "true".equals(SystemProperties.get("persist.vivo.fingerprint.front", "unknown"))
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD2111")) {
                    LogUtils.d(TAG, " Finger hasFingerprintEngineerApp " + EngineerModeTest.hasFingerprintEngineerApp(this));
                    LogUtils.d(TAG, " Finger SystemProperties get " + SystemProperties.get("persist.vivo.fingerprint.front", "unknown"));
                } else {
                    LogUtils.d(TAG, " Finger print show dialog!");
                    showDiag();
                }
                break;
            case 915:
                LogUtils.d(TAG, "show the toast");
                // The toast is shown with this activity as context before the prompt, so it
                // appears while the user is being asked.
                Toast.makeText(this, mContext.getResources().getString(R.string.sim_in_out_prompt), Toast.LENGTH_SHORT).show();
                LogUtils.d(TAG, "show the toast end");
                infostr = infostr + mContext.getResources().getString(R.string.sim_detect) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 916:
                infostr = infostr + mContext.getResources().getString(R.string.infrared_calibration) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 917:
                infostr = infostr + mContext.getResources().getString(R.string.infrared) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 918:
                infostr = infostr + mContext.getResources().getString(R.string.button_light) + "\n";
                mContentText.setText(infostr);
                // Prompts only below SDK O (26) and only when neither the release name nor the
                // model prefix is in the exclusion list.
                if (!"PD1728".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1730".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !"PD1415".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1501")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1524")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1408")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1421")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1424")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1510")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1516")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1621")
                        && !SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1718")
                        && !"PD1709".equals(SystemProperties.get("ro.vivo.product.release.name"))
                        && Constant.sdkVersion < Build.VERSION_CODES.O) {
                    showDiag();
                }
                break;
            case 919:
                infostr = infostr + mContext.getResources().getString(R.string.lcm_three_base_color) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 920:
                infostr = infostr + mContext.getResources().getString(R.string.auto_call) + "\n";
                mContentText.setText(infostr);
                // With a SIM present, the number comes from convertImsiToName and the result of
                // getSubId(mContext, 0) is discarded. Without a SIM, the fixed string "112" is
                // dialed. In both branches the prompt is opened before the call, and any exception
                // from the call is logged and swallowed, so the step still completes through the
                // prompt.
                if (!EngineerModeTest.isNoSim(mContext)) {
                    showDiag();
                    String telNumber = EngineerModeTest.convertImsiToName(mContext);
                    EngineerModeTest.getSubId(mContext, 0);
                    try {
                        LogUtils.d(TAG, " AUTO CALL");
                        LogUtils.d(TAG, "thread id is " + android.os.Process.myTid());
                        EngineerModeTest.call(telNumber,mContext);

                    } catch (Exception e) {
                        LogUtils.d(TAG, "AUTO CALL EXCEPTION " + e.toString());
                    }
                } else {
                    showDiag();
                    String telNumber = "112";
                    try {
                        LogUtils.d(TAG, " AUTO CALL");
                        EngineerModeTest.call(telNumber, mContext);

                    } catch (Exception e) {
                        LogUtils.d(TAG, "AUTO CALL EXCEPTION e: " + e.toString());
                    }
                }
                // On SDK 30 (R) and later, the UI thread pauses another 1.5 s after starting the
                // call.
                if (Constant.sdkVersion >= Build.VERSION_CODES.R) {
                    SystemClock.sleep(1500);
                }
                break;
            case 921:
                infostr = infostr + mContext.getResources().getString(R.string.wlan) + "\n";
                mContentText.setText(infostr);
                break;
            case 922:
                infostr = infostr + mContext.getResources().getString(R.string.bluetooth) + "\n";
                mContentText.setText(infostr);
                break;
            case 923:/*finger cal*/
                infostr = infostr + mContext.getResources().getString(R.string.finger_cal) + "\n";
                mContentText.setText(infostr);
                break;
            case 927:
                infostr = infostr + mContext.getResources().getString(R.string.opt) + "\n";
                mContentText.setText(infostr);
                break;
            case 928:
                infostr = infostr + mContext.getResources().getString(R.string.ai_touch) + "\n";
                mContentText.setText(infostr);
                // Opposite of most cases: only models with one of these prefixes are prompted; all
                // others just get the label.
                if (Constant.MODEL.startsWith("PD1805") || Constant.MODEL.startsWith("PD1806") || Constant.MODEL.startsWith("PD1809")
                        || Constant.MODEL.startsWith("PD1816") || Constant.MODEL.startsWith("PD1821") || Constant.MODEL.startsWith("PD1824")
                        || Constant.MODEL.startsWith("PD1829") || Constant.MODEL.startsWith("PD1836") || Constant.MODEL.startsWith("PD1831")
                        || Constant.MODEL.startsWith("PD1832") || Constant.MODEL.startsWith("PD1838") || Constant.MODEL.startsWith("PD1911")
                        || Constant.MODEL.startsWith("PD1913") || Constant.MODEL.startsWith("PD1914") || Constant.MODEL.startsWith("PD1916")
                        || Constant.MODEL.startsWith("PD1924") || Constant.MODEL.startsWith("PD1931") || Constant.MODEL.startsWith("PD1955")
                        || Constant.MODEL.startsWith("PD1964") || Constant.MODEL.startsWith("PD1936") || Constant.MODEL.startsWith("PD1938")
                        || Constant.MODEL.startsWith("PD1921")) {
                    showDiag();
                }
                break;
            case 929:
                infostr = infostr + mContext.getResources().getString(R.string.light_sensor) + "\n";
                mContentText.setText(infostr);
                showDiag();
                break;
            case 930:
                infostr = infostr + mContext.getResources().getString(R.string.headset_test) + "\n";
                mContentText.setText(infostr);
                // Models with any of these prefixes are not prompted. All others choose the dialog
                // on SDK 25 and below and the overlay above it.
                if (!Constant.MODEL.startsWith("PD2024") && !Constant.MODEL.startsWith("PD2072") && !Constant.MODEL.startsWith("PD2048")
                        && !Constant.MODEL.startsWith("PD2025") && !Constant.MODEL.startsWith("PD2001") && !Constant.MODEL.startsWith("PD2011")
                        && !Constant.MODEL.startsWith("PD2020") && !Constant.MODEL.startsWith("PD2046") && !Constant.MODEL.startsWith("PD2047")
                        && !Constant.MODEL.startsWith("PD2055") && !Constant.MODEL.startsWith("PD2056") && !Constant.MODEL.startsWith("PD2049")
                        && !Constant.MODEL.startsWith("PD2005") && !Constant.MODEL.startsWith("PD2080") && !Constant.MODEL.startsWith("PD2059")
                        && !Constant.MODEL.startsWith("PD2083") && !Constant.MODEL.startsWith("PD2085") && !Constant.MODEL.startsWith("PD2135")
                        && !Constant.MODEL.startsWith("PD2133") && !Constant.MODEL.startsWith("PD2006") && !Constant.MODEL.startsWith("PD2121")) {
                    if (Constant.sdkVersion <= 25) {
                        showDiag1();
                    } else {
                        showPopWindow();
                    }
                }
                break;
            case 931:
                infostr = infostr + mContext.getResources().getString(R.string.hw_self_test) + "\n";
                mContentText.setText(infostr);
                // Only these two model prefixes get a prompt.
                if (Constant.MODEL.startsWith("PD2049") || Constant.MODEL.startsWith("PD2136")) {
                    showDiag();
                }
                break;
            case 932:
                infostr = infostr + mContext.getResources().getString(R.string.side_key_test) + "\n";
                mContentText.setText(infostr);
                break;
            case 934:
                infostr = infostr + mContext.getResources().getString(R.string.music_test) + "\n";
                mContentText.setText(infostr);
                if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 935:
                infostr = infostr + mContext.getResources().getString(R.string.sound_record_test) + "\n";
                mContentText.setText(infostr);
                if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 936:
                infostr = infostr + mContext.getResources().getString(R.string.flashlight_test) + "\n";
                mContentText.setText(infostr);
                if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 938:
                infostr = infostr + mContext.getResources().getString(R.string.camera_b_wide) + "\n";
                mContentText.setText(infostr);
                if (isOutAnd12()) {
                    showDiag3();
                } else if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 939:
                infostr = infostr + mContext.getResources().getString(R.string.camera_b_blur) + "\n";
                mContentText.setText(infostr);
                if (isOutAnd12()) {
                    showDiag3();
                } else if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 940:
                infostr = infostr + mContext.getResources().getString(R.string.multi_frame_rate_test) + "\n";
                mContentText.setText(infostr);
                // Exact model equality, not prefix, so a suffixed model string such as "PD2024F"
                // is not prompted.
                if (Constant.MODEL.equals("PD2024") || Constant.MODEL.equals("PD2025") || Constant.MODEL.equals("PD2054")
                        || Constant.MODEL.equals("PD2106")) {
                    if (Constant.sdkVersion <= 25) {
                        showDiag1();
                    } else {
                        showPopWindow();
                    }
                }
                break;
            case 941:
                infostr = infostr + mContext.getResources().getString(R.string.nfc_test) + "\n";
                mContentText.setText(infostr);
                // Devices without the NFC system feature get only the label and no prompt, so flag
                // is left as it was.
                boolean hasNfc = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
                if (hasNfc) {
                    if (Constant.sdkVersion <= 25) {
                        showDiag1();
                    } else {
                        showPopWindow();
                    }
                }
                break;
            case 942:
                infostr = infostr + mContext.getResources().getString(R.string.camera_b_portrait) + "\n";
                mContentText.setText(infostr);
                if (isOutAnd12()) {
                    showDiag3();
                } else if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 943:
                infostr = infostr + mContext.getResources().getString(R.string.camera_b_periscope) + "\n";
                mContentText.setText(infostr);
                if (isOutAnd12()) {
                    showDiag3();
                } else if (Constant.sdkVersion <= 25) {
                    showDiag1();
                } else {
                    showPopWindow();
                }
                break;
            case 947:
                infostr = infostr + mContext.getResources().getString(R.string.test_attestation_key) + "\n";
                mContentText.setText(infostr);
                break;
            case 6030:
                infostr = infostr + mContext.getResources().getString(R.string.cpu_stab) + "\n";
                mContentText.setText(infostr);
                break;
            case 6040:
                infostr = infostr + mContext.getResources().getString(R.string.ram_stab) + "\n";
                mContentText.setText(infostr);
                break;
            default:
                break;
        }
    }

    /**
     * 根据系统版本选择检测结果弹窗的展示方式.
     */
    public void showDiag() {
        // Cleared before choosing a path so a reader polling getFlag sees "pending" at once. Each
        // path sets it to 1 again, either on answer or on skip.
        flag = 0;
        if (Constant.sdkVersion <= 25) {
            if ((AppFeature.getProductModel().startsWith("PD1813F")
                    && Constant.sdkVersion >= 25) || Constant.sdkVersion <= 23) {
                showDiag1();
            } else {
                showDiag2();
            }
        } else {
            showcheckchose();
        }
    }

    /**
     * Dialog prompt without any foreground check. It waits 1 s so EngineerModeTest.getFlag() can
     * settle, then asks only if that value is positive; otherwise the step is marked answered
     * immediately and result keeps its old value. setCancelable(false) means the dialog can only
     * be closed with one of the two buttons, and each button sets result and flag.
     */
    public void showDiag3() {
        flag = 0;
        LogUtils.d(TAG, "go to show dialog");
        SystemClock.sleep(1000);
        LogUtils.d(TAG, "EngineerModeTest.getFlag() is " + EngineerModeTest.getFlag());
        if (EngineerModeTest.getFlag() > 0) {
            builder.setTitle(mContext.getResources().getString(R.string.select_result))
                    .setMessage(mContext.getResources().getString(R.string.is_test_result_normal))
                    .setPositiveButton(mContext.getResources().getString(R.string.normal), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            result = true;
                            flag = 1;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.wrong_unsupport), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    result = false;
                    flag = 1;
                }
            }).setCancelable(false).show();
        } else {
            LogUtils.d(TAG, "EngineerModeTest.getFlag is not 1");
            flag = 1;
        }
    }

    /**
     * 等待本界面回到前台后展示检测结果选择弹窗.
     */
    public void showDiag2() {
        flag = 0;
        LogUtils.d(TAG, "go to show dialog");
        SystemClock.sleep(1000);
        LogUtils.d(TAG, "show dialog sleep 1500");
        // mContext is the application context here, which is enough for ActivityManager; the
        // dialog itself is tied to the activity captured in builder.
        boolean forgeFlag = isForeground(mContext, mClassName);
        LogUtils.d(TAG, "if or not foreground 2 : " + forgeFlag);
        LogUtils.d(TAG, "EngineerModeTest.getFlag() is first " + EngineerModeTest.getFlag());
        while (!forgeFlag) {
            LogUtils.d(TAG, "forgeFlag == false");
            SystemClock.sleep(100);
            forgeFlag = isForeground(mContext, mClassName);
        }
        SystemClock.sleep(500);
        LogUtils.d(TAG, "EngineerModeTest.getFlag() is " + EngineerModeTest.getFlag());
        if (EngineerModeTest.getFlag() > 0) {
            builder.setTitle(mContext.getResources().getString(R.string.select_result))
                    .setMessage(mContext.getResources().getString(R.string.is_test_result_normal))
                    .setPositiveButton(mContext.getResources().getString(R.string.normal), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            result = true;
                            flag = 1;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.wrong_unsupport), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    result = false;
                    flag = 1;
                }
            }).setCancelable(false).show();

        } else {
            LogUtils.d(TAG, "EngineerModeTest.getFlag is not 1");
            flag = 1;
        }
    }

    /**
     * 展示检测结果选择弹窗.
     */
    public void showDiag1() {
        flag = 0;
        LogUtils.d(TAG, "go to show dialog");
        boolean forgeFlag = isForeground(mContext, mClassName);
        LogUtils.d(TAG, "if or not foreground 2 : " + forgeFlag);
        LogUtils.d(TAG, "EngineerModeTest.getFlag() is first " + EngineerModeTest.getFlag());
        SystemClock.sleep(1000);
        LogUtils.d(TAG, "EngineerModeTest.getFlag() is " + EngineerModeTest.getFlag());
        if (EngineerModeTest.getFlag() > 0) {
            builder.setTitle(mContext.getResources().getString(R.string.select_result))
                    .setMessage(mContext.getResources().getString(R.string.is_test_result_normal))
                    .setPositiveButton(mContext.getResources().getString(R.string.normal), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            result = true;
                            flag = 1;
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.wrong_unsupport), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    result = false;
                    flag = 1;
                }
            }).setCancelable(false).show();

        } else {
            LogUtils.d(TAG, "EngineerModeTest.getFlag is not 1");
            flag = 1;
        }
    }

    /**
     * Overlay window state shared by initPopWindow, showPopWindow, the drag listener and
     * onDestroy. displayView is replaced by each showPopWindow call, so only the latest overlay
     * can be removed in onDestroy.
     */
    private View displayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Button btn_abnormal;
    private Button btn_normal;

    /**
     * Builds the overlay layout parameters once per activity: an 800 x 500 px window centred on
     * the display size at creation time. Example: a 1080 x 2340 display gives x = (1080 - 800) / 2
     * = 140 and y = (2340 - 500) / 2 = 920. The same layoutParams object is reused by every
     * overlay and moved by dragging, so a new overlay appears where the previous one was left.
     */
    private void initPopWindow() {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point p = new Point();
        windowManager.getDefaultDisplay().getSize(p);
        layoutParams = new WindowManager.LayoutParams();

        // An overlay type is needed for the window to stay above other apps' screens while a check
        // runs there. Both types need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let touches outside the 800 x 500 box and key events
        // reach the windows behind it, so the user can still work the screen under test.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = 800;
        layoutParams.height = 500;
        layoutParams.x = (Math.round(p.x) - layoutParams.width) / 2;
        layoutParams.y = (Math.round(p.y) - layoutParams.height) / 2;
    }

    /**
     * Kept as a separate entry point for showDiag on SDK levels above 25; it simply opens the
     * overlay.
     */
    public void showcheckchose() {
        showPopWindow();
    }

    /**
     * Inflates a fresh overlay view on each call and, after a 1 s wait, adds it to the window
     * manager only when EngineerModeTest.getFlag() is positive; otherwise the step is marked
     * answered without asking. Each button removes the overlay at once and records the answer on a
     * worker thread. The worker first presses back until this activity is on top again, at most 10
     * times, 300 ms apart, and only then sets result and flag. A reader that waits for flag == 1
     * therefore also waits until the tested screen has been closed.
     */
    private void showPopWindow() {

        // 获取pop_window的布局
        displayView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        LinearLayout main_dialog = (LinearLayout) displayView.findViewById(R.id.main_dialog);

        // The cast assumes the layout background is a shape drawable; a null background is only
        // logged and not otherwise used.
        GradientDrawable gdOne = (GradientDrawable) main_dialog.getBackground();
        if (gdOne == null) {
            LogUtils.d(TAG, " gdOne is null!");
        }

        SystemClock.sleep(1000);
        if (EngineerModeTest.getFlag() > 0) {
            btn_normal = (Button) displayView.findViewById(R.id.btn_normal);
            btn_normal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, " click normal!");
                    // Instrumentation.sendKeyDownUpSync waits for the key to be handled and may
                    // not be called from the main thread, so the back presses run on their own
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                int back_times = 0;
                                Instrumentation inst = new Instrumentation();
                                // The loop condition is checked before each press, and
                                // back_times++ >= 10 stops after the tenth press. Trace:
                                // back_times 0 to 9 send a key, 10 breaks, so at most 10 presses;
                                // if the screen is already on top, none are sent.
                                while (!isForeground(mContext, mClassName)) {
                                    // 最多back10次
                                    if (back_times++ >= 10)
                                        break;
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                    sleep(300);
                                }
                                result = true;
                                flag = 1;
                            } catch (Exception e) {
                                LogUtils.e("Exception when onBack", e.toString());
                            }
                        }
                    }.start();
                    // Runs on the UI thread right after the worker starts, so the overlay
                    // disappears before the back presses begin.
                    windowManager.removeView(displayView);
                }
            });

            btn_abnormal = (Button) displayView.findViewById(R.id.btn_abnormal);
            btn_abnormal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, " click abnormal!");
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                int back_times = 0;
                                Instrumentation inst = new Instrumentation();
                                while (!isForeground(mContext, mClassName)) {
                                    // 最多back10次
                                    if (back_times++ >= 10)
                                        break;
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                    sleep(300);
                                }
                                result = false;
                                flag = 1;
                            } catch (Exception e) {
                                LogUtils.e("Exception when onBack ", e.toString());
                            }
                        }
                    }.start();
                    windowManager.removeView(displayView);
                }
            });
            // 添加可拖动的悬浮窗
            displayView.setOnTouchListener(new FloatingOnTouchListener());
            windowManager.addView(displayView, layoutParams);
        } else {
            flag = 1;
        }
    }

    /**
     * Moves the overlay by the finger's movement in screen coordinates. x and y hold the raw
     * position of the previous event, so each move adds only the delta since then. Example: down
     * at (500, 1000), move to (520, 990) shifts the window by +20, -10.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;

                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs after the position update.
            return false;
        }
    }

    /**
     * Returns true only when the class name of the top activity in the most recent task equals
     * className. Null context, null or empty name, an empty task list, or a different top activity
     * all give false. getRunningTasks is deprecated and on newer platform levels may report only
     * the caller's own tasks.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || className == null || "".equals(className)) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            LogUtils.d(TAG, "");
            ComponentName cpn = list.get(0).topActivity;
            LogUtils.d(TAG, "className:" + className + ",current clas name:" + cpn.getClassName());
            if (className.equals(cpn.getClassName())) return true;
        }
        return false;
    }

    /**
     * Polled by other code to learn whether the current prompt is done: 0 means pending, 1 means
     * answered or skipped.
     */
    public static int getFlag() {
        return flag;
    }

    public static int getFlagChoose() {
        return flagChoose;
    }
    /**
     * Lets other code reset or force the handshake value between steps.
     */
    public static void setFlag(int value) {
        flag = value;

    }

    public static int getKeyBackFlag() {
        return keyBackFlag;
    }

    /**
     * Setting any non-zero value lets the back key reach the default handling, which finishes the
     * activity.
     */
    public static void setKeyBackFlag(int value) {
        keyBackFlag = value;
    }

    /**
     * Meaningful only after getFlag() returns 1; until the first answer it holds its initial true
     * or the last answer.
     */
    public static Boolean getResult() {
        return result;
    }


    public static void setResultStr(String value) {
        resultStr = value;
    }

    public static String getResultStr() {
        return resultStr;
    }

    /**
     * Sets up the window flags, the animation, the overlay parameters, the dialog builder and the
     * step receiver. It resets flag and keyBackFlag, and only then broadcasts the start action.
     * The receiver must be registered before that broadcast, or step broadcasts sent in reply
     * could arrive with no receiver in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_uplog_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The private flag is added on LOLLIPOP (21) and later, except on the QCOM8976 platform
        // below M (23). Example: QCOM8976 on API 22 skips it, while on API 23 it is added.
        if (!AppFeature.getPlatform().equals("QCOM8976") || Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.M) {
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addPrivateFlags(FLAG_HOMEKEY_DISPATCHED);
            }
        }
        // Applied on every platform and SDK, independent of the check above.
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED_44, FLAG_HOMEKEY_DISPATCHED_44);
        // The application context is used for resources, toasts and ActivityManager queries;
        // dialogs use the activity-based builder instead.
        mContext = MyApplication.getContext();
        mRotatePanelBack = (ImageView) findViewById(R.id.rotate_panel_back);
        mRotateRing = (ImageView) findViewById(R.id.rotate_ring);/*mRotateRing蓝色环形*/
        mRotatePanel = (ImageView) findViewById(R.id.rotate_panel);/*mRotatePanel白色百分比底色*/
        mRotatePanel.setOnClickListener(this);
        // The ring starts invisible and fades in through runRingAnimation after the panel scale
        // finishes.
        mRotateRing.setAlpha(0.0F);
        startAnimation();
        initPopWindow();
        btn_checking = (Button) findViewById(R.id.smart_ask_send);
        btn_checking.setText(mContext.getResources().getString(R.string.self_diagnose_hardware_root_diagnose));
        Activity activity = this;
        // A dialog needs an activity window. When this screen is hosted inside a parent activity,
        // the builder is created on the parent instead.
        if (activity.getParent() != null) {
            LogUtils.d("PcCheckActivity", "activity.getParent() != null " + activity.getParent().getLocalClassName());
            activity = activity.getParent();
        }

        LogUtils.d("PcCheckActivity", "activity is " + activity.getLocalClassName());
        builder = new AlertDialog.Builder(activity);
        // Static state may carry values from an earlier instance, so both handshake values start
        // fresh for each new screen.
        flag = 0;
        keyBackFlag = 0;
        CommonTitle title = (CommonTitle) findViewById(R.id.common_check_title);
        title.setTitleText(mContext.getString(R.string.check_item_show));
        title.setLeftButtonBackground(R.drawable.ic_btn_back);
        title.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mContentText = (TextView) findViewById(R.id.item_content);

        mIntentFilter = new IntentFilter(SHOW_STEP_ACTION);
        mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mStepReceiver = new StepReceiver();
        // The steps come from this app's own check requests (MyCheck), so other apps' broadcasts
        // are kept from the receiver.
        DeviceCheckTest.registerAppReceiver(this, mStepReceiver, mIntentFilter);
        LogUtils.d(TAG, "pccheckactivity oncreate 1");
        Intent intent2 = new Intent();
        intent2.setAction(CHECK_BEGIN_ACTION);
        intent2.putExtra("start", 1);
        sendBroadcast(intent2);

         // Writes 0 to the "brightness_for_pem" system setting on every creation; this class never
         // writes it back.
         Settings.System.putInt(getContentResolver(), "brightness_for_pem", 0);

    }
    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "on pause");
        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Unregisters the step receiver and removes the current overlay if it is still attached.
     * getParent() is non-null only while the view is added to the window manager, which avoids
     * removing a view that a button has already taken down.
     */
    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver(mStepReceiver);
        if (displayView != null && displayView.getParent() != null) {
            windowManager.removeView(displayView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode + " ; resultCode=" + resultCode + " ; data=" + data);
    }

    /**
     * Grows the background panel from 1.0 to 1.17 times its size in 400 ms, and starts the ring
     * animation only when that scale ends.
     */
    public void startAnimation() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRotatePanelBack, "scaleX", new float[]{1.0F, SCALE_FACTOR});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRotatePanelBack, "scaleY", new float[]{1.0F, SCALE_FACTOR});
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(CIRCLE_SCALE_TIME);
        scaleAnimatorSet.play(scaleX).with(scaleY);
        scaleAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                runRingAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        scaleAnimatorSet.start();
    }

    /**
     * Fades the ring in over 600 ms, then calls mListener.doScoreWorks when a listener is set. At
     * the same time it starts a rotation of 36,000 degrees over 3,600,000 ms from the ring's
     * current angle. That is 100 turns in one hour, or 10 degrees per second once the custom
     * interpolator turns linear.
     */
    @SuppressLint({"NewApi"})
    protected void runRingAnimation() {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mRotateRing, "alpha", new float[]{0.0F, 1.0F});
        alphaAnimator.setDuration(600L);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @SuppressLint({"NewApi"})
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @SuppressLint({"NewApi"})
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @SuppressLint({"NewApi"})
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.doScoreWorks();
                }
            }

            @SuppressLint({"NewApi"})
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        alphaAnimator.start();
        mRotateRingAnimator = ObjectAnimator.ofFloat(mRotateRing, "rotation", new float[]{mRotateRing.getRotation(), mRotateRing.getRotation() + RING_ROTATION_TOTAL_DEGREE});
        mRotateRingAnimator.setDuration(RING_ROTATION_TIME);
        mRotateRingAnimator.setInterpolator(new myAccelerateInterpolator());
        mRotateRingAnimator.start();
    }

    /**
     * Consuming the key stops the back key from closing the screen while a check runs. HOME is
     * consumed whenever it is delivered to this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyBackFlag为0时拦截返回键，Home键始终拦截
        if ((keyCode == KeyEvent.KEYCODE_BACK && keyBackFlag == 0) || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Eases the start of the ring rotation. While elapsed time (RING_ROTATION_TIME * input) is
     * under 1000 ms, the output is 12 * input squared; after that it equals input. At the 1000 ms
     * boundary input is 1/3600 ≈ 0.000278, so the eased value is about 0.00000093 and then jumps
     * to the linear value, which is about 10 degrees of rotation.
     */
    private class myAccelerateInterpolator implements Interpolator {
        public myAccelerateInterpolator() {
        }

        public float getInterpolation(float input) {
            // 旋转开始的约1000ms内加速
            if (RING_ROTATION_TIME * input < 1000.0F) {
                input = input * (12.0F * input);
            }
            return input;
        }
    }

    private static final int FLAG_HOMEKEY_DISPATCHED_QCOM8976 = 0x10000000;
    /**
     * Raw window flag bits; this one is added as a private window flag in onCreate.
     */
    private static final int FLAG_HOMEKEY_DISPATCHED = 0x20000000;
    /**
     * Set on the window with setFlags in onCreate on every device. As an int this literal is
     * negative because bit 31 is set.
     */
    private static final int FLAG_HOMEKEY_DISPATCHED_44 = 0x80000000;

    /**
     * Rotation timing. RING_ROTATION_TOTAL_DEGREE and RING_ROTATION_TIME set the ring speed,
     * SCALE_FACTOR and CIRCLE_SCALE_TIME drive the panel scale in startAnimation.
     */
    private static final float DECELERATE_DEGREE = 540.0F;
    private static final int DECELERATE_DURATION = 1500;
    private static final float RING_ROTATION_TOTAL_DEGREE = 36000.0F;
    private static final int RING_ROTATION_TIME = 3600000;
    private static final int CIRCLE_ANIMATION_TIME = 4000;
    private static final float SCALE_FACTOR = 1.17F;
    private static final int CIRCLE_SCALE_TIME = 400;

    private ImageView mRotatePanelBack = null;
    private ImageView mRotateCircle = null;
    private ImageView mRotateRing = null;
    private ImageView mRotatePanel = null;
    private Button btn_checking = null;
    /**
     * Optional callback run when the ring fade-in ends; runRingAnimation skips it while null.
     */
    private RotationAnimation.ClickListener mListener = null;
    private ObjectAnimator mRotateRingAnimator = null;
    private ObjectAnimator mCircleAnimator = null;

    /**
     * Model prefixes that isOutAnd12 matches with startsWith, so an entry such as "PD2131" also
     * covers longer model strings that begin with it.
     */
    private static String[] modelsCamera12 = new String[]{"PD2055F", "PD2059F", "PD2131",
            "PD1965EF", "PD2103F", "PD2138F", "PD2083F", "PD2039F"
    };

    /**
     * Turns each step broadcast into a handler message whose what is the "checkid" extra, with a
     * default of 0 that handleMessage ignores. Queuing the message means the check runs after
     * onReceive returns, on the handler's looper, and is dropped if the activity has been
     * collected.
     */
    class StepReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "StepReceiver onReceive");
            if (SHOW_STEP_ACTION.equals(intent.getAction())) {
                LogUtils.d(TAG, "SHOW_STEP_ACTION.equals(intent.getAction())");
                int checkId = intent.getIntExtra("checkid", 0);
                Message msg = mHandler.obtainMessage();
                msg.what = checkId;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs "dumpsys battery" through Cmd.execute and splits the output into lines on "\r\n". It
     * looks for the first line whose key starts with "USB powered" and returns whether its value
     * is exactly "true". Example: "  USB powered: false" trims to "USB powered" and "false", so
     * the result is false. If no line matches, it returns true.
     */
    public boolean isConnectUsb() {
        String service = "dumpsys battery";
        String x = Cmd.execute(service);
        String[] ret = x.split("\r\n");
        for (String s : ret) {
            String tmp[] = s.split(":");
            if (tmp != null && tmp.length >= 2) {
                tmp[0] = tmp[0].trim();
                tmp[1] = tmp[1].trim();
                if (tmp != null && tmp[0].startsWith("USB powered")) {
                    if (tmp[1].equals("true")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A static nested class holds no hidden reference to the activity, and the weak reference lets
     * a destroyed activity be collected while messages are still queued. Messages that arrive
     * after collection are dropped.
     */
    public static class SdaCheckHandler extends Handler {
        WeakReference<PcCheckActivity> mActivity;

        public SdaCheckHandler(PcCheckActivity aty) {
            this.mActivity = new WeakReference<>(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PcCheckActivity mainActivity = this.mActivity.get();
            if (mainActivity != null) {
                mainActivity.handleMessage(msg);
            }
        }
    }

    /**
     * True only on SDK 31 (S) or later when Constant.MODEL starts with an entry of modelsCamera12.
     * It returns at the first match and otherwise false. Example: SDK 31 with "PD2131" gives true;
     * the same model on SDK 30 gives false. An exception, such as from a null model string, is
     * logged and gives false.
     */
    private boolean isOutAnd12() {
        boolean res = false;
        String model = Constant.MODEL;
        try {
            if (Constant.sdkVersion >= Build.VERSION_CODES.S) {
                for (String m : modelsCamera12) {
                    if (model.startsWith(m)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isOutAnd12 exception: " + e.toString());
        }
        return res;
    }

    /**
     * Re-shows the toast every 3500 ms, about one LONG toast length, starting at once, and after
     * cnt ms cancels the toast and both timers. Each Timer runs its tasks on its own background
     * thread. Example: cnt = 9000 shows it at 0, 3.5 s and 7 s and ends it at 9 s.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 3500);
        final Timer cancelTimer = new Timer();
        cancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                cancelTimer.cancel();
            }
        }, cnt);
    }

    /**
     * Only the default handling runs. Whether the activity is recreated on a configuration change
     * depends on its manifest declaration, not on this method.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
