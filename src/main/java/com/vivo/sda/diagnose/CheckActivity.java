/*
 * Reports the user's choice of phone over a broadcast. On creation it sends status 2 with the
 * current flag. Either button then sends status 5 with flag 2 or 1 and closes the screen. One
 * Intent field is reused for each send. The flag is static, so it is shared by all instances in
 * the process.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vivo.sda.R;
import com.vivo.sda.utils.LogUtils;

public class CheckActivity extends Activity implements View.OnClickListener{
    public static final String SHARE_STATUS_ACTION_CHOOSE = "com.vivo.uplog.CHOOSE_PHONE";
    /**
     * The same Intent is reused for every send, so each putExtra overwrites the previous value and
     * no stale extras build up.
     */
    Intent intent = new Intent();
    /**
     * Static, so a later instance's first broadcast carries the choice made last time in this
     * process, or -1 if none was made yet.
     */
    public static int flag = -1;
    Button btn_ok_phone;
    Button btn_test_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check);
        intent.setAction(SHARE_STATUS_ACTION_CHOOSE);
        intent.putExtra("status", 2);
        // This sends the flag as it stands before any click on this screen.
        intent.putExtra("flag", flag);
        sendBroadcast(intent);
        initView();

    }

    public void initView(){
        btn_ok_phone = (Button) findViewById(R.id.btn_ok_phone);
        btn_test_phone = (Button) findViewById(R.id.btn_test_phone);
        btn_ok_phone.setOnClickListener(this);
        btn_test_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogUtils.d("sendBroadcast", "checkActivity onclick");
        switch(v.getId()){
            case R.id.btn_ok_phone:
                // The ok button maps to flag 2 and the test button to flag 1; both send status 5.
                flag=2;
                intent.setAction(SHARE_STATUS_ACTION_CHOOSE);
                intent.putExtra("status", 5);
                intent.putExtra("flag", flag);
                sendBroadcast(intent);
                LogUtils.d("sendBroadcast", "checkActivity sendBroadcast flag 2 status 4");
                // The screen closes only after the broadcast has been sent.
                CheckActivity.this.finish();
                break;

            case R.id.btn_test_phone:
                flag=1;
                intent.setAction(SHARE_STATUS_ACTION_CHOOSE);
                intent.putExtra("status", 5);
                intent.putExtra("flag", flag);
                sendBroadcast(intent);
                LogUtils.d("sendBroadcast", "checkActivity sendBroadcast 2");
                CheckActivity.this.finish();
                break;


            default:
                break;
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
