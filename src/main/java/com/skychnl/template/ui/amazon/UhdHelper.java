/*
 * Turns the default display's platform modes into Display.Mode (id and physical width). Each call
 * asks DisplayManager afresh, so the results reflect the current state.
 */
package com.skychnl.template.ui.amazon;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;

/**
 * Reads the display modes of the device's main display from the platform (API 23 and later).
 */
public class UhdHelper {

    private final Context context;

    public UhdHelper(Context context) {
        this.context = context;
    }

    private android.view.Display display() {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return manager.getDisplay(android.view.Display.DEFAULT_DISPLAY);
    }

    private static Display.Mode convert(android.view.Display.Mode mode) {
        return new Display.Mode(mode.getModeId(), mode.getPhysicalWidth());
    }

    /** Null before API 23, where the platform gives no modes. */
    public Display.Mode[] getSupportedModes() {
        // Display.Mode exists only from API 23 (M), so older devices return before any call to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;
        android.view.Display.Mode[] modes = display().getSupportedModes();
        // The result keeps the platform's order, with one entry per mode.
        Display.Mode[] result = new Display.Mode[modes.length];
        for (int i = 0; i < modes.length; i++)
            result[i] = convert(modes[i]);
        return result;
    }

    public Display.Mode getCurrentMode() {
        // Uses the same API 23 guard, so callers must expect null on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;
        return convert(display().getMode());
    }
}
