/*
 * Runs a chain of network checks and saves each outcome in the private "cpuramstab"
 * SharedPreferences, keyed by the entries of CHECK_LIST_KEY in order. init fetches a configuration
 * through ConnectTask. mParserListener turns the reply into mNetCheckInfoMap, which maps each item
 * key to a URL, or fills fallback entries, and then calls execute. execute paces the results,
 * stores a state under the current key, advances mCheckIndex and calls testNetCheck for the next
 * key. That step either connects again through mNetResponseListener, which loops back into
 * execute, or runs the synchronous download test, which ends the chain. ping and getIpByUrl are
 * standalone static helpers.
 */
package com.vivo.doctors.netcheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.libs.utils.MdFive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCheckUtil {
	private static final String TAG = "AppStore.NetCheckUtil";
	private Context mContext;
	SharedPreferences sharedPreferences = null;
	private ConnectTask mNetTask;

	/**
	 * The order here is the order of the checks; slot 0 receives the result of the configuration
	 * fetch, not a check of its own.
	 */
	public static final String[] CHECK_LIST_KEY = {
		ParserFields.IP,
		ParserFields.MAIN_URL,
		ParserFields.IMG_CONNECT_CHECK,
		ParserFields.APK_CONNECT_CHECK,
		ParserFields.APK_DOWNLOAD_CHECK
	};

	private ExecutorService mExecutorService = null;
	private HashMap<String, String> mNetCheckInfoMap = null;
	/**
	 * Index of the item whose result execute stores next; testNetCheck and both listeners read the
	 * item at this index.
	 */
	private int mCheckIndex = 0;
	/**
	 * Zero until execute first runs; after that, the time the last result was stored, used for
	 * pacing.
	 */
	private long mStartTime = 0;

	private static final int NET_CONNECT_TIMES = 2;
	private static final int NET_TIMEOUT = 15*1000;

	/** 状态变量*/
	private static final String SUCCESS = "pniged_success";
	private static final String FAILED = "pniged_failed";
	private static final int INTERVAL_TIME = 3 * 1000;

	/** ip检测站点*/
	private static final String PING_IP = "www.baidu.com";

	/** 读写超时时间，单位为毫秒*/
	private static final int DOWNLOAD_TIMEOUT = 30 * 1000;
	private static final String MD5_FILE_NAME = "/md5_file.apk";
	/** 文件的正确md5值*/
	private static final String FILE_MD5 = "800fc849f995a33ac8b257256a068a90";
	/** vivo md5值*/
	private static final String VIVO_MD5 = "c299c42708e1badb";
	/** 秒*/
	private static final int ONE_SECOND = 1000;
	/**网络检测更新UI的更新*/
	public interface UpdateNetworkStatus {
		public void onItemCheckStart(String checkItem, int maxSize);
		public void onItemCheckEnd(String checkItem, int index);
		public void onCheckEnd(String suggestion, int time, String ip);
	}

	public NetCheckUtil(Context context) {
		mContext = context;
	}

	/**
	 * 网络检测初始化
	 */
	public void init() {
		mExecutorService = Executors.newSingleThreadExecutor();
		mNetTask = new ConnectTask(
				mContext,
				DataLoader.NETWORK_CONFIGURATION_URL,
				new HashMap<String, String>(), 
				0);
		mNetTask.setConnectTimes(NET_CONNECT_TIMES);
		mNetTask.setTimeout(NET_TIMEOUT);
		mNetTask.setNetCheckResponse(mParserListener);
		// The reply goes to mParserListener, which records the first state and starts the checks.
		mNetTask.connect();
	}

	/** 监听网络联网*/
	private ConnectTask.NetCheckResponseListener mNetResponseListener 
	= new ConnectTask.NetCheckResponseListener() {

		@Override
		public void onResponse(String data, int connStatus, int httpCode) {
			LogUtility.d(TAG, "data " + data + " connStatus " + connStatus
					+ " httpCode " + httpCode);
			String checkItem = CHECK_LIST_KEY[mCheckIndex];
			String checkUrl = mNetCheckInfoMap.get(checkItem);
			// Stays 3 unless the status is 300 and the JSON body's "value" field equals VIVO_MD5;
			// a malformed body also leaves 3.
			int checkState = 3;
			if (connStatus == 300 && !TextUtils.isEmpty(data)) {
				JSONObject jsObj;
				try {
					jsObj = new JSONObject(data);
					String md5 = JsonParserUtils.getRawString(ParserFields.RETURN_VALUE,
							jsObj);
					if (VIVO_MD5.equals(md5)) {
						checkState = 2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			NetCheckUtil.this.execute(checkState);
		}
	};

	private ConnectTask.NetCheckResponseListener mParserListener 
	= new ConnectTask.NetCheckResponseListener() {

		@Override
		public void onResponse(String data, int connStatus, int httpCode) {
			LogUtility.d(TAG, "mParserListener:" + "data " + data + " connStatus "
					+ connStatus + " httpCode " + httpCode );
			boolean isNormal = false;
			int checkState = 0;
			if (!TextUtils.isEmpty(data)) {
				// An empty reply or a null parse result selects the fallback map below with state
				// 3; otherwise the state is 2.
				mNetCheckInfoMap = (HashMap<String, String>) new NetCheckConfigJsonParser().parseData(data);
				if (mNetCheckInfoMap != null) {
					isNormal = true;
					checkState = 2;
				}
			}

			if (!isNormal) {
				// None of these four keys appears in CHECK_LIST_KEY, so after a fallback every
				// later item finds no URL: each connect check records 4, and the download item
				// writes 4 and stops.
				mNetCheckInfoMap = new HashMap<String, String>();
				mNetCheckInfoMap.put(ParserFields.SRC_URL, DataLoader.NET_CHECK_SRC_URL);
				mNetCheckInfoMap.put(ParserFields.SEARCH_URL, DataLoader.NET_CHECK_SERACH_URL);
				mNetCheckInfoMap.put(ParserFields.UPDATE_URL, DataLoader.NET_CHECK_UPDATE_URL);
				mNetCheckInfoMap.put(ParserFields.INFO_URL, DataLoader.NET_CHECK_INFO_URL);
				checkState = 3;
			}
			execute(checkState);
		}

	};
	

	private void testNetCheck(String checkItem) {
		String checkUrl = mNetCheckInfoMap.get(checkItem);
		LogUtility.d(TAG, "checkUrl " + checkUrl);
		// The download test runs on the calling thread and never calls execute, so nothing runs
		// after it.
		boolean isCheckDownloadSpeed = ParserFields.APK_DOWNLOAD_CHECK.equals(checkItem);
		LogUtility.d(TAG, "isCheckDownloadSpeed " + isCheckDownloadSpeed);
		if (!TextUtils.isEmpty(checkUrl)) {
			if (isCheckDownloadSpeed) {
				checkDownloadSpeed(checkUrl);
			} else {
				// Replacing mNetTask lets destroy cancel whichever request is in flight.
				mNetTask = new ConnectTask(
						mContext,
						checkUrl,
						new HashMap<String, String>(), 
						0);
				mNetTask.setNetCheckResponse(mNetResponseListener);
				mNetTask.setConnectTimes(NET_CONNECT_TIMES);
				mNetTask.setTimeout(NET_TIMEOUT);
				mNetTask.connect();
			}
		} else {
			// url为空表示未检测到
			if (isCheckDownloadSpeed) {
				sharedPreferences = mContext.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(CHECK_LIST_KEY[mCheckIndex], 4);
				editor.commit();
			} else {
				execute(4);
			}
		}
	}

	/**
	 * If the last result was stored less than INTERVAL_TIME ago, it sleeps a full INTERVAL_TIME: a
	 * result 1 s after the previous one still waits 3 s, not 2. It then stores checkState under
	 * the current item and starts the next item.
	 */
	private void execute(int checkState) {
		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		} else {
			long diffTime = System.currentTimeMillis() - mStartTime;
			if (diffTime > 0 && diffTime < INTERVAL_TIME) {
				try {
					Thread.sleep(INTERVAL_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mStartTime = System.currentTimeMillis();
		}
		sharedPreferences = mContext.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Post-increment: the state goes under the item just finished, and the next line tests the
		// following one.
		editor.putInt(CHECK_LIST_KEY[mCheckIndex++], checkState);
		editor.commit();
		Log.i(TAG, "mCheckIndex " + mCheckIndex);
		testNetCheck(CHECK_LIST_KEY[mCheckIndex]);
	}

	/**
	 * Downloads validURL into the app's files directory and times it. It stores a speed string
	 * under the current item only when the file's MD5 equals FILE_MD5; otherwise it stores an
	 * empty string.
	 */
	private void checkDownloadSpeed(final String validURL) {
		
		String checkSpeed = "";
		long contentLength = 0;
		long startTime = 0;
		long endTime = 0;
		String fileRoot = String.valueOf(mContext.getFilesDir().getAbsolutePath());
		String fullPath = fileRoot + MD5_FILE_NAME;
		File file = new File(fullPath);
		// A leftover file from an earlier run would otherwise be hashed if this download fails.
		if (file.exists()) {
			file.delete();
		}
		InputStream inputStream = null;
		OutputStream os = null;
		HttpURLConnection httpUrlConnection = null;
		try {
			// Timing starts before the connection opens, so connecting and waiting for headers
			// count towards the speed.
			startTime = System.currentTimeMillis();
			URL downUrl = new URL(validURL);
			httpUrlConnection = (HttpURLConnection) downUrl
					.openConnection();
			httpUrlConnection.setReadTimeout(DOWNLOAD_TIMEOUT);
			httpUrlConnection.setConnectTimeout(DOWNLOAD_TIMEOUT);
			int responsedCode = httpUrlConnection.getResponseCode();
			LogUtility.d(TAG, "responsedCode " + responsedCode);
			// On any other code endTime stays 0, which makes downTime negative, so no speed is
			// reported.
			if (responsedCode == 200) {
				inputStream = httpUrlConnection.getInputStream();
				// getContentLength gives -1 when the length is unknown, which makes the speed
				// negative and rejected.
				contentLength = httpUrlConnection.getContentLength();
				byte[] buffer = new byte[2048];
				int len;
				os = new FileOutputStream(fullPath);
				while ((len = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				endTime = System.currentTimeMillis();
				os.close();
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		String fileMD5 = MdFive.calculateMdFive(file);
		LogUtility.d(TAG, "fullPath " + file.getAbsolutePath() + " md5 " + fileMD5);
		boolean isNormal = false;
		if (!TextUtils.isEmpty(fileMD5) && FILE_MD5.equals(fileMD5)) {
			long downTime = endTime - startTime;
			if (downTime > 0) {
				// Long division yields whole bytes per millisecond. For example, 1,048,576 bytes
				// in 512 ms gives 2048, shown as "2.048Mb/s". 500 bytes in 1000 ms gives 0 and is
				// rejected.
				double downsize = contentLength / downTime;
				if (downsize > 0) {
					isNormal = true;
					// 超过1000时换算为Mb/s
					if (downsize > ONE_SECOND) {
						downsize /= 1000;
						checkSpeed = downsize + "Mb/s";
					} else {
						checkSpeed = downsize + "Kb/s";
					}
				}
			}
		}
		if (file.exists()) {
			file.delete();
		}
		String speed = checkSpeed;
		sharedPreferences = mContext.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stores the speed text, which is empty on failure; mCheckIndex is not advanced here.
		editor.putString(CHECK_LIST_KEY[mCheckIndex], speed);
		editor.commit();
	}

	public static String getIpByUrl(String url) {
		String hostName = url;
		Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(url);
		if (matcher.find()) {
			hostName = matcher.group();
			LogUtility.d(TAG, "hostName " + hostName);
		}
		String ip = "unknow";
		try {
			InetAddress address = InetAddress.getByName(hostName);
			ip = address.getHostAddress();
		} catch (UnknownHostException e) {
		}
		return ip;
	}

	/**
	 * 销毁网络检测类
	 */
	public void destroy() {
		if (mExecutorService != null && !mExecutorService.isShutdown()) {
			mExecutorService.shutdownNow();
		}
		// Only the latest ConnectTask is held, since testNetCheck replaces it for each item.
		if (mNetTask != null && !mNetTask.isCancelled()) {
			mNetTask.cancel(true);
		}
	}

	/**
	 * Blocks until the system ping command exits and returns true only for exit status 0; result
	 * is used only for the log line.
	 */
	public static final boolean ping() {
		String result = null;
		try {
			String ip = PING_IP;
			//-c 3 是发送的包数量 -w 100是超时时间
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
			int status = p.waitFor();
			if (status == 0) {
				result = SUCCESS;
				// The finally block still logs before this return takes effect.
				return true;
			} else {
				result = FAILED;
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {
			LogUtility.i(TAG, "ping result = " + result);
		}
		return false;
	}

}
