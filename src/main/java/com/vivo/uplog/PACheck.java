/*
 * Runs a radio diagnostic command and reports its outcome through the system property
 * persist.sys.pastate. Each check picks one of three ways to start the command. On API 21 to 27
 * with persist.vivo.vivo_daemon equal to "3.1.0", it passes a fixed opaque string to
 * ShellUtil.runShell. On API 21 to 27 with any other value, it passes a diag_dci_sample command to
 * ShellUtil.runShell. On any other API level, it passes a diag_dci_pa_test command to Cmd.execute.
 * All checks except paGSMCheck then pause and return the trimmed property. paGSMCheck instead
 * sends a stop command after a longer pause.
 */
package com.vivo.uplog;

import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.vivo.sda.utils.Cmd;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.ShellUtil;

public class PACheck {

    /**
     * Tag from LogUtils.getTag for this class, used by every log call here; as an instance field
     * it is computed again for each PACheck object.
     */
    private final String TAG = LogUtils.getTag(PACheck.class);
    public String paResult = "unknown";
    public String paTest = "unknown";
    public String paWcdmaTest = "unknown";
    public String paStateTest = "unknown";
    /**
     * Read once when the object is built; every branch test uses the half-open range 21 to 27, so
     * API 28 and above always take the Cmd.execute path whatever the daemon property holds.
     */
    final int mSDKVersion = Build.VERSION.SDK_INT;

    /**
     * Unlike the other checks, this one has no try block, so an exception from ShellUtil.runShell
     * or Cmd.execute reaches the caller and the pause and property read are skipped.
     */
    public String paWCDMACheckBand1() {
        // Example: API 26 with the daemon property "3.1.0" runs the fixed string; API 26 with it
        // unset runs diag_dci_sample 4 1 1 22 1; API 30 runs diag_dci_pa_test 4 1 1 22 1 whatever
        // the property holds.
        if (mSDKVersion >= 21 && mSDKVersion < 28) {
            if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                String diag_crypted = "k1/dDcpK4qKrT5Ng8ScvwT/c24uGIZgG3JuWoFFpa2H1I17sf5MyiHFD+SpNGi0WPDR5oxZPQeQi6UhnSh/QG3zb1omR/I0Cqv/whUCj4EbmmaS13KNb/S6bcl88cKYNPZunKGoN6N7ZyJHomOp9X6oYxfa7RMevrpov52EXbaeB3b31nOi+DG3mUhDBUZR+smjAW2cSt3cmqaskBqjdCbQv/NA+mLpdqD2XdIGO5o5eEeEmS5TLlUDbSnrRJW2rV//1eGSzerRQjcWXaIu02ImFEynr7TmuGDFAyYfPbWi0Pevuwgj6ZMjJEyBHrEyZKdEpvlzbnZiHkAhhw+wpHw==";
                ShellUtil.runShell(diag_crypted);
            } else {
                String diag_switch = "diag_dci_sample 4 1 1 22 1";
                ShellUtil.runShell(diag_switch);
            }
            LogUtils.d(TAG, "get pa log success");
        } else {
            String diag_switch = "diag_dci_pa_test 4 1 1 22 1";
            Cmd.execute(diag_switch);
        }

        // Fixed 5000 ms pause on the calling thread; the code neither clears persist.sys.pastate
        // beforehand nor checks that it changed, so whatever it holds after the pause is returned,
        // even a value left by an earlier check.
        SystemClock.sleep(5000L);
        // Yields "unknown" when the property is unset; trim drops surrounding whitespace before
        // the value is logged and returned.
        String result = SystemProperties.get("persist.sys.pastate", "unknown").trim();
        LogUtils.d(TAG, "wcdma band1 : " + result);

