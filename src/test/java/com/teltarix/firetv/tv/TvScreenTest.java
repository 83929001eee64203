package com.teltarix.firetv.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.player.MediaControllerTV;
import com.teltarix.firetv.tv.player.TvUpNextFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The TV screens as a Fire TV runs them: the back-end stand-in and the channel started as the
 * splash does, then TVContentActivity with the keys of a remote (no touch mode). Under Robolectric
 * the activity's current focus is a shadow field, so the host sets it to the window's focus, as the
 * platform reports it, before each key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class TvScreenTest {

    protected PlayerHost host;
    protected TVContentActivity tv;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new PlayerHost();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        // The screens go, so that no reply still on its way reaches them in a later test.
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() instanceof AbstractTVActivity) {
                ((AbstractTVActivity) screen.get()).getVideoProxy().stop();
            }
            screen.pause().stop().destroy();
        }
        InAppBillingService.TEST_OWNED_PURCHASES.clear();
        host.stop();
    }

    protected <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The channel loaded again with these options changed. */
    protected void options(Object... keyValues) throws Exception {
        JSONObject options = host.backend.channel.getJSONObject("options");
        for (int i = 0; i < keyValues.length; i += 2) {
            options.put((String) keyValues[i], keyValues[i + 1]);
        }
        OmsObj[] result = new OmsObj[1];
        Channel.initInstance(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE, (obj, fatal) -> result[0] = obj);
        until(() -> result[0] != null);
    }

    /** The home screen, once its first category shows. */
    protected TVContentActivity start() {
        tv = open(TVContentActivity.class, null);
        until(() -> focus() != null && focus().getParent() != null && !(focus() instanceof BaseGridView));
        return tv;
    }

    protected static void until(BooleanSupplier done) {
        PlayerHost.idleUntil(done);
    }

    /** Lets the clock run for the milliseconds. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected View focus() {
        return tv.getWindow().getCurrentFocus();
    }

    /** A key press of the remote: to the focused view, else a D-pad key moves the focus. */
    protected void key(int code) {
        shadowOf(tv).setCurrentFocus(focus());
        boolean handled = tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View next = !handled && direction != 0 && focus() != null ? focus().focusSearch(direction) : null;
        if (next != null) {
            next.requestFocus(direction);
        }
        shadowOf(tv).setCurrentFocus(focus());
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(500);
    }

    /** Picks the menu entry: Menu, then up or down to it, then the centre key. */
    protected void menu(String label) {
        key(KeyEvent.KEYCODE_MENU);
        TVMenuWidget menu = tv.getMenu();
        int target = 0;
        while (!label.equals(((TextView) menu.getChildAt(target)).getText().toString())) {
            target++;
        }
        while (menu.indexOfChild(focus()) != target) {
            key(menu.indexOfChild(focus()) < target ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> tv.getSelectedCategory() != null && label.equals(tv.getSelectedCategory().getLabel())
                && primary() != null && primary().isResumed() && !(focus() instanceof BaseGridView));
        idle(500);
    }

    protected Fragment primary() {
        return tv.getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
    }

    protected Fragment secondary() {
        return tv.getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);
    }

    protected int stack() {
        return tv.getSupportFragmentManager().getBackStackEntryCount();
    }

    /** Plays the Series category's first episode from its details until its up next shows. */
    protected void playEpisodeUntilUpNext() {
        start();
        menu("Series");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> focus() instanceof android.widget.Button);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        untilPlaying(103);
        idle(1481000);
        until(() -> secondary() instanceof TvUpNextFragment);
    }

    /** Until the clip plays (its content, past any ad). */
    protected void untilPlaying(int id) {
        until(() -> tv.getVideoProxy().getCurrentPlaybackClip() != null && tv.getVideoProxy().getCurrentPlaybackClip().getId() == id
                && tv.getVideoProxy().getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING);
    }

    /** The dialog on top, when one shows. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
