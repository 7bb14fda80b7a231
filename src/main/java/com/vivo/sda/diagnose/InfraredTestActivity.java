/*
 * Starts an outside activity by action, asking it to run the "proximity" item with "sda" as the
 * caller. It then shows the returned "result" extra as coloured text, together with a prompt
 * telling the user which choice to make with the back key. "pass" gives green text, "error" gives
 * red text, and any other value, null included, gives red unknown-error text.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vivo.sda.R;

public class InfraredTestActivity extends Activity{
    private static final String TAG = "SDA_InfraredTestActivity";
    TextView tv_infrared_test_result;
    TextView tv_infrared_test_prompt;

    /**
     * The action string is all that selects the outside activity; the extras tell it which item to
     * run.
     */
    private static final String ACTION_SPI_TEST = "com.vivo.fingerprintengineer.ENTRY";
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infrared_test);
        initView();
        Intent intent = new Intent(ACTION_SPI_TEST);
        intent.putExtra("from", "sda");
        intent.putExtra("item", "proximity");
        // Request code 1 is not checked in onActivityResult, so any result delivered here is
        // treated as this test's.
        startActivityForResult(intent, 1);
    }

    public void initView(){
        tv_infrared_test_result = (TextView)findViewById(R.id.tv_infrared_test_result);
        tv_infrared_test_prompt = (TextView)findViewById(R.id.tv_infrared_test_prompt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // With no returned Intent, for example when the outside activity closes without setting
        // one, both views stay hidden and unchanged.
        if (data != null){
            String result = data.getStringExtra("result");
            tv_infrared_test_result.setVisibility(View.VISIBLE);
            tv_infrared_test_prompt.setVisibility(View.VISIBLE);
            // The literal is the receiver, so a missing result extra falls to the final branch
            // instead of throwing.
            if ("pass".equals(result)){
                tv_infrared_test_result.setText("红外检测正常");
                tv_infrared_test_result.setTextColor(Color.GREEN);
                tv_infrared_test_prompt.setText("请按返回键选择正常");
            } else if ("error".equals(result)){
                tv_infrared_test_result.setText("红外检测异常");
                tv_infrared_test_result.setTextColor(Color.RED);
                tv_infrared_test_prompt.setText("请按返回键选择异常");
            } else {
                tv_infrared_test_result.setText("红外检测发生未知异常");
                tv_infrared_test_result.setTextColor(Color.RED);
                tv_infrared_test_prompt.setText("请按返回键选择异常");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
