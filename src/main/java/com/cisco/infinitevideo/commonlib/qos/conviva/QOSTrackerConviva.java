package com.cisco.infinitevideo.commonlib.qos.conviva;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.qos.AbstractQOSTracker;

/**
 * The Conviva tracker. The Conviva SDK cannot be had here, so the session is kept and logged:
 * its start with the clip, the attached player, errors, ad breaks, and its end with the time
 * played.
 */
public class QOSTrackerConviva extends AbstractQOSTracker {

    private static final String TAG = "1msqos";

    private long sessionStart = 0;
    private int errors = 0;
    private boolean inAdBreak = false;

    public QOSTrackerConviva(Context context, MovieClip clip) {
        super(context, clip);
    }

    private boolean isSessionOpen() {
        return sessionStart > 0;
    }

    @Override
    public void startSession() {
        sessionStart = System.currentTimeMillis();
        Log.d(TAG, "session start: " + clip);
    }

    @Override
    public void attachPlayer() {
        Log.d(TAG, "player attached: " + player);
    }

    @Override
    public void reportError(String message) {
        errors++;
        Log.d(TAG, "error: " + message);
    }

    @Override
    public void notifyAdStart(int positionMs, int durationSec) {
        inAdBreak = true;
        Log.d(TAG, "ad break at " + positionMs + " ms of " + durationSec + " s");
    }

    @Override
    public void notifyAdEnd() {
        if (inAdBreak)
            Log.d(TAG, "ad break end");
        inAdBreak = false;
    }

    @Override
    public void closeSession() {
        if (isSessionOpen())
            Log.d(TAG, "session end after " + (System.currentTimeMillis() - sessionStart) + " ms, " + errors + " errors");
        sessionStart = 0;
    }
}
