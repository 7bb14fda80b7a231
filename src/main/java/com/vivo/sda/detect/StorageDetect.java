/*
 * Gathers memory and partition sizes into two-decimal strings and flags a slow removable card by
 * timing a write and read of a scratch file there. detect drives a full scan: it signals the
 * handler, reads RAM from /proc/meminfo and sizes from StatFs, derives two free-space percentages,
 * runs the card speed test, then stores a scaled elapsed time that sets the next scan's progress
 * period. Writer and reader share the scratch file by path, so getWriteSpeed must run before
 * getReadSpeed; testSdcardSpeed keeps that order and deletes the file afterwards.
 */
package com.vivo.sda.detect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.vivo.sda.utils.Cmd;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Collects RAM and storage figures as formatted strings, and times a write and read on the
 * removable card. Constructing it requires TestManager.init to have run, since a field
 * initializer reads the context from it.
 */
public class StorageDetect implements Detect {
    private final String TAG = "StorageDetect";
	private final boolean DEBUG = true;
	
    public String totalRam;
    public String freeRam;
    public String totalRom;
    public String systemRom;
    public String systemFreeRom;
    public String interRom;
    public String interFreeRom;
    public String exterRom;
    public String exterFreeRom;
    public String dataRom;
    public String dataFreeRom;

    /**
     * Static, so every instance shares the last computed percentages; detect overwrites them on
     * each scan.
     */
    public static int dataFreeRation = 0;
    public static int interFreeRation = 0;

    public String exterReadSpeed;
    public String exterWriteSpeed;
    /**
     * Holds "YES" once a speed test found write or read under 2 MB/s, otherwise "NO".
     */
    public String exterSpeedLow = "NO";

    // The speed-test file's name on the removable card (getSecondaryStoragePath), whose speed is measured.
    private final String FILEPATH = "/.speed.test";
    /**
     * Both sizes are in MB; testFileSize is lowered by testSdcardSpeed when the card has less free
     * space, and that cap stays for later tests on this instance.
     */
    private int buffSize = 2; // per read/write 2M
    private int testFileSize = 200;

    /**
     * Captured once at construction from the primary external storage directory; the internal SD
     * queries read it.
     */
    private String sdcardPath = Environment.getExternalStorageDirectory().toString();
    public String systemRomTmp;
    static String deviceName = SystemProperties.get("ro.hardware.bbk");

    /**
     * Set only by the Handler constructor; detect posts every message through it, so the
     * no-argument constructor suits just the standalone getters.
     */
    private Handler mHandler;
    private Context mContext = TestManager.getInstance().getContext();

    private StorageManager mStorageManager = null;
    private boolean isSupportTF = false;

    public StorageDetect() {
    }

    public StorageDetect(Handler h){
	mHandler = h;
    }

    @SuppressLint("NewApi")
    @Override
    public void detect() {
	    // The handler hears SCAN_STORAGE first, then a progress start carrying the period, and
	    // finally SCAN_PROGRESS_STOP once all figures are ready.
	    mHandler.sendEmptyMessage(Constant.SCAN_STORAGE);

        Context context = TestManager.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("scan", 0);
        SharedPreferences.Editor editor = sp.edit();
        long usetime = sp.getLong("storage_time", 0);

        Progress progress = new Progress();
        progress.start = 90;
        progress.end = 85;
        // Uses the value stored by the previous scan, or 500 when none exists yet.
        progress.period = (usetime > 0 ? usetime : 500);
        Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, progress);
        mHandler.sendMessage(msg);

        long start = System.currentTimeMillis();

        // Meminfo values are in kB, so two divisions by 1024 give GB for the total and one gives
        // MB for the free sum.
        long[] ram = getTotalAndFreeRam();
        isSupportTF = Utils.isSupportTF(mContext);

