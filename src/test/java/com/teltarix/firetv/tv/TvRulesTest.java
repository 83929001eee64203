/*
 * Checks the rules under the TV screens rather than whole jobs: whether a play goes to the offer
 * page, the login or the player; which saved positions bring the resume choice; that a reply to an
 * older search is ignored; what Back does on each screen and around up next; and that a settings
 * page far down the list still shows its text. Plays are sent straight through TvIntent instead of
 * keys, and tests change the channel options, user positions and even the back end's routes before
 * or during a run.
 */
package com.teltarix.firetv.tv;

import static com.teltarix.firetv.AppHost.clip;
import static com.teltarix.firetv.AppHost.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.authorization.TVLoginAuthorizationFragment;
import com.teltarix.firetv.tv.content.AbstractTVContentFragment;
import com.teltarix.firetv.tv.details.AbstractTvDetailsFragment;
import com.teltarix.firetv.tv.player.TVVideoProxy;
import com.teltarix.firetv.tv.player.TVVideoWidget;
import com.teltarix.firetv.tv.settings.TVSettingsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The rules the TV screens rest on: the play gate, the resume window, stale search replies, the
 * back stack of each screen and of the up next, and the settings pages below the fold.
 */
public class TvRulesTest extends TvScreenTest {

    /**
     * Sends the clip as a full-screen play, skipping focus and keys.
     */
    private void play(MovieClip clip) {
        TvIntent.sendMovieClipSelected(tv, clip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
    }

    /**
     * Also requires full screen, so a preview in the scaled window does not count as playing.
     */
    private boolean playing(int id) {
        return tv.getVideoProxy().getCurrentPlaybackClip() != null && tv.getVideoProxy().getCurrentPlaybackClip().getId() == id
                && tv.getVideoProxy().getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN;
    }

    @Test
    public void playGateSendsToTheOfferPageOrTheLoginElsePlays() throws Exception {
        start();
        // With the default options and no user signed in, the unpaid clip 106 opens the offer
        // page.
        play(clip(106));
        until(() -> shadowOf(tv).peekNextStartedActivity() != null);
        assertEquals(TVRoadBlockActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());

        // With add_app_billing set to 0, the same play asks for a login; once signed in, it plays
        // with the details left underneath.
        options("add_app_billing", 0);
        play(clip(106));
        until(() -> primary() instanceof TVLoginAuthorizationFragment);
        ViewGroup form = (ViewGroup) primary().getView();
        ((EditText) form.getChildAt(1)).setText("ann@example.com");
        ((EditText) form.getChildAt(2)).setText("harbour1");
        form.getChildAt(3).performClick();
        until(() -> playing(106));
        assertTrue(primary() instanceof AbstractTvDetailsFragment);

        Channel.getInstance().logOut(tv, (obj, fatal) -> { });
        until(() -> !Channel.getInstance().hasLoggedIn());
        logIn("bob@example.com", "market2");
        // Stopping first keeps playing(106) from being met by the earlier playback.
        tv.getVideoProxy().stop();
        play(clip(106));
        until(() -> playing(106));
        assertTrue(primary() instanceof AbstractTvDetailsFragment);
        // No activity was started, so this user gets no offer page for 106.
        assertEquals(null, shadowOf(tv).peekNextStartedActivity());
    }

    @Test
    public void resumeIsOfferedFromFiveToNinetyFivePercent() {
        logIn("ann@example.com", "harbour1");
        start();
        // Away from the spotlights, whose preview would record a position for clip 101 when it stops.
        menu("Movies");
        // clip, last position (s), offered: 102 lasts 2700 s, 101 5400 s, 104 1500 s, 105 1560 s.
        int[][] cases = {{102, 134, 0}, {101, 270, 1}, {104, 1424, 1}, {105, 1482, 0}};
        // Offered when the position is from 5% up to, but not including, 95%: 134/2700 ≈ 4.96% no,
        // 270/5400 = 5% yes, 1424/1500 ≈ 94.9% yes, 1482/1560 = 95% no.
        for (int[] c : cases) {
            host.backend.users.get(0).positions.put(c[0], c[1]);
            play(clip(c[0]));
            // Either outcome ends the wait: playing at once, or the resume dialog.
            until(() -> playing(c[0]) || dialog() != null && dialog().findViewById(R.id.tv_resume_widget_button_play) != null);
            assertEquals("clip " + c[0], c[2] == 1, !playing(c[0]));
            // Dismissing it makes dialog() null again before the next case is checked.
            if (dialog() != null) {
                dialog().dismiss();
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStaleSearchReplyIsDropped() throws Exception {
        // Uses reflection to wrap the search route so a request for exactly "harbour" waits on the
        // latch while every other query is answered at once.
        CountDownLatch held = new CountDownLatch(1);
        Field routes = Backend.class.getDeclaredField("routes");
        routes.setAccessible(true);
        for (Object[] route : (List<Object[]>) routes.get(host.backend)) {
            if (route[1].toString().contains("search")) {
                Backend.Route search = (Backend.Route) route[2];
                route[2] = (Backend.Route) c -> {
                    if ("harbour".equals(c.param("q"))) {
                        held.await();
                    }
                    return search.answer(c);
                };
            }
        }
        start();
        menu("Search");
        EditText field = (EditText) focus();
        TextView label = tv.findViewById(R.id.tv_search_not_found_textview);
        field.setText("harbour");
        // The second query's reply, with no hits, arrives while the first is still held.
        field.setText("harbourx");
        until(() -> label.getText().toString().equals(tv.getString(R.string.no_search_results_found)));
        held.countDown();
        // The trailing space matches the "harbour" request only, not "harbourx".
        until(() -> host.backend.accessLog.toString().contains("q=harbour "));
        idle(1000);
        // The late reply to the older query has changed neither the not-found text nor the empty
        // grid.
        assertEquals(tv.getString(R.string.no_search_results_found), label.getText().toString());
        assertEquals(0, ((ViewGroup) tv.findViewById(R.id.tv_search_carousel_widget_grid)).getChildCount());
    }

    @Test
    public void backStackOfEachScreen() {
        start();
        menu("Series");
        // Down then Centre on a sub-category pushes it, raising the stack to 1; Back pops to the
        // parent category.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Coastline", ((TextView) focus()).getText().toString());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> stack() == 1 && ((AbstractTVContentFragment) primary()).getCategory().getId() == 21);
        key(KeyEvent.KEYCODE_BACK);
        until(() -> stack() == 0 && ((AbstractTVContentFragment) primary()).getCategory().getId() == 20);

        // A sub-category, then a root screen: the stack is cleared and one screen is left.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> stack() == 1);
        // A root screen picked from the menu clears the stack.
        menu("Search");
        assertEquals(0, stack());
        // Back on a root screen moves focus to the menu and leaves exactly one screen in the
        // holder.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, ((ViewGroup) tv.findViewById(R.id.tv_primary_content_holder)).getChildCount());
        assertTrue(tv.getMenu().hasFocus());

        // Details over a screen: Back returns to it with a new player proxy.
        menu("Featured");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> primary() instanceof AbstractTvDetailsFragment && stack() == 1);
        TVVideoProxy proxy = tv.getVideoProxy();
        key(KeyEvent.KEYCODE_BACK);
        until(() -> stack() == 0 && primary() instanceof AbstractTVContentFragment);
        // Coming back from details gives the activity a new player proxy.
        assertNotSame(proxy, tv.getVideoProxy());

        // The login over the settings: Back returns to them.
        menu("Account");
        // The login opened over the settings is pushed, so Back pops back to the settings.
        tv.focusOnUserAccount(null);
        until(() -> primary() instanceof TVLoginAuthorizationFragment && stack() == 1);
        key(KeyEvent.KEYCODE_BACK);
        until(() -> primary() instanceof TVSettingsFragment && stack() == 0);

        // Details as the first screen (a deep link): Back opens the home screen.
        Intent link = new Intent(tv, TVContentActivity.class).putExtra(DeepLinkUtils.MOVIE_CLIP_KEY, clip(102));
        // A clip in the intent opens its details as the first screen; Back then opens category 10
        // instead of finishing.
        tv = open(TVContentActivity.class, link);
        until(() -> primary() instanceof AbstractTvDetailsFragment);
        key(KeyEvent.KEYCODE_BACK);
        until(() -> primary() instanceof AbstractTVContentFragment && ((AbstractTVContentFragment) primary()).getCategory().getId() == 10);
        assertFalse(tv.isFinishing());
    }

    @Test
    public void upNextChosenThenBackTwiceClosesOnlyTheUpNext() {
        playEpisodeUntilUpNext();
        secondary().getView().findViewById(R.id.up_next_thumbnail).performClick();
        // Back to the scaled video, then Back to close the up next, within its half second.
        for (int i = 0; i < 2; i++) {
            // Sent straight to the activity because key() idles 500 ms after each press, which
            // would let the up next's half second run out between the two Backs.
            tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // After a second, only the up next has closed and the details are still on screen.
        idle(1000);
        assertEquals(null, secondary());
        assertTrue(primary() instanceof AbstractTvDetailsFragment);
    }

    @Test
    public void aSettingsPageBelowTheFoldShowsItsText() throws Exception {
        JSONArray categories = host.backend.channel.getJSONArray("categories");
        for (int i = 0; i < 8; i++) {
            // Adds eight category entries of type 6, each with its text in data, to the channel's
            // category list.
            categories.put(new JSONObject().put("id", 950 + i).put("label", "Page " + i).put("type", 6).put("data", "Text " + i));
        }
        // Called with no pairs, options() only reloads the channel so the added pages are picked
        // up.
        options();
        start();
        menu("Account");
        // The list shows labels in capitals; the loop has no limit, so a page that never gets
        // focus keeps it pressing Down.
        while (!"PAGE 7".equals(((TextView) focus()).getText().toString())) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // The chosen page's text view is the first child of the page in the setting content
        // holder.
        ViewGroup page = (ViewGroup) ((ViewGroup) tv.findViewById(R.id.tv_setting_content_holder)).getChildAt(0);
        assertEquals("Text 7", ((TextView) page.getChildAt(0)).getText().toString());
    }
}
