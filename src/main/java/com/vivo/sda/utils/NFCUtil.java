package com.vivo.sda.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Foreground-dispatch setup for an activity that waits for an NFC tag, and reading of NDEF text
 * records from the tag intent.
 */
public class NFCUtil {
    private static final String TAG = LogUtils.getTag(NFCUtil.class);

    public static NfcAdapter mNfcAdapter;
    public static PendingIntent mPendingIntent;
    public static IntentFilter[] mIntentFilter;
    public static String[][] mTechList;

    public NFCUtil(Activity activity) {
    }

    /**
     * Fills the statics for NfcAdapter.enableForegroundDispatch: tag intents come back to this
     * activity (single top, so through onNewIntent) for NDEF, tech and plain tag discovery.
     * mNfcAdapter is null on a phone without NFC.
     */
    public static void NfcInit(Activity activity) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mutable, since the NFC service adds the tag extras to this intent.
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            LogUtils.e(TAG, "addDataType e: " + e.toString());
        }
        mIntentFilter = new IntentFilter[] {
                ndef,
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mTechList = new String[][] {
                {Ndef.class.getName()}, {NdefFormatable.class.getName()},
                {NfcA.class.getName()}, {NfcB.class.getName()}, {NfcF.class.getName()}, {NfcV.class.getName()},
                {IsoDep.class.getName()}, {MifareClassic.class.getName()}, {MifareUltralight.class.getName()}};
    }

    /**
     * Text of the NDEF text records (RTD_TEXT) in the intent's NDEF messages, one line per record;
     * "" when the tag carries none.
     */
    public static String readNFCFromTag(Intent intent) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs == null) {
            return "";
        }
        for (Parcelable rawMsg : rawMsgs) {
            for (NdefRecord record : ((NdefMessage) rawMsg).getRecords()) {
                if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                        || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    continue;
                }
                // Status byte: bit 7 set means UTF-16, bits 0-5 give the language code length.
                byte[] payload = record.getPayload();
                String encoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
                int langLength = payload[0] & 0x3f;
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(new String(payload, 1 + langLength, payload.length - 1 - langLength, encoding));
            }
        }
        return sb.toString();
    }
}
