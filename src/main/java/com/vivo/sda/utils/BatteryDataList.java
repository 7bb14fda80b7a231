/*
 * Looks up a standard battery capacity value by charge-cycle count in a whitespace-separated text
 * asset. PD1824 models use their own asset, and the method returns 1 whenever the lookup fails.
 */
package com.vivo.sda.utils;

import android.content.Context;

import com.vivo.uplog.AppFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BatteryDataList {

    private  static final  String TAG = "SDA_BatteryDataList";

    /**
     * Gets the standard value of the capacity of the battery that has been loaded
     * 获取当前已经载入的电池容量的标准值
     * @param cycleCount current battery cycle count 当前的电池循环数
     *
     * @return the standard value of capacity of the battery 电池容量的标准值
     *         or 1 if it could not be read, after logging the error
     *         或者有可能返回1,代表出错了
     */
    public  static float getBatterySize(Context context,int cycleCount){

        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        String result = "";

        try {

            // Models whose name starts with "PD1824" read their own table; every other model reads
            // the shared one.
            if(AppFeature.getProductModel().startsWith("PD1824")){
                is = context.getResources().getAssets().open("PD1824_25FFC.txt");
                LogUtils.d(TAG,"PD1824 25FFC length "+is.available());
            }else {
                is = context.getResources().getAssets().open("25FFC.txt");
            }

            LogUtils.d(TAG," 25FFC length "+is.available());
            ir = new InputStreamReader(is);

            br =new BufferedReader(ir);
            String line;
            String cycle = String.valueOf(cycleCount);
            String []  lineSplit;
            // The first line that starts with the cycle digits wins, and its second
            // whitespace-separated field is the value. Matching is by text prefix: for cycleCount
            // 5, a line "5 3.8" gives 3.8, but a line starting with "50" is taken instead if it
            // comes first.
            while ((line = br.readLine())!=null){
                if(line.startsWith(cycle)){
                    LogUtils.d(TAG," line is: "+ line);
                        // A matched line with no second field makes lineSplit[1] throw, and the
                        // catch then returns 1.
                        lineSplit = line.split("\\s+");
                        LogUtils.d(TAG," lineSplit[0] is: "+ lineSplit[0] +" lineSplit[1] "+ lineSplit[1]);

                    result = lineSplit[1];
                    break;
                }
            }
            LogUtils.d(TAG," result is: "+ result);
            // If no line matched, result is still empty, parseFloat throws NumberFormatException,
            // and the method returns 1.
            return Float.parseFloat(result);

        } catch (Exception e) {
            LogUtils.e(TAG,"getBatterySize e: "+e.toString());
            return  1;
        }finally {
            // Closes the stream and then the two readers that wrap it. Errors from close are
            // ignored and do not change the returned value.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
