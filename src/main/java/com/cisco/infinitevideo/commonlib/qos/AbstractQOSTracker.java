package com.cisco.infinitevideo.commonlib.qos;

import android.content.Context;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.qos.conviva.QOSTrackerConviva;

/**
 * Quality-of-service tracking of one playback session: the session, the player it watches, its
 * errors and its ad breaks.
 */
public abstract class AbstractQOSTracker {

    protected final MovieClip clip;
    protected IPlayerFactory.IPlayer player;

    protected AbstractQOSTracker(Context context, MovieClip clip) {
        this.clip = clip;
    }

    /** The tracker of the channel: the Conviva one. */
    public static AbstractQOSTracker create(Context context, MovieClip clip) {
        return new QOSTrackerConviva(context, clip);
    }

    /** The ad breaks are reported by notifyAdStart and notifyAdEnd, so the ads controller is not kept. */
    public void setPlayerInterface(IPlayerFactory.IPlayer player, AdsController adsController) {
        this.player = player;
    }

    public abstract void startSession();

    public abstract void attachPlayer();

    public abstract void reportError(String message);

    /** An ad break begins at the content position (ms) of a clip of the duration (s). */
    public abstract void notifyAdStart(int positionMs, int durationSec);

    public abstract void notifyAdEnd();

    public abstract void closeSession();
}
