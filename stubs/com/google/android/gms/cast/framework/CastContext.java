/*
 * Stand-in for the Google Cast context (a cast device, not served here). One stand-in device is
 * always in reach: the state is NOT_CONNECTED until a session is started on it through the
 * session manager, then CONNECTED. State listeners hear each change, on the main looper.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {

    private static CastContext sInstance;

    private final SessionManager mSessionManager = new SessionManager(this);
    private final List<CastStateListener> mListeners = new CopyOnWriteArrayList<>();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null)
            sInstance = new CastContext();
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public int getCastState() {
        CastSession session = mSessionManager.getCurrentCastSession();
        return session != null && session.isConnected() ? CastState.CONNECTED : CastState.NOT_CONNECTED;
    }

    public void addCastStateListener(CastStateListener listener) {
        mListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        mListeners.remove(listener);
    }

    void stateChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CastStateListener listener : mListeners)
                    listener.onCastStateChanged(getCastState());
            }
        });
    }
}