        try {
	    totalRam = String.format(Locale.US, "%.2f", (float)ram[0] / 1024 / 1024);
	    freeRam = String.format(Locale.US, "%.2f", (float)ram[1] / 1024);
	    totalRom = String.format(Locale.US, "%.2f", (float)getRomSpace() / 1024 / 1024);
	    systemRom = String.format(Locale.US, "%.2f", (float)getSystemRom() / 1024 / 1024);
	    systemFreeRom = String.format(Locale.US, "%.2f", (float)getSystemFreeRom() / 1024 / 1024);
	    // Capacity strings are divided down to GB while free strings stop at MB, and dump labels
	    // them the same way.
	    interRom = String.format(Locale.US, "%.2f", (float)getInterSDStorage() / 1024 / 1024 / 1024);
	    interFreeRom = String.format(Locale.US, "%.2f", (float)getInterSDFreeStorage() / 1024 / 1024);
	    dataRom = String.format(Locale.US, "%.2f", (float)getDataStorage() / 1024 / 1024 / 1024);
	    dataFreeRom = String.format(Locale.US, "%.2f", (float)getDataFreeStorage() / 1024 / 1024);
		
	} catch (Exception e) {
	    LogUtils.e(TAG, "format exception " + e.toString());
	}


	// The free string is in MB and the total in GB, so dividing by 1024 aligns units before
	// scaling to a percentage; 5120 MB free on 64 GB gives 5120/64 = 80, /1024 = 0.078, *100
	// rounds to 8.
	dataFreeRation = Math.round((Float.valueOf(dataFreeRom) / Float.valueOf(dataRom))/1024*100);
	interFreeRation = Math.round((Float.valueOf(interFreeRom) / Float.valueOf(interRom))/1024*100);

	exterSpeedLow = testSdcardSpeed(mContext);

	mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);

    long end  = System.currentTimeMillis();
    // Stores a fifth of this scan's duration, which becomes the progress period for the next
    // detect.
    editor.putLong("storage_time", (end - start)/5);
    editor.commit();

    dump();

    }

    /**
     * Fills the card capacity strings and returns "YES" when either measured speed is below 2
     * MB/s; with no card support it returns "NO" and leaves those strings unset.
     */
    public String testSdcardSpeed(Context context){
	String ret = "NO";
	if(Utils.isSupportTF(context)){
		exterRom = String.format(Locale.US, "%.2f", (float)getExterSDStorage() / 1024 / 1024 / 1024);
		exterFreeRom = String.format(Locale.US, "%.2f", (float)getExterSDFreeStorage() / 1024 / 1024);

		 if (getExterSDStorage() > 0) {
		    float externSDFreeSize = (float)getExterSDFreeStorage() / 1024 / 1024;
		     // Shrinks the test so it fits the free space: with 150.7 MB free the file becomes 150
		     // MB instead of 200.
		     if (externSDFreeSize < testFileSize) {
		         testFileSize = (int) Math.floor(externSDFreeSize);
     		     }
		     exterWriteSpeed = String.format(Locale.US, "%.2f", getWriteSpeed());
		     exterReadSpeed = String.format(Locale.US, "%.2f", getReadSpeed());
		     if (Float.parseFloat(exterWriteSpeed) < 2 || Float.parseFloat(exterReadSpeed) < 2){
		        ret = "YES";
    		     }
        }

    	// Removes the speed-test file so it does not stay on the card.
    	File speedTestFile = new File(getSecondaryStoragePath() + FILEPATH);
    	if (speedTestFile.exists()) {
    	    speedTestFile.delete();
    	}
    }	
	return ret;
}

	public String getExterRom() {
		return String.format(Locale.US, "%.2f", (float)getExterSDStorage() / 1024 / 1024 / 1024);
	}

	public String getExterFreeRom() {
		return String.format(Locale.US, "%.2f", (float)getExterSDFreeStorage() / 1024 / 1024);
	}
    
    public String getPcSystemRom() {
	  return String.format(Locale.US, "%.2f", (float)getSystemRom() / 1024 / 1024);
    } 

    public String getPcSystemFreeRom() {
	  return String.format(Locale.US, "%.2f", (float)getSystemFreeRom() / 1024 / 1024);
    }
	public String getInterRom() {
		return String.format(Locale.US, "%.2f", (float)getInterSDStorage() / 1024 / 1024 / 1024);
	}

	public String getInterFreeRom() {
		return String.format(Locale.US, "%.2f", (float)getInterSDFreeStorage() / 1024 / 1024);
	}
	public String getTotalRam() {
		long[] ram = getTotalAndFreeRam();
		return String.format(Locale.US, "%.2f", (float)ram[0] / 1024 / 1024);
	}
	public String getFreeRam() {
		long[] ram = getTotalAndFreeRam();
		return String.format(Locale.US, "%.2f", (float)ram[1] / 1024);	
	}

	/**
	 * Returns {total, free} in kB, where free is MemFree plus Buffers plus Cached; entries not
	 * found stay 0.
	 */
	public long[] getTotalAndFreeRam() {
		String out = Cmd.execute("cat /proc/meminfo");
		// Assumes the command output separates lines with "\r\n".
		String[] ret = out.split("\r\n");
		long[] result = {0, 0};
		for (String tmp : ret) {
			if (tmp.startsWith("MemTotal:")) {
				// Splitting "MemTotal:   3809280 kB" on runs of spaces yields the number at index
				// 1.
				String[] t =  tmp.split(" +");
				LogUtils.d(TAG, "tmp[1] is " + t[1]);
				result[0] = Long.parseLong(t[1]);
			}
			if (tmp.startsWith("MemFree:") || tmp.startsWith("Buffers:") || tmp.startsWith("Cached:")) {
				String[] t =  tmp.split(" +");
				result[1] += Integer.parseInt(t[1]);
			}
		}
		return result;
	}

    /**
     * Reads the block device size, which Linux reports in 512-byte sectors, so halving gives kB;
     * falls back to /sys/block/sda/size when the mmcblk0 file is absent and returns 0 if no line
     * was read.
     */
    public long getPhoneRom(){
	FileReader fr = null;
	BufferedReader br = null;
	String str = null;
	try {
	    File file = new File("sys/class/block/mmcblk0/size");
	    if(file.exists()) {
		fr = new FileReader("sys/class/block/mmcblk0/size");
	    } else {
		fr = new FileReader("/sys/block/sda/size");
	    }
	    br = new BufferedReader(fr, 4096);
	    str = br.readLine();

	    File path = Environment.getDataDirectory();
	    Log.d(TAG, "ROM path is " + path.getPath());
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    long availableBlocks = stat.getAvailableBlocks();
	    long romSpace = blockSize * totalBlocks;

	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (fr != null) {
		    fr.close();
		}
		if (br != null) {
		    br.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	if (str == null) {
	    return 0;
	}
	return Long.parseLong(str.trim()) / 2;
}

    private long getRomSpace() {
	File path = Environment.getDataDirectory();
	Log.d(TAG, "ROM path is " + path.getPath());
	StatFs stat = new StatFs(path.getPath());
	long blockSize = stat.getBlockSizeLong();
	long totalBlocks = stat.getBlockCountLong();
	long availableBlocks = stat.getAvailableBlocks();
	long romSpace = blockSize * totalBlocks;
	Log.d(TAG, "Rom space is " + romSpace);
	return romSpace;
    }

    @SuppressLint("NewApi")
    public long getSystemRom() {
	long valueRom = 0;
	if (Environment.isExternalStorageEmulated()) {
	    Log.d(TAG, "Environment.isExternalStorageEmulated");
	    valueRom = getRomSpace();
	} else {
	    Log.d(TAG, "getRomSpace() - getInterSDStorage() is " + (getRomSpace() - getInterSDStorage()));
	    valueRom = getRomSpace() - getInterSDStorage();
	}
	return valueRom;
    }

    @SuppressLint("NewApi")
    public long getSystemFreeRom() {
	long freeRom = 0;
	File systemDir = Environment.getDataDirectory();
	StatFs stat = new StatFs(systemDir.getPath());
	long blocksize = stat.getBlockSize();
	long avaliableBlock = stat.getAvailableBlocks();
	freeRom = avaliableBlock * blocksize;
	Log.d(TAG, "free rom is " + freeRom);
	return freeRom;
    }

    /**
     * Total bytes of the primary external storage, retrying with /storage/sdcard0 when StatFs
     * rejects the captured path.
     */
    public long getInterSDStorage () {
    	StatFs stat;
    	try {
              stat = new StatFs(sdcardPath);
    	} catch (Exception e) {
              Log.d(TAG, "e is " + e.toString());
              stat = new StatFs("/storage/sdcard0");
    	}
    	// The long cast comes before multiplying so block count times block size cannot overflow
    	// int.
    	return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    @SuppressLint("NewApi")
    public long getInterSDFreeStorage () {
	StatFs stat;
    	try {
          stat = new StatFs(sdcardPath);
    	} catch (Exception e) {
          Log.d(TAG, "e is " + e.toString());
          stat = new StatFs("/storage/sdcard0");
    	}
    	return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }


    @SuppressLint("NewApi")
    public long getExterSDStorage() {
	// Counts as mounted when the primary external storage is mounted or the removable volume
	// reports read-only mounting.
	boolean isMounted = isSdcardSupport() || "mounted_ro".equals(getSecondaryStorageState());

	LogUtils.d(TAG, " getExterSDStorage isMounted: " + isMounted);
    	if (!isMounted) {
    		// Returns 0 when unmounted, when no removable directory exists, or when StatFs fails;
    		// testSdcardSpeed relies on that 0 to skip timing.
    		return 0;
    	}
    	try {
    		if(getSecondaryStoragePath() == null) {
    			return 0;
    		}
    		StatFs stat = new StatFs(getSecondaryStoragePath());
    		long totalBlock = (long) stat.getBlockCount() * stat.getBlockSize();
		LogUtils.d(TAG, " isMounted totalBytes: " + totalBlock);
    		return totalBlock;
    	} catch (Exception e) {
	    LogUtils.e(TAG, " " + e.toString());
    		return 0;
    	}
    }

    @SuppressLint("NewApi")
    public long getExterSDFreeStorage() {
	boolean isMounted = isSdcardSupport() || "mounted_ro".equals(getSecondaryStorageState());
    	if (!isMounted) {
    		return 0;
    	}
    	try {
    		if(getSecondaryStoragePath() == null) {
    			return 0;
    		}
    		StatFs stat = new StatFs(getSecondaryStoragePath());
    		long avaliableBlock = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		LogUtils.d(TAG, " getExterSDFreeStorage availableBytes: " + avaliableBlock);
    		return avaliableBlock;
    	} catch (Exception e) {
	    LogUtils.d(TAG, " " + e.toString());
    		return 0;
    	}
    }

    public long getDataStorage () {
    	StatFs stat = new StatFs("/data");
    	return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public long getDataFreeStorage () {
    	StatFs stat = new StatFs("/data");
    	return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }


    /**
     * Rounds a size string up to the next power of two, clamped to 0 and 1024: "3" gives 4,
     * "100.5" gives 128, "600" gives 1024; a non-numeric string throws NumberFormatException.
     */
    public int formatStorageSpace(String val) {
	int value = 0;
	float rom = Float.parseFloat(val);
 	if (rom <= 0) {
 		value = 0;
 	} else if (rom > 0 && rom <= 1) {
 		value = 1;
 	} else if (rom > 1 && rom <= 2) {
 		value = 2;
 	} else if (rom > 2 && rom <= 4) {
 		value = 4;
 	} else if (rom > 4 && rom <= 8) {
 		value = 8;
 	} else if (rom > 8 && rom <= 16) {
 		value = 16;
 	} else if (rom > 16 && rom <= 32) {
 		value = 32;
 	} else if (rom > 32 && rom <= 64) {
 		value = 64;
 	} else if (rom > 64 && rom <= 128) {
 		value = 128;
 	} else if (rom > 128 && rom <= 256) {
 		value = 256;
 	} else if (rom > 256 && rom <= 512) {
 		value = 512;
 	} else {
 		value = 1024;
 	}
	return value;
}

	@Override
	public void dump() {
if (DEBUG) {

		Log.v(TAG, "RAM total: " + totalRam + " GB");
	    Log.v(TAG, "RAM free: " + freeRam + " MB");
	    Log.v(TAG, "Total rom: " + totalRom + " GB");
	    Log.v(TAG, "System rom: " + systemRom + " GB");
	    Log.v(TAG, "System free rom: " + systemFreeRom + " MB");
	    Log.v(TAG, "Internal SD: " + interRom + " GB");
	    Log.v(TAG, "Internal free SD: " + interFreeRom + " MB");
	    if (isSupportTF) {
		    Log.v(TAG, "Extrnal SD: " + exterRom + " GB");
		    Log.v(TAG, "Extrnal free SD: " + exterFreeRom + " MB");
	    }
	    Log.v(TAG, "data: " + dataRom + " GB");
	    Log.v(TAG, "data free : " + dataFreeRom + " MB");
	    Log.v(TAG, "data: " + exterWriteSpeed + " M/S");
	    Log.v(TAG, "data free : " + exterReadSpeed + "  M/S");
	}
	}

    /**
     * Writes testFileSize MB in 2 MB chunks to the scratch file and returns MB per second; 200 MB
     * becomes 100 writes, and 200 MB in 4 s gives 50.
     */
    public float getWriteSpeed() {
	float rate = 0.0f;
	long start = 0;
	long end = 0;
	File mFile = new File(getSecondaryStoragePath() + FILEPATH);
	FileOutputStream out = null;
	try {
	    byte[] buffer = new byte[buffSize * 1024 * 1024];
	    int writeNum = (testFileSize * 1024 * 1024) / buffer.length;
	    if (!mFile.exists()) {
		mFile.createNewFile();
	    }
	    out = new FileOutputStream(mFile);
	    start = System.currentTimeMillis();
	    for (int i = 0; i < writeNum; i++) {
		out.write(buffer);
		// Flushing each chunk keeps the writes inside the timed window rather than after it.
		out.flush();
	    }
	    end = System.currentTimeMillis();
	    rate = (float)testFileSize / ((end - start) / 1000.0f);
	    Log.i(TAG, "rate = " + rate);
	} catch (Exception e) {
	    Log.w(TAG, "getWriteSpeed error = " + e.toString());
	    // Returns 0 on any failure, which testSdcardSpeed then treats as a slow card.
	    return rate;
	} finally {
	    try {
		if (out != null) {
		    out.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return rate;
    }

    /**
     * Reads the scratch file left by getWriteSpeed to its end and returns MB per second from its
     * byte length; returns 0 when the file is missing or reading fails.
     */
    private float getReadSpeed() {
	float rate = 0.0f;
	File mFile = new File(getSecondaryStoragePath() + FILEPATH);
	FileInputStream in = null;
	try {
	    if (!mFile.exists()) {
		return 0;
	    }
	    in = new FileInputStream(mFile);
	    int len = 0;
	    int fileTotalSize = (int) mFile.length();
	    byte[] buffer = new byte[buffSize * 1024 * 1024];
	    long start = System.currentTimeMillis();
	    // Loops until read returns -1, so the last chunk is consumed before timing stops.
	    while (len >= 0) {
		len = in.read(buffer, 0, buffer.length);
	    }
	    long end = System.currentTimeMillis();
	    rate = (((float) fileTotalSize / ((end - start) / 1000.0f)) / 1048576.0f);
	} catch (Exception e) {
	    Log.w(TAG, "getReadSpeed error = " + e.toString());
	} finally {
	    try {
		if (in != null) {
		    in.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return rate;
    }

    public boolean isSdcardSupport(){
	return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Directory of the removable volume, or null when there is none or it has no directory; the
     * capacity and speed methods depend on this null check.
     */
    public String getSecondaryStoragePath() {
	StorageVolume volume = Utils.getRemovableVolume(mContext);
	return volume == null || volume.getDirectory() == null ? null : volume.getDirectory().getPath();
    }

    private String getSecondaryStorageState() {
	StorageVolume volume = Utils.getRemovableVolume(mContext);
	return volume == null ? null : volume.getState();
    }
}
