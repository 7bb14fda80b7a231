package com.vivo.sda.utils;

import java.util.regex.Pattern;

/**
 * Names of crash records in /data/bbkpanic.
 */
public class PTN {

    /**
     * A QCOM minidump file, e.g. "minidump_01"; its two digits (00 to 04) pick the
     * minidump_NN directory the file is copied to.
     */
    public static final Pattern QCOM_MINIDUMP = Pattern.compile("^minidump_\\d{2}");

    /**
     * A kernel-exception record directory, named q_qd... or s_qd... as KECount counts them.
     */
    public static final Pattern TYPE_KE = Pattern.compile("^[qs]_qd");
}
