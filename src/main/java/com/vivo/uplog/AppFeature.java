/*
 * An Application subclass that fills public static feature flags once at startup, which other code
 * then reads directly. onCreate opens a per-model features.xml from the assets, parses it with
 * FeatureParser into a map, and copies each recognised key into its flag. It then checks sysfs
 * paths and system properties to switch on some flags and to choose the debug port string. Because
 * the flags are static and written only in onCreate, readers see the field defaults until the
 * application has been created. Static helpers check whether a file exists, read a file's first
 * line, run a shell command, cache the platform property and pass a message through SocketClient.
 */
package com.vivo.uplog;

import android.app.Application;
import android.os.SystemProperties;

import com.vivo.sda.engineermode.SocketClient;
import com.vivo.sda.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppFeature extends Application {

	private static final String TAG = "AppFeature";
	
	/**
	 * These initial values hold when features.xml is missing, cannot be parsed or omits a key;
	 * onCreate may overwrite any of them.
	 */
	public static boolean BBK_STEP_COUNTER_SUPPORT = false;
	public static boolean BBK_GYROSCOPE_SUPPORT = true;
	public static boolean BBK_HIFI_SUPPORT = true;
	public static boolean BBK_ELECTRONIC_COMPASS_SUPPORT = true;
	public static boolean BBK_FM_SUPPORT = true;  	
	
	public static boolean BBK_NEW_CAMERA = false;
	public static boolean BBK_BUTTON_LIGHT = false;
	public static boolean BBK_DUAL_SPEAKER_SUPPORT = false;
	
	public static boolean BBK_SUBECHO_TEST = true;
	public static boolean BBK_PHONE_TYPE = false;
	public static boolean BBK_EM_PROXIMITY_GESTURE = true;
	public static boolean BBK_DOUBLE_HIFI_SUPPORT = false;
	public static boolean BBK_3G_TEST = false;
	public static boolean BBK_GYROSCOPE_CHECK2_DELAY_GAME_SUPPORT = false;
	public static boolean BBK_CAMARE_NOI_RED_SUPPORT = false;        
	public static boolean BBK_DUAL_LIGHT_SUPPORT = false;
	public static boolean BBK_NET_BANDING_SET_SUPPORT = false;
	public static boolean BBK_RIGHT_SPEAKER_SUPPORT = false;
	public static boolean BBK_LEFT_SPEAKER_SUPPORT = false;
	
	public static boolean BBK_UDISK_CALI_SUPPORT = false;
	public static boolean BBK_FINGERPRINT_SUPPORT = false;
	public static boolean BBK_SMART_SPEAKER_AMPLIFIER_CAL = false;
	public static boolean BBK_SPEAKER_RESDETECT_SUPPORT = false;
	public static boolean BBK_TOUCH_PANEL_DEVICES_SUPPORT = false;
	public static boolean BBK_MUSIC_TEST_ROM1_0_EX_SUPPORT = false;
	public static boolean BBK_HARDWARE_ADC_VERSION_SUPPORT = false;
	public static boolean BBK_GESTURE_CALI_SUPPORT = false;
	public static boolean BBK_QCOM_MODEM_VERSION_SUPPORT = true;
	public static boolean BBK_FLASHLIGHT_SUPPORT = false;

	public static boolean CAMERA_AND_FOCUS_KEY_TEST_SUPPORT = false;
	public static boolean GSENSOR_LIS3DH_SUPPORT = false;
	public static boolean BBK_VERSION_INFO_SUPPORT = false;
	public static boolean BBK_LCM_CHROMA_ADJUST_SUPPORT = false;
	public static boolean BBK_NEW_HAND_WRITE_TEST_SUPPORT = true;
	public static boolean BBK_DOUBLE_FLASHLIGH_VERIFY = false;
	public static boolean BBK_FLASH_LIGHT_CALI_SUPPORT = false;
	public static boolean BBK_SD_CARD_HOT_SUPPORT = false;
	public static boolean BBK_KTV_SOUND_SUPPORT = false;
	public static boolean BBK_LCD_COLORCALI = false;
	public static boolean BBK_BLUE_INDICATOR_LIGHT = false;
	public static boolean BBK_BATTERY_INFO_SUPPORT = false;
	public static boolean BBK_CHARGER_TEST_SUPPORT = false;
	/**
	 * The two String flags that follow are set from the only non-Boolean keys the feature file is
	 * expected to carry.
	 */
	public static String BBK_SW_INFO = "";
	public static String BBK_KERNEL_ACCELEROMETER = "";
	/**
	 * This default is always replaced later in onCreate by a value chosen from the platform
	 * property.
	 */
	public static String BBK_DEBUG_PORT_CONFIG = "diag,serial_smd,serial_tty,rmnet_bam,mass_storage,adb";
	public static boolean BBK_MEID_SUPPORT = false;
	public static boolean BBK_VIRTUAL_SIM_SUPPORT = true;
	public static boolean BBK_DPDT_TEST_SUPPORT = false;
	public static boolean BBK_XENON_FLASH = false;
	public static boolean BBK_NEW_LOOPBACK_TEST_SUPPORT = false;
	public static boolean BBK_FLASHLIGHT_CALIBRATION_SUPPORT = false;
	public static boolean BBK_CAMERA_PDAF_SUPPORT = false;
	
	/**
	 * These are static caches filled from system properties; mProductModel stays null until
	 * onCreate runs.
	 */
	private static String mPlatform = null;
	private static String mProductName = null;
	private static String mProductModel = null;
	private static String mStandard = null;
	private static String mRadioType = null;
	
	public static int TABWIDGET_TEXT_SIZE = 20;
	
    public static boolean LOOPBACK_IS_OPENED = false;

    /**
     * When true, onCreate logs every parsed feature entry at error level.
     */
    private static boolean DEBUG = true;

	/**
	 * Both fields read the same property and differ only in the default used when it is unset:
	 * "unknown" here and an empty string in SYSTEM_VERSION.
	 */
	public static final String mAndroidVersion = SystemProperties.get("ro.build.version.release", "unknown");
	
	public static final String SYSTEM_VERSION = SystemProperties.get("ro.build.version.release", "");
	
	public static final String BUTTON_LIGHT_PATH 		= "/sys/class/leds/button-backlight/brightness";
	public static final String SLOT_INSERTED_PATH 		= "/sys/devs_list/card_slot_inserted_check";
	public static final String SLOT_REMOVED_PATH 		= "/sys/devs_list/card_slot_removed_check";
	private final String XENON_FLASH_DIR = "/sys/bus/i2c/drivers/as3636_xenon_flash";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The product name defaults to an empty string, so the equals calls on it further down
		// always have a value to compare.
		mProductName = SystemProperties.get("ro.build.product", "");
		mProductModel = SystemProperties.get("ro.product.model.bbk", "unknown");
		
		
		try{
			// The asset path depends on the model property; if that property is unset, the path
			// becomes "unknown/features.xml".
			InputStream mInputStream=getAssets().open(mProductModel+"/features.xml");
			// mMap is assigned only if open and parse both succeed, so any failure leaves it null
			// and the defaults stand.
			mMap = FeatureParser.getMapFromFeatureXml(mInputStream);
			
			if(DEBUG){
				Set<Map.Entry<String, Object>> entrys = mMap.entrySet();
				Iterator<Map.Entry<String, Object>> it = entrys.iterator();
				while(it.hasNext()){
					Map.Entry<String, Object> entry = it.next();
					LogUtils.e(TAG, entry.getKey()+"--"+entry.getValue());
				}
			}
		}catch(Exception e){
			LogUtils.e(TAG, e.getMessage());
		}
		
		// Keys with no matching branch are ignored. A value must have the type its branch casts to
		// (Boolean, or String for the two string keys), because this loop is outside the try and a
		// failed cast would escape onCreate.
		if(mMap!=null&&!mMap.isEmpty()){
			
			Set<Map.Entry<String, Object>> entrys = mMap.entrySet();
			Iterator<Map.Entry<String, Object>> it = entrys.iterator();
			while(it.hasNext()){
				Map.Entry<String, Object> entry = it.next();
				if(entry.getKey().equals("step_counter_support")){
					BBK_STEP_COUNTER_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("gyroscope_support")){
					BBK_GYROSCOPE_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("hifi_support")){
					BBK_HIFI_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("electronic_compass_support")){
					BBK_ELECTRONIC_COMPASS_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("fm_support")){
					BBK_FM_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("new_camera_support")){
					BBK_NEW_CAMERA = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("button_light_support")){
					BBK_BUTTON_LIGHT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("dual_speaker_support")){
					BBK_DUAL_SPEAKER_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("sub_echo_support")){
					BBK_SUBECHO_TEST = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("phone_type_support")){
					BBK_PHONE_TYPE = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("em_proximity_gesture_support")){
					BBK_EM_PROXIMITY_GESTURE = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("double_hifi_support")){
					BBK_DOUBLE_HIFI_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("3g_test_support")){
					BBK_3G_TEST = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("gyroscope_check2_delay_game_support")){
					BBK_GYROSCOPE_CHECK2_DELAY_GAME_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("camera_noi_red_support")){
					BBK_CAMARE_NOI_RED_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("dual_light_support")){
					BBK_DUAL_LIGHT_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("net_banding_set_support")){
					BBK_NET_BANDING_SET_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("right_speaker_support")){
					BBK_RIGHT_SPEAKER_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("left_speaker_support")){
					BBK_LEFT_SPEAKER_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("udisk_cali_support")){
					BBK_UDISK_CALI_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("fingerprint_support")){
					BBK_FINGERPRINT_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("smart_spearker_amplifier_cali_support")){
					BBK_SMART_SPEAKER_AMPLIFIER_CAL = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("speaker_resdetect_support")){
					BBK_SPEAKER_RESDETECT_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("touch_panel_devices_support")){
					BBK_TOUCH_PANEL_DEVICES_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("music_test_rom1_0_ex_support")){
					BBK_MUSIC_TEST_ROM1_0_EX_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("hardware_adc_version_support")){
					BBK_HARDWARE_ADC_VERSION_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("gesture_cali_support")){
					BBK_GESTURE_CALI_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("qcom_modem_version_support")){
					BBK_QCOM_MODEM_VERSION_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("camera_and_focus_key_test_support")){
					CAMERA_AND_FOCUS_KEY_TEST_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("gsensor_lis3dh_support")){
					GSENSOR_LIS3DH_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("version_info_support")){
					BBK_VERSION_INFO_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("lcm_chroma_adjust_support")){
					BBK_LCM_CHROMA_ADJUST_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("new_hand_write_test_support")){
					BBK_NEW_HAND_WRITE_TEST_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("double_flashlight_verify_support")){
					BBK_DOUBLE_FLASHLIGH_VERIFY = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("flashlight_support")){
					BBK_FLASHLIGHT_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("flash_light_cali_support")){
					BBK_FLASH_LIGHT_CALI_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("sdcard_hot_plug_support")){
					BBK_SD_CARD_HOT_SUPPORT = (Boolean) entry.getValue();
					
				}else if(entry.getKey().equals("ktv_sound_support")){
					BBK_KTV_SOUND_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("lcd_color_cali_support")){
					BBK_LCD_COLORCALI = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("indicator_light_support")){
					BBK_BLUE_INDICATOR_LIGHT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("battery_info_support")){
					BBK_BATTERY_INFO_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("charger_test_support")){
					BBK_CHARGER_TEST_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("kernel_accelerometer_support")){
					// Along with debug_port_config below, this is one of only two keys read as a
					// String rather than a Boolean.
					BBK_KERNEL_ACCELEROMETER = (String) entry.getValue();
				}else if(entry.getKey().equals("debug_port_config")){
					BBK_DEBUG_PORT_CONFIG = (String) entry.getValue();
				}else if(entry.getKey().equals("meid_support")){
					BBK_MEID_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("flashlight_calibration_support")){
					BBK_FLASHLIGHT_CALIBRATION_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("camera_pdaf")){
					BBK_CAMERA_PDAF_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("virtual_sim")){
					BBK_VIRTUAL_SIM_SUPPORT = (Boolean) entry.getValue();
				}else if(entry.getKey().equals("dpdt_test")){
					BBK_DPDT_TEST_SUPPORT = (Boolean) entry.getValue();
				}
			}
		}
		
		// Fall back to probing the device when the feature file does not enable a feature
		if (BBK_DUAL_LIGHT_SUPPORT == false) {
			// Either LED node is enough to turn dual light on.
			if (isFileExist("/sys/class/leds/green/brightness") || isFileExist("/sys/class/leds/red/brightness")) {
				BBK_DUAL_LIGHT_SUPPORT = true;
			}
		}
		
		if (BBK_VERSION_INFO_SUPPORT == false) {
			// This probe can only turn the flag on; a true value from the feature file is never
			// reset by it.
			if (isFileExist("/sys/devices/soc0/soc_id")) {
				BBK_VERSION_INFO_SUPPORT = true;
			}
		}
		
		if (BBK_HARDWARE_ADC_VERSION_SUPPORT == false) {
			// A product name of "msm8916_32" enables the ADC version test even when the feature
			// file leaves it off.
			if (mProductName.equals("msm8916_32")) {
				BBK_HARDWARE_ADC_VERSION_SUPPORT = true;
			}
		}
		
		if (BBK_3G_TEST == false) {
			// mStandard is read only on the QCOM solution (also the default when the property is
			// unset), so on other solutions it stays at whatever it already holds.
			String mSolutionProperty = SystemProperties.get("ro.vivo.product.solution", "QCOM");
			if (mSolutionProperty.equals("QCOM")) {
				mStandard = SystemProperties.get("persist.radio.tdscdma_present", "0");
			}
			mRadioType = SystemProperties.get("persist.vivo.radio.type.list", null);
			// For example, persist.radio.tdscdma_present = "2", or a radio type list of exactly
			// "TD-SCDMA", turns the 3G test on; any other combination leaves it false.
			if ((mStandard != null && mStandard.equals("2")) || (mRadioType != null && mRadioType.equals("TD-SCDMA"))) {
				BBK_3G_TEST = true;
			}
		}
		
		// The xenon flag has no feature-file key; it is set only when this driver directory exists
		// and is never cleared.
		File file = new File(XENON_FLASH_DIR);
		if (file.exists()) {
			BBK_XENON_FLASH = true;
		}
		
		// These two product names force both flags on, overriding whatever the feature file set.
		if (mProductName.equals("bbk89_we_jb2") || mProductName.equals("bbk89_cmcc_jb2")) {
			BBK_NEW_LOOPBACK_TEST_SUPPORT = true;
			BBK_NEW_CAMERA = true;
		}
		
		// Every branch here assigns BBK_DEBUG_PORT_CONFIG, so the platform property, not the
		// feature file's debug_port_config entry, decides its final value.
		String platform = SystemProperties.get("ro.vivo.product.platform","");
		if(platform.contains("MTK")){
			BBK_DEBUG_PORT_CONFIG = "mtp,adb,acm";
		}else{
			if (platform.equals("QCOM8994")) {
				BBK_DEBUG_PORT_CONFIG = "diag,serial_smd,serial_tty,rmnet_ipa,mass_storage,adb";
			}else{
				BBK_DEBUG_PORT_CONFIG = "diag,serial_smd,serial_tty,rmnet_bam,mass_storage,adb";
			}
		}
		
		String rom_version = SystemProperties.get("ro.vivo.rom.version","");
		// For example, a model other than TD1505 on "rom_2.5" or "rom_3.0" gets flash light
		// calibration turned on; TD1505 keeps whatever value it already has.
		if (!mProductModel.equals("TD1505")) {
			if ( rom_version.equals("rom_2.5") || rom_version.equals("rom_3.0")) {
				BBK_FLASH_LIGHT_CALI_SUPPORT = true;
			}
		}
		
	}


	/**
	 * Returns true only when the path exists. Any exception from the check, such as a permission
	 * failure, is printed and treated as absent.
	 */
	public static boolean isFileExist(String fileName) {
		try {
			File f = new File(fileName);
			if (f.exists()) {
				LogUtils.d(TAG, "File " + fileName + " exist!");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d(TAG, "File " + fileName + " doesn't exist!");
		return false;
	}
	
	
	/**
	 * Returns only the first line of the file. The result is null when the file cannot be opened
	 * or read, or when it is empty.
	 */
	public static String readFileByLine(String file_name) {
		String string = null;
		try {
			File file = new File(file_name);
			BufferedReader br = new BufferedReader(new FileReader(file));
			string = br.readLine();
			br.close();
			LogUtils.d(TAG, "read: " + string);
		} catch (IOException e) {
			LogUtils.d(TAG, "read file "+ file_name +" error");
		}
		return string;
	}
	
	
	/**
	 * Runs the command through "sh -c" so that shell syntax such as pipes works. Only standard
	 * output is collected; the result is an empty string if the process cannot start, or whatever
	 * was read before a failure.
	 */
	public static String execRootCmd(String strCmd) {
		String cmd[] = { "sh", "-c", strCmd };
		String result = "";
		try {
			java.lang.Process process = Runtime.getRuntime().exec(cmd);  
			InputStream mInputStream = process.getInputStream();
			// Reads in 512-byte chunks until end of stream, so the call blocks until the command
			// closes its output. The accumulated text is logged after each chunk.
			while (true) {
				byte[] buffer = new byte[512];
				int ret = mInputStream.read(buffer, 0, buffer.length);
				if (ret == -1) {
					break;
				}
				result += new String(buffer, 0, ret);
				LogUtils.d(TAG, "result:" + result);
			}
			mInputStream.close();
			process.destroy();
		} catch (Exception e) {
			LogUtils.e(TAG, "Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The property is read on the first call and cached, so later changes to it are not seen;
	 * unlike onCreate, the default here is "unknown".
	 */
	public static String getPlatform(){
		if(mPlatform==null){
			mPlatform = SystemProperties.get("ro.vivo.product.platform", "unknown");
		}
		return mPlatform;
	}
	
	/**
	 * Returns null if called before onCreate has run.
	 */
	public static String getProductModel(){
		return mProductModel;
	}
	
	/**
	 * Builds a new SocketClient for every call. A null message is never sent and yields null; an
	 * IOException is logged and also yields null, so callers must handle a null reply.
	 */
	public static String sendMessage(String msg) {
		SocketClient socketClient = new SocketClient();
		String rsp = null;
		LogUtils.d(TAG, "SendMsg:"+msg);
		try {
			if (msg != null) {
				rsp = socketClient.sendMessage(msg);
			}

		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.d(TAG, "Send Message fail");
		}
		LogUtils.d(TAG, "ReceiveMsg:"+rsp);
		return rsp;
	}

	/**
	 * This instance field is written only by onCreate and maps feature keys to Boolean or String
	 * values.
	 */
	private HashMap<String, Object> mMap = null;
}
