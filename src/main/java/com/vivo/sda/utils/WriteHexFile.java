/*
 * Copies a file to a destination through a vendor hardware service found by reflection, and copies
 * one back, carrying the bytes as hex text inside colon-separated command strings. write reads the
 * source in chunks of up to 1024 bytes and turns each into hex with byteToHex. It sends each chunk
 * with hidlWrite; the first chunk creates or truncates the destination and later chunks append.
 * read asks for hex chunks at growing offsets with hidlHexRead, decodes them with hexToByte and
 * writes them to a local file. hidlFileExist asks the same service whether a path exists, and
 * every helper fetches the service afresh on each call.
 */
package com.vivo.sda.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class WriteHexFile {
    private static final String TAG = "SDA_WriteHexFile";
    /**
     * These are Linux open(2) flag values. They are combined with | and sent as a decimal number,
     * e.g. O_CREAT | O_RDWR | O_TRUNC = 64 | 2 | 512 = 578.
     */
    private static final int O_RDONLY = 0;
    private static final int O_WRONLY = 1;
    public static final int O_RDWR = 2;
    public static final int O_CREAT = 64;
    public static final int O_TRUNC = 512;
    public static final int O_APPEND = 1024;
    /**
     * Returns true only when the source exists, is non-empty and every chunk was accepted. Any
     * failed step returns false at once and nothing already sent is undone. The finally block
     * closes the input stream on every path.
     */
    public boolean write(String src, String des) {
        boolean result = false;
        int val = 0;
        FileInputStream fins = null;
        try{
            File file = new File(src);
            if(!file.exists()) {
                LogUtils.e(TAG,src + " not exist");
                return result;
            }
            fins = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            val = fins.read(buffer);
            // read returns -1 at end of stream, so an empty source ends here before anything is
            // sent to the destination.
            if(val<=0) {
                LogUtils.e(TAG,src + " is empty");
                return result;
            }
            String data = byteToHex(buffer, val);
            // The first chunk carries O_TRUNC so an existing destination is replaced rather than
            // extended.
            boolean rsp = hidlWrite(data, des,O_CREAT | O_RDWR | O_TRUNC);
            if(!rsp) {
                LogUtils.e(TAG,"create " + des + " fail");
                return result;
            }
            // Later chunks use O_APPEND (1090 = 1024 | 64 | 2) so they follow the first; a
            // 2500-byte source goes out as chunks of 1024, 1024 and 452 bytes.
            while((val=fins.read(buffer)) > 0) {
                data = byteToHex(buffer, val);
                if(!hidlWrite(data, des,O_APPEND | O_CREAT | O_RDWR)) {
                    LogUtils.e(TAG,"append " + des + " fail");
                    return result;
                }
            }
            LogUtils.e(TAG,"create " + des + " success");
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG,"writeMethod Exception",e);
            result = false;
        } finally {
            if(fins !=null) {
                try {
                    fins.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends "write_policy_hex_file:<hex>:<des>:<flag>" and succeeds only when the service's
     * command method returns exactly "ok". A missing service, any other reply or any exception
     * yields false.
     */
    private boolean hidlWrite(String data, String des,int flag) {
        boolean rtValue = false;
        try {
            Class hidl = Class.forName("vendor.factory.hardware.vivoem.V1_0.IVivoEm");
            Method getServiceMethod = hidl.getDeclaredMethod("getService");
            // getService is static, so it is invoked with a null receiver, and a null result means
            // no service instance was returned.
            Object iInstance = getServiceMethod.invoke(null);
            if (iInstance == null) {
                LogUtils.e(TAG,"getService IVivoEm fail");
                return false;
            }
            Method command = iInstance.getClass().getDeclaredMethod("command", String.class);
            if(command !=  null) {
                String msg = "write_policy_hex_file"+":"+data+":"+des+":"+flag;
                LogUtils.d(TAG,"msg\uff1a"+msg);
                String resp = (String)(command.invoke(iInstance, msg));
                if (resp != null && "ok".equals(resp)) {
                    rtValue = true;
                } else {
                    LogUtils.e(TAG,"write_policy_hex_file fail");
                }
            } else {
                LogUtils.e(TAG,"method command not found");
            }
        } catch (Exception e){
            LogUtils.e(TAG,"writeMethod Exception",e);
        }
        return rtValue;
    }

    /**
     * Each byte is masked with 0xFF to drop sign extension and padded to two lowercase hex digits,
     * e.g. bytes {0x0A, 0xFF} become "0aff". Only the first len bytes are used, since the rest of
     * the buffer may hold data from an earlier read.
     */
    private String byteToHex(byte[] b, int len) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < len; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().trim();
    }

    /**
     * Requests chunks at offsets 0, n1, n1+n2 and so on, writing each to des, until the service
     * replies "ok" or a chunk decodes to fewer than 10 bytes. A null reply returns false and keeps
     * what was already written. des is opened, and so created or truncated, before the first
     * request.
     */
    public boolean read(String src, String des) {
        boolean result = false;
        FileOutputStream fouts = null;
        int offset = 0;
        try{
            fouts = new FileOutputStream(des);
            while(true) {
                String outStr = hidlHexRead(src,offset);
                if(outStr == null) {
                    LogUtils.e(TAG,"read " + src + " fail");
                    return result;
                }
                if("ok".equals(outStr)) {
                    LogUtils.e(TAG,"read " + src + " success");
                    result = true;
                    break;
                }
                byte[] dataByte = hexToByte(outStr);
                fouts.write(dataByte);
                LogUtils.e(TAG,"read length:"+dataByte.length);
                if(dataByte.length < 10) {
                    LogUtils.e(TAG,"read " + src + " success");
                    result = true;
                    break;
                }
                // The next offset counts decoded bytes, so after a 512-byte chunk at offset 0 the
                // next request asks for offset 512.
                offset +=dataByte.length;
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"writeMethod Exception",e);
            result = false;
        } finally {
            if(fouts !=null) {
                try {
                    fouts.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends "read_policy_hex_file:<path>:<offset>" and returns the raw reply. It maps a null
     * reply, "error", a missing service and any exception to null, so read can stop on one check.
     */
    private String hidlHexRead(String path, int offset) {
        String outStr = null;
        try {
            Class hidl = Class.forName("vendor.factory.hardware.vivoem.V1_0.IVivoEm");
            Method getServiceMethod = hidl.getDeclaredMethod("getService");
            Object iInstance = getServiceMethod.invoke(null);
            if (iInstance == null) {
                LogUtils.e(TAG,"getService IVivoEm fail");
                return null;
            }
            Method readMethod = iInstance.getClass().getDeclaredMethod("command", String.class);
            if (readMethod != null) {
                String msg = "read_policy_hex_file" + ":" + path + ":" + offset;
                outStr = (String)(readMethod.invoke(iInstance, msg));
                if(outStr == null||"error".equals(outStr)) {
                    LogUtils.e(TAG,"read_policy_hex_file fail");
                    outStr = null;
                }
            } else {
                LogUtils.e(TAG,"method command not found");
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"hidlRead Exception",e);
            outStr = null;
        }
        return outStr;
    }

    /**
     * Sends "read_policy_exist_file:<path>". A reply of "1" gives true and "0" gives false
     * quietly; anything else, null included, gives false with an error log, so false alone does
     * not tell absence from failure.
     */
    public boolean hidlFileExist(String path) {
        boolean rtValue = false;
        try {
            Class hidl = Class.forName("vendor.factory.hardware.vivoem.V1_0.IVivoEm");
            Method getServiceMethod = hidl.getDeclaredMethod("getService");
            Object iInstance = getServiceMethod.invoke(null);
            if(iInstance == null){
                LogUtils.e(TAG,"getService IVivoEm fail");
                return false;
            }
            Method command = iInstance.getClass().getDeclaredMethod("command", String.class);
            if(command !=  null){
                String msg = "read_policy_exist_file"+":"+path;
                String resp = (String)(command.invoke(iInstance, msg));
                LogUtils.d(TAG,"rsp is: "+ resp);
                if (resp != null && "1".equals(resp)) {
                    rtValue = true;
                }else if(resp == null || !"0".equals(resp)){
                    LogUtils.e(TAG,"read_policy_exist_file fail");
                }
            } else {
                LogUtils.e(TAG,"method command not found");
            }
        } catch (Exception e){
            LogUtils.e(TAG,"writeMethod Exception",e);
        }
        return rtValue;
    }

    /**
     * Decodes two hex digits per byte, high digit first, e.g. "0aff" becomes {0x0A, (byte) 0xFF}.
     * The result length is half the string length, rounded down.
     */
    private byte[] hexToByte(String hex) {
        byte[] binary = new byte[hex.length() >> 1];
        for (int i = 0; i < hex.length() && i <= hex.length() - 1; i += 2) {
            byte byteHex1 = (byte) (Character.digit(hex.charAt(i), 16) & 0xff);
            byte byteHex2 = (byte) (Character.digit(hex.charAt(i + 1), 16) & 0xff);
            binary[i / 2] = (byte) (byteHex1 << 4 | byteHex2);
        }
        return binary;
    }
}
