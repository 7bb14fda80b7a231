/*
 * Stand-in for the log-system app (com.evmerel.iqoo.logsystem), another app of the vendor phone:
 * installed with a version code, its providers' tables (from stubs/logsystem/*.tsv) and its log
 * analysis service, which the app binds with com.vivo.intent.action.LOG_ANALYSIS_CENTER. The
 * service here only lists the log files it is asked about; it analyses none of them.
 */
package com.vivo.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evmerel.iqoo.logsystem.service.ILogAnalysisService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class LogSystemApp {

    public static final String PACKAGE = "com.evmerel.iqoo.logsystem";
    private static final String ANALYSIS_ACTION = "com.vivo.intent.action.LOG_ANALYSIS_CENTER";

    private LogSystemApp() {
    }

    /** Installs the app (a preinstalled system app) with each table of tables/<table>.tsv. */
    static void install(Application app, int versionCode, File tables) throws IOException {
        StubPhone.installSystemApp(app, PACKAGE, "Log system", versionCode);
        TablesProvider.serve(TablesProvider.tables(tables), PACKAGE, PACKAGE + "es", PACKAGE + ".info");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ANALYSIS_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".LogAnalysisService"), new AnalysisService());
    }

    /** The analysis service: {"data":[…]}, an entry for each log file under the path, its model left empty. */
    static class AnalysisService extends ILogAnalysisService.Stub {
        @Override
        public String getDiagnoseInfo(String path) {
            JSONArray data = new JSONArray();
            Path root = new File(path).toPath();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    data.put(new JSONObject().put("file", root.relativize(file).toString())
                            .put("size", Files.size(file)).put("model", ""));
                }
                return new JSONObject().put("data", data).toString();
            } catch (IOException | JSONException e) {
                return new JSONObject().toString();
            }
        }
    }
}
