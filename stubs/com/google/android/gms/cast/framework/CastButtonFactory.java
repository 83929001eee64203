/*
 * Stand-in for the Google Cast button factory (a cast device, not served here). The menu item is
 * used as the menu declares it; in place of the route chooser, a tap connects to the stand-in
 * device, or disconnects from it (stopping what it plays).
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
        final SessionManager sessions = CastContext.getSharedInstance(context).getSessionManager();
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (sessions.getCurrentCastSession() == null)
                    sessions.startSession(null);
                else
                    sessions.endCurrentSession(true);
                return true;
            }
        });
        return item;
    }
}
