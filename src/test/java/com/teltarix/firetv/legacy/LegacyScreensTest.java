package com.teltarix.firetv.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.teltarix.firetv.ADMBroadcastReceiver;
import com.teltarix.firetv.App;
import com.teltarix.firetv.AppHost;
import com.teltarix.firetv.R;
import com.teltarix.firetv.VerticalGridView;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.legacy.account.UserAccountActivity;
import com.teltarix.firetv.legacy.category.CategoryActivity;
import com.teltarix.firetv.legacy.detail.DetailActivity;
import com.teltarix.firetv.legacy.player.PlayerActivity;
import com.teltarix.firetv.legacy.search.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older tablet screens, from the splash of a tablet (neither new layout is used there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class LegacyScreensTest {

	/**
	 * setUp reads the running method's name from this rule to choose the back-end changes and
	 * whether to launch.
	 */
	@Rule
	public final TestName name = new TestName();
	private LegacyHost host;
	/**
	 * The screen the splash opens; it stays null in detailShows tests until they launch.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		host = new LegacyHost();
		// These changes are made before launch so the channel the app loads already carries them.
		if (name.getMethodName().startsWith("categoryScreen")) {
			host.backend.channel.getJSONObject("options").put("show_channel_ads", 1);
			// A clip of the test's own opens the Featured grid.
			host.backend.clips.put(120, new JSONObject(host.backend.clips.get(102).toString()).put("id", 120).put("title", "Lantern Bay"));
			// Clip 120 is a copy of clip 102 with its own id and title; listing it first in the
			// first category makes it the first clip of the Featured grid.
			host.backend.channel.getJSONArray("categories").getJSONObject(0).put("clips", new JSONArray("[120, 101, 102, 103]"));
		}
		// detailShows tests launch on their own, after rating a clip or with a deep-link intent.
		if (!name.getMethodName().startsWith("detailShows")) {
			main = host.launch();
		}
	}

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		host.stop();
	}

	/**
	 * Clicks the options-menu item with the given id, failing if the click was not handled, then
	 * starts and returns the activity that click started; 10 opens the Featured grid, 20 a second
	 * category screen and 901 the account screen.
	 */
	static <T extends Activity> T menu(Activity from, int categoryId) {
		assertTrue(shadowOf(from).clickMenuItem(categoryId));
		return LegacyHost.follow(from);
	}

	/**
	 * Returns the first back-end user with that email; with no match the assertion message is the
	 * email itself.
	 */
	private Backend.User user(String email) {
		for (Backend.User user : host.backend.users) {
			if (user.json.optString("email").equals(email))
				return user;
		}
		throw new AssertionError(email);
	}

	/** The Featured grid (clips 101, 102, 103, 106 on its first page). */
	private VerticalGridView grid() {
		VerticalGridView grid = menu(main, 10);
		// The grid's clips arrive asynchronously, so callers would otherwise see an empty adapter.
		PlayerHost.idleUntil(() -> ((GridView) grid.findViewById(R.id.gridview)).getCount() > 0);
		return grid;
	}

	/** The details of the clip at the position of the Featured grid, loaded. */
	private DetailActivity detail(int position) {
		VerticalGridView grid = grid();
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		// Clicks by position alone, with no item view and id 0.
		view.performItemClick(null, position, 0);
		DetailActivity detail = LegacyHost.follow(grid);
		// The progress indicator hides once the clip's details have filled the screen, so callers
		// can read its views at once.
		PlayerHost.idleUntil(() -> !detail.isProgressShowing());
		return detail;
	}

	private static View button(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * Fails with a cast error if the id is not a TextView, or a null error if the screen lacks it.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryScreenShowsTheFeaturedRowAndARowPerSubCategoryWithPlayAll() {
		// show_channel_ads from setUp makes the banner visible with an ad view as its first child.
		assertTrue(main instanceof CategoryActivity);
		LinearLayout banner = (LinearLayout) main.findViewById(R.id.maingrid_ads);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		ListView rows = (ListView) main.findViewById(R.id.maingrid_scrollview);
		PlayerHost.idleUntil(() -> rows.getChildCount() > 1);
		// Footer views are subtracted, so exactly one content row remains, and its first row holds
		// two clips.
		assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		assertEquals(2, ((LinearLayout) rows.getChildAt(0).findViewById(R.id.grid_row_items)).getChildCount());

		// Play all on the first row of the second category queues clip 104 first and opens the
		// player.
		CategoryActivity series = menu(main, 20);
		ListView seriesRows = (ListView) series.findViewById(R.id.maingrid_scrollview);
		PlayerHost.idleUntil(() -> seriesRows.getChildCount() > 1
				&& ((LinearLayout) seriesRows.getChildAt(0).findViewById(R.id.grid_row_items)).getChildCount() == 2);
		assertEquals("Coastline", ((TextView) seriesRows.getChildAt(0).findViewById(R.id.grid_row_title)).getText().toString());
		seriesRows.getChildAt(0).findViewById(R.id.play_all_btn).performClick();
		PlayerActivity player = LegacyHost.follow(series);
		assertEquals(104, App.getPlaylist().getCurrentClip().getId());
		// The test ends only once the player has finished or loaded the clip's details, so no load
		// is left pending.
		PlayerHost.idleUntil(() -> player.isFinishing() || App.getPlaylist().getCurrentClip().getMovieDetail() != null);
	}

	@Test
	public void categoryScreenAndGridShowTheirClipsBeneathTheEmptyBanner() {
		ListView rows = (ListView) main.findViewById(R.id.maingrid_scrollview);
		PlayerHost.idleUntil(() -> rows.getChildCount() > 0);
		View banner = ((LinearLayout) main.findViewById(R.id.maingrid_ads)).getChildAt(0);
		// The banner must have a height and the list must be taller than it, so the clips are not
		// hidden beneath it.
		assertTrue(banner.getHeight() > 0 && rows.getHeight() > banner.getHeight());

		VerticalGridView activity = grid();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		View gridBanner = ((LinearLayout) activity.findViewById(R.id.vParentAdsView)).getChildAt(0);
		assertTrue(gridBanner.getHeight() > 0 && grid.getHeight() > gridBanner.getHeight());
		// Lantern Bay comes first because setUp listed clip 120 at the head of the category.
		assertEquals("Lantern Bay", ((TextView) grid.getChildAt(0).findViewById(R.id.gridTitle)).getText().toString());
	}

	@Test
	public void categoryGridLoadsTheNextPageOnOverScrollAndStartsAgainWhenRebuilt() {
		VerticalGridView activity = grid();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// This name does not start with categoryScreen, so the first page holds the four clips
		// 101, 102, 103 and 106.
		assertEquals(4, grid.getCount());
		assertEquals("Featured", text(activity, R.id.category));

		// D-pad down on the last row is the remote's over-scroll: the next page joins the grid.
		grid.requestFocus();
		grid.setSelection(1);
		// The key goes straight to the grid; the count grows from 4 to 6 once the next page is
		// appended.
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		PlayerHost.idleUntil(() -> grid.getCount() == 6);
		assertEquals("The Final", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.gridTitle)).getText().toString());
		// Waits until no dialog is showing before the next over-scroll.
		PlayerHost.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		// No further page: the grid keeps its clips, and a later over-scroll may try again.
		grid.setSelection(5);
		// Over-scroll from the last item, position 5; a dialog shows and closes, and the count
		// stays 6.
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		PlayerHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(6, grid.getCount());

		// Turned while away, the grid is rebuilt from the first page, without the pages it had.
		Object pages = grid.getAdapter();
		LegacyHost.controller(activity).pause();
		// The orientation changes between pause and resume; after the rebuild only the four clips
		// of the first page remain.
		RuntimeEnvironment.setQualifiers("+port");
		LegacyHost.controller(activity).resume();
		PlayerHost.idleUntil(() -> grid.getAdapter() != pages);
		assertEquals(4, grid.getCount());
	}

	@Test
	public void detailShowsTheClipAndQueuesAndRatesItForTheSignedInUser() {
		// Rated before the app starts, so the clips come with their stars.
		OmsObj[] rated = new OmsObj[1];
		// Rates clip 101 four stars once the channel is ready; the array lets the callback hand
		// its result out of the lambda.
		Channel.initInstance(RuntimeEnvironment.getApplication(), "teltarix", (channel, fatal) ->
				Channel.getInstance().findMovie(101, (clip, e) -> ((com.cisco.infinitevideo.api.MovieClip) clip).postRating(4, (obj, x) -> rated[0] = obj)));
		PlayerHost.idleUntil(() -> rated[0] != null);
		main = host.launch();
		// Signing in makes the viewer's rating and the queue button show; detail(0) opens clip
		// 101.
		AppHost.logIn("ann@example.com", "harbour1");
		DetailActivity detail = detail(0);
		assertEquals("Harbour Lights", text(detail, R.id.detailTitle));
		// With ratings on, the parental rating follows the minutes; compare the deep-link test,
		// where it is left out.
		assertEquals("90 min(PG)", text(detail, R.id.detailDuration));
		RatingBar stars = (RatingBar) detail.findViewById(R.id.detailStarRating);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(4f, stars.getRating(), 0);

		// The queue: added, then removed, on the back end too.
		Button queue = (Button) button(detail, R.id.detailBtnQueue);
		PlayerHost.idleUntil(() -> queue.getVisibility() == View.VISIBLE);
		assertEquals(detail.getString(R.string.add_to_queue), queue.getText().toString());
		queue.performClick();
		PlayerHost.idleUntil(() -> queue.getText().toString().equals(detail.getString(R.string.remove_from_queue)));
		// The back-end user's favorites must follow each press, not just the button text.
		assertTrue(user("ann@example.com").favorites.contains(101));
		queue.performClick();
		PlayerHost.idleUntil(() -> queue.getText().toString().equals(detail.getString(R.string.add_to_queue)));
		assertFalse(user("ann@example.com").favorites.contains(101));

		// The viewer's own stars go to the back end.
		stars.requestFocus();
		// D-pad left on a focused rating bar lowers it by a step, so the back end's rating drops
		// below 4.
		stars.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		PlayerHost.idleUntil(() -> AppHost.clip(101).getStarRating() < 4);

		button(detail, R.id.detailBtnPlay).performClick();
		assertTrue(LegacyHost.follow(detail) instanceof PlayerActivity);
	}

	@Test
	public void detailShowsTheErrorOfABadLinkOnItsScreenAndClosesOnOk() {
		// Clip 999 does not exist on the back end, so the detail screen shows the deep-link error.
		DetailActivity detail = host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.teltarix.firetv/details/video_id/999")));
		String error = detail.getString(R.string.deep_link_error);
		PlayerHost.idleUntil(() -> AppHost.dialogs(detail).stream().anyMatch(d -> AppHost.describe(d).contains(error)));
		AppHost.ok(AppHost.dialogs(detail).stream().filter(d -> AppHost.describe(d).contains(error)).findFirst().get());
		// Pressing OK on that dialog finishes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailShowsADeepLinkedClipWithoutItsRatingWhenRatingsAreOffAndOnceAfterATurn() throws Exception {
		// Set before launch, so the duration shows as "90 min" without the parental rating.
		host.backend.channel.getJSONObject("options").put("show_rating", 0);
		DetailActivity detail = host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.teltarix.firetv/details/video_id/101")));
		PlayerHost.idleUntil(() -> detail.findViewById(R.id.detailDuration) != null && !detail.isProgressShowing());
		assertEquals("90 min", text(detail, R.id.detailDuration));
		// Turned, the details it restored stay the only ones.
		DetailActivity turned = (DetailActivity) LegacyHost.controller(detail).recreate().get();
		// Waits at least a second of wall-clock time so any second load of the details has time to
		// add a child before the count is checked.
		long settled = System.currentTimeMillis() + 1000;
		PlayerHost.idleUntil(() -> System.currentTimeMillis() > settled && !turned.isProgressShowing());
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void detailGateShowsPlayWhenEntitledLoginAndBuyWhenSignedOutAndBuyAloneWhenSignedIn() {
		// Signed out: Log in and Buy; Log in opens the account screen.
		DetailActivity detail = detail(3);
		assertEquals("The Final", text(detail, R.id.detailTitle));
		assertEquals(View.GONE, button(detail, R.id.detailBtnPlay).getVisibility());
		assertEquals(View.VISIBLE, button(detail, R.id.detailBtnBuy).getVisibility());
		button(detail, R.id.detailBtnLogin).performClick();
		assertTrue(LegacyHost.follow(detail) instanceof UserAccountActivity);

		// Signed in without the SKU: Buy alone, through the player's gate to the store, unpaid.
		AppHost.logIn("bob@example.com", "market2");
		detail = detail(3);
		assertEquals(View.GONE, button(detail, R.id.detailBtnLogin).getVisibility());
		assertEquals(View.GONE, button(detail, R.id.detailBtnPlay).getVisibility());
		button(detail, R.id.detailBtnBuy).performClick();
		PlayerActivity player = LegacyHost.follow(detail);
		PlayerHost.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Choosing the first one ends in the store's failure message; its positive button closes
		// the player.
		PlayerHost.idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("The store could not complete"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		PlayerHost.idleUntil(player::isFinishing);

		// Holding the SKU: Play.
		boolean[] out = new boolean[1];
		// The log-out callback sets the flag, so the next sign-in starts from a signed-out
		// channel.
		Channel.getInstance().logOut(detail, (obj, e) -> out[0] = true);
		PlayerHost.idleUntil(() -> out[0]);
		AppHost.logIn("ann@example.com", "harbour1");
		detail = detail(3);
		assertEquals(View.VISIBLE, button(detail, R.id.detailBtnPlay).getVisibility());
		assertEquals(View.GONE, button(detail, R.id.detailBtnBuy).getVisibility());
	}

	@Test
	public void detailOffersResumeOnlyBetweenFiveAndNinetyFivePercentOfTheClip() {
		AppHost.logIn("ann@example.com", "harbour1");
		// Each pair is a stored position in seconds and the expected Resume visibility; the 90 min
		// shown for clip 101 is 5400 s, so 5% is 270 s and 95% is 5130 s, and 2700 s (50%) shows
		// Resume while 200 s and 5200 s fall outside.
		int[][] cases = {{2700, View.VISIBLE}, {200, View.GONE}, {5200, View.GONE}};
		for (int[] position : cases) {
			user("ann@example.com").positions.put(101, position[0]);
			DetailActivity detail = detail(0);
			assertEquals("at " + position[0] + " s", position[1], button(detail, R.id.detailBtnResume).getVisibility());
		}
		user("ann@example.com").positions.put(101, 2700);
		DetailActivity detail = detail(0);
		button(detail, R.id.detailBtnResume).performClick();
		assertTrue(LegacyHost.follow(detail) instanceof PlayerActivity);
		// The stored 2700 s becomes a start offset of 2,700,000 ms.
		assertEquals(2700 * 1000, App.getPlaylist().getStartOffset());
	}

	@Test
	public void playerPlaysTheClipAndKeepsItsPositionForResume() {
		AppHost.logIn("ann@example.com", "harbour1");
		DetailActivity detail = detail(1);
		assertEquals("Night Market", text(detail, R.id.detailTitle));
		button(detail, R.id.detailBtnPlay).performClick();
		PlayerActivity player = LegacyHost.follow(detail);
		// Playback starts once the back end has recorded a play event for clip 102.
		PlayerHost.idleUntil(() -> host.tracked("play", 102));
		PlayerHost.play(600);

		// Back: the player stops and the back end keeps the position, which the details offer.
		player.onBackPressed();
		// Back alone does not run the player's lifecycle here, so the controller takes it through
		// pause, stop and destroy.
		LegacyHost.controller(player).pause().stop().destroy();
		// The stored position must reach at least 590 after playing 600, not exactly 600.
		PlayerHost.idleUntil(() -> user("ann@example.com").positions.getOrDefault(102, 0) >= 590);
		// Pausing and resuming the detail screen makes it read the position again and offer
		// Resume.
		LegacyHost.controller(detail).pause().resume();
		PlayerHost.idleUntil(() -> button(detail, R.id.detailBtnResume).getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchPushShowsTheResultsOfItsQuery() {
		// The push's query value ends with a space; the search field shows it trimmed.
		Intent push = new Intent(ADMMessageReceiver.ACTION_RECEIVE).putExtra("command", "searchanddisplayresults")
				.putExtra("entities", "[{\"type\":\"Video\",\"value\":\"ferry \"}]");
		// main is the receiver's context, so the search screen it starts is followed from main.
		new ADMBroadcastReceiver().onReceive(main, push);
		SearchActivity search = LegacyHost.follow(main);
		assertEquals("ferry", ((EditText) search.findViewById(R.id.searchQuery)).getText().toString());
		GridView results = (GridView) search.findViewById(R.id.searchResults);
		PlayerHost.idleUntil(() -> results.getCount() > 0);
		// Only one clip matches, and it opens as Harbour Lights.
		assertEquals(1, results.getCount());
		results.performItemClick(null, 0, 0);
		DetailActivity detail = LegacyHost.follow(search);
		PlayerHost.idleUntil(() -> !detail.isProgressShowing());
		assertEquals("Harbour Lights", text(detail, R.id.detailTitle));
	}

	@Test
	public void accountSignsInAndOut() {
		UserAccountActivity account = menu(main, 901);
		((EditText) account.findViewById(R.id.accountEmail)).setText("ann@example.com");
		((EditText) account.findViewById(R.id.accountPassword)).setText("wrong");
		button(account, R.id.accountSignIn).performClick();
		// A wrong password shows a message containing "wrong" and leaves the channel signed out.
		PlayerHost.idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("wrong"));
		assertFalse(Channel.getInstance().hasLoggedIn());

		((EditText) account.findViewById(R.id.accountPassword)).setText("harbour1");
		button(account, R.id.accountSignIn).performClick();
		// The correct password signs in and closes the account screen.
		PlayerHost.idleUntil(account::isFinishing);
		assertTrue(Channel.getInstance().hasLoggedIn());

		account = menu(main, 901);
		// Signed in, the account screen hides Sign in; signing out returns the app to its splash.
		assertEquals(View.GONE, button(account, R.id.accountSignIn).getVisibility());
		button(account, R.id.accountSignOut).performClick();
		PlayerHost.idleUntil(() -> !Channel.getInstance().hasLoggedIn());
		assertTrue(LegacyHost.follow(account) instanceof SplashActivity);
	}
}
