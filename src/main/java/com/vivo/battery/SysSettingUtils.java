/*
 * Reads and writes the device power-saving mode through system settings and turns the stored
 * integer into a localized label. getPowerSavingType uses the OS version property to choose one of
 * three settings keys. It maps the value through a switch to a string resource and keeps the
 * default-mode label for unhandled values. setPowerSavingType writes only the key that the version
 * 2.5+ branch reads, and getPowerSavingTypeForOld returns a separate secure setting as a raw
 * integer.
 */
package com.vivo.battery;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.provider.Settings;

import com.vivo.sda.R;

/*
 * 该类为获取及设置省电模式的工具类
 */
public class SysSettingUtils {
    private static final String TAG = "SysSettingUtils";
    
    /**
     * Read once when the class loads; getPowerSavingType parses it as a number to choose between
     * the legacy keys and the current one.
     */
    public static String romVersion = SystemProperties.get("ro.vivo.os.version");
    
    public static final int TYPE_CPU_MODE = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SMART = 2;
    public static final int TYPE_SUPER = 3;
    public static final int TYPE_USER = 4;
    
    private static final String POWER_SAVE_TYPE = "power_save_type";
    
    public static final String VIVO_CPU_SWITCH = "vivo_gamethermal_switch";
    
    public static Resources res;
    
    /*
     * 用于Settings字段表中获取power_save_type 的值的方法
     */
    public static String getPowerSavingType(Context context){
    	res = context.getResources();
    	// Starts as the default-mode label, so any value the switches below do not handle keeps
    	// this label.
    	String powerMode = res.getString(R.string.power_saving_default_setting);
    	// Legacy path when the version is missing, empty, starts with OS, or parses below 2.5; for
    	// example 2.0 comes here, while 3.0 takes the branch that reads power_save_type from
    	// System settings.
    	if(null== romVersion || romVersion.equals("") || romVersion.startsWith("OS") || !(Float.parseFloat(romVersion)>=2.5)){
            // Only the exact property string 2.0 uses the secure power_save_type key, where 2 maps
            // to the one-key label.
            if ("2.0".equals(SystemProperties.get("ro.vivo.os.version"))) {
            	int values = TYPE_DEFAULT;
                values = Settings.Secure.getInt(context.getContentResolver(),POWER_SAVE_TYPE, TYPE_DEFAULT);
            	switch (values) {
                case TYPE_CPU_MODE:
                	powerMode = res.getString(R.string.power_saving_topspeed_setting);
                	break;
                case TYPE_DEFAULT:
                	powerMode = res.getString(R.string.power_saving_default_setting);
                	break;
                case TYPE_SMART:
                	powerMode = res.getString(R.string.one_key_power_saving);
                	break;
                default:
                	break;
            	}
            }else{
            	int values= TYPE_DEFAULT;
            	// Other legacy versions read the game thermal switch instead, where only 0 and 1
            	// are mapped; case 1 falls into default, which only breaks.
            	values = Settings.System.getInt(context.getContentResolver(),VIVO_CPU_SWITCH, TYPE_DEFAULT);
            	switch (values) {
                case TYPE_CPU_MODE:
                	powerMode = res.getString(R.string.power_saving_topspeed_setting);
                	break;
                case TYPE_DEFAULT:
                	powerMode = res.getString(R.string.power_saving_default_setting);
                default:
                	break;
            	}
            }
    	}else{
        	int values = TYPE_DEFAULT;
        	// Values 0 to 4 each map to a label here; for example 3 gives the super power-saving
        	// label.
        	values = Settings.System.getInt(context.getContentResolver(),POWER_SAVE_TYPE, TYPE_DEFAULT);
        	switch (values) {
            case TYPE_CPU_MODE:
            	powerMode = res.getString(R.string.power_saving_topspeed_setting);
            	break;
            case TYPE_DEFAULT:
            	powerMode = res.getString(R.string.power_saving_default_setting);
            	break;
            case TYPE_SMART:
            	powerMode = res.getString(R.string.power_saving_smart_setting);
            	break;
            case TYPE_SUPER:
            	powerMode = res.getString(R.string.super_power_saving);
            	break;
            case TYPE_USER:
            	powerMode = res.getString(R.string.power_saving_user_setting);
            	break;
            default:
            	break;
        	}
    	}
		if(powerMode == null){
			powerMode = res.getString(R.string.power_saving_default_setting);
		}
    	return powerMode;
    }
    
    /*
     *用于向Settings字段表中赋值power_save_type 的值的方法 
     */
    public static void setPowerSavingType(Context context,int type){
    	// Writes System power_save_type, the key getPowerSavingType reads only when the version is
    	// 2.5 or above.
    	Settings.System.putInt(context.getContentResolver(), POWER_SAVE_TYPE,type);
    }	
    
   
    public static int getPowerSavingTypeForOld(Context context){
    	int mStatus = TYPE_DEFAULT;
        // Returns the raw integer, which is TYPE_DEFAULT (1) when the key is absent.
        mStatus = Settings.Secure.getInt(context.getContentResolver(),"bbk_power_assistant", TYPE_DEFAULT);
        return mStatus;
    }	
}
