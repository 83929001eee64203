/*
 * Stand-in for the Google Cast button factory (a cast device, not served here). The menu item is
 * used as the menu declares it; no route chooser is attached.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("no menu item with id " + menuResourceId);
        }
        return item;
    }
}
