/*
 * Collects static facts about the device into public fields when init is called. Properties come
 * from the getprop shell command through getProp, which keeps the first output line. The software
 * version is the last "_" segment of the product version. CPU data comes from sysfs: the highest
 * cpuinfo_max_freq and the number of cpuN entries. The IMEI comes from the TestManager
 * TelephonyManager, uptime is formatted as h:mm:ss, and latestVersion comes from HttpGetVersion,
 * falling back to softVersion.
 */
package com.vivo.sda.detect;

import android.os.SystemClock;

import com.vivo.communication.HttpGetVersion;
import com.vivo.sda.utils.Cmd;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Device {
	private final String TAG = "Device";
	private final boolean DEBUG = true;
	private final String UNKNOW = "unknown";
	public String model, productVersion, softVersion, romVersion, androidVersion;
	/**
	 * Starts as "0" and is set back to "0" when the device id is null, so it never holds null
	 * after init.
	 */
	public String imei = "0";
	public String latestVersion;
	public int cpuMaxFreq = 0;
	public int cpuNum = 0;
	public String usedTime = "";
	
	public int widthPixels = 0;
	public int heightPixels = 0;
	public int dpi = 0;
	
	public void init() {
		model = getProp("ro.product.model", UNKNOW);
		androidVersion = getProp("ro.build.version.release", UNKNOW);
		romVersion = getProp("ro.vivo.rom.version", UNKNOW);
		productVersion = getProp("ro.build.version.bbk", UNKNOW);
		// "A_B_1.0" splits into three parts, giving "1.0"; with two or fewer parts softVersion
		// keeps its earlier value, null on first init.
		String tmp[] = productVersion.split("_");
		if (tmp.length > 2)
			softVersion = tmp[tmp.length - 1];		

		cpuMaxFreq = getCpuMaxFreq();
		
		cpuNum = getCpuNum();
		
		// getDeviceId may return null, and the fallback keeps imei non-null.
		String no = TestManager.getInstance().getTelephonyManager().getDeviceId();
        if (no == null)
        		no = "0";
        imei = no;
        
        usedTime = getUsedTime();
        
        // Reset on each init; nothing in this class sets them to other values.
        widthPixels = 0;
		heightPixels = 0;
		dpi = 0;
		
        // An empty or null answer falls back to softVersion, which may itself be null.
        String version = HttpGetVersion.getVersion();
        if (version == null || "".equals(version)) {
	    	latestVersion = softVersion;
	    }else{
		    latestVersion = version;
	    }
	}
	public String getLatestVerison(){
                         return null;
        }
	/**
	 * Uses time since boot, including deep sleep, in whole seconds.
	 */
	public static String getUsedTime() {
		return convert(SystemClock.elapsedRealtime()/ 1000);
	}
	
	/**
	 * 3725 s gives h=1, m=2, s=5, formatted as "1:02:05". Hours are neither padded nor wrapped, so
	 * 90000 s gives "25:00:00".
	 */
	private static String convert(long t) {
		int s = (int) (t % 60);
		int m = (int) ((t / 60) % 60);
		int h = (int) (t / 3600);
		return h + ":" + pad(m) + ":" + pad(s);
	}

	/**
	 * Pads 0–9 to two digits, e.g. 5 becomes "05".
	 */
	private static String pad(int n) {
		return n >= 10 ? String.valueOf(n) : "0" + String.valueOf(n);
	}
	/**
	 * Reads cpuinfo_max_freq for cpu0–cpu7. Cores without a cpufreq node keep "0". If no core has
	 * the node, 1651200 is returned. A value that does not parse is skipped.
	 */
	public int getCpuMaxFreq() {  
		int freq = 0;
			
		// Holds only successful reads. The cpu1, cpu2, cpu0 read order does not change the maximum
		// taken below.
		ArrayList<String> cpumaxfreq = new ArrayList<String>();
		String[] cpus = new String[8];
		for(int i = 0; i < 8; i++)
			cpus[i] = "0";
		
		File file0 = new File("/sys/devices/system/cpu/cpu0/cpufreq");
		File file1 = new File("/sys/devices/system/cpu/cpu1/cpufreq");
		File file2 = new File("/sys/devices/system/cpu/cpu2/cpufreq");
		File file3 = new File("/sys/devices/system/cpu/cpu3/cpufreq");
		File file4 = new File("/sys/devices/system/cpu/cpu4/cpufreq");
		File file5 = new File("/sys/devices/system/cpu/cpu5/cpufreq");
		File file6 = new File("/sys/devices/system/cpu/cpu6/cpufreq");
		File file7 = new File("/sys/devices/system/cpu/cpu7/cpufreq");
		
		if (file1.exists()) {
			cpus[1] = Cmd.execute("cat /sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq");
			if(cpus[1] != null)
				cpumaxfreq.add(cpus[1]);
		}
		if (file2.exists()) {
			cpus[2] = Cmd.execute("cat /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq");
			if(cpus[2] != null)
				cpumaxfreq.add(cpus[2]);
		}
		if (file0.exists()) {
			cpus[0] = Cmd.execute("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			if(cpus[0] != null)
				cpumaxfreq.add(cpus[0]);
		}
		if (file3.exists()) {
			cpus[3] = Cmd.execute("cat /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq");
			if(cpus[3] != null)
				cpumaxfreq.add(cpus[3]);
		}
		if (file4.exists()) {
			cpus[4] = Cmd.execute("cat /sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_max_freq");
			if(cpus[4] != null)
				cpumaxfreq.add(cpus[4]);
		}
		if (file5.exists()) {
			cpus[5] = Cmd.execute("cat /sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_max_freq");
			if(cpus[5] != null)
				cpumaxfreq.add(cpus[5]);
		}
		if (file6.exists()) {
			cpus[6] = Cmd.execute("cat /sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_max_freq");
			if(cpus[6] != null)
				cpumaxfreq.add(cpus[6]);
		}
		if (file7.exists()) {
			cpus[7] = Cmd.execute("cat /sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_max_freq");
			if(cpus[7] != null)
				cpumaxfreq.add(cpus[7]);
		}
		// Fall back to a default frequency when no cpufreq node is present
		if ((!file0.exists()) && (!file1.exists()) && (!file2.exists()) && (!file3.exists()) && (!file4.exists()) && (!file5.exists()) && (!file6.exists()) && (!file7.exists())) {
			freq = 1651200;
		} else {
			// Values are in kHz: "1800000" and "2208000" give 2208000. If nodes exist but every
			// value fails to parse, 0 is returned.
			for (String cpu : cpumaxfreq) {
				try {
					freq = Math.max(freq, Integer.parseInt(cpu.trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return freq;
	}

		
	/**
	 * Counts lines of the ls output that fully match "cpu" plus one digit. For cpu0–cpu7 plus
	 * cpufreq and cpuidle it returns 8; "cpu10" would not be counted.
	 */
	public int getCpuNum() {
		String cmd = "ls /sys/devices/system/cpu";
		Pattern cpuNamePattern = Pattern.compile("cpu[0-9]");  
		int count = 0;
		String ret = Cmd.execute(cmd);
		String[] con = ret.split("\r\n");
		for(int i = 0;i < con.length; i++) {  
		  Matcher cpuNameMatcher = cpuNamePattern.matcher(con[i]);
		  if(cpuNameMatcher.matches()){
		   count +=1;
		  }
		}
		return count;  
	}  
    
	/**
	 * A blank property name returns the default without running a command. Otherwise it returns
	 * the first output line, or the default when that line is empty, as getprop prints for an
	 * unset property.
	 */
	public static String getProp(String property, String unknow) {
		String value = null;
		if (property == null || property.trim().equals("")) {
			return unknow;
		}
		value = Cmd.execute("getprop " + property);
		String a[] = value.split("\r\n");
		if (a[0].equals(""))
			a[0] = unknow;
		return a[0];
	}

}
