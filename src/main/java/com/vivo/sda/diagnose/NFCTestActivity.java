/*
 * Runs an NFC reader check. onCreate shows the progress bar and calls NFCUtil.NfcInit, and only
 * then does onResume use NFCUtil's static adapter, pending intent, filters and tech list. While
 * the activity is in the foreground, tags arrive through onNewIntent, which reads the tag through
 * NFCUtil, logs the text and closes the activity.
 */
package com.vivo.sda.diagnose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NFCUtil;

import java.io.UnsupportedEncodingException;

public class NFCTestActivity extends Activity{
    private final String TAG = "SDA_NfcReaderTest";
    private ProgressBar progress_nfc_test = null;
    TextView tv_nfc_test_result;
    NfcAdapter myNfcAdapter = null;
    NFCUtil mNFCUtil = null;
    private boolean mReader = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_test);
        progress_nfc_test = (ProgressBar) findViewById(R.id.progress_nfc_test);
        progress_nfc_test.setVisibility(View.VISIBLE);
        tv_nfc_test_result = (TextView) findViewById(R.id.tv_nfc_test_result);
        myNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mNFCUtil = new NFCUtil(this);
        NFCUtil.NfcInit(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch may only be on while the activity is resumed, so it is turned on
        // here and off again in onPause.
        NFCUtil.mNfcAdapter.enableForegroundDispatch(this, NFCUtil.mPendingIntent, NFCUtil.mIntentFilter, NFCUtil.mTechList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NFCUtil.mNfcAdapter.disableForegroundDispatch(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, " onNewIntent!!!!!");
        String str;
        try {
            str = NFCUtil.readNFCFromTag(intent);
            LogUtils.d(TAG, " str is: " + str);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, " readNFCFromTag e: " + e.toString());
        }
        // finish runs whether or not the read succeeded, so a single tag ends the test.
        finish();
    }

    /**
     * Hex-encodes each byte as two lowercase digits, e.g. {0x0A, (byte)0xFF} gives "0aff"; a null
     * array gives an empty string.
     */
    private String bytes2String(byte[] data) {
        String d = "";
        if (data != null) {
            for (byte b : data) {
                d += String.format("%02x", b);
            }
        }
        return d;
    }
}
