/*
 * Stand-in for the vendor's engineering-mode service vendor.factory.hardware.vivoem.V1_0.IVivoEm
 * (a HIDL service of the vendor's phone), which the app finds by reflection (EmUtil, WriteHexFile):
 * getService() and command(String). It does the file commands that the app sends, for real, on
 * files under the phone's /, which here is the working directory (a leading / is dropped):
 *   read_policy_file <path>                     the file's text, or "error"
 *   read_policy_exist_file:<path>               "1" when the file is there, else "0"
 *   read_policy_hex_file:<path>:<offset>        up to 1024 bytes from offset in hex, "ok" past the end
 *   write_policy_hex_file:<hex>:<path>:<flags>  writes the bytes with open(2)'s flags: "ok"
 * Any other command, or one that fails, answers "error".
 */
package vendor.factory.hardware.vivoem.V1_0;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IVivoEm {

    private static final int O_CREAT = 64;
    private static final int O_TRUNC = 512;
    private static final int O_APPEND = 1024;
    private static final int CHUNK = 1024;

    public static IVivoEm getService() {
        return new IVivoEm();
    }

    public String command(String cmd) {
        try {
            if (cmd.startsWith("read_policy_file ")) {
                return new String(Files.readAllBytes(file(cmd.substring("read_policy_file ".length())).toPath()),
                        StandardCharsets.UTF_8);
            }
            String[] args = cmd.split(":");
            switch (args[0]) {
                case "read_policy_exist_file":
                    return file(args[1]).isFile() ? "1" : "0";
                case "read_policy_hex_file":
                    return readHex(file(args[1]), Long.parseLong(args[2]));
                case "write_policy_hex_file":
                    return writeHex(Hex.decodeHex(args[1]), file(args[2]), Integer.parseInt(args[3]));
                default:
                    return "error";
            }
        } catch (IOException | DecoderException | RuntimeException e) {
            return "error";
        }
    }

    private static String readHex(File file, long offset) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (offset >= in.length()) {
                return "ok";
            }
            byte[] chunk = new byte[(int) Math.min(CHUNK, in.length() - offset)];
            in.seek(offset);
            in.readFully(chunk);
            return Hex.encodeHexString(chunk);
        }
    }

    private static String writeHex(byte[] data, File file, int flags) throws IOException {
        if (!file.isFile() && (flags & O_CREAT) == 0) {
            return "error";
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if ((flags & O_TRUNC) != 0) {
                out.setLength(0);
            }
            out.seek((flags & O_APPEND) != 0 ? out.length() : 0);
            out.write(data);
            return "ok";
        }
    }

    /** A path of the phone's /, under the working directory. */
    private static File file(String path) {
        return new File(path.startsWith("/") ? path.substring(1) : path);
    }
}
