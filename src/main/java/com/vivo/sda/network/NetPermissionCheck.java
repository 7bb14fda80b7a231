/*
 * Collects firewall state for a diagnostic report. It dumps the iptables rule listing to a text
 * file, parses that file into named lists of app UIDs and flags, and separately checks for an
 * active VPN interface. getIptables must run first so that readFile finds the dump at filename.
 * readFile walks the dump line by line, uses the field isContinue to remember which chain the
 * current rule lines belong to, and stores seven entries in mUidMap, which callers fetch through
 * getmUidMap. isVpnUesd is static and shares no state with the rest.
 */
package com.vivo.sda.network;

import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.ShellUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

public class NetPermissionCheck {
    private static final String TAG = LogUtils.getTag(NetPermissionCheck.class);
    private static final int TYPE_BW_COST=11;
    /**
     * Shared directory for the dump. Both shell commands in getIptables and the filename field are
     * built from it, so changing it moves the dump and the parsed path together.
     */
    public static String approotdir = "sdcard" + File.separator + "networkstate"+File.separator;
    private String LOG_TAG = "networkstate.NetPermissionCheckActivity";
    private String filename = approotdir + "iptables.txt";
    /**
     * A field rather than a local, so it keeps its last chain code between readFile calls until a
     * chain header or a blank line resets it.
     */
    private int isContinue = 0;
    /**
     * Filled by readFile under the keys penalty_box, droidwall3g, droidwallwifi, other,
     * adintercept, white_list and unauthorized.
     */
    private HashMap<String,ArrayList<String>> mUidMap = new HashMap<>();
    /**
     * Chain codes held in isContinue. TYPE_UNKNOWN is the only value below 1, which the isContinue
     * >= 1 test in readFile relies on to skip lines outside any parsed chain.
     */
    private final int TYPE_UNKNOWN = 0;
    private final int TYPE_WIFI = 2;
    private final int TYPE_PENALTY = 3;
    private final int TYPE_DROIDWALL_3G = 4;
    private final int TYPE_DROIDWALL_WIFI = 5;
    private final int TYPE_OTHER = 6;
    private final int TYPE_ADINTERCEPT = 7;
    private final int TYPE_DROP_INPUT = 8;
    private final int TYPE_DROP_OUTPUT = 9;
    private final int TYPE_NetBanForUnauthorizedApp = 10;
    /**
     * Returns the live map, not a copy; it stays empty until readFile has run.
     */
    public HashMap<String, ArrayList<String>> getmUidMap() {
        return mUidMap;
    }

    /**
     * readFile writes into whichever map is set here, replacing its seven keys.
     */
    public void setmUidMap(HashMap<String, ArrayList<String>> mUidMap) {
        this.mUidMap = mUidMap;
    }

    /**
     * Returns ShellUtil.runShell's result, or -1 if it throws. The plain command redirects
     * "iptables -vnL" (verbose counters, numeric addresses) into approotdir plus "iptables.txt",
     * the same path readFile reads. When ShellUtil.isEncrypted() is true, the preset command
     * string runs instead, with "?" and approotdir appended.
     */
    public int getIptables(){
        int isSuccess = -1;
        //do iptables cmd
        String iptablesCmd = "iptables -vnL > " + approotdir + "iptables.txt";
        String encrytCmd = "e6cJ8M5/o4FISwqCW6WCawJm2MeR3LyyWILWbl7rA/h5T/y81AyKYPeJplBQo6Nd7QoaqfE4NCpneS3LpNGEedrxK1APbvRmaswoawhwcpVpqUDMfXQi9Bu7a5Ie+ln7VkG8iEByM3JiM7jQVDDNGvHwA2q1LMi62j3f6diYiCgscEadQCaMjDMjTnHnRQGx+MjrzAmM1EAkLvmtS5uN1fUdRuh0mY8EdkUpDQGhu4mTRZGEeEpHUbZpgzuWFzHl+8DRrS+MKIDJCWyDVmXtyKAXzRmcMnqi4situqR+bQYL9nPNsl+6K4K0+cTX6p5U3PRLIGVQbum83rfneMcmBQ==" +
                "?" + approotdir;
        try {
            if (ShellUtil.isEncrypted()) {
                isSuccess = ShellUtil.runShell(encrytCmd);
            } else {
                isSuccess = ShellUtil.runShell(iptablesCmd);
        }
        }catch (Exception e){
            LogUtils.d(TAG, "Run shell exception "+e.toString());
        }
        return isSuccess;
    }

