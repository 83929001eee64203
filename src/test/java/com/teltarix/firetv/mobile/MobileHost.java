package com.teltarix.firetv.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the phone tests: the back-end stand-in in-process, the media info of its
 * streams, the channel started as the splash starts it, and a person's taps on the screens.
 */
class MobileHost {

	final Backend backend;
	private static final List<ActivityController<?>> sStarted = new ArrayList<>();

	MobileHost() throws Exception {
		backend = Backend.start();
		System.setProperty(AppConsts.BACKEND_PROPERTY, backend.baseUrl());
		AppConsts.init(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setMediaInfoProvider(PlayerHost::mediaInfo);
		OmsObj[] result = new OmsObj[1];
		Channel.initInstance(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE, (obj, fatal) -> result[0] = obj);
		idleUntil(() -> result[0] != null);
		App.setIsAppInitalized(true);
		// No cast session is left from another test: the player would cast.
		SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
		if (sessions.getCurrentCastSession() != null)
			sessions.endCurrentSession(true);
	}

	/** Closes the screens the test opened, as the device would, so none hears the next test's events. */
	void stop() {
		for (ActivityController<?> started : sStarted) {
			try {
				started.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		sStarted.clear();
		backend.stop();
		System.clearProperty(AppConsts.BACKEND_PROPERTY);
	}

	static MobileContentActivity home() {
		return start(MobileContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MobileContentActivity.class));
	}

	static <A extends Activity> A start(Class<A> cls, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
		sStarted.add(controller);
		A activity = controller.get();
		idle(500);
		return activity;
	}

	/** The activity the given one started last, started in turn. */
	static Activity follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static void signIn(String email, String password) {
		OmsObj[] result = new OmsObj[1];
		Channel.getInstance().logIn(email, password, (obj, fatal) -> result[0] = obj);
		idleUntil(() -> result[0] != null);
	}

	/** Runs the main looper, its clock and the background threads, for the time. */
	static void idle(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void idleUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			idle(20);
		assertTrue("timed out", done.getAsBoolean());
	}

	static void drawer(Activity activity, String category) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
		idle(200);
		tap(activity, category);
	}

	/** The shown view with the text, or null. */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** Taps the shown view with the text (its row in a list, or its first clickable parent). */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		while (!v.isClickable() && !(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		if (v.getParent() instanceof ListView) {
			ListView list = (ListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		idle(700);
	}

	static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** The shown dialog with the text (the app's own, not the licence dialog), or null. */
	static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null)
				return d;
		return null;
	}

	static void tapDialog(String text) {
		tapDialog(text, text);
	}

	/** Taps the button of the dialog that shows the text (never the licence dialog's OK). */
	static void tapDialog(String text, String button) {
		Dialog d = dialog(text);
		assertNotNull("no dialog with " + text, d);
		tap(d.getWindow().getDecorView(), button);
	}

	/** Saves what the screen shows as target/screens/NAME.png. */
	static void screen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
