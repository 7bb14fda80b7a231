/*
 * Stand-in for the phone's other apps that answer when one of their screens is started, as
 * stubs/other-apps.tsv gives them: the fingerprint-engineer app (its entry answers with the test's
 * result), the side-key app's test and self-check screens, and the fingerprint app's engineer
 * screen. Each app is installed with its version code (a preinstalled system app); the host
 * (com.vivo.sda.host.Phone) delivers each answer when the screen comes up: the broadcast, the
 * result to the screen that started it for one, or the app's screen as the top task.
 */
package com.vivo.stub.phone;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OtherApps {

    private static final List<Answer> ANSWERS = new ArrayList<>();

    private OtherApps() {
    }

    /** Installs each app of the file with its version code and keeps what its screens answer. */
    static void install(Application app, File file) throws IOException {
        ANSWERS.clear();
        List<String[]> rows = StubPhone.rows(file, "\t");
        for (String[] row : rows.subList(1, rows.size())) {
            StubPhone.installSystemApp(app, row[0], null, Integer.parseInt(row[1]));
            Intent intent = new Intent();
            if (row[3].equals("top")) {
                intent.setClassName(row[0], row[4]);
            } else if (row[3].equals("broadcast")) {
                intent.setAction(row[4]);
            }
            for (int i = 5; i < row.length; i++) {
                String[] extra = row[i].split("=", 2);
                intent.putExtra(extra[0], extra[1]);
            }
            ANSWERS.add(new Answer(row[2], row[3], intent));
        }
    }

    /** The answers of the screen that the intent starts, by its component or by its action. */
    public static List<Answer> answers(Intent started) {
        List<Answer> answers = new ArrayList<>();
        for (Answer answer : ANSWERS) {
            ComponentName screen = ComponentName.unflattenFromString(answer.started);
            if (screen != null ? screen.equals(started.getComponent()) : answer.started.equals(started.getAction())) {
                answers.add(answer);
            }
        }
        return answers;
    }

    /** An app's answer to a start of its screen. */
    public static final class Answer {
        /** What starts the screen: its component (package/class) or an action. */
        private final String started;
        /** "broadcast" (intent is sent), "result" (intent is the result's data) or "top" (intent names the top screen). */
        public final String how;
        public final Intent intent;

        Answer(String started, String how, Intent intent) {
            this.started = started;
            this.how = how;
            this.intent = intent;
        }
    }
}
