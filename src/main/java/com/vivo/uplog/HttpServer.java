/*
 * Runs a small HTTP server on the loopback interface that a PC diagnostic tool drives through the
 * registered paths. Each path either answers from device state, starts a diagnostic activity, runs
 * a command through a system daemon, or hands the request to a task object that shares this
 * class's Handler. Progress from the on-phone check comes back as broadcasts: ShareReceiver turns
 * a "status" extra into a Handler message that sets status, which /check_state reports;
 * ChooseReceiver feeds /mobileverification; StartReceiver wakes a waiting /checkbegin. The
 * constructor registers the share receiver, run() registers the routes and starts listening, and
 * stop() tears both down.
 */
package com.vivo.uplog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.system.OsConstants;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.clounddiagnosis.CloudDBData;
import com.vivo.clounddiagnosis.CloudDiagnosisAndroidP;
import com.vivo.clounddiagnosis.CloudDiagnosisFour;
import com.vivo.clounddiagnosis.LogSystemVersion;
import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.detect.SoftwareDetect;
import com.vivo.sda.detect.TestManager;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.language.LanguageChange;
import com.vivo.sda.serverTask.AirPlaneModeTask;
import com.vivo.sda.serverTask.BigDataObtain;
import com.vivo.sda.serverTask.DelBatteryCycleTask;
import com.vivo.sda.serverTask.InfraredTestTask;
import com.vivo.sda.serverTask.PullFingerFile;
import com.vivo.sda.serverTask.SPITestTask;
import com.vivo.sda.serverTask.UpdateCailResult;
import com.vivo.sda.utils.Cmd;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NetworkUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpServer {

    /**
     * Broadcast action that ShareReceiver listens for, with the progress code in its "status"
     * extra; it is registered in the constructor and stays registered until stop().
     */
    public static final String SHARE_STATUS_ACTION = "com.vivo.uplog.SHARE_STATUS";
    /**
     * Action for ChooseReceiver, whose "status" and "flag" extras become statusChoose and
     * flagChoose, which /mobileverification then reports.
     */
    public static final String SHARE_STATUS_ACTION_CHOOSE = "com.vivo.uplog.CHOOSE_PHONE";
    private static String TAG = LogUtils.getTag(HttpServer.class);
    /**
     * Phone flag from the last ChooseReceiver broadcast, -1 until one arrives; being static, it is
     * shared by every HttpServer instance and read through the static getFlag().
     */
    public static int flagChoose = -1;
    /**
     * Port given to listen() in run(); it is bound on the loopback address only.
     */
    private final int port;

    private final Context ctx;

    /**
     * Action that StartReceiver waits for after /checkbegin launches PcCheckActivity.
     */
    private static String CHECK_BEGIN_ACTION = "com.vivo.sda.PcCheckActivity";

    /**
     * Progress code sent by /check_state: 0 until the handler maps a message to 1 through 6, and
     * it can also be overwritten through setStatus.
     */
    public int status = 0;
    private MyApplication app = null;
    private final AsyncHttpServer server = new AsyncHttpServer();

    private IntentFilter mIntentFilter = null;
    private ShareReceiver mShareReceiver = null;
    private ChooseReceiver mChooseReceiver = null;
    /**
     * Cleared by /checkbegin before it waits and set by StartReceiver under the lock on object, so
     * a broadcast that lands before the wait starts still lets the request skip the wait.
     */
    private volatile boolean startReceived = false;

    /**
     * Choose status from the last ChooseReceiver broadcast; /mobileverification resets it to 0
     * once it has reported 5.
     */
    public int statusChoose = 0;

    /**
     * Monitor that /checkbegin waits on and StartReceiver notifies; both touch startReceived only
     * while holding it.
     */
    private Object object = new Object();
    AudioManager audioManager = null;
    /**
     * Ringer mode read in the constructor and restored by /checkend; it stays RINGER_MODE_NORMAL
     * if the read throws.
     */
    int ringerMode = AudioManager.RINGER_MODE_NORMAL;

    /**
     * Built without a Looper argument, so messages run on the thread that constructs this
     * HttpServer. Each known code maps to a fixed status: for example a broadcast whose "status"
     * extra equals Constant.RESULT_COMPLETE arrives as msg.what and sets status to 5.
     * DIAGNOSE_RUNNING and DIAGNOSE_AT both give 2, and any other code leaves status unchanged.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "mHandler msg is " + msg.what);
            switch (msg.what) {
                case Constant.DIAGNOSE_READY:
                    LogUtils.d(TAG, " case Constant.DIAGNOSE_READY");
                    status = 1;
                    break;
                case Constant.DIAGNOSE_RUNNING:
                    status = 2;
                    break;
                case Constant.DIAGNOSE_COMPLETE:
                    status = 3;
                    break;
                case Constant.RESULT_PREPARE:
                    status = 4;
                    break;
                case Constant.RESULT_COMPLETE:
                    LogUtils.d(TAG, "case Constant.RESULT_COMPLETE");
                    status = 5;
                    LogUtils.d(TAG, "mHandler status is " +  status + "");
                    break;
                case Constant.DIAGNOSE_ERROR:
                    status = 6;
                    break;
                case Constant.DIAGNOSE_AT:
                    status = 2;
                    break;
                default:
                    LogUtils.d(TAG, "default");
                    break;
            }
        }
    };
    /**
     * Value of the "start" extra from the last StartReceiver broadcast.
     */
    private int startState = 0;

    /**
     * The share receiver is registered here, before run(), so status codes sent before the server
     * starts still reach the handler. The current ringer mode is captured so /checkend can put it
     * back; any exception from that read is swallowed and the default stays.
     */
    public HttpServer(final int port, final Context ctx) {
        this.port = port;
        this.ctx = ctx;

        LogUtils.d(TAG, " HttpServer init");
        mIntentFilter = new IntentFilter(SHARE_STATUS_ACTION);
        mShareReceiver = new ShareReceiver();
        ctx.registerReceiver(mShareReceiver, mIntentFilter);

        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        try {
            ringerMode = audioManager.getRingerMode();
        } catch (Exception e) {
        }
    }

    /**
     * status for server response
     */
    public static final class Status {
        public static final int OK = 0;
        public static final int ERROR = 1;

    }

    /**
     * Each callback fills a JSONObject and sends it once. A JSONException is printed and the
     * partly filled object is still sent. The last step binds the listener, after all routes are
     * in place.
     */
    public void run() {
        LogUtils.d(TAG, " HttpServer run");

        server.get("/", new HttpServerRequestCallback() {

            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                // Answers {"status":0,"version":versionCode}; if the package lookup throws,
                // nothing has been put yet and {} is sent.
                JSONObject json = new JSONObject();

                int versionNumber = 0;
                PackageInfo pinfo;
                try {
                    pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    versionNumber = pinfo.versionCode;
                    json.put("status", Status.OK);
                    json.put("version", versionNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        server.get("/networkconnect", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                JSONObject json = new JSONObject();
                try {
                    // Reports connectivity as a boolean under "netconnect".
                    boolean isnet = NetworkUtils.isNetworkConnected(ctx);
                    json.put("netconnect", isnet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        server.get("/check_state", new HttpServerRequestCallback() {

            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                JSONObject json = new JSONObject();
                try {
                    // Returns the last progress code the handler stored, or 0 before any.
                    LogUtils.d(TAG, "check state status is " + status);
                    json.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        server.get("/checkbegin", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                LogUtils.d(TAG, "go to onRequest");
                JSONObject json = new JSONObject();
                // FLAG_ACTIVITY_NEW_TASK is needed because ctx is used to start an activity
                // outside an activity task.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.PcCheckActivity"));
                LogUtils.d(TAG, "setComponent ");
                try {
                    ctx.startActivity(intent);
                    LogUtils.d(TAG, "statrActivity");
                    json.put("checkbegin", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A fresh receiver per request waits for PcCheckActivity's confirmation broadcast.
                // The reply is held until that arrives or 3000 ms pass, whichever comes first, and
                // the receiver is unregistered only after the reply is sent.
                StartReceiver startReceiver = new StartReceiver();
                startReceived = false;
                IntentFilter intentFilter = new IntentFilter(CHECK_BEGIN_ACTION);
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                ctx.registerReceiver(startReceiver, intentFilter);
                synchronized (object) {
                    try {
                        LogUtils.d(TAG, "wait before");
                        // The flag is checked under the same lock StartReceiver takes, so a notify
                        // that already happened is not lost and the wait is skipped. The reply is
                        // the same "checkbegin":0 whether the broadcast came or the wait timed
                        // out.
                        if (!startReceived) {
                            object.wait(3000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                LogUtils.d(TAG, "send ");
                response.send(json);
                ctx.unregisterReceiver(startReceiver);
            }
        });

        server.get("/checkend", new HttpServerRequestCallback() {

            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                JSONObject json = new JSONObject();
                // The back-key flag is set before key event 4, the Android back key, is injected
                // through the shell, so the flag is already set when the key reaches the activity.
                // The ringer mode saved at construction is then restored, with any failure only
                // logged.
                PcCheckActivity.setKeyBackFlag(1);
                Cmd.executeNoResp("input keyevent 4");
                try {
                    LogUtils.d(TAG, "ringerMode is: " + ringerMode);
                    audioManager.setRingerMode(ringerMode);
                } catch (Exception e) {
                    LogUtils.d(TAG, "setRingerMode e: " + e.toString());
                }
                try {
                    json.put("checkend", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        server.get("/systemupgrade", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                String systemUpgrad = null;
                JSONObject json = new JSONObject();
                Resources res = ctx.getResources();
                // TestManager is initialized before SoftwareDetect is used. When the device is
                // offline no check runs and the localized "unknown" string is sent instead.
                TestManager.init(ctx);
                SoftwareDetect sd = new SoftwareDetect();
                if (NetworkUtils.isNetworkConnected(ctx)) {
                    systemUpgrad = sd.checkSysUpdate();
                } else {
                    systemUpgrad = res.getString(R.string.unknown);
                }
                try {
                    // "e" or "n" in any case is replaced by an empty string, so "N" is sent as "";
                    // every other result, including the offline "unknown", passes through
                    // unchanged.
                    if ("e".equalsIgnoreCase(systemUpgrad) || "n".equalsIgnoreCase(systemUpgrad)) {
                        systemUpgrad = "";
                    }
                    json.put("sysupgrade", systemUpgrad);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        server.get("/mobileverification", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                JSONObject json = new JSONObject();
                int phoneFlag;

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.CheckActivity"));

                // The receiver is registered lazily on the first request and kept across polls
                // until a choose status of 5 has been reported.
                if (mChooseReceiver == null) {
                    mChooseReceiver = new ChooseReceiver();
                    IntentFilter intentFilter = new IntentFilter(
                            SHARE_STATUS_ACTION_CHOOSE);
                    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                    ctx.registerReceiver(mChooseReceiver, intentFilter);
                }

                // Flag and status are read before the activity is started, so they reflect the
                // last broadcast rather than anything this request triggers.
                phoneFlag = getFlag();
                int choose = getChooseStatus();
                try {
                    // CheckActivity is started on every poll until a status of 5 is seen.
                    if (choose != 5) {
                        LogUtils.d("sendBroadcast", "getChooseStatus() != 5");
                        ctx.startActivity(intent);
                    }
                    LogUtils.d("sendBroadcast", "phoneFlag is " + phoneFlag
                            + " choose is " + choose);
                    json.put("status", choose);
                    json.put("flag", phoneFlag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.send(json);

                // statusChoose is read again here rather than choose. After 5 has been reported,
                // the handler sleeps 500 ms, unregisters and resets the receiver, and clears the
                // status, so the next request registers anew and starts from 0.
                if (statusChoose == 5) {
                    SystemClock.sleep(500);
                    ctx.unregisterReceiver(mChooseReceiver);
                    mChooseReceiver = null;
                    statusChoose = 0;
                }
            }
        });

        server.get("/light_W", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                // Starts the engineer-mode brightness test with lcm_color "W" and always answers
                // the plain text "success", even when the start throws.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.sensor.BrightAndQuenchTest"));
                intent.putExtra("lcm_color", "W");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e(TAG, "start light_W : " + e);
                }
                response.send("success");
            }
        });

        server.get("/sda_test_item", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                // The local status shadows the field; it stays -1 if startActivity throws and
                // becomes 0 once it returns.
                int status = -1;
                JSONObject json = new JSONObject();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.ItemsAfterSale"));
                LogUtils.d(TAG, "com.iqoo.engineermode.ItemsAfterSale");
                try {
                    ctx.startActivity(intent);
                    LogUtils.d(TAG, "statrActivity");
                    status = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    json.put("status", status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        server.get("/cal_battery", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                JSONObject json = new JSONObject();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both command strings are passed as they stand to the daemon through
                // execRunShellWithResult. The read, write, read sequence leaves the value after
                // the write in result, and the first two results are only logged.
                String cat_sda_replace_battery = "NeSbCe+uomutcTPua1tBxrAEFQgQ55UU4h1BaBsk2kKRXq4l2pN3jJuMgEZWHmsKn44jFbbs4Fhh3Ex0Nc9QDdEsy0NPyMKSt9lxZ5vg7eMvxreXE9fAYuddw2PSUzxO6e+EfLRnegSXXlFbTYgKjNL7ukJP2AvvID+trrOpZbaat/+2ssGODCMip6Ji7MVNbvk96Y9l9AUXi0R70ihWXo34B0mIpQOj8C7UYorPAQIedeQh8lh+/iTKVTpns/LEicGBVfiXl3nvRWWHB/PDz+zVfD27pPd+GcsjVlU+F316tLjWkUYtcKcYDX0oGlLpsjPnNicCu5gcgHeW/yjV8Q==";
                String echo_1_to_sda_replace_battery = "KwzjyDhtp7BvvCoLItOMZBPPHwRipboLR3/ZK4aOTm/RECu6PMOnj5oeF8IicsZeDJ6YWDhHzqHvgZqCoHYFWVn4Gw47QdBlM2yM779xVZmsF1BlseKbzxZptH9vE6boDMy+XtC19EvH/JTaBN6uliWdG64nQrMsq6qMOSgenzVncv+7pIV1Qr3Mndldz4auwFt4qiPBWqAyuvYSsWIxJKGJ/9f0bhixcoAhVi2gLR6fhXq1x4UPkbp+x5pMPtwniavNrbzipS2WSIR16rvfg9lb1yumBrCK7ix9TRup6gZakdFjtxIQfY+/qnp+SUCQVeVYTMDdpj5PhmBxGP9wng==";
                int openFlag = OsConstants.O_WRONLY;

                //调用read 函数，读出配件替换的值
                String result = execRunShellWithResult(cat_sda_replace_battery);
                LogUtils.d(TAG, "read sda_replace_battery result = " + result);
                //调用write 函数，将该值设置为1
                result = execRunShellWithResult(echo_1_to_sda_replace_battery);
                LogUtils.d(TAG, "write sda_replace_battery result = " + result);
                //重新读取改值，并返回该值
                result = execRunShellWithResult(cat_sda_replace_battery);
                LogUtils.d(TAG, "after write ,read sda_replace_battery result = " + result);

                //返回充放电循环次数，调用电池OK的获取电池循环次数的方法即可

                int cycle = -100;
                try {
                    String cycleString = DeviceCheckTest.readFile("/sys/class/fuelsummary/cycle");
                    cycle = Integer.parseInt(cycleString);
                } catch (Exception e) {
                    LogUtils.e(TAG, " getBatteryCycle e: " + e.toString());
                }

                try {
                    json.put("result", result);
                    json.put("cycle", cycle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });


        server.get("/battery_cycle", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                JSONObject json = new JSONObject();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The query value is appended straight after the write command string. The check
                // below keeps the write from running unless the value is a plain integer.
                String cycleStr = request.getQuery().getString("cycle");
                String echo_battery_health_cyclecount = "Kw9A9v2BZWobdNzyJrCYZRejXi9zfI1M078aW1WhFYNePGy0E6yFWZyF9avXIyTGRsL4OsmAsbKJ91ZI1yyUE2asXvpP0s+lEwVhYDbkaH6NSXirG8LcUbi6niJ8XfqceI8NTIE7b5LCpKyMw3IYNAFAMRRMsflzNfN1ed3YPKx2zZyHkoYhm6zTzb9qIlEZ3VM0/yfEgX7CanZZcy/iAkVfacLxz+hU1RyT6BTEM4j5pRZeEMXUSXv1P9ZWBWNpjOSHH7mb2mZlobEIN/EMsEoU2TKC510QIGK2WHCVmu8kxnxNm/FT+l1oDBCsdGbXQOZhTR9lh1TqXmbRsmvWlA==?";
                echo_battery_health_cyclecount += cycleStr;
                String cat_battery_health_cyclecount = "U7c/zL8gdNI4Gc9RaRV2eRfiE5rTjBmG1wyNEyhtLuqWpDzLpDMQP5XfU+lCyxCznzCrCsnQeEV+oAZjAbX9qaP7Df2uEX2BGVeXA7QtM7jsoFh4NzBMzLpEBFxuIr1+xWTyKg0J9NgAGFEBoccc/fdG+7/LbtaW2zO/0AHMSbl8lMC2ttjZtPLSGe5Wd57xsY0KxeqUBOeKviqs3jTFs+63TXYN8K/B4byIfejaXgVTh8JEGggCchfMqiybFXly5V+hpHvDCPGAmBDWp6F7LfN5FvDFih/p6ef3ptJsE5bS560hkNpDbNnQ+Tk4ZqtDAI8SVjE1tbmAey2IaXvRKA==";
                int openFlag = OsConstants.O_WRONLY;

                //记录write前的电池充放电循环次数
                String beforeCount = execRunShellWithResult(cat_battery_health_cyclecount);
                LogUtils.d(TAG, "read sda_replace_battery result = " + beforeCount);
                //调用write 函数，将该值设置为传入的参数
                String result = "";
                // only a plain integer may be passed on to the shell
                if (cycleStr != null && cycleStr.matches("-?\\d+")) {
                    result = execRunShellWithResult(echo_battery_health_cyclecount);
                }
                LogUtils.d(TAG, "write sda_replace_battery result = " + result);
                //重新读取改值，并返回该值
                String afterCount = execRunShellWithResult(cat_battery_health_cyclecount);
                LogUtils.d(TAG, "after write ,read sda_replace_battery result = " + afterCount);

                int cycle = -100;
                try {
                    String cycleString = DeviceCheckTest.readFile("/sys/class/fuelsummary/cycle");
                    cycle = Integer.parseInt(cycleString);
                } catch (Exception e) {
                    LogUtils.e(TAG, " getBatteryCycle e: " + e.toString());
                }

                try {
                    // The reply carries the write result, the fuel summary cycle (-100 on failure)
                    // and the daemon reads from before and after the write, so the two counts can
                    // be compared.
                    json.put("result", result);
                    json.put("cycle", cycle);
                    json.put("beforeCount", beforeCount);
                    json.put("afterCount", afterCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response.send(json);
            }
        });

        // The remaining routes are handled by task objects that get ctx and mHandler, which lets
        // them post progress codes that set status.
        server.get("/myPhone", new MyPhone(ctx, mHandler));
        server.get("/log", new MyZipLog(ctx, mHandler));
        // The full-hash cloud diagnosis handler is chosen by SDK level: 28 and above use the
        // Android P class, lower levels use the other one.
        if (Constant.sdkVersion >= 28) {
            server.get("/clouddiagnosis_fullhash", new CloudDiagnosisAndroidP(ctx, mHandler));
        } else {
            server.get("/clouddiagnosis_fullhash", new CloudDiagnosisFour(ctx, mHandler));
        }
        server.get("/clouddiagnosis_version", new LogSystemVersion(ctx, mHandler));
        server.get("/moduleinfo", new CloudDBData(ctx, mHandler));
        server.get("/inspectresult", new MyInspectResult(ctx, mHandler));
        server.get("/thirdappinfo", new MyInspectThirdApp(ctx, mHandler));
        server.get("/check_result", new MyCheckResult(ctx, mHandler));
        server.get("/language", new LanguageChange(ctx, mHandler));
        server.get("/check", new MyCheck(ctx, mHandler));
        server.get("/otp_copyed", new OptCopyed(ctx,mHandler));
        server.get("/ke_count", new KECount(ctx,mHandler));
        server.get("/finger_print_copyed", new CopyFingerFile(ctx,mHandler));
        server.get("/finger_print_pull", new PullFingerFile(ctx,mHandler));
        server.get("/get_data_by_database", new BigDataObtain(ctx,mHandler));
        server.get("/sop_ir_test", new InfraredTestTask(ctx,mHandler));
        server.get("/sop_spi_test", new SPITestTask(ctx,mHandler));
        server.get("/clear_battery_cycle", new DelBatteryCycleTask(ctx,mHandler));
        server.get("/set_airplane_mode", new AirPlaneModeTask(ctx,mHandler));
        // The only POST route; every other path answers GET.
        server.post("/update_cail_result", new UpdateCailResult(ctx,mHandler));
        // Only the phone itself answers: the PC tool reaches the port through adb's forward to
        // the phone's loopback, and no other device on the network can send a request.
        AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), port, server.getListenCallback());
    }

    /**
     * Looks up the daemon's binder through the hidden ServiceManager, wraps it with the proxy's
     * asInterface, and calls runShellWithResult on the result. Every failure on the way (a missing
     * class, no such service, an invoke error) is logged and "" is returned, so callers cannot
     * tell a failure from empty output.
     */
    private static String execRunShellWithResult(String command) {
        String result = "";
        Class clazz = null;
        try {
            clazz = Class.forName("android.os.ServiceManager");

            Method getService = clazz.getMethod("getService", String.class);
            // getService is static, so the clazz passed as receiver is ignored by invoke.
            Object object = getService.invoke(clazz, "vivo_daemon.service");

            clazz = Class.forName("com.vivo.services.daemon.VivoDmServiceProxy");
            Method asInterface = clazz.getMethod("asInterface", IBinder.class);
            object = asInterface.invoke(clazz, object);

            Method execRunShell = clazz.getMethod("runShellWithResult", String.class);
            result = (String) execRunShell.invoke(object, command);
        } catch (Exception e) {
            LogUtils.d(TAG, "Get vivo_daemon.service failed" + e);
        }
        return result;
    }

    /**
     * Gives ShareReceiver and other code the handler that turns codes into status.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Static, so it returns the shared flagChoose.
     */
    public static int getFlag() {
        return flagChoose;
    }

    public int getChooseStatus() {
        return statusChoose;
    }

    /**
     * The server stops first, then the receivers are unregistered. A repeated stop() logs the
     * IllegalArgumentException from unregistering the already removed share receiver instead of
     * throwing it.
     */
    public void stop() {
        server.stop();
        try {
            ctx.unregisterReceiver(mShareReceiver);
            if (mChooseReceiver != null) {
                ctx.unregisterReceiver(mChooseReceiver);
                mChooseReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "unregister ShareReceiver e: " + e);
        }
    }

    /**
     * Deletes depth first. An empty directory, or one whose listing returns null, is deleted at
     * once. Otherwise each child is deleted, and control falls through to delete the now empty
     * directory itself. For example, delete(a) with one file b removes b, then a. Results are only
     * logged, never returned.
     */
    public void delete(File file) {
        LogUtils.d(TAG, "file name is " + file.getName() + "path is " + file.getAbsolutePath());
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null || list.length == 0) {
                LogUtils.d(TAG, "no file");
                boolean isDelete = file.delete();

                LogUtils.d(TAG, "is dir isDelete is " + isDelete);
                return;
            }
            for (int i = 0; i < list.length; i++) {
                LogUtils.d(TAG, "delete(list[i]");
                delete(list[i]);
            }
        }
        LogUtils.d(TAG, "not is a directory");
        boolean isDelete = file.delete();
        LogUtils.d(TAG, "is file isDelete is " + isDelete);
    }

    /**
     * The "status" extra is passed on as msg.what, so status is written on the handler's thread; a
     * missing extra arrives as 0.
     */
    class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SHARE_STATUS_ACTION.equals(intent.getAction())) {
                Message msg;
                int pcCheckStatus = intent.getIntExtra("status", 0);
                msg = mHandler.obtainMessage();
                msg.what = pcCheckStatus;
                Handler handler=getHandler();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Writes both fields directly from the broadcast, and a missing extra gives 0.
     * /mobileverification reads them on its next request.
     */
    class ChooseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SHARE_STATUS_ACTION_CHOOSE.equals(intent.getAction())) {
                statusChoose = intent.getIntExtra("status", 0);
                flagChoose = intent.getIntExtra("flag", 0);
            }
        }
    }

    /**
     * Sets the flag and notifies under the lock so a waiting /checkbegin wakes at once instead of
     * timing out; notify wakes at most one waiter.
     */
    class StartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CHECK_BEGIN_ACTION.equals(intent.getAction())) {
                startState = intent.getIntExtra("start", 0);
                LogUtils.d("EngineerModeTest", "StartReceiver onrecieve");
                LogUtils.d("sda", "StartReceiver onrecieve");
                synchronized (object) {
                    startReceived = true;
                    object.notify();
                }
            }
        }
    }
}