        return result;
    }

    /**
     * Same flow as the band 1 check with 8 as the second command argument, but a failure while
     * starting the command is caught and logged, and the pause and read still run.
     */
    public String paWCDMACheckBand8() {
        try {
            if (mSDKVersion >= 21 && mSDKVersion < 28) {
                if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                    String diag_crypted = "U0VWSwVcJ0zvSqj7+Bm0LLj195Zx58tZsG73Y4oNumHmlaMp7GAtQPFEj5dgjoxGngXpE1ZOh3gadCkuxh4QY/o01TgSmQWF1r8M3Xnbd0EDrB5+VNHaT5KCmDyGNMsIkMQ9MyzcNswZZ5KzhYcm4p+ArcUemhGhIrFszC5K4K+GTZdtUAN16darg4oAiVHCm0oWWteTZc3bWE/m7QO7JrDf5PXF/UW08vM9XsRlIQtPY/HUir2rMae7Ts5w28U9QssG+ivFXfOqVbhKfPro4ljXLb1/4uDWweAfQ62MdDgsKvRLfH43AlPyN+4KlLWPoJCRCxMuux/hw7uJyP/n/A==";
                    ShellUtil.runShell(diag_crypted);
                } else {
                    String diag_switch = "diag_dci_sample 4 8 1 22 1";
                    ShellUtil.runShell(diag_switch);
                }
                LogUtils.d(TAG, "get pa log success");
            } else {
                String diag_switch = "diag_dci_pa_test 4 8 1 22 1";
                Cmd.execute(diag_switch);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get vivo_daemon.service failed" + e.toString());
        }

        SystemClock.sleep(5000L);
        String result = SystemProperties.get("persist.sys.pastate", "unknown").trim();
        LogUtils.d(TAG, "wcdma band8 : " + result);
        return result;
    }


    /**
     * Uses 5 40 as the leading arguments; a failure goes to printStackTrace rather than LogUtils,
     * so it is not tagged with TAG.
     */
    public String paLTECheckOverseas() {
        try {
            LogUtils.d(TAG, "mSDKVersion is " + mSDKVersion);
            if (mSDKVersion >= 21 && mSDKVersion < 28) {
                if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                    String diag_crypted = "c9t+avHXSHtl5ghGQVBVnMMagZpBeRy7WkPKOKp0qYZL6s6bghe4B0aT+BnEiNJaf697qFpKoekJzpQyy0lJ0Fi3xQEivb7NQwT13Y1RtHFFbXRqO4xlLN25GtKjhhoajVGutufYn1a/deksHha1hE5jWLLlG9qljznta7jik+K9RgpclKplbvcJPLVNSeHvweNVyJx80tbCkSuWIjBoOguqH5UGClHBbG08Cp6AlYSdoOVbUfJgO3ZTYwmonT4L2OqTBALw2M+JSs8zEt6RkfelPGhhLnuJIAO4cIb6efJ/OoJUA1d0oeHTURSCvAM2/su+d2PRCYU6rPXfVxhEFg==";
                    ShellUtil.runShell(diag_crypted);
                } else {
                    String diag_switch = "diag_dci_sample 5 40 1 22 1";
                    ShellUtil.runShell(diag_switch);
                }
                LogUtils.d(TAG, "PACheck get pa log success");
            } else {
                String diag_switch = "diag_dci_pa_test 5 40 1 22 1";
                Cmd.execute(diag_switch);
                LogUtils.d(TAG, "PACheck get pa log success");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        SystemClock.sleep(5000L);
        // This local paResult hides the public field of the same name, so the field keeps its
        // value.
        String paResult = SystemProperties.get("persist.sys.pastate", "unknown").trim();
        LogUtils.d(TAG, "PACheck PA " + "lte" + " result : " + paResult);

        return paResult;
    }

    /**
     * Leading arguments 5 41; otherwise the flow matches paLTECheckOverseas, except that errors
     * are logged through LogUtils.e.
     */
    public String paLTECheck() {
        try {

            if (mSDKVersion >= 21 && mSDKVersion < 28) {
                if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                    String diag_crypted = "NdUkR759TdpVPIRxfe5/w08R0u91xbwghdArE1uHXaAwLbqn88IDlxIoFpFoaUj2HVESeBavDO516GARQAiVezD9aYsD3MPeOjkwkZg6wROWVeSOWe4yHbTyS5OqgtK0oavFPCzrqHKN7pMwpjU5lHf7fktdDXzib58Oq8sgALs4VbUVd9vMRYpkdKZxF1H+Rlo+3hHVhW+2JkbtS9BTsNmgz6Qry7JilCgNMHbjOY1+7USuXfuoiFD9rAAVPe4RRtOdGRynWsAUvgpVRaQ4Oay3kVGTNR7nq1g0QNTCEt8+yQNNqIrBp2XaMJcvqi9quuW/uf/BiXOUhepZxJt4Ew==";
                    ShellUtil.runShell(diag_crypted);
                } else {
                    String diag_switch = "diag_dci_sample 5 41 1 22 1";
                    ShellUtil.runShell(diag_switch);
                }
                LogUtils.d(TAG, "get pa log success");
            } else {
                String diag_switch = "diag_dci_pa_test 5 41 1 22 1";
                Cmd.execute(diag_switch);
                LogUtils.d(TAG, "get pa log success");
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "get vivo_daemon.service failed " + e.toString());
        }
        SystemClock.sleep(5000L);
        String paResult = SystemProperties.get("persist.sys.pastate", "unknown").trim();
        LogUtils.d(TAG, "lte band41 : " + paResult);

        return paResult;
    }

    /**
     * Returns "unknown" at once, without running a command or pausing, unless ro.boot.sdx50m is
     * exactly "1"; an unset property reads as "-1" and so also returns early.
     */
    public String paLTE5GCheck() {
        String isSupport5G = SystemProperties.get("ro.boot.sdx50m", "-1");
        String paResult = "unknown";

        if (!"1".equals(isSupport5G)) {
            return paResult;
        } else {
            try {
                if (mSDKVersion >= 21 && mSDKVersion < 28) {
                    if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                        String diag_lte_crypted = "Nh0PVJjRuWgflrCMoH/OjRRN+xj4KTyVoHZBEr9zJK8HfeGBcYu+UHBYV/M0yQ7Lg+qJc1g4aY1H1G4P6aM8k4myRGf5eqBP2ylPnvd8FnNTh4BsqNy3Ej6P8zZjkR5pxVHHnLhFqYlBqPRlJ0Gk+GqnPjGwWvxlQkXUwd0+HuT8hNgCCE4D+DzVxHG6pfPAjEur2A3enZ7wTGXQXgt2ohbCI0Q5IekYOh4katB6BRTFo3w2kjuAYvnuWZdE0BogqW6zIDk71OOpyJqYrJnqnFPON8z0aNv6VkRqdTxw74ArtFkJan61EtGVDrww8Vyz6nnMHeUuTNAVsfP8wMYMMw==";
                        ShellUtil.runShell(diag_lte_crypted);
                    } else {
                        // Leading arguments 6 41, against 5 41 in paLTECheck.
                        String diag_switch = "diag_dci_sample 6 41 1 22 1";
                        ShellUtil.runShell(diag_switch);
                    }
                    LogUtils.d(TAG, "get pa log success");
                } else {
                    String diag_switch = "diag_dci_pa_test 6 41 1 22 1";
                    Cmd.execute(diag_switch);
                    LogUtils.d(TAG, "get pa log success");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "get vivo_daemon.service failed " + e.toString());
            }

            SystemClock.sleep(5000L);

            paResult = SystemProperties.get("persist.sys.pastate", "unknown").trim();
            LogUtils.d(TAG, "lte 5G band41 : " + paResult);
            return paResult;
        }
    }

    /**
     * Same ro.boot.sdx50m gate as paLTE5GCheck; only the second command argument differs, 78 in
     * place of 41.
     */
    public String pa5GB78Check() {
        String isSupport5G = SystemProperties.get("ro.boot.sdx50m", "-1");
        String paResult = "unknown";

        if (!"1".equals(isSupport5G)) {
            return paResult;
        } else {
            try {
                if (mSDKVersion >= 21 && mSDKVersion < 28) {
                    if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                        String diag_lte_crypted = "NkZZjpV+wM0v87J4ZNdLdr1KLCXIH5AatPTNckwigOOYENGjt2K1FihJqK5fzjsmntfMZ09gqty5Ofx7OQrBMnfvWhdJeRzmas335Mydciw5ha5Byo4l4xM952AFGu/W27gxmgyo7bFIkjCfRKGeS8oKdx75ZiPDjBr0oJ6mxM8qvobcwIdO5E9x8ZwiZhpGdYiCvRKo6pfYPcEFTYaqm6noYZwVlpSEBnayVKF8B57UHqCYvLyyuMILq7VHWtUT3bTBPpXDhOA97SZku2JA3jRUEL05cPu90/Jof8AhFQYqSGJxQN38LbHp0/jvZKHe9ANfC9i+Dgnj0w8ckPKW+A==";
                        ShellUtil.runShell(diag_lte_crypted);
                    } else {
                        String diag_switch = "diag_dci_sample 6 78 1 22 1";
                        ShellUtil.runShell(diag_switch);
                    }
                    LogUtils.d(TAG, "get pa log success");
                } else {
                    String diag_switch = "diag_dci_pa_test 6 78 1 22 1";
                    Cmd.execute(diag_switch);
                    LogUtils.d(TAG, "get pa log success");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "get vivo_daemon.service failed " + e.toString());
            }
            SystemClock.sleep(5000L);
            paResult = SystemProperties.get("persist.sys.pastate", "unknown").trim();
            LogUtils.d(TAG, "5G band 78 result: " + paResult);
            return paResult;
        }
    }

    /**
     * Returns nothing and never reads persist.sys.pastate. If the start command throws, the wait
     * and the stop command are skipped, and the exception is logged.
     */
    public void paGSMCheck() {
        // Start and stop share one try block, so the stop command runs only after the start
        // command returns normally.
        try {
            if (mSDKVersion >= 21 && mSDKVersion < 28) {
                if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                    String diagGsmCrypted = "De3jzcGcoMsfnRH/omFrksUMycauaUGoYdBQA6fW/X2SztlRgCcTI4vq9KtEH2o9kfTgSj8oJwQUmyxqnAiajX4GC4tLUY8yXW3U3Y9cA/oOghi1Os7r6SOX45Jd0JgheJLht65YGsyLpw1ul5dNjLxUVo1bki8wKizmH2W+CZfStz7V1K5w3WSv8tw9LRhCT10OgWI6E67XCN+YXUu4keNDBQbjF1mgQcfhq5qnZ9Qoe9Yx/kwutG5Ehqb3hXT0+oR5bJ7RT6NLZq2Y07sbdsSekE886xe//4lS7qsvGf9YBKZIt7dNGYiYcK5ca6395gYhLcVe+G53hCA0pGTF+w==";
                    ShellUtil.runShell(diagGsmCrypted);
                } else {
                    // Arguments 1 8 1 32 1, with 32 in the fourth place where every other check
                    // passes 22.
                    String diagGsmSwitch = "diag_dci_sample 1 8 1 32 1";
                    ShellUtil.runShell(diagGsmSwitch);
                }
                LogUtils.d(TAG, "get pa log success");
            } else {
                String diagGsmSwitch = "diag_dci_pa_test 1 8 1 32 1";
                Cmd.execute(diagGsmSwitch);
                LogUtils.d(TAG, "get pa log success");
            }

            // Holds the calling thread for 60000 ms, twelve times the pause used by the other
            // checks, between the start and stop commands.
            SystemClock.sleep(60000L);
            // The stop step repeats the SDK and daemon-version test instead of reusing the first
            // result, so both steps take the same path only if persist.vivo.vivo_daemon keeps its
            // value during the wait.
            if (mSDKVersion >= 21 && mSDKVersion < 28) {
                if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                    String diagGemEndCrypted = "QAa8l0SArk8btkgz/LgyLJ4o9aC0gV9LHemRvK/2b0FXNlceRt7OwENj9G6tZn2JJurMRGf7Sh/sKigzwZsqBf6R6z+E2w9wylEuinYCtXVaYVu4a8y+jk6LCf4p+tDkbBiBwGhrhnqajVRWwb/7NxaGqtbTe+pOrC+eBczLXGtlOCm4aYfZo3iNRsqMCTvsG0nJsHMNmttUFRLufOMri7RztnqRzBaeusLMRs3zAKEUIr+q3e3f4xdMa8qy38K9KrFFxBguSP6iQPnj6Qu3MMdUtfxo3k9o/WuRshQ0N+ve9E+sQySy+x/pODsWSeKEsIceKklvlMGvP4LeFP/vXA==";
                    ShellUtil.runShell(diagGemEndCrypted);
                } else {
                    // Stop commands take only two arguments, 1 100, on both the diag_dci_sample
                    // and diag_dci_pa_test paths.
                    String diagGemEndCrypted = "diag_dci_sample 1 100";
                    ShellUtil.runShell(diagGemEndCrypted);
                }
                LogUtils.d(TAG, "get pa log success");
            } else {
                String diagGemEndCrypted = "diag_dci_pa_test 1 100";
                Cmd.execute(diagGemEndCrypted);
                LogUtils.d(TAG, "get pa log success");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get vivo_daemon.service failed " + e.toString());
        }
    }
}
