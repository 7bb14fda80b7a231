/*
 * Shows a prompt screen and, when a key with code 308 arrives, replaces the prompt text with the
 * pressed message; every key, including that one, still goes on to the default key handling.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vivo.sda.R;

public class AIButtonActivity extends Activity {

    TextView tvAIButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aibutton);
        initView();
    }

    public void initView() {
        tvAIButton = (TextView)findViewById(R.id.tv_ai_button_prompt);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 308) {
            tvAIButton.setText(getString(R.string.pressed_ai_button));
        }
        return super.onKeyDown(keyCode, event);
    }
}
