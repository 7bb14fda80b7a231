/*
 * Runs the SPI fingerprint check by starting another activity through an action string with the
 * extras from=sda and item=spi, then shows the outcome. initView runs in onCreate before the
 * launch, so both text views exist by the time onActivityResult fills them. The prompt tells the
 * user to press back and then choose normal or abnormal.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vivo.sda.R;

public class SPITestActivity extends Activity {

    private static final String ACTION_SPI_TEST = "com.vivo.fingerprintengineer.ENTRY";

    TextView tv_spi_test;

    TextView tv_spi_prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spitest);
        initView();
        Intent intent = new Intent(ACTION_SPI_TEST);
        intent.putExtra("from", "sda");
        intent.putExtra("item", "spi");
        // Request code 1 is not checked on return, so any result that carries data updates the
        // views.
        startActivityForResult(intent, 1);
    }

    public void initView() {
        tv_spi_test = findViewById(R.id.tv_spi_result);
        tv_spi_prompt = findViewById(R.id.tv_spi_prompt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a data intent, for example when the other activity sets no result, the views
        // keep the state the layout gave them.
        if (data != null) {
            String result = data.getStringExtra("result");
            tv_spi_test.setVisibility(View.VISIBLE);
            tv_spi_prompt.setVisibility(View.VISIBLE);
            // Only "pass" turns the text green; "error" and any other value, including a missing
            // extra, turn it red.
            if ("pass".equals(result)) {
                tv_spi_test.setText("SPI指纹检测正常");
                tv_spi_test.setTextColor(Color.GREEN);
                tv_spi_prompt.setText("请按返回键选择正常");
            } else if ("error".equals(result)) {
                tv_spi_test.setText("SPI指纹检测异常");
                tv_spi_test.setTextColor(Color.RED);
                tv_spi_prompt.setText("请按返回键选择异常");
            } else {
                tv_spi_test.setText("SPI指纹检测发生未知异常");
                tv_spi_test.setTextColor(Color.RED);
                tv_spi_prompt.setText("请按返回键选择异常");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
