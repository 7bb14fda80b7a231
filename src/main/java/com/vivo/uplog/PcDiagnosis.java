/*
 * Runs device diagnostic checks requested over an embedded HTTP server. start takes a numeric
 * check id from the request's query string and calls the matching test routine in
 * EngineerModeTest, DeviceCheckTest or one of the static test classes. Every routine gets the same
 * context, handler, the shared CheckInfo c and the id as text, so results travel through c and the
 * handler. getInstance hands out one shared instance, and start is synchronized so dispatches on
 * that instance run one at a time. parseXml loads item entries from the checklist.xml asset into
 * itemList, and getValue reads the first value of a query parameter.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.Xml;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PcDiagnosis {
	private final String TAG = "SDA_PcDiagnosis";
	/**
	 * Single result holder that every dispatched test receives; tests write into this same object
	 * rather than getting a fresh one per request.
	 */
	public CheckInfo c = new CheckInfo();
	Resources res;
	/**
	 * Filled only by parseXml, one entry per item element; it is appended to, so parsing twice
	 * would hold each item twice.
	 */
	List<Item> itemList = new ArrayList<Item>();

	/**
	 * Both test helpers are created once per PcDiagnosis and reused for every request dispatched
	 * through start.
	 */
	private EngineerModeTest mEngineerModeTest;
	private DeviceCheckTest mDeviceCheckTest;
	// 创建一个私有静态变量
	private static PcDiagnosis sDiagnosis = null;

	public PcDiagnosis() {
		mEngineerModeTest = new EngineerModeTest();
		mDeviceCheckTest = new DeviceCheckTest();
	}

	/**
	 * Forwards to the current c, so after setCheckInfo(CheckInfo) the values land in the
	 * replacement object.
	 */
	public void setCheckInfo(String ci, boolean st, String ct, String sg) {
		c.setCheckInfo(ci, st, ct, sg);
	}

	/**
	 * Lazily creates the shared instance on first call and returns that same object afterwards;
	 * the public constructor can still make separate instances.
	 */
	public static PcDiagnosis getInstance() {
		if (sDiagnosis == null) {
			sDiagnosis = new PcDiagnosis();
		}
		return sDiagnosis;
	}

	/**
	 * Streams checklist.xml from the app assets with a pull parser, turning each item start tag
	 * into an Item; checklist and checkpoint tags are matched but nothing is done for them.
	 */
	private void parseXml(Context context) throws Exception {
		InputStream mInputStream = context.getAssets().open("checklist.xml");
		XmlPullParser mParser = Xml.newPullParser();
		mParser.setInput(mInputStream, "UTF-8");
		int mEventType = mParser.getEventType();
		Item item = null;
		// Advances event by event until END_DOCUMENT, so nested items under any checkpoint are all
		// reached.
		while (mEventType != XmlPullParser.END_DOCUMENT) {
			switch (mEventType) {
			case XmlPullParser.START_TAG:
				if ("checklist".equals(mParser.getName())) {
				} else if ("checkpoint".equals(mParser.getName())) {
				} else if ("item".equals(mParser.getName())) {
					item = new Item();
					// Attributes are read by position, not by name: the first four attributes of
					// an item must be id, name, desc and flag in that order, or the fields get
					// swapped values.
					item.id = mParser.getAttributeValue(0);
					item.name = mParser.getAttributeValue(1);
					item.desc = mParser.getAttributeValue(2);
					item.flag = mParser.getAttributeValue(3);
					itemList.add(item);
				}
				break;

			case XmlPullParser.END_TAG:
				if ("checklist".equals(mParser.getName())) {
				} else if ("checkpoint".equals(mParser.getName())) {
				}
				break;

			default:
				break;

			}
			mEventType = mParser.next();
		}
	}

	/**
	 * Plain record for one checklist item; its fields are private and have no accessors in this
	 * class.
	 */
	public class Item {
		private String name;
		private String id;
		private String desc;
		private String flag;
	}

	/**
	 * Result of one check: the id, a pass or fail state, a content text and a suggestion, with the
	 * texts starting as empty strings rather than null.
	 */
	public class CheckInfo {
		String checkid;
		boolean state;
		String content = "";
		String suggest = "";

		void setCheckInfo(String ci, boolean st, String ct, String sg) {
			this.checkid = ci;
			this.state = st;
			this.content = ct;
			this.suggest = sg;
		}
	}

	public CheckInfo getCheckInfo() {
		return c;
	}

	/**
	 * Replaces the shared holder, so every later dispatch from start passes the new object to the
	 * tests.
	 */
	public void setCheckInfo(CheckInfo c) {
		this.c = c;
	}

	/**
	 * Synchronized so two requests on the same instance cannot run tests into the shared c at the
	 * same moment.
	 */
	synchronized public void start(Context context, Handler mHandler, AsyncHttpServerRequest request) {
		LogUtils.d(TAG, "PcDiagnosis start");

		res = context.getResources();
		// The cast requires the concrete request class, since the status line is read from it.
		AsyncHttpServerRequestImpl asyncRequest = (AsyncHttpServerRequestImpl) request;
		String checkIdStr = null;
		String statusLine = asyncRequest.getStatusLine();
		// The status line has the form method, path, protocol separated by spaces, so token 1 is
		// the path with its query, for example "/check?checkid=903" from "GET /check?checkid=903
		// HTTP/1.1".
		String requestString = statusLine.split(" ")[1];
		int checkId = -1;
		 if (requestString != null && requestString.contains("?")) {
		 // Everything after the last "?" is kept, so "/check?checkid=903" gives "checkid=903".
		 String checkInfo = requestString.substring(requestString
		 .lastIndexOf("?") + 1);
		 if (checkInfo != null && checkInfo.contains("=")) {
			 // Takes the text after the last "=", so only the final parameter's value counts:
			 // "a=1&checkid=903" gives "903", and the parameter name is never checked.
			 checkIdStr = checkInfo.substring(checkInfo.lastIndexOf("=") + 1);
			 LogUtils.d(TAG, "start checkIdStr is " + checkIdStr);
		 }
		 }
		LogUtils.d(TAG, "checkIdStr is " + checkIdStr);
		// With no "?" or no "=" the id stays null and no test runs, so the request gets no
		// dispatch at all.
		if (checkIdStr != null){
			// A value that is not a plain integer, such as "903x", makes parseInt throw
			// NumberFormatException out of start.
			checkId = Integer.parseInt(checkIdStr);
			LogUtils.d(TAG, " check id: " + checkId);
			// Each case maps one id to one test routine; ids that reach no case fall to the
			// default, which reports the check as not supported.
			switch (checkId) {

			case 101:
				SystemStabTest.rootTest(context, mHandler, c, checkIdStr);
				break;

			case 102:
				mDeviceCheckTest.abnormalBrushTest(context, mHandler, c, checkIdStr);
				break;

			case 103:
				mDeviceCheckTest.imeiTest(context, mHandler, c, checkIdStr);
				break;
			case 104:
				SystemStabTest.checkSystemUpdaterTest(context, mHandler, c, checkIdStr);
				break;
			case 203:
				SystemStabTest.fileIntegrityTest(context, mHandler, c, checkIdStr);
				break;
			case 204:
				  SystemStabTest.powerkeyTest(context, mHandler, c, checkIdStr);
				break;
			case 205:
				SystemStabTest.hangVivoTest(context, mHandler, c, checkIdStr);
			  break;
			case 206:
				mDeviceCheckTest.emmcCheckTest(context, mHandler, c, checkIdStr);
				break;
			case 301:
				mDeviceCheckTest.ioSlowTest(context, mHandler, c, checkIdStr);
				break;
			case 305:
				SystemStabTest.systemSpaceTest(context, mHandler, c, checkIdStr);
				break;
			case 306:
				SystemStabTest.systemRomTest(context, mHandler, c, checkIdStr);
				break;
			case 307:
				SystemStabTest.systemRamTest(context, mHandler, c, checkIdStr);
				break;
			case 308:
				SystemStabTest.autoBootSoftTest(context, mHandler, c, checkIdStr);
				break;
			case 309:
				SystemStabTest.thirdSecureSoftTest(context, mHandler, c, checkIdStr);
				break;
			case 310:
				mDeviceCheckTest.exterSdCardTest(context, mHandler, c, checkIdStr);
				break;
			case 311:
				mDeviceCheckTest.virusScanningTest(context, mHandler, c, checkIdStr);
				break;
			case 403:
				SystemStabTest.thirdAnrTest(context, mHandler, c, checkIdStr);
				break;
			case 404:
				SystemStabTest.thirdCrashTest(context, mHandler, c, checkIdStr);
				break;
			case 405:
				PowerUsageCheckTest.powerModeTest(context, mHandler, c, checkIdStr);
				break;
			case 406:
				TempCheckTest.batteryTempTest(context, mHandler, c, checkIdStr);
				break;
			case 407:
				TempCheckTest.cpuTempTest(context, mHandler, c, checkIdStr);
				break;
			case 408:
				TempCheckTest.pcbaTempTest(context, mHandler, c, checkIdStr);
				break;
			case 501:
				DataUsageCheckTest.DateUsageTest(context, mHandler, c, checkIdStr);
				break;
			case 502:
				DataUsageCheckTest.dataRejectTest(context, mHandler, c, checkIdStr);
				break;
			case 602:
				mDeviceCheckTest.batteryStateTest(context, mHandler, c, checkIdStr);
				break;
			case 603:
				PowerUsageCheckTest.durationStringTest(context, mHandler, c, checkIdStr);
				break;
			case 604:
				PowerUsageCheckTest.softPowerUsageTest(context, mHandler, c, checkIdStr);
				break;
			case 605:
				PowerUsageCheckTest.hardPowerUsageTest(context, mHandler, c, checkIdStr);
				break;
			case 606:
				mDeviceCheckTest.batterySizeCheck(context, mHandler, c, checkIdStr);
				break;
			case 716:
				mEngineerModeTest.hifiTest(context, mHandler, c, checkIdStr);
				break;
			case 720:
				mEngineerModeTest.backLightTest(context, mHandler, c, checkIdStr);
				break;
			case 722:
				mEngineerModeTest.electronicCompassTest(context, mHandler, c,
						checkIdStr);
				break;
			case 723:
				mEngineerModeTest.gsensorTest(context, mHandler, c,
						checkIdStr);
				break;
			case 724:
				mEngineerModeTest
						.gyroscopeTest(context, mHandler, c, checkIdStr);
				break;
			case 807:
				mDeviceCheckTest.antennaTest(context, mHandler, c, checkIdStr);
				break;
			case 808:
				// Resets c to a failed state with empty texts before the call, so if the
				// reflective call throws, c holds a failure for this id rather than the previous
				// check's result.
				c.setCheckInfo(checkIdStr, false, "", "");
				try {
					mDeviceCheckTest.paCheckTest(context, mHandler, c, checkIdStr);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				break;
			case 809:
				// Same reset-then-call pattern as 808, so a thrown reflection error leaves a
				// failure result for this id.
				c.setCheckInfo(checkIdStr, false, "", "");
				try {
					mDeviceCheckTest.pa2gCheckTest(context, mHandler, c, checkIdStr);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			case 810:
				mDeviceCheckTest.netPermissionTest(context, mHandler, c, checkIdStr);
				break;
			case 901:
				mEngineerModeTest.motorTest(context, mHandler, c, checkIdStr);
				break;
			case 902:
				// Picks the touch panel check by OS level and model: Android Q or later with a
				// model starting PD19, PD20 or PD21 uses tpCheckTest, all others tpCheckTestP.
				if (Constant.sdkVersion >= Build.VERSION_CODES.Q && (Constant.MODEL.startsWith("PD19") || Constant.MODEL.startsWith("PD20") || Constant.MODEL.startsWith("PD21"))){
					mEngineerModeTest.tpCheckTest(context, mHandler, c, checkIdStr);
				} else {
					mEngineerModeTest.tpCheckTestP(context, mHandler, c, checkIdStr);
				}
				break;
			case 903:
				mEngineerModeTest.touchPanelTest(context, mHandler, c, checkIdStr);
				break;
			case 904:
				LogUtils.d(TAG, "back camera");
				mEngineerModeTest.cameraBTest(context, mHandler, c, checkIdStr);
				break;
			case 905:
				mEngineerModeTest.cameraBSubTest(context, mHandler, c, checkIdStr);
				break;
			case 906:
				mEngineerModeTest.cameraFTest(context, mHandler, c, checkIdStr);
				break;
			case 907:
				mEngineerModeTest.dualChargingLightTest(context, mHandler, c,
						checkIdStr);
				break;
			case 908:
				mEngineerModeTest.frontFillLightTest(context, mHandler, c,
						checkIdStr);
				break;
			case 909:
				mEngineerModeTest.simulateCallTest(context, mHandler, c, checkIdStr);
				break;
			case 910:
				mEngineerModeTest.ringtoneTest(context, mHandler, c, checkIdStr);
				break;
			case 911:
				mEngineerModeTest.buttonTest(context, mHandler, c, checkIdStr);
				break;
			case 912:
				mEngineerModeTest.mainEchoTest(context, mHandler, c, checkIdStr);
				break;
			case 913:
				mEngineerModeTest.fingerPrintCoverTest(context, mHandler, c, checkIdStr);
				break;
			case 914:
				// Three-way choice: Android 14 or later always uses fingerprint_cal; Android 12 or
				// later uses it only for the listed models; everything else falls back to
				// fingerTest.
				if (Constant.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					mEngineerModeTest.fingerprint_cal(context, mHandler, c, checkIdStr);
				} else if (Constant.sdkVersion >= Build.VERSION_CODES.S && (
						Constant.MODEL.contains("PD1987") || Constant.MODEL.contains("PD1981") || Constant.MODEL.contains("PD2073")
						|| Constant.MODEL.contains("PD1934") || Constant.MODEL.contains("PD2131") || Constant.MODEL.contains("PD2012")
						|| Constant.MODEL.contains("PD1968") || Constant.MODEL.contains("PD2133") || Constant.MODEL.contains("PD2135")
						|| Constant.MODEL.contains("PD2034"))) {
					mEngineerModeTest.fingerprint_cal(context, mHandler, c, checkIdStr);
				} else {
					mEngineerModeTest.fingerTest(context, mHandler, c, checkIdStr);
				}
				break;
			case 915:
				mEngineerModeTest.simInOutTest(context, mHandler, c, checkIdStr);
				break;
			case 916:
				mEngineerModeTest.infraredCalibrationTest(context, mHandler, c, checkIdStr);
				break;
			case 917:
				mEngineerModeTest.infraredTest(context, mHandler, c, checkIdStr);
				break;
			case 918:
				mEngineerModeTest.buttonLightTest(context, mHandler, c, checkIdStr);
				break;
			case 919:
				mEngineerModeTest.lcmThreeColorTest(context, mHandler, c, checkIdStr);
				break;
			case 920:
				mEngineerModeTest.autoCall(context, mHandler, c, checkIdStr);
				break;
			case 921:
				mEngineerModeTest.wlanTest(context, mHandler, c, checkIdStr);
				break;
			case 922:
				mEngineerModeTest.btTest(context, mHandler, c, checkIdStr);
				break;
			case 923: {
				// Unlike 914, this id always goes to fingerprint_cal with no version or model
				// test.
				mEngineerModeTest.fingerprint_cal(context, mHandler, c, checkIdStr);
				break;
			}
			case 927:
				// Models starting PD2054 or PD2057 take their own copy routine; every other model
				// uses the common one.
				if (Constant.MODEL.startsWith("PD2054") || Constant.MODEL.startsWith("PD2057")) {
					LogUtils.d(TAG, " 2054 or 2057 copy opt!");
					mEngineerModeTest.copyOptPD2054(context, mHandler, c, checkIdStr);
				} else {
					mEngineerModeTest.copyOpt(context, mHandler, c, checkIdStr);
				}
				break;
			case 928:
				mEngineerModeTest.AITouchTest(context, mHandler, c, checkIdStr);
				break;
			case 929:
				LogUtils.d(TAG, "mEngineerModeTest lightSensorTest!");
				mEngineerModeTest.lightSensorTest(context, mHandler, c, checkIdStr);
				break;
			case 930:
				mEngineerModeTest.headSetTest(context, mHandler, c, checkIdStr);
				break;
			case 931:
				// Models starting PD2049 or PD2136 get their own hardware self test; all others
				// share the general one.
				if (Constant.MODEL.startsWith("PD2049") || Constant.MODEL.startsWith("PD2136")) {
					mEngineerModeTest.hardwareSelfTestPD2049(context, mHandler, c, checkIdStr);
				} else {
					mEngineerModeTest.hardwareSelfTest(context, mHandler, c, checkIdStr);
				}
				break;
			case 932:
				mEngineerModeTest.sideKeyTest(context, mHandler, c, checkIdStr);
				break;
			case 934:
				mEngineerModeTest.musicTest(context, mHandler, c, checkIdStr);
				break;
			case 935:
				mEngineerModeTest.soundRecordTest(context, mHandler, c, checkIdStr);
				break;
			case 936:
				mEngineerModeTest.flashLightTest(context, mHandler, c, checkIdStr);
				break;
			case 938:
				LogUtils.d(TAG, "pc diagnosis cameraWideTest");
				mEngineerModeTest.cameraWideTest(context, mHandler, c, checkIdStr);
				break;
			case 939:
				LogUtils.d(TAG, "pc diagnosis cameraBlurTest");
				mEngineerModeTest.cameraBlurTest(context, mHandler, c, checkIdStr);
				break;
			case 940:
				mEngineerModeTest.multiFrameRateTest(context, mHandler, c, checkIdStr);
				break;
			case 941:
				mEngineerModeTest.nfcTest(context, mHandler, c, checkIdStr);
				break;
			case 942:
				LogUtils.d(TAG, "pc diagnosis cameraPorTest");
				mEngineerModeTest.cameraPorTest(context, mHandler, c, checkIdStr);
				break;
			case 943:
				LogUtils.d(TAG, "pc diagnosis cameraPerTest");
				mEngineerModeTest.cameraPerTest(context, mHandler, c, checkIdStr);
				break;
			case 947:
				mEngineerModeTest.checkAttentionKeyStatus(context, mHandler, c, checkIdStr);
				break;
			case 6030:
				// Four-digit ids sit outside the three-digit ranges above and route to the
				// stability tests in SystemStabTest.
				SystemStabTest.cpuStabTest(context, mHandler, c, checkIdStr);
				break;

			case 6040:
				SystemStabTest.ramStabTest(context, mHandler, c, checkIdStr);
				break;
			default:
				// Fallback for any parsed id without a case, including negative or unknown
				// numbers.
				mEngineerModeTest.TEST_Not_supprt(context, mHandler, c, checkIdStr);
				break;
		}
	}
}

	/**
	 * Returns the first value stored under key, or the given default when the key is missing or
	 * has an empty list; extra values for the same key are ignored.
	 */
	private String getValue(Multimap params, String key, String deafultValue) {
		List<String> values = params.get(key);
		if (values == null || values.isEmpty()) {
			return deafultValue;
		}
		return values.get(0);
	}
}
