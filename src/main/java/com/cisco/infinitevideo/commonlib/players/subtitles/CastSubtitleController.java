/*
 * Drives closed captions on a Chromecast player by selecting the caption track on the player
 * itself. startTickle only stores the player, so it must run before caption settings have any
 * effect. Turning captions off, or applying settings while they are disabled, selects a track with
 * id "disabled".
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplChromecastPlayer;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

public class CastSubtitleController extends SubtitleController {
    private static final String TAG = CastSubtitleController.class.getSimpleName();

    public CastSubtitleController(View videoRootView, MovieClip movieClip) {
        super(videoRootView, movieClip);
    }

    @Override
    public STATUS getStatus() {
        return super.getStatus();
    }

    @Override
    public void enableCC(boolean enable) {
        super.enableCC(enable);
        // Non-Chromecast players only get the base class behaviour here.
        if (!enable && mPlayer instanceof ImplChromecastPlayer) {
            mPlayer.setClosedCaptionTrack(new LanguageTrack("disabled","disabled"));
        }
    }

    @Override
    public void startTickle(IPlayerFactory.IPlayer implPlayer) {
        mPlayer = implPlayer;
    }

    @Override
    public void setCloseCaptionSettings(ClosedCaptionSettings settings, Context context) {
        LanguageTrack newTrack = settings.getCaptionTrack();
        Log.d(TAG, "CC: subtitle set language to " + newTrack);
        // A null track, or one with a null or empty id, is ignored, so the player keeps its
        // current track.
        if (mPlayer instanceof ImplChromecastPlayer && newTrack != null && newTrack.getId() != null && !newTrack.getId().isEmpty()) {
            if (mEnabled) {
                mPlayer.setClosedCaptionTrack(newTrack);
            } else {
                mPlayer.setClosedCaptionTrack(new LanguageTrack("disabled", "disabled"));
            }
        }
    }
}
