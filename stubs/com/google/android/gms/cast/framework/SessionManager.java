/*
 * Stand-in for the Google Cast session manager (a cast device, not served here): starts and ends
 * the one session on the stand-in device.
 */
package com.google.android.gms.cast.framework;

import android.content.Intent;

public class SessionManager {

    private final CastContext mCastContext;
    private CastSession mSession;

    SessionManager(CastContext castContext) {
        mCastContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return mSession;
    }

    /** Connects to the stand-in device; the intent is not read. */
    public void startSession(Intent intent) {
        if (mSession == null) {
            mSession = new CastSession();
            mCastContext.stateChanged();
        }
    }

    /** Disconnects; with stopCasting the device also stops what it plays. */
    public void endCurrentSession(boolean stopCasting) {
        if (mSession == null)
            return;
        if (stopCasting)
            mSession.getRemoteMediaClient().stop();
        mSession.disconnect();
        mSession = null;
        mCastContext.stateChanged();
    }
}
