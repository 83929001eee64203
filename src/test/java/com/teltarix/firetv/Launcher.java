package com.teltarix.firetv;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.legacy.LegacyTvTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The start command (README, "Start"): the app as a device runs it, from its launcher activity,
 * one run per device kind (tv: a Fire TV; leanback: a Fire TV with the new TV layout off;
 * splashAd: a Fire TV with the league channel's build, is_nfl on; phone; tablet). Each screen the app shows is printed
 * (activity, fragments, open dialogs) and saved to target/screens/KIND-N-ACTIVITY.png. Settings,
 * as system properties:
 * <ul>
 * <li>start.action, start.data: the launch intent's action and data (deep links);</li>
 * <li>start.option.NAME=VALUE: a channel option the back end hands out (e.g. launch_to_play=1);</li>
 * <li>start.status=CODE: the back end answers every request with that failure status;</li>
 * <li>start.push=COMMAND[,EXTERNAL_ID|,query:TEXT] and start.capabilities: once the app is up, a
 * push arrives, or the Fire TV launcher asks for its capabilities;</li>
 * <li>start.cold: then the app goes to the background, loses its memory and comes back.</li>
 * </ul>
 * The default test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private AppHost host;
    private String kind;
    private int count;

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void tv() throws Exception {
        start("tv");
    }

    /** A Fire TV with the new TV layout off: the older leanback screens. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = LegacyTvTest.OlderTvScreens.class)
    public void leanback() throws Exception {
        start("leanback");
    }

    /** A Fire TV with the build for the league channel (is_nfl on): the splash ad, then home. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = StartTest.LeagueBuild.class)
    public void splashAd() throws Exception {
        start("splashAd");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land-mdpi")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String kind) throws Exception {
        this.kind = kind;
        host = new AppHost(!kind.equals("phone") && !kind.equals("tablet"));
        try {
            JSONObject options = host.backend.channel.getJSONObject("options");
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("start.option.")) {
                    options.put(name.substring("start.option.".length()), Integer.parseInt(System.getProperty(name)));
                }
            }
            if (System.getProperty("start.status") != null) {
                host.failWith(Integer.parseInt(System.getProperty("start.status")));
            }
            host.onLeave = this::show;
            Intent intent = new Intent(host.app, SplashActivity.class);
            intent.setAction(System.getProperty("start.action", Intent.ACTION_MAIN));
            if (System.getProperty("start.data") != null) {
                intent.setData(Uri.parse(System.getProperty("start.data")));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("== " + kind + ": launching " + intent);
            host.launch(intent);
            followAll();
            if (System.getProperty("start.push") != null) {
                String[] push = System.getProperty("start.push").split(",", 2);
                Intent message = new Intent(ADMMessageReceiver.ACTION_RECEIVE).setPackage(host.app.getPackageName()).putExtra("command", push[0]);
                if (push.length > 1 && push[1].startsWith("query:")) {
                    message.putExtra("entities", "[{\"type\":\"Title\",\"value\":\"" + push[1].substring(6) + "\"}]");
                } else if (push.length > 1) {
                    message.putExtra("externalId", push[1]);
                }
                System.out.println("== push: " + message.getExtras());
                LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        System.out.println("== the app passes the push on: " + intent.getExtras());
                    }
                }, new IntentFilter(AppConsts.ADM_INTENT));
                host.app.sendBroadcast(message);
                followAll();
            }
            if (System.getProperty("start.capabilities") != null) {
                System.out.println("== the launcher asks for the capabilities");
                host.app.sendBroadcast(new Intent("com.amazon.device.REQUEST_CAPABILITIES").setPackage(host.app.getPackageName()));
                followAll();
            }
            for (Intent broadcast : org.robolectric.Shadows.shadowOf(host.app).getBroadcastIntents()) {
                if ("com.amazon.device.CAPABILITIES".equals(broadcast.getAction())) {
                    System.out.println("== capabilities broadcast: " + broadcast.getExtras());
                }
            }
            if (System.getProperty("start.cold") != null) {
                System.out.println("== the app goes to the background and the system reclaims its memory; then it comes back");
                host.background();
                Field categories = Channel.class.getDeclaredField("allCategories");
                categories.setAccessible(true);
                categories.set(Channel.getInstance(), new ContentSet(null));
                host.foreground();
                followAll();
            }
            if (host.current() != null) {
                show(host.current());
                host.background();
            }
            java.util.Map<String, Integer> tracked = new java.util.LinkedHashMap<>();
            synchronized (host.backend.events) {
                for (JSONObject event : host.backend.events) {
                    event.remove("position");
                    event.remove("played");
                    event.remove("buffer");
                    tracked.merge(event.toString(), 1, Integer::sum);
                }
            }
            for (java.util.Map.Entry<String, Integer> event : tracked.entrySet()) {
                System.out.println("== tracked" + (event.getValue() > 1 ? " " + event.getValue() + " times" : "") + ": " + event.getKey());
            }
        } finally {
            host.stop();
        }
    }

    /**
     * Follows the app from screen to screen until it rests; a dialog it then shows (other than the
     * licence dialog) is answered with its positive button, as a user
     * would.
     */
    private void followAll() {
        for (int i = 0; i < 12; i++) {
            if (host.next(20000) != null) {
                continue;
            }
            Dialog dialog = host.current() != null ? AppHost.appDialog(host.current()) : null;
            if (dialog == null) {
                return;
            }
            show(host.current());
            System.out.println("== OK on " + AppHost.describe(dialog));
            AppHost.ok(dialog);
        }
    }

    private void show(Activity activity) {
        count++;
        StringBuilder text = new StringBuilder("screen " + count + ": " + AppHost.describe(activity)
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (Dialog dialog : AppHost.dialogs(activity)) {
            text.append("\n    ").append(AppHost.describe(dialog));
        }
        System.out.println(text);
        try {
            AppHost.savePng(activity, new File("target/screens/" + kind + "-" + count + "-" + activity.getClass().getSimpleName() + ".png"));
        } catch (Exception e) {
            System.out.println("    (not saved: " + e + ")");
        }
    }
}
