/*
 * Wraps one IPlayer built by IPlayerFactory together with the clip it plays and a callback for
 * reporting failures. setVideoDetail turns a clip's validation result into either the PlayReady
 * license URL on the player plus a starting position, or a PlayerCallback error, and
 * postLastPosition saves viewing progress back on the clip. The player, callback and clip are all
 * fixed in the constructor.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;

public class MainStreamPlayer2 {
    private static final String TAG = MainStreamPlayer2.class.getName();

    //-----------------------------------------------------------------------------------------------------
    // member data
    //-----------------------------------------------------------------------------------------------------
    private IPlayerFactory.PlayerCallback                 callback             = null;
    private IPlayerFactory.IPlayer        implPlayer           = null;
    /**
     * Start position in milliseconds, set from the offset accepted by setVideoDetail.
     */
    int  lastWatchedMs = 0;
    MovieClip         theVideo;

    //-----------------------------------------------------------------------------------------------------
    // constructor
    //-----------------------------------------------------------------------------------------------------

    public MainStreamPlayer2(
            Context                            ctx,
            MovieClip video,
            IPlayerFactory.ePlayerType playerType,
            IPlayerFactory.PlayerCallback      internalCallback,
            boolean allowControl,
            MovieClip.URL_PREFERENCE url_preference)

    {
        // createPlayer assigns a player in every branch, so implPlayer is set for the rest of this
        // object's life.
        implPlayer     = IPlayerFactory.createPlayer ( playerType, ctx, video, allowControl, url_preference);
        callback       = internalCallback;
        theVideo          = video;
    }

    //-----------------------------------------------------------------------------------------------------
    // interface methods
    //-----------------------------------------------------------------------------------------------------
    IPlayerFactory.IPlayer getPlayerImpl(){
        return implPlayer;
    }

    /**
     * currPos is in milliseconds, and the position is posted in seconds. Live clips and clips with
     * unknown duration are skipped. Example: duration 600000, currPos 120000 gives 20%, so 120 is
     * posted; from 98% the full 600 is posted; at or below 5% it is 0.
     */
    public void postLastPosition(int currPos) {
        if (implPlayer.getDuration() == 0 || implPlayer.isLive()) {
            return;
        }

        int position = currPos / 1000;
        // The multiplication is done in float before the checks, so currPos * 100 cannot overflow
        // int.
        float percent = (currPos * 100.0f) / implPlayer.getDuration();

        if ((percent > 5.0f) && (percent < 98.0f)) {
            theVideo.postLastPosition(position);
            Log.d(TAG, "P&R: postLastPosition: " + position);
        } else if (percent >= 98.0f) {
            position = (int) (implPlayer.getDuration() / 1000f);
            theVideo.postLastPosition(position);
            Log.d(TAG, "P&R: postLastPosition (max): " + position);
        } else {
            theVideo.postLastPosition(0);
        }
    }

    /**
     * Returns true only when isValid() is 0; every other code calls callback.onError with error
     * code -70000 and leaves the player untouched. The errorTypeID is 2 for 401, 4 for 403 and 6
     * for 404 or any unlisted code, while 402 gives 2 when the channel option add_app_billing is 0
     * or absent and 3 otherwise.
     */
    boolean setVideoDetail ( long startOffset, final MovieClip.MovieDetail detail )
    {
        boolean  result = false;
        String        message = detail.getError();

        switch ( detail.isValid() )
        {
            case 0  :                                                        { // all work and valid
                implPlayer.setPlayreadyLAUrl(detail.getPlayreadyLAUrl());
                // startOffset is a long narrowed to int, so offsets beyond the int range wrap.
                lastWatchedMs = (int) startOffset;
                result = true;
                break;
            }
            case 401:                                                        {
                callback.onError(-70000, 2, message);
                break;
            }
            case 402:                                                        {
                if (Channel.getInstance().getOptionInt("add_app_billing",0) == 0)
                    callback.onError(-70000, 2, message);
                else
                    callback.onError(-70000, 3, message);
                break;
            }
            case 403:                                                        {
                callback.onError(-70000, 4, message);
                break;
            }
            case 404: {
                callback.onError(-70000, 6, message);
                break;
            }
            default:{
                callback.onError(-70000, 6, message);
                break;
            }
        }
        return result;
    }


}
