package com.vivo.sda.engineermode;

import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.NetworkUtils;

import java.io.IOException;

/**
 * Sends one command to the engineer-mode daemon socket through
 * NetworkUtils.sendMessageToEmRtStr.
 */
public class SocketClient {

    public SocketClient() {
    }

    /**
     * Returns the daemon's first reply line; throws IOException when no reply comes (daemon not
     * reachable, or it closed without answering).
     */
    public String sendMessage(String msg) throws IOException {
        String rsp = NetworkUtils.getInstance(MyApplication.getContext()).sendMessageToEmRtStr(msg);
        if (rsp == null) {
            throw new IOException("no reply from the engineer-mode daemon to " + msg);
        }
        return rsp;
    }
}
