package com.teltarix.firetv.mobile;

import static com.teltarix.firetv.mobile.MobileHost.dialog;
import static com.teltarix.firetv.mobile.MobileHost.drawer;
import static com.teltarix.firetv.mobile.MobileHost.find;
import static com.teltarix.firetv.mobile.MobileHost.follow;
import static com.teltarix.firetv.mobile.MobileHost.home;
import static com.teltarix.firetv.mobile.MobileHost.idle;
import static com.teltarix.firetv.mobile.MobileHost.idleUntil;
import static com.teltarix.firetv.mobile.MobileHost.tap;
import static com.teltarix.firetv.mobile.MobileHost.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.mobile.widgets.content.spotlight.MobileSpotlightWidget;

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

	private MobileHost host;

	@Before
	public void setUp() throws Exception {
		host = new MobileHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	static MovieClip clip(int id) {
		OmsObj[] clip = new OmsObj[1];
		Channel.getInstance().findMovie(id, (obj, fatal) -> clip[0] = obj);
		idleUntil(() -> clip[0] != null);
		return (MovieClip) clip[0];
	}

	/** J16: the drawer, the home category's spotlights, cards and next page, a grid category's carousels. */
	@Test
	public void browse() throws Exception {
		MobileContentActivity a = home();
		View content = a.findViewById(R.id.main_content_holder);
		assertTrue(((android.view.ViewGroup) find(content, "Featured").getParent().getParent()).getChildAt(0) instanceof MobileSpotlightWidget);
		assertNotNull(find(content, "Harbour Lights"));
		assertNotNull("the next page", find(content, "Morning Recap"));
		drawer(a, "Movies");
		content = a.findViewById(R.id.main_content_holder);
		assertNotNull(find(content, "Drama"));
		assertNotNull(find(content, "Documentary"));
		MobileHost.screen(a, "mobile_carousels");
	}

	/** J17: a series' episodes; favourite added and removed, the favourites reload; resume from continue watching through the gate. */
	@Test
	public void details() throws Exception {
		MobileHost.signIn("ann@example.com", "harbour1");
		MobileContentActivity a = home();
		tap(a, "Coastline");
		assertNotNull(find(a, "Coastline: The Storm"));
		a.onBackPressed();
		idle(500);
		tap(a, "Night Market");
		tap(a, "Add to queue");
		assertNotNull(find(a, "Remove from queue"));
		MobileHost.screen(a, "mobile_details");
		drawer(a, "Favourites");
		View content = a.findViewById(R.id.main_content_holder);
		assertNotNull(find(content, "Night Market"));
		tap(content, "Night Market");
		tap(a, "Remove from queue");
		assertNull("the favourites reloaded", find(a.findViewById(R.id.main_content_holder), "Night Market"));
		clip(102).postLastPosition(600);
		idle(500);
		drawer(a, "Featured");
		assertNotNull(find(a.findViewById(R.id.main_content_holder), "Continue Watching"));
		tap(a, "Night Market");
		Activity player = follow(a);
		assertTrue(player instanceof MobilePlayerActivity);
		assertEquals(102, App.getPlaylist().getCurrentClip().getId());
		assertEquals(600000, App.getPlaylist().getStartOffset());
	}

	/** J18: hits, none, and the prompt for an empty query. */
	@Test
	public void search() throws Exception {
		MobileContentActivity a = home();
		MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
		item.expandActionView();
		idle(500);
		SearchView search = (SearchView) item.getActionView();
		search.setQuery("night", true);
		idle(1000);
		View content = a.findViewById(R.id.main_content_holder);
		assertNotNull(find(content, "Night Market"));
		search.setQuery("zzz", true);
		idle(1000);
		assertNotNull(find(content, "No results found."));
		search.setQuery("", false);
		idle(1000);
		assertNotNull(find(content, "What are you looking for?"));
	}

	/** J19: sign in (empty field, wrong password, then right), an info page, the subscriptions, sign out. */
	@Test
	public void account() throws Exception {
		MobileContentActivity a = home();
		drawer(a, "Account");
		tap(a, "Sign in");
		assertNotNull(dialog("Please enter your email and password."));
		((EditText) a.findViewById(R.id.mobile_login_email)).setText("ann@example.com");
		((EditText) a.findViewById(R.id.mobile_login_password)).setText("wrong");
		tap(a, "Sign in");
		idle(500);
		assertNotNull(dialog("wrong"));
		assertFalse(Channel.getInstance().hasLoggedIn());
		tap(a, "About");
		assertNotNull(find(a, "Teltarix brings you films"));
		a.onBackPressed();
		idle(500);
		((EditText) a.findViewById(R.id.mobile_login_password)).setText("harbour1");
		tap(a, "Sign in");
		idle(500);
		assertTrue(Channel.getInstance().hasLoggedIn());
		assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = home();
		drawer(a, "Account");
		assertNotNull(find(a, "ann@example.com"));
		tap(a, "My subscriptions");
		assertNotNull(dialog("Monthly pass"));
		MobileHost.screen(a, "mobile_account");
		tapDialog("Monthly pass", "OK");
		tap(a, "Sign out");
		idle(500);
		assertFalse(Channel.getInstance().hasLoggedIn());
		assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** J20: the guide's channels with the programme on air, another day, the fast scroller. */
	@Test
	public void guide() throws Exception {
		MobileContentActivity a = home();
		drawer(a, "Guide");
		idle(1000);
		View content = a.findViewById(R.id.main_content_holder);
		assertNotNull(find(content, "Sport Live"));
		idleUntil(() -> count(a.findViewById(R.id.mobile_grid_programs), UIUtils.getGridHighlightColor()) == 3);
		MobileHost.screen(a, "mobile_guide");
		Spinner days = (Spinner) a.findViewById(R.id.mobile_grid_day_picker);
		days.setSelection(1);
		idleUntil(() -> find(content, "Night Desk") != null);
		assertEquals("00:00", ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.mobile_grid_times)).getChildAt(0)).getText());
		assertEquals(0, count(a.findViewById(R.id.mobile_grid_programs), UIUtils.getGridHighlightColor()));
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.mobile_grid_fast_scroller)).getChildCount() - 1);
	}

	/** The views with the background colour. */
	private static int count(View v, int color) {
		int count = v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == color ? 1 : 0;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			count += count(((android.view.ViewGroup) v).getChildAt(i), color);
		return count;
	}

	/** J21: the player plays under its controls; captions chosen in the track selection show. */
	@Test
	public void player() throws Exception {
		MobileContentActivity a = home();
		tap(a, "Night Market");
		tap(a, "Play");
		MobilePlayerActivity p = (MobilePlayerActivity) follow(a);
		// The clip's captions run in its first seconds.
		idleUntil(() -> find(p, "45:00") != null);
		assertNotNull(find(p, "Pause"));
		shadowOf(p).clickMenuItem(R.id.mobile_player_tracks);
		idle(500);
		tapDialog("English [CC]");
		View captions = p.findViewById(R.id.subtitleHolder);
		idleUntil(() -> captions.getVisibility() == View.VISIBLE && p.findViewById(R.id.subtitleRender).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.mobile_player_overlay).performClick();
		idle(100);
		MobileHost.screen(p, "mobile_player");
		p.findViewById(R.id.mobile_player_overlay).performClick();
		tapDialog("English [CC]", "OK");
		tap(p, "Pause");
		assertNotNull(find(p, "Play"));
	}

	/** J22: the cast item connects to the cast device (the hint shows once); a clip plays there; the screen closes when the session ends. */
	@Test
	public void cast() throws Exception {
		MobileContentActivity a = home();
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
		idle(500);
		SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
		assertTrue(sessions.getCurrentCastSession().isConnected());
		assertNotNull(find(a, "Casting to your TV is available!"));
		tap(a, "Casting to your TV is available!");
		tap(a, "Harbour Lights");
		tap(a, "Play");
		Activity cast = follow(a);
		assertTrue(cast instanceof MobileCastActivity);
		idle(2000);
		assertTrue(sessions.getCurrentCastSession().getRemoteMediaClient().isPlaying());
		sessions.endCurrentSession(true);
		idle(500);
		assertTrue(cast.isFinishing());
	}
}
