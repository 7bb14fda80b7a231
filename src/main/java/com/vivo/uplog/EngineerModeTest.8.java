package com.vivo.uplog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);

    /**
     * Monitor the side-key test waits on for its result.
     */
    private final Object sidekeyObject = new Object();
    private String sidekeyResult = "";
    private String sidekeyInfo = "";

    /**
     * Monitor the hardware self-check waits on for its result.
     */
    private final Object hwObject = new Object();
    private String hwResult = "";
    /**
     * Static and shared by all instances. Each test resets it to 1 on entry and sets it to -1 when
     * the test cannot be run or fails to start.
     */
    public static int flag = 1;

    public void headSetTest(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId) {
        c.checkid=checkId;
        // Messages 2, 3 and 4 are sent before any check, and every path of each test ends by
        // sending 5; keep that pairing when adding a new exit.
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        LogUtils.d(TAG, "try start media activity " + Constant.MODEL);
        // Models matching these prefixes are reported as not supported without launching anything.
        // startsWith also matches any suffixed variant of a prefix.
        if (Constant.MODEL.startsWith("PD2024")
                || Constant.MODEL.startsWith("PD2072")
                || Constant.MODEL.startsWith("PD2048")
                || Constant.MODEL.startsWith("PD2025")
                || Constant.MODEL.startsWith("PD2001")
                || Constant.MODEL.startsWith("PD2011")
                || Constant.MODEL.startsWith("PD2020")
                || Constant.MODEL.startsWith("PD2046")
                || Constant.MODEL.startsWith("PD2047")
                || Constant.MODEL.startsWith("PD2055")
                || Constant.MODEL.startsWith("PD2056")
                || Constant.MODEL.startsWith("PD2049")
                || Constant.MODEL.startsWith("PD2005")
                || Constant.MODEL.startsWith("PD2080")
                || Constant.MODEL.startsWith("PD2059")
                || Constant.MODEL.startsWith("PD2083")
                || Constant.MODEL.startsWith("PD2085")
                || Constant.MODEL.startsWith("PD2135")
                || Constant.MODEL.startsWith("PD2133")
                || Constant.MODEL.startsWith("PD2006")
                || Constant.MODEL.startsWith("PD2121")) {
            c.checkid=checkId;
            c.state=true;
            c.content=mContext.getResources().getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(5);

        } else {
            // Brings the diagnosis screen forward only when it is not already in front; launch
            // errors are logged and do not change the result.
            if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                // Required when starting an activity from a Context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            try {
                LogUtils.d(TAG, "try start media activity");
                intent.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.MusicPlayActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                LogUtils.d(TAG, "start media activity end");
            } catch (Exception e) {
                // Only a failed player launch sets flag to -1. A failure to bring PcCheckActivity
                // forward above is only logged.
                flag = -1;
                e.printStackTrace();
            }
            showResult(mContext,c,checkId, flag);
            mHandler.sendEmptyMessage(5);
        }
    }

    public void sideKeyTest(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId){
        c.checkid=checkId;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1;

        // Unsupported when neither key property is "1", and always unsupported for PD2049, which
        // uses hardwareSelfTestPD2049 instead.
        if (!("1".equals(SystemProperties.get("persist.vivo.support_press_key", "-1"))
                || "1".equals(SystemProperties.get("persist.vivo.support.gamepadkey", "-1")))
                || Constant.MODEL.startsWith("PD2049")) {
            LogUtils.d(TAG, " Press key not support!!");
            c.checkid=checkId;
            c.state=true;
            c.content=mContext.getResources().getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(5);
        } else {
            if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //register receiver
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.ndt.msg.aftersale.test");
            // Registered before the test activity is launched so that a broadcast sent soon after
            // launch is not missed; it is unregistered below on every path, including after an
            // exception.
            mContext.registerReceiver(sidekeyReceiver, mIntentFilter);
            Intent intent = new Intent();
            intent.setClassName("com.ndt.sidekey", "com.ndt.sidekey.demo.core.DemoDisplayActivity");
            intent.putExtra("sidekey_test", "aftersale");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Sleeps 5 s and then waits up to 120 s on the monitor, so this call blocks its
                // thread for up to about 125 s and must not run on the main thread.
                SystemClock.sleep(5000);
                mContext.startActivity(intent);
                synchronized (sidekeyObject) {
                    sidekeyObject.wait(120000);
                }


                // Any value other than "ok", including an empty one, is treated as a failure and
                // explained from sidekeyInfo.
                if (sidekeyResult.equals("ok")) {
                    c.state=true;
                    c.content=mContext.getResources().getString(R.string.side_key_normal);
                } else {
                    if (!TextUtils.isEmpty(sidekeyInfo)) {
                        // The info is read as two integers "up:down"; "3:5" gives upsideKey 3 and
                        // downsideKey 5. A non-numeric part makes parseInt throw, which the outer
                        // catch turns into the not-supported result.
                        String[] infos = sidekeyInfo.split(":");
                        if (infos.length == 2) {
                            int upsideKey = Integer.parseInt(infos[0]);
                            LogUtils.d(TAG, "upsideKey is " + upsideKey);
                            int downsideKey = Integer.parseInt(infos[1]);
                            LogUtils.d(TAG, "down side key is " + downsideKey);

                            c.content=(mContext.getResources().getString(R.string.side_key_up)
                                    + upsideKey + mContext.getResources().getString(R.string.side_key_times)
                                    + " " + mContext.getResources().getString(R.string.side_key_down)
                                    + downsideKey + mContext.getResources().getString(R.string.side_key_times));
                        } else {
                            // Content that does not have exactly two ':'-separated parts is shown
                            // in raw form after the unknown-error text.
                            c.content=(mContext.getResources().getString(R.string.side_key_unknown_error) + sidekeyInfo);
                        }
                    } else {
                        c.content=(mContext.getResources().getString(R.string.side_key_noInfo));
                    }
                    // Every non-"ok" outcome is a failure, whatever the content text.
                    c.state=false;
                }
            } catch (Exception e) {
                flag = -1;
                LogUtils.e(TAG, "hw test exception is " + e.toString());
            }

            // Any exception in the test, including a failed launch or a bad info format, replaces
            // the result with "not supported" and state true instead of a failure.
            if (flag == -1) {
                c.state=true;
                c.content=mContext.getResources().getString(R.string.software_not_support);
            }
            //unRegister receiver
            mHandler.sendEmptyMessage(5);
            // Runs after message 5, on both the success and the exception paths, because the catch
            // above does not rethrow.
            mContext.unregisterReceiver(sidekeyReceiver);

        }
    }

    /**
     * Only launches the self-test activity and reports whether the launch worked; no receiver is
     * registered and no result is awaited.
     */
    public void hardwareSelfTestPD2049(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId) {
        c.checkid=checkId;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);

        flag = 1;

        if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setClassName("com.ndt.sidekey", "com.ndt.sidekey.hwtest.core.HwTestActivity");
        intent.putExtra("selfCheck", "aftersale");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            mContext.startActivity(intent);
        } catch (Exception e) {
            // Only a failed launch marks the check as unable to run; anything the launched
            // activity finds is not reflected here.
            flag = -1;
        }

        showResult(mContext,c,checkId,flag);
        mHandler.sendEmptyMessage(5);
    }



    public void hardwareSelfTest(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId) {
        c.checkid=checkId;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);

        flag = 1;

        // The negation is the reverse of sideKeyTest: here PD2049 always proceeds, even when
        // neither key property is "1". An unset property reads as "-1" and counts as unsupported.
        if (!("1".equals(SystemProperties.get("persist.vivo.support_press_key", "-1"))
                || "1".equals(SystemProperties.get("persist.vivo.support.gamepadkey", "-1")))
                && !Constant.MODEL.startsWith("PD2049")) {
            LogUtils.d(TAG, " Press key not support!!");
            c.checkid=checkId;
            c.state=true;
            c.content=mContext.getResources().getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(5);
        } else {

            if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //register receiver
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.ndt.msg.aftersale.selfCheck");
            mContext.registerReceiver(selfcheckReceiver, mIntentFilter);

            Intent intent = new Intent();
            intent.setClassName("com.ndt.sidekey", "com.ndt.sidekey.hwtest.core.HwTestActivity");
            intent.putExtra("selfCheck", "aftersale");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {

                mContext.startActivity(intent);

                synchronized (hwObject) {
                    // Waits at most 10 s; hwResult is read once the wait returns, whether or not a
                    // result arrived.
                    hwObject.wait(10000);
                }
                LogUtils.d(TAG, "hard ware result is " + hwResult);
                String result = splitInfo(mContext,hwResult);
                LogUtils.d(TAG, "split result is " + result);

                // splitInfo returns null only for empty input. Other values are either "ok", text
                // starting with "unknown", or the joined error messages, which become the content
                // as they are.
                if (result != null) {
                    if (result.equals("ok")){
                        c.state=true;
                        c.content=mContext.getResources().getString(R.string.hw_self_normal);
                    }else if (result.startsWith("unknown")) {
                        c.state=false;
                        c.content=mContext.getResources().getString(R.string.hw_pipe_unknown_error) + result;

                    } else {
                        c.state=false;
                        c.content=result;
                    }
                } else {
                    c.state=false;
                    c.content=mContext.getResources().getString(R.string.hw_pipe_unknown_error)
                            + " result is null!";
                }

            } catch (Exception e) {
                flag = -1;
                LogUtils.e(TAG, "hw test exception is " + e.toString());
            }

            // Any exception overrides the parsed result with "not supported" and state true.
            if (flag == -1) {
                c.state=true;
                c.content=mContext.getResources().getString(R.string.software_not_support);

            }
            //unRegister receiver
            mHandler.sendEmptyMessage(5);
            mContext.unregisterReceiver(selfcheckReceiver);

        }
    }

    /**
     * Parses the self-check report: fields separated by ';', in the order i2c, clock, timer, afe,
     * then channels C1.... Returns null for a null or empty info and "ok" when every field passes.
     * For a wrong field count it returns the unknown-error text followed by the raw info.
     * Otherwise it returns the matching error messages joined by "\n".
     */
    public String splitInfo(Context context,String info) {
        StringBuffer sbInfo;
        String result = "ok";
        if (TextUtils.isEmpty(info)) {
            result = null;
        } else {
            sbInfo = new StringBuffer();
            String[] infos = info.split(";");
            // Only 8, 9 and 12 fields have a branch. For 10 or 11 fields nothing is appended, so
            // the result is an empty string, which the caller treats as a failure with empty
            // content.
            if (infos.length >= 8 && infos.length <= 12) {
                if (infos.length == 8) {

                    boolean condition = false;
                    boolean isBoardError = false;

                    // A channel field has either 4 or 5 comma-separated parts, e.g.
                    // "C1:1,a,b,c,1"; with 5 parts, the last part must also be "1" to pass. Only
                    // the part count of infos[4] is checked, so if a later channel field has fewer
                    // than 5 parts, indexing [4] throws ArrayIndexOutOfBoundsException. That is
                    // only reached when every earlier prefix test passed, and it surfaces in the
                    // caller as the not-supported result.
                    if (infos[4].split(",").length == 5) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")
                                && infos[4].split(",")[4].trim().equals("1") && infos[5].split(",")[4].trim().equals("1")
                                && infos[6].split(",")[4].trim().equals("1") && infos[7].split(",")[4].trim().equals("1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    } else if (infos[4].split(",").length == 4) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    }

                    if (condition) {
                        return result;
                    }

                    if (infos[0].startsWith("i2c:0") || infos[1].startsWith("clock:0")
                            || infos[2].startsWith("timer:0") || infos[3].startsWith("afe:0")) {
                        sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        isBoardError = true;
                        sbInfo.append("\n");
                    }

                    // Per-channel messages follow the board message, in channel order; the last
                    // one has no trailing newline.
                    if (infos[4].startsWith("C1:0")) {
                        LogUtils.d(TAG, "infos 0 is " + infos[0]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_1_error));
                        sbInfo.append("\n");

                    }

                    if ((infos[4].trim().split(",").length == 5
                            && infos[4].trim().split(",")[4].equals("0"))
                            || (infos[5].trim().split(",").length == 5
                            && infos[5].trim().split(",")[4].equals("0"))
                            || (infos[6].trim().split(",").length == 5
                            && infos[6].trim().split(",")[4].equals("0"))
                            || (infos[7].trim().split(",").length == 5
                            && infos[7].trim().split(",")[4].equals("0"))) {
                        // Adds the board message only if the i2c/clock/timer/afe check above has
                        // not already added it, so it appears at most once.
                        if (!isBoardError) {
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                            sbInfo.append("\n");
                        }
                    }

                    if (infos[5].startsWith("C2:0")) {
                        LogUtils.d(TAG, "infos 1 is " + infos[1]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_2_error));
                        sbInfo.append("\n");
                    }

                    if (infos[6].startsWith("C3:0")) {
                        LogUtils.d(TAG, "infos 2 is " + infos[2]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_3_error));
                        sbInfo.append("\n");
                    }

                    if (infos[7].startsWith("C4:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_4_error));
                    }
                } else if (infos.length == 9) {

                    boolean condition = false;
                    boolean isBoardError = false;

                    // Unlike the 8-field case, 9 fields can only pass when the channels use the
                    // 5-part form; the 4-part form always falls through to the error listing.
                    if (infos[4].split(",").length == 5) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")
                                && infos[8].startsWith("C5:1")
                                && infos[4].split(",")[4].trim().equals("1") && infos[5].split(",")[4].trim().equals("1")
                                && infos[6].split(",")[4].trim().equals("1") && infos[7].split(",")[4].trim().equals("1")
                                && infos[8].split(",")[4].trim().equals("1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    }

                    if (condition) {
                        return result;
                    }

                    if (infos[0].startsWith("i2c:0") || infos[1].startsWith("clock:0")
                            || infos[2].startsWith("timer:0") || infos[3].startsWith("afe:0")) {
                        isBoardError = true;
                        sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        sbInfo.append("\n");
                    }

                    if ((infos[4].trim().split(",").length == 5
                            && infos[4].trim().split(",")[4].equals("0"))
                            || (infos[5].trim().split(",").length == 5
                            && infos[5].trim().split(",")[4].equals("0"))
                            || (infos[6].trim().split(",").length == 5
                            && infos[6].trim().split(",")[4].equals("0"))
                            || (infos[7].trim().split(",").length == 5
                            && infos[7].trim().split(",")[4].equals("0"))
                            || (infos[8].trim().split(",").length == 5
                            && infos[8].trim().split(",")[4].equals("0"))) {
                        if (!isBoardError) {
                            isBoardError = true;
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                            sbInfo.append("\n");
                        }
                    }


                    if (infos[4].startsWith("C1:0")) {
                        LogUtils.d(TAG, "infos 0 is " + infos[0]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_1_error));
                        sbInfo.append("\n");

                    }

                    if (infos[5].startsWith("C2:0")) {
                        LogUtils.d(TAG, "infos 1 is " + infos[1]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_2_error));
                        sbInfo.append("\n");
                    }

                    if (infos[6].startsWith("C3:0")) {
                        LogUtils.d(TAG, "infos 2 is " + infos[2]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_3_error));
                        sbInfo.append("\n");
                    }

                    if (infos[7].startsWith("C4:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_4_error));
                        sbInfo.append("\n");
                    }

                    // A failed C5 is reported as a board error, added only if the board message is
                    // not already present.
                    if (infos[8].startsWith("C5:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        if (!isBoardError) {
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        }
                    }

                } else if (infos.length == 12) {

                    boolean condition = false;
                    boolean isBoardError = false;

                    if (infos[4].split(",").length == 5) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")
                                && infos[8].startsWith("C5:1") && infos[9].startsWith("C6:1")
                                && infos[10].startsWith("C7:1") && infos[11].startsWith("C8:1")
                                && infos[4].split(",")[4].trim().equals("1") && infos[5].split(",")[4].trim().equals("1")
                                && infos[6].split(",")[4].trim().equals("1") && infos[7].split(",")[4].trim().equals("1")
                                && infos[8].split(",")[4].trim().equals("1") && infos[9].split(",")[4].trim().equals("1")
                                && infos[10].split(",")[4].trim().equals("1") && infos[11].split(",")[4].trim().equals("1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    }

                    if (condition) {
                        return result;
                    }

                    if (infos[0].startsWith("i2c:0") || infos[1].startsWith("clock:0")
                            || infos[2].startsWith("timer:0") || infos[3].startsWith("afe:0")) {
                        isBoardError = true;
                        sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        sbInfo.append("\n");
                    }

                    if (((infos[4].trim().split(",").length == 5
                            && infos[4].trim().split(",")[4].equals("0"))
                            || (infos[5].trim().split(",").length == 5
                            && infos[5].trim().split(",")[4].equals("0"))
                            || (infos[6].trim().split(",").length == 5
                            && infos[6].trim().split(",")[4].equals("0"))
                            || (infos[7].trim().split(",").length == 5
                            && infos[7].trim().split(",")[4].equals("0"))
                            || (infos[8].trim().split(",").length == 5
                            && infos[8].trim().split(",")[4].equals("0"))
                            || (infos[9].trim().split(",").length == 5
                            && infos[9].trim().split(",")[4].equals("0"))
                            || (infos[10].trim().split(",").length == 5
                            && infos[10].trim().split(",")[4].equals("0"))
                            || (infos[11].trim().split(",").length == 5
                            && infos[11].trim().split(",")[4].equals("0")))) {

                        if (!isBoardError) {
                            isBoardError = true;
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                            sbInfo.append("\n");
                        }
                    }


                    // With 12 fields, a failure in any of C1 to C7 gives a single module-error
                    // line, while C8 failing is reported as a board error.
                    if (infos[4].startsWith("C1:0") || infos[5].startsWith("C2:0")
                            || infos[6].startsWith("C3:0") || infos[7].startsWith("C4:0")
                            || infos[8].startsWith("C5:0") || infos[9].startsWith("C6:0")
                            || infos[10].startsWith("C7:0")) {
                        LogUtils.d(TAG, "infos 0 is " + infos[0]);
                        sbInfo.append(context.getResources().getString(R.string.hw_module_error));
                        sbInfo.append("\n");

                    }

                    if (infos[11].startsWith("C8:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        if (!isBoardError) {
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        }
                    }
                }

                try {
                    result = new String(sbInfo);
                } catch (Exception e) {
                    LogUtils.e(TAG, "split info is " + e.toString());
                }
                LogUtils.d(TAG, "info split result is " + result);

            } else {
                // Field counts outside 8 to 12 keep the raw info in the message for diagnosis.
                result = context.getResources().getString(R.string.hw_pipe_unknown_error) + info;
            }
        }
        return result;
    }

}
