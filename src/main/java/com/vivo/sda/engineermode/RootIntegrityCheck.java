/*
 * Runs an on-device file integrity check and maps its report to a localized ok or fail string.
 * fileIntegrityCheck asks a socket service to start the check, polls for the report file at two
 * paths, and scans the report text for failure markers. The constructor needs TestManager to
 * already hold a context. execRootCmd separately runs a shell command and returns its standard
 * output.
 */
package com.vivo.sda.engineermode;

import android.content.Context;

import com.vivo.sda.R;
import com.vivo.sda.detect.TestManager;
import com.vivo.sda.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class RootIntegrityCheck {
    private final String TAG = LogUtils.getTag("RootIntegrityCheck");
    private Context mContext;
    /**
     * This starts as the ok string and only fileIntegrityCheck changes it. A timeout returns ok,
     * and a caught exception returns whatever was last stored.
     */
    private String checkResult;

    public RootIntegrityCheck() {
        mContext = TestManager.getInstance().getContext();
        checkResult = mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
    }

    public String fileIntegrityCheck(){
        try{
            LogUtils.d(TAG,"checking....");
            // Any reply other than "ok" (in any case) returns ok without polling. That includes
            // "error" from sendcmd when the socket send throws.
            if(!sendcmd("RootIntegrityCheck").equalsIgnoreCase("ok")){
                LogUtils.d(TAG,"start error!");
                return mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
            }
            // count starts at 60 and rises by one on each miss, and the loop breaks when it
            // reaches 120. That allows at most 60 rounds of 50 ms, about 3 seconds, before it
            // gives up with ok; the while condition count > 0 stays true the whole time.
            int count = 60;
            String checkStatusUi = "checking...";
            while (count > 0) {
                // The newer path is checked first; the older path is read only when the newer one
                // is absent.
                File mFile = new File("data/engineermode/rooIntegityCheck.txt");
                File mFileOld = new File("data/rooIntegityCheck.txt");

                if(mFile.exists()){
                    BufferedReader in = new BufferedReader(
                            new FileReader(mFile));
                    String line;
                    String text = "";
                    while((line = in.readLine()) != null)text = text + line + "\n";
                    LogUtils.d(TAG,"rooIntegityCheck content is " + text);
                    // The whole report is scanned by substring: one occurrence anywhere of
                    // "ADVANCE check Fail" or of any listed system directory prefix marks fail,
                    // otherwise ok.
                    if(text.contains("ADVANCE check Fail")||text.contains("system/app/")||text.contains("system/data/")||text.contains("system/fonts")||text.contains("system/framework")||
                            text.contains("system/lib/")||text.contains("system/lib64")||text.contains("system/media")||text.contains("system/res/")|| text.contains("system/tts")||
                            text.contains("system/usr") ||text.contains("system/vendor/")){
                        checkResult =mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_fail);
                    }else{
                        checkResult =mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
                    }
                    in.close();

                    break;
                }else if(mFileOld.exists()){
                    BufferedReader in = new BufferedReader(
                            new FileReader(mFileOld));
                    String line;
                    String text = "";
                    while((line = in.readLine()) != null)text = text + line + "\n";
                    // This uses the same marker list as the newer path, so both report locations
                    // are judged alike.
                    if(text.contains("ADVANCE check Fail")||text.contains("system/app/")||text.contains("system/data/")||text.contains("system/fonts")||text.contains("system/framework")||
                            text.contains("system/lib/")||text.contains("system/lib64")||text.contains("system/media")||text.contains("system/res/")|| text.contains("system/tts")||
                            text.contains("system/usr") ||text.contains("system/vendor/")){
                        checkResult =mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_fail);
                    }else{
                        checkResult =mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
                    }
                    in.close();
                    break;
                }else{
                    count++;
                    checkStatusUi = checkStatusUi + ".";
                    Thread.sleep(50);
                    if(count==120){
                        checkResult =mContext.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
                        break;
                    }
                    LogUtils.d(TAG,"=====end");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return checkResult;
    }

    /**
     * Returns the SocketClient reply, or "error" when sending throws IOException.
     */
    private  String sendcmd(String cmd){
        String rsp = "error";
        try {
            SocketClient socketClient = new SocketClient();
            LogUtils.d(TAG,"=====SendMsg:" + cmd);
            rsp = socketClient.sendMessage(cmd);
            LogUtils.d(TAG,"=====rsp:" + rsp);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(TAG,"====Send Message fail");
        }
        return rsp;
    }

    public String execRootCmd(String strCmd) {
        // Passing the whole string to sh -c lets pipes and redirection in strCmd work.
        String[] cmd = new String[] { "sh", "-c", strCmd };
        String result = "";
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            int ret;
            byte[] buffer;

            InputStream mInputStream = process.getInputStream();
            // Reads standard output in 512-byte chunks until end of stream, decoding each chunk
            // with the platform default charset and appending it. Standard error is not read.
            while (true) {
                buffer = new byte[512];
                ret = mInputStream.read(buffer, 0, 512);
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
        // The result is empty when the command printed nothing or exec failed. If an exception
        // occurs mid-read, it holds the output gathered so far.
        return result;
    }
}
