package com.teltarix.firetv.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the phone tests: the player's host (back-end stand-in, media info, the
 * channel started as the splash starts it), and a person's taps on the screens.
 */
class MobileHost {

	final PlayerHost player;
	private static final List<ActivityController<?>> sStarted = new ArrayList<>();

	MobileHost() throws Exception {
		player = new PlayerHost();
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
		player.stop();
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

	/** The activity the given one starts, once it does, started in turn. */
	static Activity follow(Activity from) throws Exception {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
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
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			idle(20);
		assertTrue("timed out", done.getAsBoolean());
	}

	/** A finger's drag up the list by dy px, which scrolls it down. */
	static void drag(View list, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y - dy, 0));
		idle(500);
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

	/** The view with the text, once it shows. */
	static View waitFor(View root, String text) {
		idleUntil(() -> find(root, text) != null);
		return find(root, text);
	}

	static View waitFor(Activity activity, String text) {
		return waitFor(activity.getWindow().getDecorView(), text);
	}

	/** Taps the view with the text once it shows (its row in a list, or its first clickable parent). */
	static void tap(View root, String text) {
		View v = waitFor(root, text);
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

	/** The dialog with the text, once it shows. */
	static Dialog waitForDialog(String text) {
		idleUntil(() -> dialog(text) != null);
		return dialog(text);
	}

	/** Taps the button of the dialog that shows the text (never the licence dialog's OK). */
	static void tapDialog(String text, String button) {
		tap(waitForDialog(text).getWindow().getDecorView(), button);
	}
}
