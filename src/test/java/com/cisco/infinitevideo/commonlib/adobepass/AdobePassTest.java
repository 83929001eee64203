/*
 * Tests pay-TV sign-in against a local back end and its provider pages. Two paths are covered: the
 * Access Enabler flows of AdobePassSDK (start-up, provider choice, login page, authorisation and
 * logout) and the clientless flow with a registration code. setUp starts the back end with a 50 ms
 * check interval and a 3-second timeout, points the app at it through a system property, and waits
 * for Channel to initialise before creating an activity. The listener records each event as "<ok>
 * <op>", and tests wait for particular entries. browse, signIn and followLogoutPage play the
 * browser for the web views.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import static com.cisco.infinitevideo.commonlib.players.PlayerHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pay-TV sign-in against the AccessEnabler stand-in and the back-end stand-in's provider pages.
 * The test plays the browser: it opens the pages that the app's web views load and hands the
 * redirect back to their WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobePassTest {

    private Backend backend;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();
    private final AccessEnablerManager.OnAccessEventListener listener = (ok, op, e) -> heard.add(ok + " " + op);

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The short interval and timeout keep the clientless polling and the timeout test to a few
        // seconds.
        backend.channel.getJSONObject("options").put("adobe_pass_check_interval_ms", 50).put("adobe_pass_check_timeout_seconds", 3);
        // The property is set before AppConsts.init and the Channel init, and tearDown clears it.
        System.setProperty(AppConsts.BACKEND_PROPERTY, backend.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        AppConsts.init(app);
        OmsObj[] init = new OmsObj[1];
        Channel.initInstance(app, AppConsts.CHANNEL_CODE, (obj, fatal) -> init[0] = obj);
        // Waits until the init callback has given an object.
        idleUntil(() -> init[0] != null);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(AppConsts.BACKEND_PROPERTY);
    }

    /** Loads the page as a browser would (posting the form when given) and returns where it redirects. */
    private static String browse(String url, String form) throws Exception {
        // When a form is given, it is posted as the request body. Without one, this is a plain
        // GET.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // The redirect target is the text after "url=" up to the next double quote in the page,
        // and the test fails if there is none.
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(IOUtils.toString(conn.getInputStream(), "UTF-8"));
        assertTrue(refresh.find());
        return refresh.group(1);
    }

    /** The user signs in as the provider's user on the page of the login screen, as a browser would. */
    public static void signIn(MvpdLoginActivity page, String user) throws Exception {
        WebView web = page.findViewById(R.id.mvpd_login_webview);
        // Posts the user to the URL the login web view last loaded, then hands the redirect to
        // that web view's client as if the view had navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(shadowOf(web).getLastLoadedUrl(), "user=" + user));
    }

    /** The provider's logout page, once the Access Enabler's hidden web view loads it, followed as a browser would. */
    public static void followLogoutPage() throws Exception {
        AccessEnablerManager manager = AccessEnablerManager.getInstance();
        // The logout web view is a private field that the manager fills later. The wait lasts
        // until the field exists and has loaded a URL.
        idleUntil(() -> ReflectionHelpers.getField(manager, "mLogoutWebView") != null
                && shadowOf((WebView) ReflectionHelpers.getField(manager, "mLogoutWebView")).getLastLoadedUrl() != null);
        WebView logout = ReflectionHelpers.getField(manager, "mLogoutWebView");
        shadowOf(logout).getWebViewClient().shouldOverrideUrlLoading(logout, browse(shadowOf(logout).getLastLoadedUrl(), null));
    }

    private void waitFor(String event) {
        idleUntil(() -> heard.contains(event));
    }

    @Test
    public void startUpProviderLoginAuthorisationAndLogout() throws Exception {
        AdobePassSDK sdk = new AdobePassSDK();
        sdk.startUpFlow(activity, listener);
        // Entries read as success flag, then operation code; "true 1" ends start-up in the
        // eGetAuthN state.
        waitFor("true 1");
        assertEquals(AccessEnablerManager.eAccessState.eGetAuthN, AccessEnablerManager.getInstance().getStatus());

        sdk.authNTokenFlow(activity, listener);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView providers = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Two providers are offered, and clicking the first leads to the login page.
        assertEquals(2, providers.getAdapter().getCount());
        providers.performItemClick(null, 0, 0);
        // Idling the main looper lets the click's work run, so the login activity has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(MvpdLoginActivity.class.getName(), login.getComponent().getClassName());

        MvpdLoginActivity page = Robolectric.buildActivity(MvpdLoginActivity.class, login).setup().get();
        signIn(page, "nc-ann");
        // Handling the redirect finishes the login page, and event "true 10" follows with the
        // external id set.
        assertTrue(page.isFinishing());
        waitFor("true 10");
        assertEquals("nc-ann", AppConsts.getExternalId());

        sdk.authZTokenFlow("src-106", listener);
        // Authorisation adds a third event, "true 1", and leaves the Channel signed in.
        idleUntil(() -> heard.size() == 3);
        assertEquals("true 1", heard.get(2));
        assertTrue(Channel.getInstance().hasLoggedIn());

        sdk.logoutFlow(activity, listener);
        followLogoutPage();
        // Following the logout page gives "true 11" and clears the external id.
        waitFor("true 11");
        assertNull(AppConsts.getExternalId());

        sdk.authZTokenFlow("src-106", listener);
        idleUntil(() -> heard.size() == 5);
        // Authorisation after logout gives "false 3" as the fifth event.
        assertEquals("false 3", heard.get(4));
    }

    /**
     * The returned array and fatal are filled only when the callback runs. "done" in heard marks
     * that moment for waitFor.
     */
    private OmsObj[] clientless(FrameLayout parent, Exception[] fatal) {
        OmsObj[] result = new OmsObj[1];
        new AdobePassClientless().logInClientlessFlow(false, activity, parent, (obj, e) -> {
            result[0] = obj;
            fatal[0] = e;
            heard.add("done");
        });
        return result;
    }

    @Test
    public void clientlessCodeActivatedOnASecondScreenSignsIn() throws Exception {
        FrameLayout parent = new FrameLayout(activity);
        Exception[] fatal = new Exception[1];
        OmsObj[] result = clientless(parent, fatal);
        // The flow adds one child view to the parent, and that child shows the registration code.
        idleUntil(() -> parent.getChildCount() == 1);
        String code = ((TextView) parent.findViewById(R.id.textView4)).getText().toString();

        HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + "/activate").openConnection();
        conn.setDoOutput(true);
        // Activates the code from a second screen, which is what the flow's polling waits for.
        conn.getOutputStream().write(("code=" + code + "&provider=northcable&user=nc-ann").getBytes("UTF-8"));
        assertTrue(IOUtils.toString(conn.getInputStream(), "UTF-8").contains("activated"));

        waitFor("done");
        assertTrue(OmsObj.isApiSuccess(result[0]));
        assertNull(fatal[0]);
        assertTrue(Channel.getInstance().hasLoggedIn());
    }

    @Test
    public void clientlessCodeTimesOut() throws Exception {
        Exception[] fatal = new Exception[1];
        OmsObj[] result = clientless(new FrameLayout(activity), fatal);
        // With no activation, the 3-second timeout ends the flow with a TimeoutException, no
        // success and no sign-in.
        waitFor("done");
        assertTrue(fatal[0] instanceof TimeoutException);
        assertFalse(OmsObj.isApiSuccess(result[0]));
        assertFalse(Channel.getInstance().hasLoggedIn());
    }
}
