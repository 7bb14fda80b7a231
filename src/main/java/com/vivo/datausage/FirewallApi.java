/*
 * Keeps per-app lists of uids that are blocked from Wi-Fi and from mobile data, and turns them
 * into iptables rules that a system daemon runs as a shell script. The Wi-Fi list and the
 * visit-mode list live in the "firewall" SharedPreferences, and the mobile-data list lives in
 * Settings.System. getApps builds a cached DroidApp array whose reject flags come from those
 * lists, and saveRules writes the flags back. applySavedIptablesRules reads the lists into uid
 * sets for applyIptablesRulesImpl, which builds the script, and runScript runs it on a
 * ScriptRunner thread with a timeout. applicationRemoved and the visit-mode methods change the
 * stored lists and then reapply the rules.
 */
package com.vivo.datausage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.vivo.services.daemon.VivoDmServiceProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class FirewallApi {
    /**
     * Storage keys for the uid lists, each kept as decimal uids joined by '|', for example
     * "10045|10052". VISIT_REJECT_UIDS and DATA_REJECT_WIFI_UIDS are keys in the PREF_NAME
     * preferences, while DATA_REJECT_3G_UIDS is a Settings.System key.
     */
    public static final String VISIT_REJECT_UIDS = "firewall_reject_wifi_uids";
    public static final String DATA_REJECT_WIFI_UIDS = "data_reject_wifi";
    public static final String DATA_REJECT_3G_UIDS = "firewall_reject_3g_uids";
    public static final String PREF_NAME = "firewall";
    /**
     * Cache filled by getApps; once it is non-null, getApps returns it unchanged, so newly
     * installed packages appear only after something sets it back to null.
     */
    public static DroidApp[] applications = null;

    private static final String TAG = "FirewallApi";
    /**
     * Name of the script file in the app's "bin" directory; the file is overwritten on every run.
     */
    private static final String SCRIPT_FILE = "droidwall.txt";

    /**
     * Copy of the last mobile-data list text, updated by getApps, saveRules and applicationRemoved
     * whenever they read or write the Settings value.
     */
    private static String mRejectUids = null;


    /**
     * Copies a raw resource into file in 1 KB chunks, then runs "chmod <mode> <path>" with mode
     * passed through as given (for example "755").
     */
    private static void copyRawFile(Context ctx, int resid, File file, String mode) throws IOException,
    InterruptedException {
        DataConnectUtils.log(TAG, "copyRawFile --> entering");
        final String abspath = file.getAbsolutePath();
        DataConnectUtils.log(TAG, "copyRawFile path = " + abspath, true);
        final FileOutputStream out = new FileOutputStream(file);
        final InputStream is = ctx.getResources().openRawResource(resid);
        byte buf[] = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        is.close();
        // waitFor makes the method return only after chmod has finished, so the file already has
        // its new mode when the caller uses it.
        Runtime.getRuntime().exec("chmod " + mode + " " + abspath).waitFor();
        DataConnectUtils.log(TAG, "copyRawFile --> exiting");
    }

    /**
     * Removes one uid from both the Wi-Fi and the mobile-data lists by rebuilding each list
     * without the matching token; for example, removing 10052 from "10045|10052|10060" gives
     * "10045|10060". The visit-mode list is not touched, and rules are reapplied only if at least
     * one list changed.
     */
    public static void applicationRemoved(Context ctx, int uid) {
        DataConnectUtils.log(TAG, "applicationRemoved --> entering");
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        // The default "" makes a missing preference an empty list. The Settings lookup on the next
        // line can return null, which is why the mobile-data branch checks for null.
        String reject_wifi_uids = prefs.getString(DATA_REJECT_WIFI_UIDS, "");
        String reject_3g_uids = Settings.System.getString(ctx
                .getContentResolver(), DATA_REJECT_3G_UIDS);
        DataConnectUtils.log(TAG, "applicationRemoved: reject_wifi_uids = "
                + reject_wifi_uids, true);
        DataConnectUtils.log(TAG, "applicationRemoved: reject_3g_uids = "
                + reject_3g_uids, true);
        boolean wifi_changed = false;
        boolean g3_changed = false;
        // Tokens are compared as text, so only an exact decimal match such as "10052" is removed.
        String remuid = "" + uid;
        if (reject_wifi_uids.length() > 0) {
            StringBuilder newuids = new StringBuilder();
            final StringTokenizer tok = new StringTokenizer(reject_wifi_uids,
                    "|");
            while (tok.hasMoreTokens()) {
                final String tokuid = tok.nextToken();
                if (remuid.equals(tokuid)) {
                    wifi_changed = true;
                    DataConnectUtils
                            .log(
                                    TAG,
                                    "applicationRemoved: removing uid "
                                            + remuid + " from wifi reject list",
                                    true);
                } else {
                    // A separator is added only before the second and later kept tokens, so the
                    // rebuilt list never starts with '|'.
                    if (newuids.length() > 0)
                        newuids.append('|');
                    newuids.append(tokuid);
                }
            }
            // The Wi-Fi change is only staged in the editor here; it is written by the commit
            // further down.
            if (wifi_changed) {
                edit.putString(DATA_REJECT_WIFI_UIDS, newuids.toString());
            }
        }
        if (reject_3g_uids != null && reject_3g_uids.length() > 0) {
            StringBuilder newuids = new StringBuilder();
            final StringTokenizer tok = new StringTokenizer(reject_3g_uids, "|");
            while (tok.hasMoreTokens()) {
                final String tokuid = tok.nextToken();
                if (remuid.equals(tokuid)) {
                    g3_changed = true;
                    DataConnectUtils
                            .log(
                                    TAG,
                                    "applicationRemoved: removing uid "
                                            + remuid + " from 3g reject list",
                                    true);
                } else {
                    if (newuids.length() > 0)
                        newuids.append('|');
                    newuids.append(tokuid);
                }
            }
            // The mobile-data list is written straight to Settings, not through the preferences
            // editor, so it takes effect at once.
            if (g3_changed) {
                Settings.System.putString(ctx.getContentResolver(),
                        DATA_REJECT_3G_UIDS, newuids.toString());
                mRejectUids = newuids.toString();
            }
        }
        if (wifi_changed || g3_changed) {
            DataConnectUtils.log(TAG,
                    "applicationRemoved: wifi_changed = " + wifi_changed
                    + " g3_changed = " + g3_changed, true);
            // The commit must come before applySavedIptablesRules, because that method reads the
            // Wi-Fi list from the preferences again and would otherwise still see the removed uid.
            edit.commit();
            applySavedIptablesRules(ctx);
        }
        DataConnectUtils.log(TAG, "applicationRemoved --> exiting");
    }

    /**
     * Returns true only when the Settings.System value "visit_mode" is exactly 1. A missing value
     * falls back to 0, and any other value such as 2 gives false.
     */
    public static boolean isVisitMode(Context ctx) {
        DataConnectUtils.log(TAG, "isVisitMode --> entering");
        int visitMode = Settings.System.getInt(ctx.getContentResolver(),
                "visit_mode", 0);
        DataConnectUtils.log(TAG, "isVisitMode visitMode = " + visitMode, true);
        boolean ret = true;
        if (visitMode == 1) {
            ret = true;
            DataConnectUtils.log(TAG, "isVisitMode true --> exiting");
        } else {
            ret = false;
            DataConnectUtils.log(TAG, "isVisitMode false --> exiting");
        }
        return ret;
    }

    /**
     * Reads all three stored lists and parses them into two uid sets, one for Wi-Fi and one for
     * mobile data, then returns the result of applyIptablesRulesImpl. A null context returns false
     * with nothing run. Using HashSet means a uid found in more than one list yields a single rule
     * per interface type.
     */
    public static boolean applySavedIptablesRules(Context ctx) {
        DataConnectUtils.log(TAG, "applySavedIptablesRules --> entering");
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
            String data_reject_uids_wifi = prefs.getString(
                    DATA_REJECT_WIFI_UIDS, "");
            String data_reject_uids_3g = Settings.System.getString(ctx
                    .getContentResolver(), DATA_REJECT_3G_UIDS);
            String visit_reject_uids = prefs.getString(VISIT_REJECT_UIDS, "");
            HashSet<Integer> uids_wifi = new HashSet<Integer>();
            HashSet<Integer> uids_3g = new HashSet<Integer>();
            final boolean isVisit = isVisitMode(ctx);
            DataConnectUtils.log(TAG, "data_reject_wifi = "
                    + data_reject_uids_wifi, true);
            DataConnectUtils.log(TAG, "data_reject_3g = " + data_reject_uids_3g,
                    true);
            DataConnectUtils.log(TAG, "visit_reject_uids = "
                    + visit_reject_uids, true);
            if (data_reject_uids_wifi.length() > 0) {
                final StringTokenizer tok = new StringTokenizer(
                        data_reject_uids_wifi, "|");
                while (tok.hasMoreTokens()) {
                    final String uid = tok.nextToken();
                    DataConnectUtils.log(TAG,
                            "applySavedIptablesRules: reject wifi uid = " + uid,
                            true);
                    if (!"".equals(uid)) {
                        try {
                            // A token that does not parse as an int, such as "abc" or a number
                            // beyond int range, is logged and skipped. The other uids are still
                            // applied.
                            int uidString = Integer.parseInt(uid);
                            uids_wifi.add(uidString);
                        } catch (Exception exc) {
                            DataConnectUtils
                                    .log(
                                            TAG,
                                            "applySavedIptablesRules error when add uid to wifi HashSet, Exception: "
                                                    + exc, true);
                        }
                    }
                }
            }
            if (data_reject_uids_3g != null && data_reject_uids_3g.length() > 0) {
                final StringTokenizer tok = new StringTokenizer(
                        data_reject_uids_3g, "|");
                while (tok.hasMoreTokens()) {
                    final String uid = tok.nextToken();
                    DataConnectUtils.log(TAG,
                            "applySavedIptablesRules: reject 3g uid = " + uid);
                    if (!"".equals(uid)) {
                        try {
                            int uidString = Integer.parseInt(uid);
                            uids_3g.add(uidString);
                        } catch (Exception exc) {
                            DataConnectUtils
                                    .log(
                                            TAG,
                                            "applySavedIptablesRules error when add uid to 3g HashSet, Exception :"
                                                    + exc, true);
                        }
                    }
                }
            }
            // Visit-mode uids block both interface types, but only while isVisitMode is true. For
            // example, with a stored visit list of "10070" and visit_mode=1, uid 10070 is added to
            // both sets; with visit_mode=0 the list stays stored but is ignored.
            if (isVisit && visit_reject_uids.length() > 0) {
                final StringTokenizer tok = new StringTokenizer(
                        visit_reject_uids, "|");
                while (tok.hasMoreTokens()) {
                    final String uid = tok.nextToken();
                    DataConnectUtils.log(TAG,
                            "applySavedIptablesRules: visit reject uid = "
                                    + uid);
                    if (!"".equals(uid)) {
                        try {
                            int uidString = Integer.parseInt(uid);
                            uids_wifi.add(uidString);
                            uids_3g.add(uidString);
                        } catch (Exception exc) {
                            DataConnectUtils
                                    .log(
                                            TAG,
                                            "applySavedIptablesRules error when add visit uid to HashSet, Exception :"
                                                    + exc, true);
                        }
                    }
                }
            }
            DataConnectUtils.log(TAG, "applySavedIptablesRules --> exiting");
            return applyIptablesRulesImpl(ctx, uids_wifi, uids_3g);
        }
        return false;
    }

    /**
     * Builds a complete shell script that recreates the custom chains from scratch and runs it
     * through runScript. Returns true only when the script's exit code is 0. Interface names
     * ending in '+' are iptables wildcards that match any interface with that prefix, so "wlan+"
     * matches wlan0 and "rmnet+" matches rmnet0.
     */
    private static boolean applyIptablesRulesImpl(Context ctx,
            HashSet<Integer> uids_wifi, HashSet<Integer> uids_3g) {
        DataConnectUtils.log(TAG, "applyIptableRulesImpl --> entering context = " + ctx);
        if (ctx == null) {
            return false;
        }

        final String AndroidDefault_Wifi_Interface[] = {"tiwlan+",
                "wlan+", "eth+", "ra+",};
        final String AndroidDefault_3g_Interface[] = {"rmnet+",
                "pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+",
                "ccemni0+", "ccemni1+", "ccemni2+", "ccemni3+",
                "ccinet+", "cc2mni+", "veth+", "ccmni+",};

        final StringBuilder script = new StringBuilder();
        try {
            int code;
            // Each setup step exits with its own code from 1 to 11, so the code returned by
            // runScript shows which step failed; for example, 6 means the jump from OUTPUT could
            // not be inserted.
            script.append("iptables --version || exit 1\n");
            // create the custom chains if they do not exist yet
            script.append("iptables -L droidwall >/dev/null 2>/dev/null || iptables --new droidwall || exit 2\n");
            script.append("iptables -L droidwall-3g >/dev/null 2>/dev/null || iptables --new droidwall-3g || exit 3\n");
            script.append("iptables -L droidwall-wifi >/dev/null 2>/dev/null || iptables --new droidwall-wifi || exit 4\n");
            // create a new custom chain for rejecting packets
            script.append("iptables -L droidwall-reject >/dev/null 2>/dev/null || iptables --new droidwall-reject || exit 5\n");

            //remove any existing references to our chain
            script.append("iptables -D OUTPUT -j droidwall\n");
            // add our chain to the begining of the OUTPUT tables
            script.append("iptables -I OUTPUT -j droidwall || exit 6\n");
            // flush our managed chains
            script.append("iptables -F droidwall || exit 7\n");
            // Flushing every managed chain means the rules are rebuilt only from the current uid
            // sets, so a uid that is no longer listed loses its rule.
            script.append("iptables -F droidwall-3g || exit 8\n");
            script.append("iptables -F droidwall-wifi || exit 9\n");
            script.append("iptables -F droidwall-reject || exit 10\n");
            // template rule for rejecting packets
            script.append("iptables -A droidwall-reject -j REJECT || exit 11\n");

            // accept all traffic by default
            script.append("iptables -P INPUT ACCEPT \n");
            script.append("iptables -P FORWARD ACCEPT \n");
            script.append("iptables -P OUTPUT ACCEPT \n");
            DataConnectUtils.log(TAG, "uids_wifi.size() = " + uids_wifi.size()
                    + " uids_3g.size() = " + uids_3g.size());
            // route each interface type to its chain, then reject the listed uids there
            for (final String itf : AndroidDefault_Wifi_Interface) {
                // A bare "exit" after a failed command exits with that command's non-zero status.
                script.append("iptables -A droidwall -o ").append(itf).append(" -j droidwall-wifi || exit\n");
            }
            for (final String itf : AndroidDefault_3g_Interface) {
                script.append("iptables -A droidwall -o ").append(itf).append(" -j droidwall-3g || exit\n");
            }
            // Example path: uid 10045 in uids_3g gets an owner-match rule in the 3g chain. A
            // packet from 10045 leaving rmnet0 then goes from OUTPUT to the top custom chain,
            // matches "rmnet+", jumps to the 3g chain, matches the owner and ends at REJECT.
            // HashSet order does not matter, because every uid rule has the same target.
            for (final Integer uid : uids_wifi) {
                script.append("iptables -A droidwall-wifi -m owner --uid-owner ").append(uid).append(" -j droidwall-reject || exit\n");
            }
            for (final Integer uid : uids_3g) {
                script.append("iptables -A droidwall-3g -m owner --uid-owner ").append(uid).append(" -j droidwall-reject || exit\n");
            }

            final StringBuilder res = new StringBuilder();
            // The result is 0 only when the daemon reports 0. ScriptRunner appends "exit 0", so
            // the script returns 0 when no line took an "|| exit" branch.
            code = runScript(ctx, script.toString(), res);
            if (code == 0) {
                DataConnectUtils.log(TAG, "Applying iptables rules, Exit code: "
                        + code, true);
                DataConnectUtils.log(TAG, "applyIptablesRulesImpl -->exiting");
                return true;
            }

            // res holds only text that ScriptRunner appended on a timeout or exception; it is
            // empty when the daemon simply returned a non-zero code.
            final String msg = res.toString();
            DataConnectUtils.log(TAG, "Error applying iptables rules, Exit code: " + code
                    + ", Message:  " + msg.trim(), true);
        } catch (Exception exc) {
            DataConnectUtils
            .log(TAG, "Error refreshing iptables rules, Exception : "
                    + exc, true);
        }
        DataConnectUtils.log(TAG, "applyIptablesRulesImpl -->exiting");
        return false;
    }

    /**
     * Starts a ScriptRunner that writes the script into the "bin" directory and runs it, then
     * waits up to 40 000 ms (40 s) for it. If the thread is still alive, it is interrupted and
     * given about 200 ms more. The method returns whatever exitcode holds at that point, which is
     * the initial 42 if the runner never stored a result.
     */
    private static int runScript(Context ctx, String script, StringBuilder res) {
        DataConnectUtils.log(TAG, "runScript --> entering", true);
        final File file = new File(ctx.getDir("bin", 0), SCRIPT_FILE);
        DataConnectUtils.log(TAG, "runScript : file = " + file);
        final ScriptRunner runner = new ScriptRunner(file, script, res);
        runner.start();
        try {
            final long timeout = 40000L;
            if (timeout > 0) {
                runner.join(timeout);
            } else {
                runner.join();
            }
            if (runner.isAlive()) {
                // Timed-out
                runner.interrupt();
                runner.join(150);
                runner.join(50);
            }
        } catch (Exception exc) {
            DataConnectUtils.log(TAG, "runScript: Exception : "
                    + exc, true);
        }
        DataConnectUtils.log(TAG, "runScript --> exiting runner.exitcode = " + runner.exitcode);
        return runner.exitcode;
    }

    /**
     * Worker thread that creates the script file, makes it executable, writes the script followed
     * by "exit 0", and asks the daemon service found through ServiceManager to run the file. The
     * daemon's return code is stored in exitcode.
     */
    private static final class ScriptRunner extends Thread {
        private final File file;
        private final String script;
        private final StringBuilder res;
        /**
         * Starts non-zero, so runScript reports failure when the daemon call never happens: no
         * service, a write error or an interrupt. A RemoteException also copies this value into
         * re.
         */
        public int exitcode = 42;

        /**
         * Creates a new script runner.
         *
         * @param file
         *            temporary script file
         * @param script
         *            script to run
         * @param res
         *            response output
         */
        public ScriptRunner(File file, String script, StringBuilder res) {
            this.file = file;
            this.script = script;
            this.res = res;
        }

        @Override
        public void run() {
            try {
                // The file must exist before chmod runs. An existing file is kept here and
                // truncated when the FileOutputStream below opens it.
                file.createNewFile();
                final String abspath = file.getAbsolutePath();
                DataConnectUtils.log(TAG, "ScriptRunner, method run: abspath = " + abspath, true);
                DataConnectUtils.log(TAG, "ScriptRunner, method run: script = " + script);
                // make sure we have execution permission on the script file
                Runtime.getRuntime().exec("chmod 755 " + abspath).waitFor();

                // Write the script to be executed
                final OutputStreamWriter out = new OutputStreamWriter(
                        new FileOutputStream(file));

                out.write(script);
                // Ensure that the last line is terminated correctly
                if (!script.endsWith("\n"))
                    out.write("\n");
                out.write("exit 0\n");
                out.flush();
                out.close();
                int re = 0;
                int ls_re = 42;
                DataConnectUtils.log(TAG,
                        "ScriptRunner, Method run: finish writing script to file", true);
                // Looks up the daemon service by name. When it is not registered the proxy is
                // null, no script runs and exitcode stays 42.
                VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));
                DataConnectUtils.log(TAG, "vivoDmSrvProxy = " + vivoDmSrvProxy, true);
                if (vivoDmSrvProxy != null) {
                    try {
                        re = vivoDmSrvProxy.runShellFile(abspath);
                    } catch (RemoteException x) {
                        re = exitcode;
                        DataConnectUtils
                                .log(
                                        TAG,
                                        "ScriptRunner,Method run: Exception happen when using VivoDmServiceProxy run shell script, Exception: "
                                                + x, true);
                    }
                    DataConnectUtils.log(TAG,
                            "ScriptRunner, Method run: run shell script ret_code : "
                                    + re, true);
                    DataConnectUtils
                            .log(
                                    TAG,
                                    "ScriptRunner, Method run: get script file info ret_code : "
                                            + ls_re);
                    exitcode = re;
                }
            } catch (InterruptedException ex) {
                DataConnectUtils.log(TAG,
                        "ScriptRunner, Method run: InterruptedException : " + ex, true);
                if (res != null)
                    res.append("\nOperation timed-out");
            } catch (Exception ex) {
                DataConnectUtils
                        .log(
                                TAG,
                                "ScriptRunner, Method run: write script to file and run script, Exception happened : "
                                        + ex, true);
                if (res != null) {
                    res.append("\n" + ex);
                }
            }
        }
    }

    /**
     * One entry per uid. names holds the labels of every package that shares the uid, and the two
     * flags are the reject state that saveRules writes back. cached_icon is a soft reference that
     * the runtime may clear when memory is low.
     */
    public static final class DroidApp {
        public String names[];
        public String toStr;
        public int uid;
        public ApplicationInfo appinfo;
        public boolean wifi_rejected;
        public boolean g3_rejected;
        public SoftReference<Drawable> cached_icon;

        public DroidApp() {
        }

        /**
         * Builds an entry with a single name; appinfo and cached_icon stay null.
         */
        public DroidApp(int uid, String name, boolean reject_wifi, boolean reject_3g) {
            this.uid = uid;
            this.names = new String[] {
                name
            };
            this.wifi_rejected = reject_wifi;
            this.g3_rejected = reject_3g;
        }

        @Override
        public String toString() {
            // Joins the names once and caches the result. For example, names ["Phone", "Contacts"]
            // give "Phone, Contacts"; later changes to names are not reflected once toStr is set.
            if (toStr == null) {
                final StringBuilder s = new StringBuilder();
                for (int i = 0; i < names.length; i++) {
                    if (i != 0) {
                        s.append(", ");
                    }
                    s.append(names[i]);
                }
                toStr = s.toString();
            }
            return toStr;
        }

        /** return cached icon for an application */
        public Drawable getAppIcon() {
            // Returns null when no icon was ever set or when the soft reference has been cleared.
            return this.cached_icon != null ? this.cached_icon.get() : null;
        }
    }

    // currently returns an empty header
    private static String scriptHeader(Context ctx) {
        final String dir = ctx.getDir("bin", 0).getAbsolutePath();
        final String myiptables = dir + "/iptables_armv5";
        return "";
    }

    /**
     * Replaces the whole stored visit-mode list with the given uids, then reapplies all rules. For
     * example, [10045, 10052] is stored as "10045|10052", and an empty list stores "" and so
     * removes all visit-mode blocks. A null context returns false and changes nothing; a null
     * uidsList or a null element throws NullPointerException.
     */
    public static boolean visitModeSetNetworkingDisable(Context ctx,
            ArrayList<Integer> uidsList) {
        DataConnectUtils.log(TAG, "visitModeSetNetworkingDisable --> entering, ctx = "
                + ctx);
        boolean ret = false;
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
            StringBuilder visit_mode_reject_uids = new StringBuilder();
            for (Integer uid : uidsList) {
                DataConnectUtils.log(TAG,
                        "visitModeSetNetworkingDisable: visit reject uid = "
                                + uid, true);
                if (uid.toString() != null) {
                    if (visit_mode_reject_uids.length() > 0) {
                        visit_mode_reject_uids.append("|");
                    }
                    visit_mode_reject_uids.append(uid);
                }
            }
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString(VISIT_REJECT_UIDS, visit_mode_reject_uids.toString());
            // commit writes synchronously, so applySavedIptablesRules reads the new list.
            edit.commit();
            DataConnectUtils.log(TAG, "visitModeSetNetworkingDisable --> exiting");
            ret = applySavedIptablesRules(ctx);
        }
        return ret;
    }

    /**
     * Leaves the stored visit list unchanged and only reapplies the rules. The visit uids are
     * therefore unblocked only if visit_mode is no longer 1 when this runs; otherwise they stay
     * blocked.
     */
    public static boolean visitModeSetNetworkingEnable(Context ctx,
            ArrayList<Integer> uidsList) {
        DataConnectUtils.log(TAG, "visitModeSetNetworkingEnable --> entering ctx = "
                + ctx);
        if (ctx == null) {
            return false;
        }
        DataConnectUtils.log(TAG, "visitModeSetNetworkingEnable --> exiting");
        return applySavedIptablesRules(ctx);
    }

    /**
     * 获取已安装应用的列表，基于PackageManager.getInstalledApplications()
     */
    public static DroidApp[] getApps(Context ctx) {
        // Returns the cached array when there is one. Otherwise it parses both saved lists into
        // sorted int arrays, groups installed packages by uid into DroidApp entries, and stores
        // each package's label in the preferences under "cache.label.<package>". If the package
        // lookup throws, it returns null and leaves the cache null, so the next call tries again.
        DataConnectUtils.log(TAG, "getApps --> entering applications = " + applications);

        if (applications != null) {
            // return cached instance
            DataConnectUtils.log(TAG, "getapps --> exiting cached applications = "
                    + applications);
            return applications;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // 获取所有已经已经禁止wifi和3g的应用
        String savedUids_3g = Settings.System.getString(ctx
                .getContentResolver(), DATA_REJECT_3G_UIDS);
        String savedUids_wifi = prefs.getString(DATA_REJECT_WIFI_UIDS, "");
        DataConnectUtils
                .log(TAG, "getApps: savedUids_wifi = " + savedUids_wifi, true);
        DataConnectUtils
                .log(TAG, "getApps: savedUids_3g = " + savedUids_3g, true);
        // Keeps mRejectUids equal to the mobile-data list just read from Settings, including null
        // when the setting is missing.
        mRejectUids = savedUids_3g;
        int selected_wifi[] = new int[0];
        int selected_3g[] = new int[0];
        if (savedUids_wifi.length() > 0) {
            // 解析保存的uid
            final StringTokenizer tok = new StringTokenizer(savedUids_wifi, "|");
            // The array is sized from the token count; a token that fails to parse keeps the
            // default 0 in its slot.
            selected_wifi = new int[tok.countTokens()];
            for (int i = 0; tok.hasMoreTokens(); i++) {
                final String wifi_uid = tok.nextToken();
                if (!"".equals(wifi_uid)) {
                    try {
                        selected_wifi[i] = Integer.parseInt(wifi_uid);
                    } catch (Exception exc) {
                        DataConnectUtils.log(TAG, "getApps: Exception : "
                                + exc, true);
                    }
                }
            }
            // Sorting is required because binarySearch below needs ascending order; for example,
            // "10060|10045" becomes [10045, 10060].
            Arrays.sort(selected_wifi);
        }

        if (savedUids_3g != null && savedUids_3g.length() > 0) {
            // 解析保存的uid
            final StringTokenizer tok = new StringTokenizer(savedUids_3g, "|");
            selected_3g = new int[tok.countTokens()];
            for (int i = 0; tok.hasMoreTokens(); i++) {
                final String g3_uid = tok.nextToken();
                if (!"".equals(g3_uid)) {
                    try {
                        selected_3g[i] = Integer.parseInt(g3_uid);
                    } catch (Exception exc) {
                        DataConnectUtils.log(TAG, "getApps, Exception : "
                                + exc);
                    }
                }
            }
            Arrays.sort(selected_3g);
        }

        try {
            final PackageManager pkgmanager = ctx.getPackageManager();
            final List<ApplicationInfo> installed = pkgmanager
                    .getInstalledApplications(0);
            final HashMap<Integer, DroidApp> map = new HashMap<Integer, FirewallApi.DroidApp>();
            final SharedPreferences.Editor edit = prefs.edit();
            boolean changed = false;
            // 缓存所有安装程序的名字
            for (final ApplicationInfo apinfo : installed) {
                // Packages that share a uid land in the same entry; for example, two packages with
                // uid 1000 become one DroidApp with two names.
                DroidApp app = map.get(apinfo.uid);
                DataConnectUtils
                        .log(TAG, "getApps: app uid: " + apinfo.uid
                                + " packagename: " + apinfo.packageName);
                final String cachekey = "cache.label." + apinfo.packageName;
                //获取应用的程序名字
                final String name = pkgmanager.getApplicationLabel(apinfo).toString();
                edit.putString(cachekey, name);
                // Set for every installed package, so the commit below runs whenever at least one
                // application is listed.
                changed = true;
                if (app == null) {
                    app = new DroidApp();
                    app.uid = apinfo.uid;
                    app.names = new String[] {
                        name
                    };
                    app.appinfo = apinfo;
                    map.put(apinfo.uid, app);
                } else {
                    // 当一个uid对应多个程序名称时，就保存两个程序名称到数组
                    final String[] newnames = new String[app.names.length + 1];
                    System.arraycopy(app.names, 0, newnames, 0,
                            app.names.length);
                    newnames[app.names.length] = name;
                    app.names = newnames;
                }

                // 查找该uid是否在已禁wifi/3g的列表中
                app.g3_rejected = Arrays.binarySearch(selected_3g, app.uid) >= 0;
                app.wifi_rejected = Arrays.binarySearch(selected_wifi, app.uid) >= 0;

            }

            if (changed) {
                edit.commit();
            }

            // Convert the map into an array
            applications = new DroidApp[map.size()];
            int index = 0;
            for (final DroidApp application : map.values()) {
                applications[index] = application;
                DataConnectUtils.log(TAG, "getApps application[" + index + "]="
                        + application, true);
                index++;
            }
            DataConnectUtils.log(TAG, "getapps --> exiting applications != null");
            return applications;
        } catch (Exception exc) {
            DataConnectUtils.log(TAG, "getapps : Exception happened : "
                    + exc, true);
        }
        DataConnectUtils.log(TAG, "getApps --> exiting applications == null");
        return null;
    }

    /**
     * Returns true only for the single package name in the list, which is rebuilt on each call.
     */
    private static boolean isShouldBlockThisSystemApp(String pkgName) {
        boolean result = false;
        ArrayList<String> blockedSystemApps = new ArrayList<String>();
        // blocked music app
        blockedSystemApps.add("com.android.bbkmusic");

        if (blockedSystemApps.contains(pkgName)) {
            result = true;
        }

        return result;
    }

    /**
     * Returns true only when packageName equals the one listed entry; any other name, or null,
     * gives false.
     */
    private static boolean isVivoApplication(String packageName) {
        DataConnectUtils
                .log(TAG, "isVivoApplication: packageName = " + packageName);
        String[] vivoProtectedApplication = {
            "com.vivo.space"
        };

        for (String name : vivoProtectedApplication) {
            if (name.equals(packageName)) {
                DataConnectUtils.log(TAG, "isVivoApplication, " + packageName
                        + " is vivo application.", true);
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds both stored lists from the reject flags on the array from getApps, which is usually
     * the cached array whose flags a caller has changed. Uids with no entry in that array are
     * dropped from the lists. Nothing is saved when getApps returns null, and no rules are applied
     * here: applySavedIptablesRules must be called afterwards. Example: uid 10045 with g3_rejected
     * and uid 10052 with both flags give a mobile list of "10045|10052" and a Wi-Fi list of
     * "10052".
     */
    public static void saveRules(Context ctx) {
        DataConnectUtils.log(TAG, "saveRules --> entering");
        final SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        final DroidApp[] apps = getApps(ctx);
        DataConnectUtils.log(TAG, "saveRules apps = " + apps);
        if (apps == null) {
            DataConnectUtils.log(TAG, "saveRules --> exiting");
            return;
        }
        // 构建要保存的uid
        StringBuilder newuids_3g = new StringBuilder();
        StringBuilder newuids_wifi = new StringBuilder();
        for (DroidApp app : apps) {
            if (app.g3_rejected) {
                if (newuids_3g.length() > 0) {
                    newuids_3g.append('|');
                }
                newuids_3g.append(app.uid);
                DataConnectUtils.log(TAG, "saveRules reject 3g : DroidApp[ "
                        + app + " ]", true);
            }
            if (app.wifi_rejected) {
                if (newuids_wifi.length() > 0) {
                    newuids_wifi.append('|');
                }
                newuids_wifi.append(app.uid);
                DataConnectUtils.log(TAG, "saveRules reject wifi: DroidApp[ "
                        + app + " ]", true);
            }
        }
        // save the new list of uids
        final SharedPreferences.Editor edit = prefs.edit();
        // The mobile-data list goes straight to Settings, while the Wi-Fi list is written through
        // the preferences commit below.
        Settings.System.putString(ctx.getContentResolver(),
                DATA_REJECT_3G_UIDS, newuids_3g.toString());
        mRejectUids = newuids_3g.toString();
        edit.putString(DATA_REJECT_WIFI_UIDS, newuids_wifi.toString());
        edit.commit();

        DataConnectUtils.log(TAG, "saveRules --> exiting");
    }

}
