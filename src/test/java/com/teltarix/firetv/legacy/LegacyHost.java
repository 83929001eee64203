package com.teltarix.firetv.legacy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.teltarix.firetv.AppHost;
import com.teltarix.firetv.common.splash.SplashActivity;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the legacy screens' tests: the app's host (back-end stand-in, media info),
 * the app launched from its splash and each started activity followed.
 */
class LegacyHost extends AppHost {

	LegacyHost() throws Exception {
		super(false);
	}

	/** Whether the back end heard the player's action for the clip. */
	boolean tracked(String action, int clipId) {
		synchronized (backend.events) {
			for (JSONObject event : backend.events) {
				if (action.equals(event.optString("action")) && event.optInt("clip_id") == clipId)
					return true;
			}
		}
		return false;
	}

	/** Launches the app from its splash and returns the main screen it opens. */
	Activity launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** Launches the splash with the intent and returns the screen it opens. */
	<T extends Activity> T launch(Intent intent) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// The splash stays at least 5 s: the clock runs on while the channel loads.
		PlayerHost.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return peek(splash) != null;
		});
		return follow(splash);
	}

	static Intent peek(Activity from) {
		return shadowOf(from).peekNextStartedActivity();
	}

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

	static ActivityController<?> controller(Activity activity) {
		return CONTROLLERS.get(activity);
	}

	/** Starts the activity that the given one started last, as the system does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		PlayerHost.idleUntil(() -> peek(from) != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
