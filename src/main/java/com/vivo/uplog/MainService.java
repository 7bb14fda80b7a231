/*
 * Runs as a started Android service that hosts an HttpServer on port 8882 for as long as the
 * service lives. onCreate registers StopReceiver and runs the server. onStartCommand puts the
 * service in the foreground on SDK levels below P, with a notification whose tap broadcasts
 * MAINSERVICE_STOP_ACTION. StopReceiver answers that broadcast by stopping the service, and
 * onDestroy then unregisters the receiver and stops and drops the server.
 */
package com.vivo.uplog;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

public class MainService extends Service {

    private static final String TAG = LogUtils.getTag(MainService.class);
    private static final int NOTIFICATION_ID = 1;
    public static final String MAINSERVICE_STOP_ACTION = "com.vivo.upload.MainService.STOP";
    /**
     * One static receiver is shared by every service instance, so registration in onCreate and
     * unregistration in onDestroy must stay paired; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private static final StopReceiver mStopReceiver = new StopReceiver();
    /**
     * Static, so the server outlives a single service object; onDestroy resets it to null so that
     * the next onCreate builds a fresh one.
     */
    private static HttpServer httpserver = null;

    /**
     * Set to the running service in onCreate so that static code can reach it.
     */
    public static Context mContext = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by throwing, so the service has to be started rather than bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void onCreate () {
        super.onCreate();

        mContext = this;
        Toast.makeText(this, this.getResources().getString(R.string.uplog_UpLogService_create),Toast.LENGTH_SHORT).show();
        Log.d(TAG, "uplogservice oncreate");

        registerReceiver(mStopReceiver, new IntentFilter(MAINSERVICE_STOP_ACTION));

        if (httpserver == null) {
            httpserver = new HttpServer(8882, MyApplication.getContext());
        }

        // run() is called on every onCreate, whether the server was just built or already existed.
        httpserver.run();

    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        CharSequence notification_title = this.getResources().getString(R.string.notification_title);
        CharSequence notification_content = this.getResources().getString(R.string.notification_content);
        try {
            // From P upward no foreground notification is posted here, and the method just returns
            // START_NOT_STICKY.
            if (Constant.sdkVersion < Build.VERSION_CODES.P) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls
                // and updates its extras.
                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                        MAINSERVICE_STOP_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);


                startForeground(NOTIFICATION_ID, (new Notification.Builder(this))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(notification_title)
                        .setContentText(notification_content)
                        .setContentIntent(resultPendingIntent).build());
            }
        } catch (Throwable t) {
            Log.e(TAG, "notification exception: " + t.toString());
        }

        // With START_NOT_STICKY the system does not recreate the service after killing its process
        // unless a new start request arrives.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG,"onDestroy");
        stopForeground(true);
        unregisterReceiver(mStopReceiver);

        if (httpserver != null) {
            httpserver.stop();
            httpserver = null;
        }
        Toast.makeText(this, MainService.this.getResources().getString(R.string.uplog_UpLogService_destroy),Toast.LENGTH_SHORT).show();

    }


    private static final class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String strAction = intent.getAction();
            // The intent is redirected to MainService so that stopService stops this service; any
            // other action is ignored.
            if (strAction != null && MAINSERVICE_STOP_ACTION.equals(strAction)) {
                intent.setClass(ctx, MainService.class);
                ctx.stopService(intent);
            }
        }
    }

}
