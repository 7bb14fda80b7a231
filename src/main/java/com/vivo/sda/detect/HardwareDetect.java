/*
 * Runs the hardware part of a scan. It posts a start message and a progress message whose period
 * comes from the previous run's stored duration, then collects app crash and ANR counts through
 * `AppLogCheck`. Next it runs a CPU timing test, copies the `memtest` asset tree to `/data`, and
 * runs the copied binary repeatedly as a memory test. Both outcomes go to the `cpuramstab`
 * preferences. `cpuStabTest` and `ramStabTest` run just one half each.
 */
package com.vivo.sda.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.vivo.sda.engineermode.AppLogCheck;
import com.vivo.sda.utils.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class HardwareDetect implements Detect {

	private final String TAG = "HardwareDetect";
	public boolean cpuFlag = true;
	public boolean ramFlag = true;
	public Context sContext;
	public HashMap<String,Integer> appCrashMap;
	public HashMap<String,Integer> appAnrMap;
	/**
	 * Used as the round count by both the CPU and the RAM test.
	 */
	private final int runTime = 2;//稳定性测试循环次数
	private Handler mHandler;
	long timeStart = 0;
	long timeEnd = 0;
	int runSuccess = 0;
	/**
	 * Only indices 1 to `runTime` are written, so `runTime` must stay below the array length of 3.
	 */
	long timeDiffSet[] = new long[3];
	long timeSum = 0;
	/**
	 * Both flags start at 1 and are only ever set to -1, so a failure stays recorded for the life
	 * of this object.
	 */
	int cpuStab = 1;//1/测试正常，稳定 -1/CPU异常
	int ramStab = 1;//-1/测试再现FAILURE，内存异常

	public HardwareDetect() {
		sContext = TestManager.getInstance().getContext();
		appCrashMap = new HashMap<>();
		appAnrMap = new HashMap<>();
	}

	public HardwareDetect(Handler h) {
		this();
		mHandler = h;
	}

	@Override
	public void detect() {
		// sendmsg
		mHandler.sendEmptyMessage(Constant.SCAN_HARDWARE);

		Context context = TestManager.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences("scan", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The stored value is the last run's duration divided by 15; when it is missing or not
		// positive, 500 is used.
		long time = sp.getLong("hardware_time",0);
		Progress pp = new Progress();
		pp.start = 55;
		pp.end = 40;
		if(time<=0)
			time = 500;
		pp.period = time;
		Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, pp);
		mHandler.sendMessage(msg);

		//计时代码
		long start = System.currentTimeMillis();

		AppLogCheck appLogCheck = new AppLogCheck(sContext);
		appCrashMap = appLogCheck.checkAppCrash();
		appAnrMap = appLogCheck.checkAppAnr();
        /*
         * 功能：cpu,ram性能测试
         */
		//cpu性能测试
		cpuTest();

		String dir = "memtest";
		// Must run before `ramTest`, which runs chmod on and executes `/data/memtest/memtest`.
		deepFile(TestManager.getInstance().getContext(), dir);
		//ram性能测试
		ramTest();

		SharedPreferences.Editor et = sContext.getSharedPreferences("cpuramstab",sContext.MODE_PRIVATE).edit();
		et.putInt("cpu",cpuStab);
		et.putInt("ram",ramStab);
		et.commit();

		//sendmsg
		mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);

		//计时代码
		long end = System.currentTimeMillis();
		// For example, a 7500 ms run stores 500, which becomes the next scan's progress period.
		editor.putLong("hardware_time",(end - start)/15);
		editor.commit();
	}


	/**
	 * 功能：cpu稳定性测试
	 */
	public void cpuStabTest(){
		cpuTest();
		SharedPreferences.Editor et = sContext.getSharedPreferences("cpuramstab",sContext.MODE_PRIVATE).edit();
		et.putInt("cpu",cpuStab);
		et.commit();
	}

	/**
	 * 功能：ram稳定性测试
	 */
	public void ramStabTest(){
		String dir = "memtest";
		deepFile(TestManager.getInstance().getContext(), dir);
		ramTest();
		SharedPreferences.Editor et = sContext.getSharedPreferences("cpuramstab",sContext.MODE_PRIVATE).edit();
		et.putInt("ram",ramStab);
		et.commit();
	}

	/**
	 * 功能：cpu稳定性测试，运行算法，cpu运行时间无差距就表示cpu工作稳定
	 */
	private void cpuTest(){
		// Times 100 calls of `stair(9,7)` per round. In round 1, `timeSum=t1`. In round 2 the loop
		// adds `t1` again and halves, so `timeSum` stays `t1` and the ratio is `t2/t1`. The test
		// flags only when `t2 > 2*t1`: with `t1=40` and `t2=90`, the ratio is 2.25 and the CPU is
		// marked -1. A faster second round never flags, since `|ratio-1|` is then at most 1.
		runSuccess = 0;
		for(int i=0;i<runTime;i++){
			timeStart = System.currentTimeMillis();
			int algoTime = 100;
			for(int j=0;j<algoTime; j++){
				stair(9, 7);//阶梯问题算法
			}
			timeEnd = System.currentTimeMillis();
			runSuccess++;
			timeDiffSet[runSuccess] = timeEnd - timeStart;
			if(runSuccess==1){//初始化timeSum
				timeSum = timeDiffSet[1];
			}else{//runSuccess != 1, 产生新的timeSum
				for(int k=1; k<runSuccess; k++){
					timeSum += timeDiffSet[k];
				}
				timeSum = timeSum/runSuccess;
			}
			// When the first round took under 1 ms, `timeSum` is 0 and the comparison is skipped.
			if(timeSum != 0){
				float ratio = (float) timeDiffSet[runSuccess]/timeSum;
				if(Math.abs(ratio - 1) > 1){//CPU时间差距大于两倍，CPU异常
					cpuStab = -1;
					break;
				}
			}
		}
	}

	/**
	 * 功能：cpu稳定性测试中的一个阶梯问题算法
	 * @param i 台阶数
	 * @param j 步伐规模
	 * @return 阶梯算法结果
	 */
	private int stair(int i, int j) {
		// Works like a counting recurrence: `f(1)=1`, `f(2)=2` (or 1 when `j<2`), otherwise the
		// sum of `f(k)*f(i-k)`. For example, `f(3)=1*2+2*1=4` and `f(4)=4+4+4=12`. The repeated
		// recursion is what loads the CPU.
		if (i == 1) {
			return 1;
		} else if (i == 2) {
			return j >= 2 ? 2 : 1;
		}else{
			int result = 0;
			for (int k = 1; k < i; k++) {
				result += stair(k, j) * stair(i - k, j);
			}
			return result;
		}
	}

	//将assets中的memtest拷贝到/data下
	private void deepFile(Context act,String dir) {
		// `AssetManager.list` returns entries for a directory and an empty array for a file.
		// Directories are created under `/data` and recursed into, while files are streamed
		// across. The path gets one name appended before each recursive call and stripped again
		// afterwards.
		try {
			String fileNames[] = act.getAssets().list(dir);
			if (fileNames.length > 0) {
				File file = new File("/data/" + dir);
				boolean ret = file.mkdirs();
				for (String fileName : fileNames) {
					dir += "/" + fileName;
					deepFile(sContext,dir);
					dir = dir.substring(0, dir.lastIndexOf('/'));
				}
			} else {
				InputStream is = act.getAssets().open(dir);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File("/data/" + dir));
					int len = -1;
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((len = is.read(buffer)) != -1) {
						count++;
						fos.write(buffer, 0, len);
					}
				} finally {
					try {
						if (fos != null)
							fos.close();
					} finally {
						is.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the binary to mode 755, then runs it with arguments `3K 1` up to `runTime*100` (200)
	 * times, reading its stdout. The first line containing `FAILURE` sets `ramStab` to -1 and
	 * leaves both loops through the label.
	 */
	private void ramTest() {
		Process process = null;
		Process process0 = null;
		try {
			int i = 0;
			int j = 0;

			ArrayList<String> commands0 = new ArrayList<String>();
			commands0.add("chmod");
			commands0.add("755");
			commands0.add("/data/memtest/memtest");
			process0 = Runtime.getRuntime().exec(commands0.toArray(new String[commands0.size()]));
			// Waits for chmod so the permission is in place before the first exec.
			process0.waitFor();

			BufferedReader reader = null;
			searchFlag:
			for (j=0; j<runTime; j++){
				for (i=0; i<100; i++){
					ArrayList<String> commands = new ArrayList<String>();
					commands.add("/data/memtest/memtest");
					commands.add("3K");
					commands.add("1");
					// Before each new run, the previous reader is closed and its process
					// destroyed, so at most one child process is alive at a time.
					if (null != reader)
						reader.close();
					if (process != null)
						process.destroy();
					process = Runtime.getRuntime().exec(commands.toArray(new String[commands.size()]));
					reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.contains("FAILURE")) {
							ramStab = -1;
							break searchFlag;
						}
					}
				}
			}
			if (null != reader)
				reader.close();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (process0 != null) {
				process0.destroy();
			}
			if (process != null) {
				process.destroy();
			}
		}

	}


	@Override
	public void dump() {

	}


}
