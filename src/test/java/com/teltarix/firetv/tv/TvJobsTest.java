/*
 * Drives TVContentActivity with remote keys and checks each job a viewer does end to end: the home
 * rows and preview, the menu's screens, details with resume, the full-screen player, up next,
 * search, account pages, email and pay-TV sign-in, the offer page and the guide. Each test opens
 * the activity through start() or playEpisodeUntilUpNext(), moves focus with key() and menu(), and
 * waits with until() or untilPlaying() because content, playback and dialogs arrive later on the
 * main looper. Per-user state on host.backend, such as saved positions and bought SKUs, is seeded
 * before start() and read back afterwards.
 */
package com.teltarix.firetv.tv;

import static com.teltarix.firetv.AppHost.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassTest;
import com.cisco.infinitevideo.commonlib.adobepass.MvpdLoginActivity;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.tv.authorization.TVLoginAuthorizationFragment;
import com.teltarix.firetv.tv.content.TvContentItemWidget;
import com.teltarix.firetv.tv.details.AbstractTvDetailsFragment;
import com.teltarix.firetv.tv.epg.TVGridFragment;
import com.teltarix.firetv.tv.player.TVVideoWidget;
import com.teltarix.firetv.tv.player.overlay.TVVideoEpgMiniControlWidget;
import com.teltarix.firetv.tv.player.overlay.TVVideoMediaControlWidget;
import com.teltarix.firetv.tv.settings.TVSettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * One test a job of the TV screens, through TVContentActivity as the app opens it; and
 * the pay-TV sign-in through them.
 */
public class TvJobsTest extends TvScreenTest {

    /**
     * Casts the focused view to a content cell, so it throws ClassCastException when focus sits on
     * the menu, a button or anything else.
     */
    private MovieClip focusedClip() {
        return ((TvContentItemWidget) focus()).getMovieClip();
    }

