/*
 * Sends fixed-layout byte frames to a local socket named "qmitest" in the reserved namespace and
 * returns up to 256 reply bytes. Before each exchange, vivo_demo_start sets the system property
 * sys.qmitest.opt to "1" and polls until it reads back. close_qmitest sends a closing frame and
 * then resets the property to "0" with vivo_demo_close. The command, NV write and NV read helpers
 * only build frames that differ in opcode byte and payload, then pass them through
 * sendMessageToModem. setSystemProperties is separate: it pushes setprop shell commands through a
 * binder service proxy.
 */
package com.vivo.uplog;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.vivo.sda.utils.LogUtils;
import com.vivo.services.daemon.VivoDmServiceProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocketConnect {
	private final String LOG_TAG = "SocketConnect";
	private final String SOCKETNAME = "qmitest";
    private int tag = 0;
    /**
     * Size of every reply array returned by sendMessageToModem; any bytes not filled by the reply
     * remain zero.
     */
    public final int MAX_SOCKET_RETURN_BYTES = 256;
    /**
     * Number of reply bytes read during the most recent exchange; it is reset to 0 before each
     * read.
     */
    private int bufLength = 0;
    private static final int MAXRETYRCOUNT = 10;
    private static final String sPropCapability = "persist.radio.vivo.capability";
    private static final String NV6854_3 = "persist.radio.vivo.modemtype";
    private static final String NV6855_3 = "persist.radio.vivo.defmdtype";
    private static final String NV6828 = "sys.radio.band.ltebandprefer";
    private static final String NV1877 = "sys.radio.band.wcdmabandprefer";
    private static final String Read6854ok = "android.intent.action.vivoread6854ok";

	
	public void set_tag(int tag_set){
        tag = tag_set;
    }

    /**
     * If the property is not already "1", this sets it and then polls up to 10 times at 150 ms
     * each. Once "1" reads back it sleeps one more 150 ms and stops. After about 1.5 s without
     * success it continues silently.
     */
    public void vivo_demo_start(int tag){
        if (!SystemProperties.get("sys.qmitest.opt", "0")
                .equals("1")) {
            SystemProperties.set("sys.qmitest.opt", "1");
            
            for (int i = 0; i < MAXRETYRCOUNT; ++i) {
                if (SystemProperties.get("sys.qmitest.opt", "0")
                        .equals("1")) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
	}
    
    /**
     * Mirror of vivo_demo_start: it sets the property to "0" and polls up to 10 times at 150 ms,
     * stopping as soon as "0" reads back, with no extra sleep.
     */
    public void vivo_demo_close(int tag) {
        if (!SystemProperties.get("sys.qmitest.opt", "0").equals("0")) {
            SystemProperties.set("sys.qmitest.opt", "0");	
            for (int i = 0; i < MAXRETYRCOUNT; ++i) {
                if (!SystemProperties.get("sys.qmitest.opt", "0").equals(
                        "0")) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }

            }
        }
    }

    /**
     * The reply buffer is zero-filled first, so a failed connect returns 256 zero bytes. Callers
     * that read temp[0] therefore see 0 on failure.
     */
    public byte[] sendMessageToModem(byte[] message){

		byte[] valueBack = new byte[MAX_SOCKET_RETURN_BYTES];
        for(int i = 0; i < MAX_SOCKET_RETURN_BYTES; ++i){
            valueBack[i] = 0;
        }
		
        vivo_demo_start(tag);

        LocalSocket socket = null;
        try {
            socket = new LocalSocket();
            LocalSocketAddress address = new LocalSocketAddress(
                    SOCKETNAME, LocalSocketAddress.Namespace.RESERVED);
            socket.connect(address);
        } catch (IOException ex) {
            ex.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
            return valueBack;
        }
        
        bufLength = 0;
        BufferedReader in = null;
        if (socket != null) { 
            OutputStream netOut = null;
            try {
				
                netOut = socket.getOutputStream();
                netOut.write(message);

                InputStream is = socket.getInputStream();
                int currentData;
                bufLength = 0;
                // Reads one byte at a time until the peer closes its end, so this blocks for as
                // long as the server keeps the socket open.
                while((currentData = is.read()) != -1){
                    valueBack[bufLength] = (byte) currentData;
                    ++bufLength;
                }
                
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Streams and the socket are closed on both the success and the IOException path,
                // and errors while closing are dropped.
                try {
                    if (netOut != null) {
                        netOut.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ex) {
                    // Ignored
                }
            }
        }
        
		return valueBack;
	}

    /**
     * Splits command into a high and a low byte, for example 0x1234 gives 0x12 and 0x34. These are
     * placed in bytes 3 and 4 of a 10-byte frame whose byte 2 is 1.
     */
    public byte[] send_command(int command){
		byte[] temp = new byte[10];
        byte command1 = (byte) (command>>8);
        byte command2 = (byte) (command - (command1<<8));
		temp[0] 	= 0;
		temp[1] 	= 8;
		temp[2] 	= 1;
		temp[3] 	= command1;
		temp[4] 	= command2;
		temp[5] 	= 0;
		temp[6] 	= 0;
		temp[7] 	= 0;
		temp[8] 	= 0;
		temp[9] 	= 0;
		return sendMessageToModem(temp);
	}
    
    /**
     * Convenience overload that sends the write with flag 0.
     */
    public int write_nv(int nvitem, int value, int index) {
        return write_nv(nvitem, value, index, 0);
    }

    /**
     * Writes the low 24 bits of nvitem big-endian into bytes 3 to 5, for example 0x012345 gives
     * 0x01, 0x23, 0x45. Value, index and flag are each truncated to one byte. Returns the first
     * reply byte, which is 0 when the connection fails.
     */
    public int write_nv(int nvitem, int value, int index, int flag) {
        byte nvitem1 = (byte) (nvitem >> 16);
        byte nvitem2 = (byte) ((nvitem - (nvitem1 << 16)) >> 8);
        byte nvitem3 = (byte) (nvitem - (nvitem1 << 16) - (nvitem2 << 8));
        byte[] temp = new byte[10];
        temp[0] = 0;
        temp[1] = 8;
        temp[2] = 4;
        temp[3] = nvitem1;
        temp[4] = nvitem2;
        temp[5] = nvitem3;
        temp[6] = (byte) value;
        temp[7] = (byte) index;
        temp[8] = (byte) flag;
        temp[9] = 0;
        temp = sendMessageToModem(temp);
        return temp[0];
    }
    
    /**
     * A 7-byte frame with a different header. The item goes low byte first, so 0x1234 gives
     * temp[2]=0x34 and temp[3]=0x12, the reverse of write_nv's order. The value and index are
     * truncated to one byte each.
     */
    public int write_nv_5_0(int nvitem, int value, int index){
        byte nvitem0 = (byte) (nvitem - (nvitem>>8<<8));
        byte nvitem1 = (byte) (nvitem >> 8);
		byte[] temp = new byte[7];
		temp[0] 	= 4;
		temp[1] 	= 4;
		temp[2] 	= nvitem0;
		temp[3] 	= nvitem1;
		temp[4] 	= (byte) value;
        temp[5]     = (byte) index;
		temp[6] 	= 0;
		temp = sendMessageToModem(temp);
		return temp[0];
	}

	/**
	 * Uses the same 24-bit item layout as write_nv with opcode 3 and the index in byte 6. It
	 * returns the full 256-byte reply rather than one status byte.
	 */
	public byte[] read_nv(int nvitem, int index){
        byte nvitem1 = (byte) (nvitem >> 16);
        byte nvitem2 = (byte) ((nvitem - (nvitem1 << 16)) >> 8);
        byte nvitem3 = (byte) (nvitem - (nvitem1 << 16) - (nvitem2 << 8));
		byte[] temp = new byte[10];
		temp[0] 	= 0;
		temp[1] 	= 8;
		temp[2] 	= 3;
        temp[3]     = nvitem1;
        temp[4]     = nvitem2;
        temp[5]     = nvitem3;
		temp[6] 	= (byte) index;
		temp[7] 	= 0;
		temp[8] 	= 0;
		temp[9] 	= 0;
		return sendMessageToModem(temp);
	}
    
    /**
     * Runs one setprop shell command per value through the daemon service proxy. All five commands
     * share one try block, so a RemoteException skips the rest. If the service is not found, this
     * only logs and sets nothing.
     */
    public void setSystemProperties(int nv6854_3, int capability, int nv6855_3, long nv6828, int nv1877){
        VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));
        String cmd;

        if (vivoDmSrvProxy != null) {
            try {
                cmd = "setprop persist.radio.vivo.modemtype " + nv6854_3;
	            vivoDmSrvProxy.runShell(cmd);
                cmd = "setprop persist.radio.vivo.capability " + capability;
                vivoDmSrvProxy.runShell(cmd);
                cmd = "setprop persist.radio.vivo.defmdtype " + nv6855_3;
                vivoDmSrvProxy.runShell(cmd);
                cmd = "setprop sys.radio.band.ltebandprefer " + nv6828;
                vivoDmSrvProxy.runShell(cmd);
                cmd = "setprop sys.radio.band.wcdmabandprefer " + nv1877;
                vivoDmSrvProxy.runShell(cmd);
            } catch (RemoteException e) {
                LogUtils.e(LOG_TAG, "setSystemProperties RemoteException");
            }
        } else {
            LogUtils.e(LOG_TAG, "setSystemProperties Cannot connect to the vivo_daemon.service");
        }
    }

    /**
     * Sends a frame with bytes 2 to 5 set to 9 and ignores the reply. It then resets
     * sys.qmitest.opt to "0", which is the reverse of the start step done by sendMessageToModem.
     */
    public void close_qmitest() {
        byte[] temp = new byte[10];
		temp[0] 	= 0;
		temp[1] 	= 8;
		temp[2] 	= 9;
		temp[3] 	= 9;
		temp[4] 	= 9;
		temp[5] 	= 9;
		temp[6] 	= 0;
		temp[7] 	= 0;
		temp[8] 	= 0;
		temp[9] 	= 0;
		sendMessageToModem(temp);
        vivo_demo_close(tag);
	}
    
}
