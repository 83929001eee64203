package com.skychnl.template.ui.amazon;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Switches the display to its widest (4K) mode before 4K playback.
 */
public class DisplayModeUtils {

    public interface OnUdhModeSwicthListener {
        void onSwitched(boolean result);
    }

    static final int MIN_4K_WIDTH = 3840;
    /** How long the switch may take before it counts as failed. */
    static final int SWITCH_TIMEOUT_MS = 5000;

    /**
     * Asks the activity's window for the widest mode of at least 3840 pixels. The listener hears,
     * once, true when the display runs such a mode (at once if it already does), false when there
     * is none or the display has not switched within the time-out.
     */
    public static void switchTo4KMode(Activity activity, final OnUdhModeSwicthListener listener) {
        final UhdHelper helper = new UhdHelper(activity);
        Display.Mode[] modes = helper.getSupportedModes();
        Display.Mode best = null;
        for (int i = 0; modes != null && i < modes.length; i++) {
            if (modes[i].getPhysicalWidth() >= MIN_4K_WIDTH && (best == null || modes[i].getPhysicalWidth() > best.getPhysicalWidth()))
                best = modes[i];
        }
        Display.Mode current = helper.getCurrentMode();
        if (best == null || current.getPhysicalWidth() >= MIN_4K_WIDTH) {
            listener.onSwitched(best != null);
            return;
        }
        final DisplayManager manager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] done = {false};
        final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                if (helper.getCurrentMode().getPhysicalWidth() >= MIN_4K_WIDTH)
                    finish(true);
            }

            void finish(boolean result) {
                if (done[0])
                    return;
                done[0] = true;
                manager.unregisterDisplayListener(this);
                listener.onSwitched(result);
            }
        };
        manager.registerDisplayListener(displayListener, handler);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.preferredDisplayModeId = best.getModeId();
        activity.getWindow().setAttributes(params);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayListener.onDisplayChanged(android.view.Display.DEFAULT_DISPLAY);
                if (!done[0]) {
                    done[0] = true;
                    manager.unregisterDisplayListener(displayListener);
                    listener.onSwitched(false);
                }
            }
        }, SWITCH_TIMEOUT_MS);
    }
}
