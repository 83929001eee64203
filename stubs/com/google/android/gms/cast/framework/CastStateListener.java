/*
 * Stand-in for the Google Cast state listener (a cast device, not served here).
 */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
