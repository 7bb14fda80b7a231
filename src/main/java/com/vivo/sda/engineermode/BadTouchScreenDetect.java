/*
 * Works out a touch-panel bad-screen verdict from the first line of a sysfs sensor-test node,
 * gated by the device model. The model is read from a system property once, when the class loads.
 * badTouchScreenCheck reads both sysfs nodes through readCalibrationFileByline, stores the verdict
 * in the public result field and returns it.
 */
package com.vivo.sda.engineermode;

import android.os.SystemProperties;

import com.vivo.sda.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BadTouchScreenDetect {
    private final String TAG = "BadTouchScreenDetect";

    public String result = "pass";

    // 配置指向
    private static final String TOUCHPANEL_DEVICES = "/sys/touchscreen/touchpanel_devices";
    // TP数据流指向

    private static final String SENSOR_TEST = "/sys/touchscreen/sensor_test";
    /**
     * This is read once when the class loads, and every later check uses the same value.
     */
    static String product = SystemProperties.get("ro.product.model.bbk");

    public BadTouchScreenDetect() {
    }

    // 触屏坏屏检测，检测TP数据流，判断是否为坏屏
    public String badTouchScreenCheck() {

        // The devices node is only logged; the verdict depends on the model and the sensor-test
        // line alone.
        String dc = readCalibrationFileByline(TOUCHPANEL_DEVICES);
        LogUtils.d(TAG, "dc=" + dc);

        String sensorTest = readCalibrationFileByline(SENSOR_TEST);
        LogUtils.d(TAG, "sensorTest = " + sensorTest);

        // The model gate gives NA unless the model starts with one of five prefixes, and PD1612
        // and PD1635 are then excluded; e.g. "PD1612..." matches PD16 but still gets NA, while
        // "PD1711..." goes on to the sensor test.
        if (product == null ||
                !(product.startsWith("PD15")
                        || product.startsWith("PD1415")
                        || product.startsWith("PD1421")
                        || product.startsWith("PD16")
                        || product.startsWith("PD17"))
                || product.startsWith("PD1612")
                || product.startsWith("PD1635")) {
            result ="NA";
        } else {
            // "FF" is the marker readCalibrationFileByline returns for a missing node. Matching is
            // case-sensitive, so only exact "Pass" passes, and a null from a failed read becomes
            // "Fail".
            if ("FF".equals(sensorTest)) {
                result ="NA";
            } else if ("Pass".equals(sensorTest)) {
                result ="Pass";
            } else {
                result ="Fail";
            }
        }

        LogUtils.d(TAG, "badscreen : " + result);
        return result;
    }

    /**
     * Returns only the first line of the file, "FF" if the path does not exist, or null if the
     * file is empty or opening or reading it fails.
     */
    public static String readCalibrationFileByline(String calibrationfile) {
        File file = new File(calibrationfile);
        String str = null;
        if (!file.exists()) {

            str = "FF";
        } else {

            BufferedReader reader = null;
            try {

                reader = new BufferedReader(new FileReader(file));
                try {
                    str = reader.readLine();
                    reader.close();
                } catch (Exception e) {
                    LogUtils.d("TAG", "reader.readLine():" + e.getMessage());
                }
            } catch (FileNotFoundException e) {

                LogUtils.e("TAG", " 111 the readCalibrationFileByline is:" + e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LogUtils.e("TAG", "222 the readCalibrationFileByline is:" + e.getMessage());
                    }
                }
            }

        }
        return str;
    }

}