    /**
     * Fresh lists are built on each call and stored at the end, so earlier results are replaced
     * rather than merged. If the dump is missing, every list is stored empty and both flags are
     * stored as "false".
     */
    public void readFile(){
        ArrayList<String> penalty_box = new ArrayList<>();
        ArrayList<String> droidwall3g = new ArrayList<>();
        ArrayList<String> droidwallwifi = new ArrayList<>();
        String adintercept = "false";
        ArrayList<String> adin = new ArrayList<>();
        ArrayList<String> other = new ArrayList<>();
        String other_chain = "";
        ArrayList<String> white_list = new ArrayList<>();
        boolean white_input = false;
        boolean white_output = false;
        ArrayList<String> unauthorized = new ArrayList<>();
        File  iptablesfile = new File(filename);
        if (iptablesfile.isFile()){
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(iptablesfile);
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        // Specific chain names are tested before the generic "Chain" case; in a
                        // different order they would be classed as TYPE_OTHER. The header line
                        // itself then also passes through the rule checks below.
                        if(receiveString.contains("Chain bw_penalty_box")){
                            isContinue = TYPE_PENALTY;
                        }else if(receiveString.contains("Chain droidwall-3g") || receiveString.contains("Chain mobile")){
                            isContinue = TYPE_DROIDWALL_3G;
                        }else if(receiveString.contains("Chain droidwall-wifi") || receiveString.contains("Chain wifi")){
                            isContinue = TYPE_WIFI;
                        }else if(receiveString.startsWith("Chain adintercept")){
                            isContinue = TYPE_ADINTERCEPT;
                        }else if(receiveString.contains("Chain fw_INPUT")){
                            isContinue = TYPE_DROP_INPUT;
                        }else if(receiveString.contains("Chain fw_OUTPUT")){
                            isContinue = TYPE_DROP_OUTPUT;
                        }
                        else if(receiveString.contains("Chain NetBanForUnauthorizedApp")){
                            isContinue=TYPE_NetBanForUnauthorizedApp;
                        }
                        else if(receiveString.startsWith("Chain")){
                            isContinue = TYPE_OTHER;
                            // Takes the text from the first space up to the character before "(".
                            // For "Chain INPUT (policy ACCEPT ...)" this gives " INPUT", leading
                            // space included.
                            other_chain = receiveString.substring(receiveString.indexOf(" "), receiveString.indexOf("(")-1);
                        }
                        // Lines shorter than two characters, such as the blank lines between
                        // chains, end the current chain, so nothing is parsed until the next
                        // header.
                        if(receiveString.length()<2){
                            isContinue = TYPE_UNKNOWN;
                        }
                        if(isContinue>=1){
                            if (isContinue == TYPE_PENALTY){
                                if(receiveString.contains("REJECT")){
                                    // The UID runs from just after "match " up to the next "r". On
                                    // a line ending "match u0_a123 reject-with ...", that "r"
                                    // starts "reject-with", so the result is "u0_a123 " with its
                                    // trailing space.
                                    String uid = receiveString.substring(receiveString.indexOf("match")+6, receiveString.indexOf("r",receiveString.indexOf("match")+3));
                                    if(uid.startsWith("u")){
                                        // Drops the part up to "_" and turns every "a" into "10":
                                        // "u0_a123 " becomes "a123 " and then "10123 ".
                                        uid = uid.substring(uid.indexOf("_")+1).replace("a","10");
                                    }
                                    LogUtils.d(LOG_TAG, "TYPE_PENALTY:  "+uid);
                                    penalty_box.add(uid);
                                }
                            }
                            else if(isContinue == TYPE_NetBanForUnauthorizedApp){
                                if(receiveString.contains("REJECT")){
                                    String uid = receiveString.substring(receiveString.indexOf("match")+6, receiveString.indexOf("r",receiveString.indexOf("match")+3));
                                    if(uid.startsWith("u")){
                                        uid = uid.substring(uid.indexOf("_")+1).replace("a","10");
                                    }
                                    LogUtils.d(LOG_TAG, "NetBanForUnauthorizedApp:  "+uid);
                                    unauthorized.add(uid);
                                }
                            }
                            else if (isContinue == TYPE_DROIDWALL_3G){
                                if(receiveString.contains("droidwall")){
                                    // DroidWall rules keep everything after "match " to the end of
                                    // the line. Only values starting "u0" are rewritten to the
                                    // numeric form.
                                    String uid = receiveString.substring(receiveString.indexOf("match")+6);
                                    if(uid.startsWith("u0")){
                                        uid = uid.substring(uid.indexOf("_")+1).replace("a","10");
                                    }
                                    LogUtils.d(LOG_TAG, "TYPE_DROIDWALL_3G:  "+uid);
                                    droidwall3g.add(uid);
                                }
                            }
                            else if (isContinue == TYPE_WIFI){
                                if(receiveString.contains("droidwall")){
                                    String uid = receiveString.substring(receiveString.indexOf("match")+6);
                                    if(uid.startsWith("u0")){
                                        uid = uid.substring(uid.indexOf("_")+1).replace("a","10");
                                    }
                                    LogUtils.d(LOG_TAG, "TYPE_WIFI:  "+uid);
                                    droidwallwifi.add(uid);
                                }
                            }
                            else if(isContinue == TYPE_DROP_INPUT){
                                if(receiveString.contains("RETURN")){
                                    // Sets the flag for any RETURN rule unless that line contains
                                    // both "dhcp" and "wifi".
                                    if(!receiveString.contains("dhcp") || !receiveString.contains("wifi")){
                                        white_input = true;
                                    }
                                }
                            }
                            else if(isContinue == TYPE_DROP_OUTPUT){
                                if(receiveString.contains("RETURN")){
                                    if(!receiveString.contains("dhcp") || !receiveString.contains("wifi")){
                                        white_output = true;
                                    }
                                }
                            }
                            else if(isContinue == TYPE_OTHER){
                                // Only rejecting rules with a UID match are kept, stored as chain
                                // and UID joined by "|", for example " INPUT|10123 ".
                                if(receiveString.contains("REJECT") && receiveString.contains("UID")){
                                    String uid = receiveString.substring(receiveString.indexOf("match")+6, receiveString.indexOf("r",receiveString.indexOf("match")+3));
                                    if(uid.startsWith("u")){
                                        uid = uid.substring(uid.indexOf("_")+1).replace("a","10");
                                    }
                                    LogUtils.d(LOG_TAG, "TYPE_OTHER:  "+uid);
                                    other.add(other_chain + "|" + uid);
                                }
                            }
                            else if (isContinue == TYPE_ADINTERCEPT){
                                // A single rejecting rule mentioning ALGO in the adintercept chain
                                // is enough to report "true".
                                if(receiveString.contains("REJECT") && receiveString.contains("ALGO")){
                                    LogUtils.d(LOG_TAG, "TYPE_ADINTERCEPT:  "+receiveString);
                                    adintercept = "true";
                                }
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so the file is released on both the success and
                // the error paths.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        String whitelist = "false";
        // The white list counts as active only when both the fw_INPUT and fw_OUTPUT chains showed
        // a RETURN rule.
        if(white_output && white_input){
            whitelist = "true";
        }
        LogUtils.d(LOG_TAG, "whitelist:  "+whitelist);
        // adintercept and white_list are stored as one-element lists holding "true" or "false", so
        // every map value has the same list type.
        white_list.add(whitelist);
        adin.add(adintercept);
        mUidMap.put("penalty_box", penalty_box);
        mUidMap.put("droidwall3g", droidwall3g);
        mUidMap.put("droidwallwifi", droidwallwifi);
        mUidMap.put("other", other);
        mUidMap.put("adintercept", adin);
        mUidMap.put("white_list", white_list);
        mUidMap.put("unauthorized", unauthorized);
    }

    /**
     * Reports true as soon as it finds an interface named tun0 or ppp0 that is up and has at least
     * one address; otherwise it returns false.
     */
    public static boolean isVpnUesd() {     
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();

            // getNetworkInterfaces may return null when no interfaces are found, and this guard
            // skips the loop in that case.
            if(niList != null) {            
                for (NetworkInterface intf : Collections.list(niList)) {               
                    // Interfaces that are down or have no address are skipped even if their name
                    // matches.
                    if(intf.isUp() && intf.getInterfaceAddresses().size() != 0) {
                        LogUtils.d(TAG, "isVpnUsed() NetworkInterface Name: " + intf.getName());                               
                        if("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())){               
                            return true; // a VPN interface is up
                        }               
                    }
                }           
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
