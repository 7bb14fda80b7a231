package com.vivo.sda.utils;

import com.vivo.uplog.AppFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Runs shell commands through AppFeature.execRootCmd ("sh -c", stdout only). Callers split the
 * output on Constant.CMD_RESULT_SPLIT, so every output line is returned followed by "\r\n".
 */
public class Cmd {

    /**
     * Returns the command's output, each line ended by "\r\n"; "" when there is no output or the
     * command cannot run.
     */
    public static String execute(String cmd) {
        String out = AppFeature.execRootCmd(cmd);
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new StringReader(out));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(Constant.CMD_RESULT_SPLIT);
            }
        } catch (IOException e) {
            // A StringReader does not throw.
        }
        return sb.toString();
    }

    /**
     * Runs the command and drops its output.
     */
    public static void executeNoResp(String cmd) {
        AppFeature.execRootCmd(cmd);
    }
}
