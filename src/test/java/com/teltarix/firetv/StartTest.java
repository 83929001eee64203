/*
 * Drives the app's start-up, deep links, push messages and launcher requests through AppHost. Each
 * test builds a host, Fire TV or not, launches SplashActivity with an action and data, and follows
 * the main looper until the app starts its next activity or a condition holds. It then checks the
 * started intent, the shown screen or the events the in-process back end recorded. The later tests
 * check the rules directly: which activities each device gets, deep-link parsing, the splash's
 * minimum time and the failure statuses. App's initialized flag and the device build persist
 * between launches within one test, so tests reset them where a fresh start is wanted.
 */
package com.teltarix.firetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.amazon.AmazonLauncherBroadcaster;
import com.teltarix.firetv.common.splash.FragmentBase;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.legacy.account.UserAccountActivity;
import com.teltarix.firetv.legacy.LegacyTvTest;
import com.teltarix.firetv.legacy.category.CategoryActivity;
import com.teltarix.firetv.legacy.player.PlayerActivity;
import com.teltarix.firetv.legacy.search.SearchActivity;
import com.teltarix.firetv.mobile.MobileContentActivity;
import com.teltarix.firetv.mobile.MobilePlayerActivity;
import com.teltarix.firetv.tv.DeepLinkUtils;
import com.teltarix.firetv.tv.TVContentActivity;
import com.teltarix.firetv.tv.details.AbstractTvDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowResources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up (with the splash ad), push and launcher jobs through SplashActivity and the
 * receivers, against the back-end stand-in in-process; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class StartTest {

    /** The device setting of the splash ad's run: a build for the league channel (is_nfl). */
    @Implements(Resources.class)
    public static class LeagueBuild extends ShadowResources {
        /**
         * The Resources object this shadow stands for, filled in by Robolectric.
         */
        @RealObject
        private Resources mResources;

        @Implementation
        protected boolean getBoolean(int id) {
            // is_nfl always reads true; any other id is answered through the reflector interface
            // from LegacyTvTest.OlderTvScreens, bound to the real object.
            return id == R.bool.is_nfl || reflector(LegacyTvTest.OlderTvScreens.ResourcesReflector.class, mResources).getBoolean(id);
        }
    }

    /**
     * Built inside each test that runs the app; the rule tests that need no app leave it null.
     */
    private AppHost host;

    /**
     * Stops only a host that was built, so tests without one pass through.
     */
    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Launches SplashActivity with NEW_TASK, as a launcher does, and gives the activity AppHost
     * created for the intent.
     */
    private Activity launch(String action, String data) {
        Intent intent = new Intent(host.app, SplashActivity.class).setAction(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        return host.launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Every CAPABILITIES broadcast the application has sent since the test began, in the order
     * sent; the record only grows, so counts include earlier sends.
     */
    private List<Intent> capabilities() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if ("com.amazon.device.CAPABILITIES".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void coldStartOpensTheTvHomeWithTheCategoriesAndClearsTheSplash() throws Exception {
        host = new AppHost(true);
        launch(Intent.ACTION_MAIN, null);
        // next returns the first activity the app starts after the splash; the cast fails if it is
        // not the TV home.
        TVContentActivity home = (TVContentActivity) host.next(30000);
        // started holds the intent of that last start, so its flags show whether the splash's task
        // was cleared.
        assertTrue((host.started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.getMenu().getChildCount() > 0);
        assertEquals("Featured", home.getSelectedCategory().getLabel());
        assertTrue(App.isIsAppInitalized());
        // at start the Fire TV launcher hears the capabilities
        assertEquals(1, capabilities().size());
    }

    @Test
    public void playDeepLinkPlaysTheClip() throws Exception {
        host = new AppHost(true);
        launch(AmazonLauncherBroadcaster.INTENT_ACTION_PLAY, "teltarix://video_id/102");
        Activity tv = host.next(30000);
        assertTrue(tv instanceof TVContentActivity);
        assertTrue(host.started.getBooleanExtra(TVContentActivity.DEEP_LINK_VIDEO_PLAYBACK_ACTION, false));
        assertEquals(102, App.getPlaylist().getCurrentClip().getId());
    }

    @Test
    public void badDeepLinkShowsTheErrorThenHome_detailsLinkShowsDetails_launchToPlayPlays() throws Exception {
        host = new AppHost(false);
        // A phone host, and a source link whose id the back end does not know.
        Activity splash = launch(AmazonLauncherBroadcaster.INTENT_ACTION_PLAY, "teltarix://source_id/none");
        // follow gives null because it stops on the dialog's appearance rather than on a started
        // activity.
        assertNull(host.follow(() -> AppHost.appDialog(splash) != null, 30000));
        Dialog error = AppHost.appDialog(splash);
        assertTrue(AppHost.describe(error).contains(host.app.getString(R.string.deep_link_error)));
        AppHost.ok(error);
        assertTrue(host.next(30000) instanceof MobileContentActivity);

        // Clears the initialized flag, as AppHost does for a new process, so the next launch
        // starts the app afresh; the build then becomes a Fire TV within the same test.
        App.setIsAppInitalized(false);
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        launch(Intent.ACTION_VIEW, DeepLinkUtils.DETAILS_URI + 103);
        TVContentActivity tv = (TVContentActivity) host.next(30000);
        // The details fragment is added after the activity is created, so the test waits for the
        // holder to be filled.
        host.follow(() -> tv.getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder) != null, 30000);
        assertTrue(tv.getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder) instanceof AbstractTvDetailsFragment);

        App.setIsAppInitalized(false);
        // The app reads its options from the back end's channel, so a change here affects the next
        // start.
        host.backend.channel.getJSONObject("options").put("launch_to_play", 1);
        launch(Intent.ACTION_MAIN, null);
        host.next(30000);
        // With launch_to_play on, the clip played must be the one the channel's launch_clip option
        // names.
        assertEquals(host.backend.channel.getJSONObject("options").getInt("launch_clip"), App.getPlaylist().getCurrentClip().getId());
    }

    @Test
    @Config(shadows = LeagueBuild.class)
    public void splashAdShowsWithItsCountdownThenHome() throws Exception {
        host = new AppHost(true);
        Activity splash = launch(Intent.ACTION_MAIN, null);
        TextView countdown = splash.findViewById(R.id.splashAddTextCountdown);
        // Waits for the countdown to become visible; the null shows that no activity started
        // before then.
        assertNull(host.follow(() -> countdown.getVisibility() == View.VISIBLE, 30000));
        // The first countdown text is the continue_ads format filled with 5.
        assertEquals(String.format(splash.getString(R.string.continue_ads), 5), countdown.getText().toString());
        assertTrue(((ViewGroup) splash.findViewById(R.id.splashAdWebView)).getChildAt(0) instanceof WebView);
        assertTrue(host.next(30000) instanceof TVContentActivity);

        // The user leaves the splash during the countdown: nothing follows it.
        App.setIsAppInitalized(false);
        Activity left = launch(Intent.ACTION_MAIN, null);
        TextView prompt = left.findViewById(R.id.splashAddTextCountdown);
        assertNull(host.follow(() -> prompt.getVisibility() == View.VISIBLE, 30000));
        // The top screen is paused, stopped and destroyed directly; host.stop later leaves it
        // alone because close checks isDestroyed.
        host.screens.get(host.screens.size() - 1).pause().stop().destroy();
        // Seven seconds of following with no activity started: the destroyed splash must not go on
        // to home.
        assertNull(host.next(7000));
    }

    @Test
    public void launcherRequestGetsTheCapabilities() throws Exception {
        host = new AppHost(true);
        // Clears the Channel singleton, so the request is handled with no Channel instance already
        // in place.
        Field instance = Channel.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        host.app.sendBroadcast(new Intent("com.amazon.device.REQUEST_CAPABILITIES").setPackage(host.app.getPackageName()));
        // follow stops as soon as a CAPABILITIES broadcast appears.
        host.follow(() -> !capabilities().isEmpty(), 30000);
        Intent sent = capabilities().get(0);
        assertEquals("com.amazon.tv.launcher", sent.getPackage());
        // the channel sells subscriptions in the app and nothing is bought: sign in
        assertEquals(AmazonLauncherBroadcaster.INTENT_ACTION_LOGIN, sent.getStringExtra("amazon.intent.extra.SIGNIN_INTENT_ACTION"));
        assertEquals(SplashActivity.class.getName(), sent.getStringExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS"));
    }

    @Test
    public void pushRegistersThenSearchesPlaysAndRebroadcastsOtherCommands() throws Exception {
        host = new AppHost(true);
        host.backend.channel.getJSONObject("options").put("enable_adm", 1);
        launch(Intent.ACTION_MAIN, null);
        host.next(30000);
        // The test expects a registration id once the app is home with enable_adm on.
        String registrationId = new ADM(host.app).getRegistrationId();
        assertNotNull(registrationId);

        // The title arrives with surrounding spaces, and the search screen must receive it trimmed
        // to "harbour".
        host.app.sendBroadcast(new Intent(ADMMessageReceiver.ACTION_RECEIVE).setPackage(host.app.getPackageName())
                .putExtra("command", "SearchAndDisplayResults").putExtra("entities", "[{\"type\":\"Title\",\"value\":\" harbour \"}]"));
        Activity search = host.next(30000);
        assertTrue(search instanceof SearchActivity);
        assertEquals("harbour", search.getIntent().getStringExtra("query"));
        // SearchAndPlay carries the deep link as externalId and must play clip 102 on the TV home.
        host.app.sendBroadcast(new Intent(ADMMessageReceiver.ACTION_RECEIVE).setPackage(host.app.getPackageName())
                .putExtra("command", "SearchAndPlay").putExtra("externalId", "teltarix://video_id/102"));
        assertTrue(host.next(30000) instanceof TVContentActivity);
        assertEquals(102, App.getPlaylist().getCurrentClip().getId());

        final List<Intent> local = new ArrayList<>();
        // Registered before the refresh push is sent, so its local rebroadcast is heard.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter(AppConsts.ADM_INTENT));
        // A command the app is expected to pass on over the local ADM_INTENT, keeping its extras
        // and adding the registration id.
        host.app.sendBroadcast(new Intent(ADMMessageReceiver.ACTION_RECEIVE).setPackage(host.app.getPackageName())
                .putExtra("command", "refresh").putExtra("what", "guide"));
        host.follow(() -> !local.isEmpty(), 30000);
        assertEquals("guide", local.get(0).getStringExtra("what"));
        assertEquals(registrationId, local.get(0).getStringExtra("android.support.coreui.registration_id"));
    }

    @Test
    public void sessionIsTrackedAScreenComingBackColdRestartsTheAppAndTheLocaleIsFollowed() throws Exception {
        host = new AppHost(false);
        launch(Intent.ACTION_MAIN, null);
        host.next(30000);
        // Waits for the start event before taking the end count, so the baseline follows the
        // session's start.
        host.follow(() -> events("session_start") > 0, 30000);
        int ended = events("session_end");
        // background pauses and stops the screen, waits 1.5 s of real time and idles; exactly one
        // new session_end must follow.
        host.background();
        assertEquals(ended + 1, events("session_end"));

        // Replaces the channel's categories with an empty set, as after lost memory; coming back
        // must then go through the splash with CLEAR_TASK and on to the phone home.
        Field categories = Channel.class.getDeclaredField("allCategories");
        categories.setAccessible(true);
        categories.set(Channel.getInstance(), new ContentSet(null));
        host.foreground();
        assertTrue(host.next(30000) instanceof SplashActivity);
        assertTrue((host.started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(host.next(30000) instanceof MobileContentActivity);

        // Adds French Canadian to the qualifiers and announces the change; OmsContext's static
        // locale must then read fr_CA.
        RuntimeEnvironment.setQualifiers("+fr-rCA");
        host.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Field locale = com.cisco.infinitevideo.api.OmsContext.class.getDeclaredField("locale");
        locale.setAccessible(true);
        assertEquals("fr_CA", locale.get(null));
    }

    /**
     * Counts the recorded back-end events whose event field equals name, holding the list's
     * monitor while walking it; events without the field are not counted.
     */
    private int events(String name) {
        int count = 0;
        synchronized (host.backend.events) {
            for (org.json.JSONObject event : host.backend.events) {
                if (name.equals(event.optString("event"))) {
                    count++;
                }
            }
        }
        return count;
    }

    // Rules

    @Test
    public void familyFollowsTheDeviceAndTheSettings() throws Exception {
        // No host here: AppConsts is set up directly, and a bare Activity only serves to start
        // others from.
        AppConsts.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.setupActivity(Activity.class);
        com.cisco.infinitevideo.api.MovieClip clip = clip();
        // One row per loop pass: a phone by the class's qualifiers, then a Fire TV by build, then
        // a large landscape tablet with the build reset.
        Class<?>[][] expected = {
                // main screen, player
                {MobileContentActivity.class, MobilePlayerActivity.class},
                {TVContentActivity.class, TVContentActivity.class},
                {CategoryActivity.class, PlayerActivity.class},
        };
        for (int device = 0; device < 3; device++) {
            // Settings accumulate from pass to pass: pass 1 adds the Fire TV build to the phone
            // qualifiers, and pass 2 clears the build and replaces the qualifiers.
            if (device == 1) {
                ShadowBuild.setManufacturer("Amazon");
                ShadowBuild.setModel("AFTMM");
            } else if (device == 2) {
                ShadowBuild.reset();
                RuntimeEnvironment.setQualifiers("w1024dp-h768dp-large-land");
            }
            App.startCategoryActivity(activity);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // start just made.
            assertEquals(expected[device][0].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            App.startVideo(activity, clip, true, false);
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[device][1].getName(), play.getComponent().getClassName());
            assertEquals(clip, App.getPlaylist().getCurrentClip());
        }
    }

    /**
     * Builds clip 101 without the back end: the parcel holds the clip's JSON as one string, and
     * rewinding to position 0 lets CREATOR read it back.
     */
    private static com.cisco.infinitevideo.api.MovieClip clip() throws Exception {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeString(new org.json.JSONObject().put("id", 101).put("title", "Harbour Lights").toString());
        parcel.setDataPosition(0);
        return com.cisco.infinitevideo.api.MovieClip.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void initFailureTakesThePathOfItsStatus() throws Exception {
        // 401: the stored session has ended; logged out, the account screen opens.
        host = new AppHost(false);
        // A stored token "ended" must send the app to the account screen with the channel logged
        // out.
        PrefStore.setToken("ended", host.app);
        launch(Intent.ACTION_MAIN, null);
        assertTrue(host.next(30000) instanceof UserAccountActivity);
        assertFalse(Channel.getInstance().hasLoggedIn());

        // 403: the error, then logged out and closed; 426: the error, then closed, still logged in;
        // any other: the fatal error, then closed.
        int[] statuses = {403, 426, 500};
        // Each status gets a new host after the previous one is stopped, so no server, back end or
        // failure carries over.
        for (int status : statuses) {
            host.stop();
            host = new AppHost(false);
            host.failWith(status);
            PrefStore.setToken("token", host.app);
            Activity splash = launch(Intent.ACTION_MAIN, null);
            host.follow(() -> AppHost.appDialog(splash) != null, 30000);
            // For 500 the app's own fatal text is expected; for 403 and 426, the body failWith
            // serves, e.g. "The back end answered 403."
            String expected = status == 500 ? host.app.getString(R.string.general_error_fatal) : "The back end answered " + status + ".";
            assertTrue(AppHost.describe(AppHost.appDialog(splash)).contains(expected));
            AppHost.ok(AppHost.appDialog(splash));
            host.follow(splash::isFinishing, 30000);
            assertTrue(splash.isFinishing());
            // Only 403 logs the user out; 426 and 500 keep the session.
            assertEquals(status != 403, Channel.getInstance().hasLoggedIn());
        }
    }

    @Test
    public void deepLinksAreParsed() {
        // The scheme must match regardless of case, so TELTARIX is accepted.
        assertEquals("42", AmazonLauncherBroadcaster.parseVideoId(Uri.parse("TELTARIX://video_id/42")));
        assertNull(AmazonLauncherBroadcaster.parseVideoId(Uri.parse("teltarix://source_id/42")));
        assertEquals("src-7", AmazonLauncherBroadcaster.parseSourceId(Uri.parse("teltarix://source_id/src-7")));
        assertNull(AmazonLauncherBroadcaster.parseSourceId(Uri.parse("other://source_id/src-7")));
        // 2147483648 is one past Integer.MAX_VALUE, so it must not count as an integer.
        assertFalse(FragmentBase.isInteger("2147483648"));
        assertEquals(7, DeepLinkUtils.checkForDeepLinkedDetailsVideoId(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.DETAILS_URI + 7))));
        // A non-numeric details id and an intent without data both give -1.
        assertEquals(-1, DeepLinkUtils.checkForDeepLinkedDetailsVideoId(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.DETAILS_URI + "x"))));
        assertEquals(-1, DeepLinkUtils.checkForDeepLinkedDetailsVideoId(new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void splashShowsAtLeastFiveSecondsUnlessTheAppIsUp() throws Exception {
        host = new AppHost(false);
        // Start of the looper clock's measure, taken before the splash is made.
        long start = SystemClock.uptimeMillis();
        long launching = System.currentTimeMillis();
        launch(Intent.ACTION_MAIN, null);
        // the splash counts the real time spent while it is made, which the looper's clock does not show
        launching = System.currentTimeMillis() - launching;
        host.next(30000);
        // Looper time after the launch plus the real time the launch took must reach 5000 ms: 4800
        // + 250 passes, 4700 + 250 fails.
        assertTrue(SystemClock.uptimeMillis() - start + launching >= 5000);

        // The initialized flag stays set from the first start, so the second splash must hand over
        // to home in under a second of looper time.
        start = SystemClock.uptimeMillis();
        launch(Intent.ACTION_MAIN, null);
        assertTrue(host.next(30000) instanceof MobileContentActivity);
        assertTrue(SystemClock.uptimeMillis() - start < 1000);
    }

    @Test
    public void roadblockSendsALoggedOutUserToTheAccountExceptOnTheNewTvLayout() throws Exception {
        host = new AppHost(false);
        // show_roadblock on with nobody logged in: the phone must open the account screen while
        // the app is still not initialized.
        host.backend.channel.getJSONObject("options").put("show_roadblock", 1);
        launch(Intent.ACTION_MAIN, null);
        assertTrue(host.next(30000) instanceof UserAccountActivity);
        assertFalse(App.isIsAppInitalized());

        // Same host and options with the Fire TV build: the new TV layout must go home despite the
        // roadblock.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        launch(Intent.ACTION_MAIN, null);
        assertTrue(host.next(30000) instanceof TVContentActivity);
    }
}