    /** From the home screen's spotlights down to the first row, then right to the clip. */
    private void toCell(int id) {
        // One Down leaves the spotlights for the first row; the loop has no limit, so an id
        // missing from that row keeps it pressing Right.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        while (focusedClip().getId() != id) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

    @Test
    public void homeShowsTheMenuAndTheFirstCategoryWithItsPreview() {
        start();
        TVMenuWidget menu = tv.getMenu();
        assertEquals("Featured", ((TextView) menu.getChildAt(0)).getText());
        assertEquals(View.GONE, menu.getChildAt(1).getVisibility());
        // Spotlights, then the category's six clips (two pages) in rows of four.
        ViewGroup grid = primary().getView().findViewById(R.id.tv_content_table_widget_grid);
        // Three adapter items follow from the layout described above: one spotlight row plus six
        // clips at four per row, which makes two rows, so 1 + 2 = 3.
        until(() -> ((android.support.v7.widget.RecyclerView) grid).getAdapter().getItemCount() == 3);
        // With no key pressed, the spotlight's clip 101 plays as a trailer in the scaled window.
        untilPlaying(101);
        assertTrue(tv.getVideoProxy().getCurrentPlaybackClip() instanceof Trailer);
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO, tv.getVideoProxy().getScaledVideoState());

        // Focusing clip 102 shows the thumbnail overlay with that clip's title; Left then lands
        // back on 101, so 101 is the cell before it.
        toCell(102);
        View overlay = tv.findViewById(R.id.tv_thumbnail_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((TextView) ((ViewGroup) overlay).getChildAt(0)).getText().toString().startsWith("Night Market"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(101, focusedClip().getId());

        // Menu moves focus into the menu, and child 6 is expected to be visible while it has
        // focus.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(menu.hasFocus());
        assertEquals(View.VISIBLE, menu.getChildAt(6).getVisibility());
        // Back from the menu asks for confirmation before leaving; OK finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog exit = (AlertDialog) dialog();
        assertEquals(tv.getString(R.string.exit_confirm), text(exit.getWindow().getDecorView(), R.id.tv_confirm_dialog_description));
        exit.findViewById(R.id.tv_confirm_dialog_OK).performClick();
        assertTrue(tv.isFinishing());
    }

    @Test
    public void eachCategoryTypeOpensItsScreen() {
        start();
        // Each row holds the menu label, the simple class name of the screen it should open, and
        // the category type it should select.
        String[][] table = {{"Series", "TvContentTableFragment", "0"}, {"Account", "TVSettingsFragment", "1"},
                {"Search", "TVSearchFragment", "2"}, {"Favourites", "TvFavoritesFragment", "3"}, {"Guide", "TVGridFragment", "8"}};
        for (String[] row : table) {
            menu(row[0]);
            assertEquals(row[1], primary().getClass().getSimpleName());
            assertEquals(Integer.parseInt(row[2]), tv.getSelectedCategory().getCategoryType());
            // Every one of these is a root screen, so it replaces the last one and leaves the back
            // stack empty.
            assertEquals(0, stack());
        }
        // After a second with no key, the logo is expected at alpha 0 and the menu still holds
        // seven entries.
        idle(1000);
        assertEquals(0, tv.findViewById(R.id.tv_logo).getAlpha(), 0);
        assertEquals(7, tv.getMenu().getChildCount());
    }

    @Test
    public void detailsPlayWithTheResumeChoice() {
        logIn("ann@example.com", "harbour1");
        // Saved positions are in seconds; seeding 540 before start() lets the details screen find
        // it for clip 101.
        host.backend.users.get(0).positions.put(101, 540);
        start();
        toCell(101);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> focus() instanceof android.widget.Button);
        assertTrue(primary() instanceof AbstractTvDetailsFragment);
        assertEquals("Harbour Lights", ((TextView) ((ViewGroup) focus().getParent().getParent()).getChildAt(0)).getText());
        // The second child beside the focused button shows only once the details have loaded, so
        // pressing before this could hit a half-built row.
        until(() -> ((ViewGroup) focus().getParent()).getChildAt(1).getVisibility() == View.VISIBLE);

        // A saved position turns Play into the resume choice; resuming starts at 540 s × 1000 =
        // 540000 ms.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> dialog() != null && dialog().findViewById(R.id.tv_resume_widget_button_resume) != null);
        dialog().findViewById(R.id.tv_resume_widget_button_resume).performClick();
        untilPlaying(101);
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, tv.getVideoProxy().getScaledVideoState());
        assertEquals(540000, App.getPlaylist().getStartOffset());
    }

    @Test
    public void playerControlsCaptionsAndBackToTheScaledWindow() {
        start();
        toCell(102);
        // Play/Pause on a cell plays it full screen and hides the menu as INVISIBLE rather than
        // GONE.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        untilPlaying(102);
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, tv.getVideoProxy().getScaledVideoState());
        assertEquals(View.INVISIBLE, tv.getMenu().getVisibility());

        // Centre brings up the media controls as child 6 of the player holder, holding focus.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        View controls = ((ViewGroup) tv.findViewById(R.id.tv_player_holder)).getChildAt(6);
        assertTrue(controls instanceof TVVideoMediaControlWidget && controls.hasFocus());
        // Right then Centre opens the caption language list, whose second entry is the expected
        // caption track.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView languages = ((AlertDialog) dialog()).getListView();
        assertEquals("English [CC]", languages.getAdapter().getItem(1));
        dialog().dismiss();

