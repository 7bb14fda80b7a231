/*
 * Runs temperature diagnostics and reports each result through a Handler and a shared
 * PcDiagnosis.CheckInfo. The CPU and battery tests scan the zone directories under
 * /sys/class/thermal, pick a zone by the text in its type file, and read that zone's temp file
 * with readFileByLine. They turn the raw integer into a one-decimal string, falling back to "32.6"
 * when there is no usable reading. The PCBA test reports the localized normal string without
 * reading any file. Each test posts DIAGNOSE_RUNNING, then DIAGNOSE_COMPLETE and RESULT_PREPARE,
 * fills the CheckInfo, and posts RESULT_COMPLETE last, so the fields are set before that message
 * is sent.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;
import android.os.SystemProperties;

import com.vivo.sda.R;
import com.vivo.sda.utils.Cmd;
import com.vivo.sda.utils.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TempCheckTest {
	 /**
     * cpu温度测试方法
     * 
     * @param mHandler 向PcDiagnosis发回消息句柄
     * @param c CheckInfo类对象，测试后的测试结果等信息都存放在此对象中
     * @param checkIdStr 测试项id
     */
    public static void cpuTempTest(Context context,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr){
        // This message is posted first; if the thermal directory exists but lists nothing, the
        // method returns below after only this message and leaves c unfilled.
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        String platform = SystemProperties.get("ro.vivo.product.platform");
        
        float max;
        String cpuinfo;
        context.getResources().getString(R.string.normal);
        int length = THERMAL_HEAD.length();
        
        String PATH[] = null;
        File new_dir = null;
        int num_ntc = -1;
        // PATH is indexed in step with files, so entries that are not directories stay null;
        // num_ntc stays -1 when the directory is missing or no type matches.
        if ((new_dir = new File(THERMAL_HEAD)).exists() && new_dir.isDirectory()) {
			File files[] = new_dir.listFiles();
			if (files == null) return;
			else if (files.length == 0) return;
			PATH = new String[files.length];
			
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					String path = files[i].getAbsolutePath();
					PATH[i] = path + "/temp";
					String ntc_type = readFileByLine(path + "/type");
					// The whole type string must equal one of the four names because matches
					// anchors the pattern; when several zones match, the last one in listFiles
					// order wins since num_ntc is overwritten.
					if (ntc_type != null && ntc_type.matches("case_therm|board_therm|quiet_therm|mtktsAP")) {
						num_ntc = i;
					}
				}
			}
		}
        
        String f = null;
        try {
        	if (num_ntc >= 0) {
        		f = readFileByLine(PATH[num_ntc]);
        	}
            // An unreadable or empty temp file gives null; "-99" then parses to a negative value,
            // which later maps to the fallback.
            if (f == null) {
                f = "-99";
            }        
            Integer.parseInt(f);
        } catch (Exception e) {
        }
        if (f !=null && num_ntc >= 0) {
        	if (platform.startsWith("MTK")) {
        		// Values of 1000 or more are treated as thousandths and scaled: 45000 becomes 45.0
        		// and prints "45.0", while 38 stays "38.0".
        		if (Integer.parseInt(f) < 1000) {
        			max = Integer.parseInt(f) * 1.0f;
        			cpuinfo = String.format("%.1f", max);
        		} else {
        			max = Integer.parseInt(f) * 0.001f;
        			cpuinfo = String.format("%.1f", max);
        		}
        		// String.format uses the default locale, which may write a comma as the decimal
        		// separator, so the comma is swapped for a dot before parsing; a negative result
        		// such as "-99.0" is replaced by "32.6".
        		if (Float.parseFloat(cpuinfo.replace(',', '.')) < 0.000f) {
        			cpuinfo = "32.6";
        		}
			} else {
				if (Integer.parseInt(f) < 1000) {
        			max = Integer.parseInt(f) * 1.0f;
        			cpuinfo = String.format("%.1f", max);
        		} else {
        			max = Integer.parseInt(f) * 0.001f;
        			cpuinfo = String.format("%.1f", max);
        		}
				if (Float.parseFloat(cpuinfo.replace(',', '.')) < 0.000f) {
					cpuinfo = "32.6";
				}
			}
		} else {
			// This branch is reached when the thermal directory is absent or no zone type matched.
			cpuinfo = "32.6";
		}
        
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        c.content = cpuinfo;
        c.suggest = "";
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    private final static String THERMAL_HEAD = "/sys/class/thermal/";
    /**
     * Returns only the first line, or null when the file is empty or any exception occurs, such as
     * a missing file; the finally block closes the reader even when readLine throws.
     */
    private static String readFileByLine(String fileName) {
		File file = new File(fileName);
		BufferedReader reader = null;
		String tempString = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			tempString = reader.readLine();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			tempString = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return tempString;
	}

	private static String getSysCatParam(String strCmd) {
        String dispstr = Cmd.execute(strCmd);
        String platform = SystemProperties.get("ro.vivo.product.platform");
        // Empty command output is replaced by a platform-dependent default; the text is then cut
        // at the first "\r\n", so "37\r\n" returns "37".
        if ("".equals(dispstr)) {
        	if (platform.startsWith("MTK")) {
        		dispstr = "32900\r\n";
			} else {
				dispstr = "37\r\n";
			}
        }
        String[] retstr = dispstr.split("\r\n");
        return retstr[0];
    }

    /**
     * pcba温度测试方法
     * 
     * @param mHandler 向PcDiagnosis发回消息句柄
     * @param c CheckInfo类对象，测试后的测试结果等信息都存放在此对象中
     * @param checkIdStr 测试项id
     */
    public static void pcbaTempTest(Context context,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr){
    	mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
    	// No hardware is read here, and state is always set to true.
    	String mState = context.getResources().getString(R.string.normal);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
    	c.checkid = checkIdStr;
        c.state = true;
        c.content = mState;
        c.suggest = "";
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
    
    /**
     * battery温度测试方法
     * 
     * @param mHandler 向PcDiagnosis发回消息句柄
     * @param c CheckInfo类对象，测试后的测试结果等信息都存放在此对象中
     * @param checkIdStr 测试项id
     */
    public static void batteryTempTest(Context context,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr){
        // Uses the same scan, scaling and fallback as cpuTempTest, but selects the zone whose type
        // is exactly "battery".
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        String platform = SystemProperties.get("ro.vivo.product.platform");
        
        float max;
        String cpuinfo;
        context.getResources().getString(R.string.normal);
        int length = THERMAL_HEAD.length();
        
        String PATH[] = null;
        File new_dir = null;
        int num_battery = -1;
        if ((new_dir = new File(THERMAL_HEAD)).exists() && new_dir.isDirectory()) {
			File files[] = new_dir.listFiles();
			if (files == null) return;
			else if (files.length == 0) return;
			PATH = new String[files.length];
			
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					String path = files[i].getAbsolutePath();
					String ntc_type = readFileByLine(path + "/type");
					PATH[i] = path + "/temp";
					// Calling equals on the literal means a null type, from an unreadable type
					// file, never matches.
					if ("battery".equals(ntc_type)) {
						num_battery = i;
					}
				}
			}
		}
        
        String f = null;
        try {
        	if (num_battery >= 0) {
        		f = readFileByLine(PATH[num_battery]);
        	}
            if (f == null) {
                f = "-99";
            }
            Integer.parseInt(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (f !=null && num_battery >= 0) {
        	if (platform.startsWith("MTK")) {
        		if (Integer.parseInt(f) < 1000) {
        			max = Integer.parseInt(f) * 1.0f;
        			cpuinfo = String.format("%.1f", max);
        		} else {
        			max = Integer.parseInt(f) * 0.001f;
        			cpuinfo = String.format("%.1f", max);
        		}
        		if (Float.parseFloat(cpuinfo.replace(',', '.')) < 0.000f) {
        			cpuinfo = "32.6";
        		}
			} else {
				if (Integer.parseInt(f) < 1000) {
        			max = Integer.parseInt(f) * 1.0f;
        			cpuinfo = String.format("%.1f", max);
        		} else {
        			max = Integer.parseInt(f) * 0.001f;
        			cpuinfo = String.format("%.1f", max);
        		}
				if (Float.parseFloat(cpuinfo.replace(',', '.')) < 0.000f) {
					cpuinfo = "32.6";
				}
			}
		} else {
			cpuinfo = "32.6";
		}
        
        
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        c.content = cpuinfo;
        c.suggest = "";
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
}
