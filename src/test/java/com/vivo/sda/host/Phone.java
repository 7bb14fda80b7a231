package com.vivo.sda.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.koushikdutta.async.AsyncServer;
import com.vivo.stub.phone.OtherApps;
import com.vivo.stub.phone.StubPhone;
import com.vivo.uplog.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, under Robolectric: starts MainService as the PC tool does (am startservice),
 * keeps the main looper running and opens the activities of this app that get started, as the
 * phone's system would; another app's started screen answers as that app does (stubs/phone's
 * OtherApps). Used by the host example (PhoneHost) and by the tests.
 */
public final class Phone {

    public static final String PACKAGE = "com.vivo.sda";
    public static final String SERVICE = "http://127.0.0.1:8882";

    private final ServiceController<MainService> service;
    /** How long the phone takes to bring up a started activity. */
    private static final long LAUNCH_MILLIS = 200;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Intent> starting = new ArrayList<>();
    private final List<Long> startedAt = new ArrayList<>();
    /** The screen that started each intent for a result (the top screen then), to return the result to. */
    private final Map<Intent, Activity> askedBy = new IdentityHashMap<>();
    /** Another app's screen that came on top of this app's screens, or null. */
    private ComponentName otherTop;
    /** Where each opened screen is drawn as <Activity>.png; null draws nothing. */
    public File screenDir;

    public Phone() {
        try {
            StubPhone.start(app());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service = Robolectric.buildService(MainService.class, new Intent()).create().startCommand(0, 1);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper, then opens the started activities of this app. */
    public void step(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            starting.add(next);
            startedAt.add(System.currentTimeMillis());
        }
        takeAsks();
        while (!starting.isEmpty() && System.currentTimeMillis() - startedAt.get(0) >= LAUNCH_MILLIS) {
            startedAt.remove(0);
            open(starting.remove(0));
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                close(screen);
                showTop();
            }
        }
    }

    /** Runs the phone until done holds; false when it does not within the time given (real time). */
    public boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step(10);
            sleep(10);
        }
        return true;
    }

    /** The phone's running tasks, as ActivityManager tells them: another app's screen on top, or the top open screen's. */
    private void showTop() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (otherTop != null || !screens.isEmpty()) {
            ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
            top.topActivity = otherTop != null ? otherTop : screens.get(screens.size() - 1).get().getComponentName();
            tasks.add(top);
        }
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    /** Opens an activity of this app, as `am start` does; another app's screen answers as it does (null). */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())) {
            answer(intent);
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            takeAsks();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            takeAsks();
            otherTop = null;
            showTop();
            draw();
            return screen.get();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Notes the top screen as the one that asked, for each start for a result since the last time. */
    private void takeAsks() {
        if (screens.isEmpty()) {
            return;
        }
        Activity top = screens.get(screens.size() - 1).get();
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(top).getNextStartedActivityForResult()) != null) {
            if (asked.requestCode >= 0) {
                askedBy.put(asked.intent, top);
            }
        }
    }

    /**
     * Another app's screen is up: the app answers as the phone's other apps (OtherApps) do, with
     * a broadcast, a result to the screen that asked for one, or its screen as the top task.
     */
    private void answer(Intent started) {
        Activity asker = askedBy.remove(started);
        for (OtherApps.Answer answer : OtherApps.answers(started)) {
            if (answer.how.equals("broadcast")) {
                app().sendBroadcast(answer.intent);
            } else if (answer.how.equals("result") && asker != null) {
                shadowOf(asker).receiveResult(started, Activity.RESULT_OK, answer.intent);
            } else if (answer.how.equals("top")) {
                otherTop = answer.intent.getComponent();
                showTop();
            }
        }
    }

    /**
     * Closes a screen. A screen declared in a process of its own (android:process) may end that
     * process with System.exit on the way out: on the phone only that process ends, so here the
     * exit ends the screen's destroy where it is called, and the phone (this JVM) runs on.
     */
    private void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop();
        Activity activity = screen.get();
        String process;
        try {
            process = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (process.equals(app().getApplicationInfo().processName)) {
            screen.destroy();
            return;
        }
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessEnd();
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            screen.destroy();
        } catch (ProcessEnd e) {
            // the screen's process has ended
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Thrown from System.exit while a screen of its own process is destroyed. */
    private static final class ProcessEnd extends SecurityException {
    }

    /** Another app's package, to complete and then install. */
    public static PackageInfo app(String packageName, String label, int uid) {
        return StubPhone.app(packageName, label, uid);
    }

    /** Installs another app on the phone. */
    public void install(PackageInfo app) {
        StubPhone.install(app(), app);
    }

    public List<Activity> opened() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            list.add(screen.get());
        }
        return list;
    }

    /** Draws each open screen to screenDir/<Activity>.png, as the phone's display. */
    public void draw() {
        if (screenDir == null) {
            return;
        }
        screenDir.mkdirs();
        for (Activity activity : opened()) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File(screenDir, activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String get(String path) {
        return new String(request("GET", path, null), StandardCharsets.UTF_8);
    }

    /** A GET whose answer is bytes (a zip). */
    public byte[] getBytes(String path) {
        return request("GET", path, null);
    }

    public String post(String path, String contentType, String body) {
        return new String(request("POST", path + "\n" + contentType, body), StandardCharsets.UTF_8);
    }

    /** Sends a request to the service, as the PC tool does, while the phone keeps running. */
    private byte[] request(String method, String target, String body) {
        String[] parts = target.split("\n");
        FutureTask<byte[]> call = new FutureTask<>(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + parts[0]).openConnection();
            connection.setRequestMethod(method);
            connection.setReadTimeout(600_000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", parts[1]);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        });
        new Thread(call, "pc-tool").start();
        while (!call.isDone()) {
            step(10);
            sleep(10);
        }
        try {
            return call.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(method + " " + parts[0], e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes the open screens and stops the service, as the PC tool's stop does, and ends the phone's process. */
    public void stop() {
        for (ActivityController<? extends Activity> screen : screens) {
            close(screen);
        }
        screens.clear();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // the phone's process ends: connections kept alive to the stopped service close with it
        AsyncServer.getDefault().stop();
        try {
            StubPhone.stop();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