        // The first Back removes the controls; the second returns to the scaled window and gives
        // focus back to the screen below.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(controls.isAttachedToWindow());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO, tv.getVideoProxy().getScaledVideoState());
        assertTrue(primary().getView().hasFocus());
    }

    @Test
    public void aClipWatchedFullScreenKeepsItsPositionAndThePreviewKeepsNone() {
        logIn("ann@example.com", "harbour1");
        java.util.Map<Integer, Integer> positions = host.backend.users.get(0).positions;
        // Seeded before start() so the later asserts can show that neither the preview of 101 nor
        // playing 102 rewrites it.
        positions.put(101, 2000);
        start();
        untilPlaying(101);
        toCell(102);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        untilPlaying(102);
        // Clip 101's preview has stopped for 102 and has still left 2000 in place.
        assertEquals(2000, (int) positions.get(101));
        PlayerHost.play(200);

        // Back: the clip goes on in the scaled window until the spotlight's preview takes it over.
        key(KeyEvent.KEYCODE_BACK);
        // The wait takes any saved position of 195 or more for clip 102 rather than an exact
        // value.
        until(() -> positions.getOrDefault(102, 0) >= 195);
        // Once the preview of 101 is back, its position is still 2000, so a preview records none.
        untilPlaying(101);
        assertEquals(2000, (int) positions.get(101));
    }

    @Test
    public void upNextShowsBeforeTheEpisodeEndsBackKeepsItPlayingThenTheNextPlays() throws Exception {
        playEpisodeUntilUpNext();
        // When the up next shows, the playlist already points at the next episode, 104, and the
        // video sits in the scaled window beside it.
        assertEquals(104, App.getPlaylist().getCurrentClip().getId());
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO, tv.getVideoProxy().getScaledVideoState());
        assertEquals("Coastline: The Storm", text(secondary().getView(), R.id.up_next_title));
        // Back closes the up next and returns to full screen, with 103 still playing.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(null, secondary());
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, tv.getVideoProxy().getScaledVideoState());
        untilPlaying(103);
        // The asserts expect the playlist to move on to 105 while the proxy still reports 103
        // playing.
        PlayerHost.play(20);
        until(() -> App.getPlaylist().getCurrentClip().getId() == 105);
        untilPlaying(103);
    }

    @Test
    public void searchWithHitsWithNoneAndAnEmptyField() {
        start();
        menu("Search");
        EditText field = (EditText) focus();
        View grid = tv.findViewById(R.id.tv_search_carousel_widget_grid);
        TextView label = tv.findViewById(R.id.tv_search_not_found_textview);
        field.setText("harbour");
        until(() -> grid.getVisibility() == View.VISIBLE);
        // Half a second lets the result rows lay out before the first row is read.
        idle(500);
        ViewGroup row = (ViewGroup) ((ViewGroup) grid).getChildAt(0);
        assertEquals("Harbour Lights", ((TvContentItemWidget) row.getChildAt(0)).getMovieClip().getTitle());
        // A query with no hits shows the not-found text and hides the grid.
        field.setText("zzz");
        until(() -> label.getText().toString().equals(tv.getString(R.string.no_search_results_found)));
        assertEquals(View.GONE, grid.getVisibility());
        // An empty field hides the grid and the not-found label both.
        field.setText("");
        idle(500);
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void settingsSignInTextPagesBuildInfoAndSignOut() {
        start();
        menu("Account");
        assertTrue(primary() instanceof TVSettingsFragment);
        View settings = primary().getView();
        // Compared ignoring case, so the label matches however the button capitalises it.
        until(() -> "SIGN IN WITH EMAIL".equalsIgnoreCase(text(settings, R.id.signin_button)));
        // Down moves focus into the list of pages and the sign-in button goes away, leaving focus
        // on ABOUT.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        until(() -> settings.findViewById(R.id.signin_button) == null);
        assertEquals("ABOUT", ((TextView) focus()).getText());
        // After five Play/Pause presses on About, the version view is expected to hold the build
        // text.
        for (int i = 0; i < 5; i++) {
            key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }
        assertEquals("v3.1.204 build 3", text(settings, R.id.version));
        // Up brings the sign-in button back; clicking it while signed out opens the login screen.
        key(KeyEvent.KEYCODE_DPAD_UP);
        until(() -> settings.findViewById(R.id.signin_button) != null);
        settings.findViewById(R.id.signin_button).performClick();
        until(() -> primary() instanceof TVLoginAuthorizationFragment);

        // Signing in directly, not through the form, is enough for Account to offer Sign out.
        logIn("ann@example.com", "harbour1");
        menu("Account");
        View signedIn = primary().getView();
        until(() -> signedIn.findViewById(R.id.signin_button) != null);
        assertEquals("Sign out", text(signedIn, R.id.signin_button));
        signedIn.findViewById(R.id.signin_button).performClick();
        // Confirming sign-out clears the login and restarts the app at SplashActivity.
        dialog().findViewById(R.id.tv_confirm_dialog_OK).performClick();
        until(() -> !Channel.getInstance().hasLoggedIn());
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginByEmailAndPayTvActivation() throws Exception {
        start();
        menu("Account");
        until(() -> primary().getView().findViewById(R.id.signin_button) != null);
        primary().getView().findViewById(R.id.signin_button).performClick();
        until(() -> focus() instanceof EditText);
        EditText email = (EditText) focus();
        // The email field's parent is the form: child 2 is the password and child 3 the submit
        // button.
        ViewGroup form = (ViewGroup) email.getParent();
        email.setText("ann@example.com");
        ((EditText) form.getChildAt(2)).setText("wrong");
        // A wrong password shows an alert with a message and leaves the user signed out.
        form.getChildAt(3).performClick();
        until(() -> dialog() != null && dialog().findViewById(android.R.id.message) != null);
        dialog().dismiss();
        assertFalse(Channel.getInstance().hasLoggedIn());
        ((EditText) form.getChildAt(2)).setText("harbour1");
        // The right password restarts at SplashActivity and stores the email for the app store.
        form.getChildAt(3).performClick();
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Channel.getInstance().hasLoggedIn());
        assertEquals("ann@example.com", com.cisco.infinitevideo.internal.AppConsts.getAppstoreEmail());

        // A one-element array lets the callback set a flag, because a lambda can only capture
        // effectively final locals.
        boolean[] out = new boolean[1];
        Channel.getInstance().logOut(tv, (obj, fatal) -> out[0] = true);
        until(() -> out[0]);
        // Reloads the channel set for pay-TV sign-in without a provider login page, with a 100 ms
        // check interval.
        options("auth_type", 2, "adobe_pass_clientless", 1, "adobe_pass_check_interval_ms", 100);
        // focusOnUserAccount(null) opens the activation screen, whose textView4 holds the code to
        // enter elsewhere.
        tv.focusOnUserAccount(null);
        until(() -> primary().getView().findViewById(com.cisco.infinitevideo.commonlib.R.id.textView4) != null);
        String code = text(primary().getView(), com.cisco.infinitevideo.commonlib.R.id.textView4);
        // Activates that code for a provider user by a form POST to the host's back end; the app
        // signs in once it sees the activation.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(host.backend.baseUrl() + "/activate").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("code=" + code + "&provider=northcable&user=nc-ann").getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        until(() -> Channel.getInstance().hasLoggedIn());
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payTvProviderSignInAuthorisesThePlayAndSignOutEndsIt() throws Exception {
        // auth_type 2 must be set before start-up so the Access Enabler starts for pay-TV sign-in.
        options("auth_type", 2);
        boolean[] up = new boolean[1];
        // the Access Enabler starts as the splash starts it
        App.getsAdobePassSdk().startUpFlow(host.app, (ok, op, e) -> up[0] = ok);
        // start() must wait for the start-up flow to report success, or the sign-in below has no
        // Access Enabler to use.
        until(() -> up[0]);
        start();
        menu("Account");
        until(() -> primary().getView().findViewById(R.id.signin_button) != null);
        primary().getView().findViewById(R.id.signin_button).performClick();
        // With pay-TV sign-in, the button opens a list dialog of providers; item 0 is picked.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        // The provider login page opens from the intent the app started, and signing in there
        // restarts the app at SplashActivity.
        AdobePassTest.signIn(open(MvpdLoginActivity.class, shadowOf(tv).getNextStartedActivity()), "nc-ann");
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Channel.getInstance().hasLoggedIn());

        menu("Featured");
        toCell(102);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        untilPlaying(102);
        // Playing while signed in through a provider sends a validation request, seen in the
        // access log.
        assertTrue(host.backend.accessLog.toString().contains("POST /adobe/validate"));
        key(KeyEvent.KEYCODE_BACK);

        menu("Account");
        View settings = primary().getView();
        until(() -> "Sign out".equals(text(settings, R.id.signin_button)));
        settings.findViewById(R.id.signin_button).performClick();
        dialog().findViewById(R.id.tv_confirm_dialog_OK).performClick();
        // Signing out goes through the provider's logout page, after which the access state is
        // back at eGetAuthN.
        AdobePassTest.followLogoutPage();
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AccessEnablerManager.eAccessState.eGetAuthN, AccessEnablerManager.getInstance().getStatus());
    }

    @Test
    public void offerPageBuysUnpaidAndRestoresAHeldSubscription() throws Exception {
        logIn("bob@example.com", "market2");
        start();
        // Clip 106 is not covered for this user, so Play opens the offer page with the clip as an
        // extra.
        toCell(106);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        Intent offer = shadowOf(tv).getNextStartedActivity();
        assertEquals(106, ((MovieClip) offer.getParcelableExtra(TVRoadBlockActivity.INTENT_ARGUMENT_TO_PURCHASE)).getId());
        TVRoadBlockActivity page = open(TVRoadBlockActivity.class, offer);
        idle(500);
        // Half a second lets the page load its packages before the label is read.
        assertEquals("Subscription Package 1 of 2", text(page.getWindow().getDecorView(), R.id.subscription_pack));
        // The store refuses: the page stays open and the back end gives the user nothing.
        page.findViewById(R.id.subscribe_option_button).performClick();
        until(() -> dialog() != null && text(dialog().getWindow().getDecorView(), android.R.id.message).startsWith("The store could not complete"));
        assertFalse(page.isFinishing());
        assertTrue(host.backend.users.get(1).skus.isEmpty());

        // Seeds an owned subscription with token-1 in the billing service, and the receipt check
        // passes only that token.
        InAppBillingService.TEST_OWNED_PURCHASES.add(new String[]{new JSONObject().put("sku", "sub.monthly").put("type", "subs")
                .put("orderId", "order-1").put("purchaseTime", 1700000000000L).put("token", "token-1").toString(), "signature-1"});
        host.backend.receiptCheck = (store, receipt) -> "token-1".equals(receipt.get("purchase_token"));
        page.findViewById(R.id.restore_purchase_button).performClick();
        // Restoring closes the offer page and plays 106 full screen straight away.
        until(page::isFinishing);
        until(() -> tv.getVideoProxy().getCurrentPlaybackClip() != null && tv.getVideoProxy().getCurrentPlaybackClip().getId() == 106);
        assertEquals(TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, tv.getVideoProxy().getScaledVideoState());
    }

    @Test
    public void guidePlaysAChannelAndKeepsItAmongTheRecent() {
        start();
        menu("Guide");
        assertTrue(primary() instanceof TVGridFragment);
        // Child 0 of the guide is the recent-channels list; child 1 holds the channel rows.
        ViewGroup recent = (ViewGroup) ((ViewGroup) primary().getView()).getChildAt(0);
        assertEquals("1 News 24", ((TextView) recent.getChildAt(0)).getText());
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) primary().getView()).getChildAt(1)).getChildAt(0);
        // Row 1 having more than two children means its programme cells have loaded.
        until(() -> ((ViewGroup) rows.getChildAt(1)).getChildCount() > 2);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down focuses the second channel's label, whose expected text has two spaces after the
        // number.
        assertEquals("2  Sport Live", ((TextView) focus()).getText());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Playing from the guide puts that channel first among the recent ones.
        untilPlaying(202);
        assertEquals(2, tv.getRecentChannels().get(0).getChannelNumber());
        // Up during a guide play shows the EPG mini control as child 6 of the player holder.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(((ViewGroup) tv.findViewById(R.id.tv_player_holder)).getChildAt(6) instanceof TVVideoEpgMiniControlWidget);

        // Two Backs return to the guide, where clicking a cell in row 0 opens its details.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(primary() instanceof TVGridFragment);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        until(() -> primary() instanceof AbstractTvDetailsFragment);
    }
}
