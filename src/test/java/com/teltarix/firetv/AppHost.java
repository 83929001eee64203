package com.teltarix.firetv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.cisco.infinitevideo.internal.AppConsts;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the start command and the tests: the back-end stand-in in-process, the
 * device (Fire TV by its build), the media info of the streams (what a device learns from the
 * stream itself), and the activities the app starts, each created as the system would create it.
 */
public class AppHost {

    public final Backend backend;
    final Application app;
    private HttpServer failing;
    /** The live activities, the newest last. */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The wall-clock time up to which follow has run the main looper's clock. */
    private long clockMark = System.currentTimeMillis();
    /** The intent of the activity started last. */
    Intent started;
    /** Told of each screen just before the app leaves it. */
    java.util.function.Consumer<Activity> onLeave;

    public AppHost(boolean fireTv) throws Exception {
        // A new process: nothing of an earlier run is kept.
        App.setIsAppInitalized(false);
        App.setPlaylist(null);
        backend = Backend.start();
        System.setProperty(AppConsts.BACKEND_PROPERTY, backend.baseUrl());
        if (fireTv) {
            ShadowBuild.setManufacturer("Amazon");
            ShadowBuild.setModel("AFTMM");
        }
        ShadowMediaPlayer.setMediaInfoProvider(PlayerHost::mediaInfo);
        app = RuntimeEnvironment.getApplication();
    }

    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            close(screens.get(i));
        }
        screens.clear();
        backend.stop();
        if (failing != null) {
            failing.stop(0);
        }
        System.clearProperty(AppConsts.BACKEND_PROPERTY);
    }

    /** From now on the back end answers every request with the failure status. */
    void failWith(int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = Backend.fail(status, "The back end answered " + status + ".").toString().getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        failing = server;
        System.setProperty(AppConsts.BACKEND_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the activity of the intent, as the launcher or another app would. */
    Activity launch(Intent intent) {
        return start(intent);
    }

    Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /**
     * Runs the main looper (the clock advancing a tenth of a second at a time, and never behind the
     * wall clock, which the app's code also reads) and the background threads until the condition
     * holds or the app starts an activity, which is then created; gives the started activity or null.
     */
    Activity follow(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            if (done != null && done.getAsBoolean()) {
                return null;
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(100, now - clockMark)));
            clockMark = now;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Follows the app until it starts an activity, for up to the time. */
    Activity next(long timeoutMs) {
        return follow(null, timeoutMs);
    }

    /** Lets the app run for the clock time. */
    void run(Duration time) {
        long steps = time.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            follow(() -> true, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app (home key): its screen pauses and stops; the session ends a second later. */
    void background() throws InterruptedException {
        screens.get(screens.size() - 1).pause().stop();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to the app's screen. */
    void foreground() {
        screens.get(screens.size() - 1).restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        started = intent;
        if (intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (!clearTask && current() != null && current().getClass() == type && singleTop(intent)) {
            screens.get(screens.size() - 1).newIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
            return current();
        }
        if (onLeave != null && current() != null) {
            onLeave.accept(current());
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (clearTask || screen.get().isFinishing()) {
                close(screen);
                screens.remove(i);
            } else if (i == screens.size() - 1) {
                screen.pause().stop();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private boolean singleTop(Intent intent) {
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void close(ActivityController<? extends Activity> screen) {
        try {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            // an activity that finished itself may already be past some of these steps
        }
    }

    /** Signs the user in through the channel, as a login screen does. */
    public static void logIn(String email, String password) {
        OmsObj[] result = new OmsObj[1];
        Channel.getInstance().logIn(email, password, (obj, fatal) -> result[0] = obj);
        PlayerHost.idleUntil(() -> result[0] != null);
        assertTrue(OmsObj.isApiSuccess(result[0]));
    }

    /** The back end's clip. */
    public static MovieClip clip(int id) {
        OmsObj[] result = new OmsObj[1];
        Channel.getInstance().findMovie(id, (obj, fatal) -> result[0] = obj);
        PlayerHost.idleUntil(() -> result[0] != null);
        return (MovieClip) result[0];
    }

    /** The screen as text: the activity and its fragments. */
    static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        List<String> fragments = new ArrayList<>();
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                fragments.add(f.getClass().getSimpleName());
            }
        }
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            fragments.add(f.getClass().getSimpleName());
        }
        return text.append(" ").append(fragments).toString();
    }

    /** The licence dialog of the DRM stand-in, which no run answers. */
    static final String LICENCE = "licence of this app could not be verified";

    /** The newest dialog the app shows over the activity (not the licence dialog); null when none. */
    static Dialog appDialog(Activity activity) {
        Dialog newest = null;
        for (Dialog dialog : dialogs(activity)) {
            if (!describe(dialog).contains(LICENCE)) {
                newest = dialog;
            }
        }
        return newest;
    }

    /** The dialogs showing over the activity now, oldest first. */
    public static List<Dialog> dialogs(Activity activity) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** A dialog as text: its title and message. */
    public static String describe(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        StringBuilder text = new StringBuilder("dialog");
        for (int id : new int[] {android.R.id.title, android.support.v7.appcompat.R.id.alertTitle, android.R.id.message}) {
            View view = decor.findViewById(id);
            if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
                text.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
            }
        }
        return text.toString();
    }

    /** The user answers the dialog with its positive button. */
    public static void ok(Dialog dialog) {
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen, with its open dialogs over it, into a PNG. */
    static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs(activity)) {
            View view = dialog.getWindow().getDecorView();
            if (view.getWidth() > 0) {
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
