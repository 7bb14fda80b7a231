/*
 * Asks the user whether a check item behaved normally and writes the answer into static fields of
 * PcCheckActivity. These are the result string, the result and a done flag. The screen is opened
 * with a "title_str" extra, which supplies the title and the question text. Tapping normal or
 * error records the answer and closes the screen. The back key records "not supported". A worker
 * thread started in onCreate checks once a second whether the engineer-mode test has left state 1
 * while this screen is in front. If so, it records "not supported" and closes the screen. The
 * static checkflag is reset to 0 on creation and set to 1 once an answer has been recorded.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.LogUtils;
import com.vivo.uplog.EngineerModeTest;

public class  CheckChoseActive extends Activity implements View.OnClickListener{
    public static final String TAG = LogUtils.getTag(CheckChoseActive.class);
    private Button btn_normal;
    private TextView txv_title;
    private TextView txv_text;
    private Button btn_error;
    /**
     * The application context is used only to read string resources, so no reference to this
     * activity is needed for them.
     */
    Context mContext = MyApplication.getContext();
    /**
     * Static and shared: 0 while an answer is pending, 1 after a click or after the worker thread
     * gives up.
     */
    public static int checkflag = 0;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_active_chose);
        LogUtils.d(TAG, "checkchoseActive on create");
        Intent i = getIntent();
        txv_title = (TextView)findViewById(R.id.new_title_bar);
        txv_title.setText(i.getStringExtra("title_str"));
        txv_text = (TextView)findViewById(R.id.new_text_bar);
        // If the extra is missing, string concatenation turns the null into the text "null"
        // followed by the confirmation suffix.
        txv_text.setText(i.getStringExtra("title_str")+ mContext.getResources().getString(R.string.Confirmation_results));
        // Reset here because a previous instance may have left the static value at 1.
        checkflag = 0;
        initView();
        thread_check();
    }

    public void initView(){
        btn_normal = (Button) findViewById(R.id.normal);
        btn_normal.setOnClickListener(this);
        btn_error = (Button) findViewById(R.id.error);
        btn_error.setOnClickListener(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back key: report the item as not supported
        if ( keyCode == KeyEvent.KEYCODE_BACK ){
            PcCheckActivity.setResultStr(mContext.getResources().getString(R.string.software_not_support));
            PcCheckActivity.result = true;
            PcCheckActivity.flag = 1;


        }

        // Back still goes to default handling, so the screen closes after the result is written.
        return super.onKeyDown(keyCode,event);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.normal:
                // The chosen button gets the highlighted colour and shape, and the other is reset,
                // so only one looks selected.
                btn_normal.setTextColor(getResources().getColor(R.color.test_check));
                btn_normal.setBackground(getResources().
                        getDrawable(R.drawable.bt_shape_normal));
                btn_error.setTextColor(getResources().getColor(R.color.black));
                btn_error.setBackground(getResources().getDrawable(R.drawable.bt_shape));
                // The answer text and result are written only when the engineer-mode flag is
                // positive; otherwise only the done flag is set and any earlier result string
                // stays.
                if( EngineerModeTest.getFlag() > 0 ) {
                    PcCheckActivity.setResultStr(btn_normal.getText().toString());
                    PcCheckActivity.result = true;
                    PcCheckActivity.flag = 1;
                }else {
                    PcCheckActivity.flag = 1;
                }
                LogUtils.d(TAG, " click normal!");
                // Calling onBackPressed directly does not pass through onKeyDown, so the "not
                // supported" result is not written over the answer.
                onBackPressed();
                break;
            case R.id.back:
                PcCheckActivity.setResultStr(mContext.getResources().getString(R.string.software_not_support));
                PcCheckActivity.result = true;
                PcCheckActivity.flag = 1;
                break;
            case R.id.error:
                btn_error.setTextColor(getResources().getColor(R.color.test_check));
                btn_error.setBackground(getResources().getDrawable(R.drawable.bt_shape_normal));
                btn_normal.setTextColor(getResources().getColor(R.color.black));
                btn_normal.setBackground(getResources().getDrawable(R.drawable.bt_shape));
                if( EngineerModeTest.getFlag() > 0 ) {
                    PcCheckActivity.setResultStr(btn_error.getText().toString());
                    PcCheckActivity.result = false;
                    PcCheckActivity.flag = 1;
                }else {
                    PcCheckActivity.flag = 1;
                }
                LogUtils.d(TAG, " click abnormal!");
                onBackPressed();
                break;
            default:
                break;
        }
        // Runs after every click, including ids that reach the default branch.
        checkflag = 1;
    }


    public void thread_check(){
        // Polls once a second; once the engineer-mode test ends while this screen is in front, report "not supported" and close
        Thread update = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    // It sleeps first, so the first check comes one second after creation.
                    SystemClock.sleep(1000);
                    // The thread ends on its own once the screen is closing or destroyed, so it
                    // does not outlive the activity's use.
                    if (CheckChoseActive.this.isFinishing() || CheckChoseActive.this.isDestroyed()) {
                        break;
                    }
                    LogUtils.d(TAG, "EngineerModeTest" + EngineerModeTest.getFlag());
                    if ( (EngineerModeTest.getFlag() != 1) &&
                        EngineerModeTest.isForeground(mContext,"com.vivo.sda.diagnose.CheckChoseActive")){
                        PcCheckActivity.setResultStr(mContext.getResources().getString(R.string.software_not_support));
                        PcCheckActivity.result = true;
                        PcCheckActivity.flag = 1;
                        checkflag = 1;
                        // finish is called from the worker thread, and the break stops polling
                        // after the result is written.
                        CheckChoseActive.this.finish();
                        break;
                    }
                }

            }

        });
        update.start();

    }
}
