/*
 * Runs the older leanback screens on a simulated TV whose build has the new TV layout turned off.
 * The shadow makes the layout flag read false while every other boolean resource comes from the
 * real lookup, and setUp puts the UI mode service into television mode to match the qualifiers.
 * The one test launches through LegacyHost onto CategoryActivity and opens a grid item into
 * DetailActivity. There, the queue button sends a signed-out viewer to the account screen, and
 * play opens PlayerActivity on clip 101. The test ends once the remote's play/pause key makes the
 * host record a pause for that clip.
 */
package com.teltarix.firetv.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.VerticalGridView;
import com.teltarix.firetv.legacy.account.UserAccountActivity;
import com.teltarix.firetv.legacy.category.CategoryActivity;
import com.teltarix.firetv.legacy.detail.DetailActivity;
import com.teltarix.firetv.legacy.detail.FragmentDetailTV;
import com.teltarix.firetv.legacy.player.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The older leanback screens, from the splash of a TV whose build has the new TV layout off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = LegacyTvTest.OlderTvScreens.class)
public class LegacyTvTest {

	/** The device setting of this run: the build's new TV layout is off. */
	@Implements(Resources.class)
	public static class OlderTvScreens extends ShadowResources {
		/**
		 * The Resources instance this shadow stands in for, so ids other than the layout flag can
		 * still reach the real implementation.
		 */
		@RealObject
		private Resources mResources;

		@Implementation
		protected boolean getBoolean(int id) {
			// Short-circuits to false for the layout flag without any lookup. Any other id goes
			// through the reflector, whose @Direct method calls the real getBoolean instead of
			// this shadow, which keeps it from calling itself again.
			return id != R.bool.use_new_tv_layout && reflector(ResourcesReflector.class, mResources).getBoolean(id);
		}

		@ForType(Resources.class)
		public interface ResourcesReflector {
			@Direct
			boolean getBoolean(int id);
		}
	}

	private LegacyHost host;

	@Before
	public void setUp() throws Exception {
		host = new LegacyHost();
		// The qualifiers alone do not change what UiModeManager reports, so its shadow is set to
		// television for code that asks the service.
		UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
	}

	@After
	public void tearDown() {
		// Stops the host after each test, so its screens do not carry into the next one.
		host.stop();
	}

	@Test
	public void leanbackDetailsAskASignedOutViewerToSignInAndThePlayerTakesTheRemote() {
		Activity main = host.launch();
		assertTrue(main instanceof CategoryActivity);
		VerticalGridView grid = LegacyScreensTest.menu(main, 10);
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		// Grid items load asynchronously; clicking before the adapter has a row would click
		// nothing.
		PlayerHost.idleUntil(() -> view.getCount() > 0);
		view.performItemClick(null, 0, 0);
		DetailActivity detail = LegacyHost.follow(grid);
		// Waits until the details have loaded before checking which fragment they show.
		PlayerHost.idleUntil(() -> !detail.isProgressShowing());
		assertTrue(detail.getFragmentManager().findFragmentByTag("Frgmt") instanceof FragmentDetailTV);

		detail.findViewById(R.id.detailBtnQueue).performClick();
		assertTrue(LegacyHost.follow(detail) instanceof UserAccountActivity);

		// The leanback player shows its controls, and the remote's play/pause reaches it.
		detail.findViewById(R.id.detailBtnPlay).performClick();
		// A second follow from the details screen, this time for the activity the play click
		// starts.
		PlayerActivity player = LegacyHost.follow(detail);
		assertEquals(101, App.getPlaylist().getCurrentClip().getId());
		ViewGroup controls = (ViewGroup) player.findViewById(R.id.playerControlHolder);
		PlayerHost.idleUntil(() -> controls.getChildCount() > 0 && controls.getVisibility() == View.VISIBLE);
		PlayerHost.play(5);
		// A down then an up event, as a remote sends one full key press.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// Polls until the host reports a tracked pause for clip 101.
		PlayerHost.idleUntil(() -> host.tracked("pause", 101));
	}
}
