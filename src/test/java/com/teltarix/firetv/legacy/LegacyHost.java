package com.teltarix.firetv.legacy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.App;
import com.teltarix.firetv.common.splash.SplashActivity;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the legacy screens' tests: the back-end stand-in in-process, the media info
 * of its streams, the app launched from its splash and each started activity followed.
 */
class LegacyHost {

	final Backend backend;

	LegacyHost() throws Exception {
		backend = Backend.start();
		System.setProperty(AppConsts.BACKEND_PROPERTY, backend.baseUrl());
		ShadowMediaPlayer.setMediaInfoProvider(PlayerHost::mediaInfo);
		App.setIsAppInitalized(false);
	}

	void stop() {
		backend.stop();
		System.clearProperty(AppConsts.BACKEND_PROPERTY);
	}

	/** Runs the main looper, and the background threads, until the condition holds. */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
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

	/** Lets the clock run for the time, a second at a time. */
	static void play(int seconds) {
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Launches the app from its splash and returns the main screen it opens. */
	Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The splash stays at least 5 s: the clock runs on while the channel loads.
		idleUntil(() -> {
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
		idleUntil(() -> peek(from) != null);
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

	static boolean ok(OmsObj obj) {
		return OmsObj.isApiSuccess(obj);
	}
}
