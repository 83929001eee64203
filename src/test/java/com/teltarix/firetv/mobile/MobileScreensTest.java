/*
 * Runs the phone's screens under Robolectric with native graphics, each test acting as a person
 * through MobileHost's taps, drags and waits against host.player.backend. A fresh MobileHost is
 * built before each test and stopped after it, so started activities and the player do not leak
 * between tests. Some tests edit the backend's JSON (clips, live channels, the first category)
 * before calling home(), so the screens load the edited data. Two helpers inspect the view tree:
 * aligned pairs each visible channel row with its programme row, and count tallies views by
 * background colour.
 */
package com.teltarix.firetv.mobile;

import static com.teltarix.firetv.AppHost.clip;
import static com.teltarix.firetv.AppHost.logIn;
import static com.teltarix.firetv.mobile.MobileHost.drag;
import static com.teltarix.firetv.mobile.MobileHost.drawer;
import static com.teltarix.firetv.mobile.MobileHost.find;
import static com.teltarix.firetv.mobile.MobileHost.follow;
import static com.teltarix.firetv.mobile.MobileHost.home;
import static com.teltarix.firetv.mobile.MobileHost.idle;
import static com.teltarix.firetv.mobile.MobileHost.idleUntil;
import static com.teltarix.firetv.mobile.MobileHost.tap;
import static com.teltarix.firetv.mobile.MobileHost.tapDialog;
import static com.teltarix.firetv.mobile.MobileHost.waitFor;
import static com.teltarix.firetv.mobile.MobileHost.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.mobile.widgets.content.spotlight.MobileSpotlightWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone's jobs, each as a person does it, from the browse screen (opened with the channel
 * started as the splash starts it) against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MobileScreensTest {

	/**
	 * Built per test; its constructor ends any cast session left open and marks the app as
	 * initialised.
	 */
	private MobileHost host;

	@Before
	public void setUp() throws Exception {
		host = new MobileHost();
	}

	@After
	public void tearDown() {
		// Tears down every activity started through MobileHost and stops the player host.
		host.stop();
	}

	/** The drawer, the home category's spotlights, cards and next page, a grid category's carousels. */
	@Test
	public void browse() throws Exception {
		MobileContentActivity a = home();
		View content = a.findViewById(R.id.main_content_holder);
		// The first child of the grandparent of the "Featured" label must be the spotlight widget,
		// so the spotlights come ahead of the category's cards.
		assertTrue(((ViewGroup) waitFor(content, "Featured").getParent().getParent()).getChildAt(0) instanceof MobileSpotlightWidget);
		waitFor(content, "Harbour Lights");
		waitFor(content, "Morning Recap");
		drawer(a, "Movies");
		// Looked up again after the drawer switches category, so the waits search what the holder
		// shows now.
		content = a.findViewById(R.id.main_content_holder);
		waitFor(content, "Drama");
		waitFor(content, "Documentary");
	}

	/** A series' episodes; favourite added and removed, the favourites reload; resume from continue watching through the gate. */
	@Test
	public void details() throws Exception {
		// Signs in before the home screen opens, so it starts signed in.
		logIn("ann@example.com", "harbour1");
		MobileContentActivity a = home();
		tap(a, "Coastline");
		waitFor(a, "Coastline: The Storm");
		a.onBackPressed();
		idle(500);
		tap(a, "Night Market");
		tap(a, "Add to queue");
		waitFor(a, "Remove from queue");
		drawer(a, "Favourites");
		View content = a.findViewById(R.id.main_content_holder);
		tap(content, "Night Market");
		tap(a, "Remove from queue");
		// the favourites reload without it
		idleUntil(() -> find(a.findViewById(R.id.main_content_holder), "Night Market") == null);
		clip(102).postLastPosition(600);
		idleUntil(() -> Integer.valueOf(600).equals(host.player.backend.users.get(0).positions.get(102)));
		drawer(a, "Featured");
		waitFor(a.findViewById(R.id.main_content_holder), "Continue Watching");
		tap(a, "Night Market");
		Activity player = follow(a);
		assertTrue(player instanceof MobilePlayerActivity);
		assertEquals(102, App.getPlaylist().getCurrentClip().getId());
		// The offset is in milliseconds: 600 s × 1000 = 600000, so playback resumes at the posted
		// position.
		assertEquals(600000, App.getPlaylist().getStartOffset());
	}

	/** Hits, none, and the prompt for an empty query. */
	@Test
	public void search() throws Exception {
		MobileContentActivity a = home();
		MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
		// Expanding the toolbar's search item shows its SearchView.
		item.expandActionView();
		idle(500);
		SearchView search = (SearchView) item.getActionView();
		// Submitting runs the search. The later empty query with submit false only clears the
		// field, which brings back the prompt.
		search.setQuery("night", true);
		View content = a.findViewById(R.id.main_content_holder);
		waitFor(content, "Night Market");
		search.setQuery("zzz", true);
		waitFor(content, "No results found.");
		search.setQuery("", false);
		waitFor(content, "What are you looking for?");
	}

	/** Sign in (empty field, wrong password, then right), an info page, the subscriptions, sign out. */
	@Test
	public void account() throws Exception {
		MobileContentActivity a = home();
		drawer(a, "Account");
		tap(a, "Sign in");
		// Sign-in with both fields empty stops at this dialog.
		waitForDialog("Please enter your email and password.");
		((EditText) a.findViewById(R.id.mobile_login_email)).setText("ann@example.com");
		((EditText) a.findViewById(R.id.mobile_login_password)).setText("wrong");
		tap(a, "Sign in");
		// find matches by contains, so any shown dialog text holding "wrong" passes.
		waitForDialog("wrong");
		assertFalse(Channel.getInstance().hasLoggedIn());
		tap(a, "About");
		waitFor(a, "Teltarix brings you films");
		a.onBackPressed();
		idle(500);
		((EditText) a.findViewById(R.id.mobile_login_password)).setText("harbour1");
		tap(a, "Sign in");
		// A successful sign-in hands off to the splash, so the test waits for a started activity
		// and checks that it is SplashActivity.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(Channel.getInstance().hasLoggedIn());
		assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A new home screen, since the old one started the splash.
		MobileContentActivity signedIn = home();
		drawer(signedIn, "Account");
		waitFor(signedIn, "ann@example.com");
		tap(signedIn, "My subscriptions");
		tapDialog("Monthly pass", "OK");
		tap(signedIn, "Sign out");
		idleUntil(() -> shadowOf(signedIn).peekNextStartedActivity() != null);
		assertFalse(Channel.getInstance().hasLoggedIn());
		assertEquals(SplashActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
	}

	/** The guide's channels with the programme on air, another day, the fast scroller. */
	@Test
	public void guide() throws Exception {
		MobileContentActivity a = home();
		drawer(a, "Guide");
		View content = a.findViewById(R.id.main_content_holder);
		waitFor(content, "Sport Live");
		// Waits for exactly three cells to carry the grid highlight colour, the programmes on air
		// now.
		idleUntil(() -> count(a.findViewById(R.id.mobile_grid_programs), UIUtils.getGridHighlightColor()) == 3);
		Spinner days = (Spinner) a.findViewById(R.id.mobile_grid_day_picker);
		days.setSelection(1);
		idleUntil(() -> find(content, "Night Desk") != null);
		// The picked day's time axis starts at midnight, and nothing on it is highlighted as on
		// air.
		assertEquals("00:00", ((TextView) ((ViewGroup) a.findViewById(R.id.mobile_grid_times)).getChildAt(0)).getText());
		assertEquals(0, count(a.findViewById(R.id.mobile_grid_programs), UIUtils.getGridHighlightColor()));
		// The fast scroller's child count, less one, must be 1.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.mobile_grid_fast_scroller)).getChildCount() - 1);
	}

	/** With more channels than the screen holds, the rows in view after a drag, and after another day is picked, show their own channel's programmes. */
	@Test
	public void guideRows() throws Exception {
		// Adds 31 channels (ids 204–234, numbers 4–34), each with a single programme named after
		// it that lasts 24 × 60 = 1440 minutes. That is more rows than the screen holds, and any
		// row's programme text names its own channel.
		for (int id = 204; id < 235; id++) {
			JSONObject channel = new JSONObject().put("id", id).put("number", id - 200).put("kind", "live").put("title", "Town " + id)
					.put("schedule", new JSONArray().put(new JSONObject().put("title", "Town " + id).put("minutes", 24 * 60)));
			host.player.backend.liveChannels.add(channel);
			host.player.backend.clips.put(id, channel);
		}
		MobileContentActivity a = home();
		drawer(a, "Guide");
		// The channel column is taken as the parent of the "Town 206" label.
		ViewGroup channels = (ViewGroup) waitFor(a, "Town 206").getParent();
		ViewGroup programs = (ViewGroup) a.findViewById(R.id.mobile_grid_programs);
		// A 1200 px upward drag scrolls the list down, so rows scroll out and others come into
		// view.
		drag(channels, 1200);
		idleUntil(() -> aligned(channels, programs));
		((Spinner) a.findViewById(R.id.mobile_grid_day_picker)).setSelection(1);
		// Checked again after the day changes, since both columns reload.
		idleUntil(() -> aligned(channels, programs));
	}

	/** Each channel in view has beside it a row of programmes named after it (the added channels' programmes are). */
	private static boolean aligned(ViewGroup channels, ViewGroup programs) {
		// Each channel view needs a programme row at the same top whose text contains the part of
		// its label after a double space. For a label whose second part is "Town 210", the row at
		// its top must show "Town 210". The first channel without such a row returns false; an
		// empty column counts as aligned.
		for (int i = 0; i < channels.getChildCount(); i++) {
			View name = channels.getChildAt(i);
			boolean beside = false;
			for (int j = 0; j < programs.getChildCount(); j++)
				beside |= programs.getChildAt(j).getTop() == name.getTop()
						&& find(programs.getChildAt(j), ((TextView) name).getText().toString().split("  ")[1]) != null;
			if (!beside)
				return false;
		}
		return true;
	}

	/** The views with the background colour. */
	private static int count(View v, int color) {
		// Counts this view when its background is a ColorDrawable of the colour, then adds the
		// counts of its children; hidden views count too, unlike find.
		int count = v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			count += count(((ViewGroup) v).getChildAt(i), color);
		return count;
	}

	/** The player plays under its controls; captions chosen in the track selection show. */
	@Test
	public void player() throws Exception {
		MobileContentActivity a = home();
		tap(a, "Night Market");
		tap(a, "Play");
		MobilePlayerActivity p = (MobilePlayerActivity) follow(a);
		// The clip's captions run in its first seconds.
		waitFor(p, "45:00");
		waitFor(p, "Pause");
		// Opens the track selection dialog through the player's menu item.
		shadowOf(p).clickMenuItem(R.id.mobile_player_tracks);
		idle(500);
		// With one argument, tapDialog taps the "English [CC]" entry in the dialog that shows it.
		tapDialog("English [CC]");
		View captions = p.findViewById(R.id.subtitleHolder);
		// Both the caption holder and its renderer must be visible before the captions count as
		// shown.
		idleUntil(() -> captions.getVisibility() == View.VISIBLE && p.findViewById(R.id.subtitleRender).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.mobile_player_overlay).performClick();
		idle(100);
		p.findViewById(R.id.mobile_player_overlay).performClick();
		tapDialog("English [CC]", "OK");
		// Pausing turns the button's label to "Play".
		tap(p, "Pause");
		waitFor(p, "Play");
	}

	/** The track selection opens again with the caption choice made checked. */
	@Test
	public void captionChoice() throws Exception {
		// Clip 150 is clip 102's JSON parsed into a new object and renamed, so editing it leaves
		// 102 unchanged. The first category then lists only 150.
		host.player.backend.clips.put(150, new JSONObject(host.player.backend.clips.get(102).toString()).put("id", 150).put("title", "Quay Nights"));
		host.player.backend.channel.getJSONArray("categories").getJSONObject(0).put("clips", new JSONArray().put(150));
		MobileContentActivity a = home();
		tap(a, "Quay Nights");
		tap(a, "Play");
		MobilePlayerActivity p = (MobilePlayerActivity) follow(a);
		waitFor(p, "Pause");
		shadowOf(p).clickMenuItem(R.id.mobile_player_tracks);
		tapDialog("English [CC]");
		tapDialog("English [CC]", "OK");
		shadowOf(p).clickMenuItem(R.id.mobile_player_tracks);
		// On reopening, the list has position 1 checked, the caption row chosen before.
		assertEquals(1, ((ListView) waitForDialog("English [CC]").findViewById(R.id.caption_list_view)).getCheckedItemPosition());
	}

	/** The cast item connects to the cast device (the hint shows once); a clip plays there; the screen closes when the session ends. */
	@Test
	public void cast() throws Exception {
		MobileContentActivity a = home();
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
		SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
		idleUntil(() -> sessions.getCurrentCastSession() != null && sessions.getCurrentCastSession().isConnected());
		tap(a, "Casting to your TV is available!");
		tap(a, "Harbour Lights");
		tap(a, "Play");
		// With a connected session, play opens MobileCastActivity instead of the phone player.
		Activity cast = follow(a);
		assertTrue(cast instanceof MobileCastActivity);
		idleUntil(() -> sessions.getCurrentCastSession().getRemoteMediaClient().isPlaying());
		// Ending the session must finish the cast screen.
		sessions.endCurrentSession(true);
		idleUntil(cast::isFinishing);
	}
}
