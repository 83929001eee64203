/*
 * Runs the TV player's media controls, tracking a playback state that callers read through
 * getPlaybackState and that can differ from what the base controller does. A private player
 * callback, registered in start and removed in onDestroyView, moves that state through playing,
 * buffering and idle, and starts or stops an up-next timer. Many decisions depend on whether the
 * widget is full screen or scaled: error dialogs, purchase and login prompts only appear in full
 * screen. While the timer runs, it checks once a second how much of the clip is left and sends at
 * most one up-next notification per decision.
 */
package com.teltarix.firetv.tv.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractInfiniteVideoActivity;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;
import com.teltarix.firetv.tv.TvIntent;

import java.util.Timer;
import java.util.TimerTask;

public class MediaControllerTV extends MediaController.MobileControllerAdapter {

    /**
     * Its scaled or full-screen state gates the dialogs and prompts, and it is stopped when
     * playback ends or login is needed.
     */
    private final TVVideoWidget widget;

    public enum PLAY_BACK_STATE {
        IDLE,
        LOADING,
        BUFFERING,
        PLAYING,
        IN_APP_NEEDED,
        PLAY_BACK_FAILED
    }


    private MediaControllerTVCallback callback;
    /**
     * Written by the callback and by the error, purchase and login paths; starts as IDLE.
     */
    private PLAY_BACK_STATE playbackState;



    protected MediaControllerTV(Activity activity, View rootView,  TVVideoWidget widget) {
        super((AbstractInfiniteVideoActivity) activity, rootView);
        this.widget=widget;
        playbackState = PLAY_BACK_STATE.IDLE;
        callback = new MediaControllerTVCallback();
    }


    public PLAY_BACK_STATE getPlaybackState() {
        return playbackState;
    }

    @Override
    public void start() {
        // The callback is added as a monitor before the base start runs; onDestroyView removes it
        // again.
        addMonitor(callback);
        super.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On Google TV, a playing full-screen video asks on Lollipop and later to keep playing
        // behind other activities, and pauses only if that is refused. Below Lollipop it always
        // pauses. In any other case the request is withdrawn and playback pauses; other devices
        // simply pause.
        if ( getPlayerManager() != null && App.isGoogleTV(getActivity()) ) {
            if(mPlayer.isPlaying() && widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
                if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.LOLLIPOP ) {
                    if ( ! getActivity().requestVisibleBehind(true) ) {
                        //visible behind refused, so still pause it
                        getPlayerManager().pause();
                    }
                } else {
                    getPlayerManager().pause();
                }
            } else {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    getActivity().requestVisibleBehind(false);
                }
                getPlayerManager().pause();
            }
        } else if (getPlayerManager() != null) {
            //non-google tv pause
            getPlayerManager().pause();
        }

    }

   @Override
   public void doInApp() {
       //prevent internal app purchase from auto popping up when in scaled mode and have need inApp..
       if (widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN)
           ((AbstractTVActivity)activity).requestPurchase(App.getPlaylist().getCurrentClip());
       // The state is set even in scaled mode, where no purchase is requested.
       playbackState = PLAY_BACK_STATE.IN_APP_NEEDED;
    }



    @Override
    public void onDestroyView() {
        removeMonitor(callback);
        // The Timer has its own thread, so it is cancelled here to stop further up-next checks
        // once the view is gone.
        stopTick();
        super.onDestroyView();
    }

    @Override
    public void startLoginFlow(MovieClip clip) {
        if (widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
            activity.focusOnUserAccount(clip);
            widget.stop();
        }
        // Marked as failed in both modes, but the account focus and widget stop only happen full
        // screen.
        playbackState = PLAY_BACK_STATE.PLAY_BACK_FAILED;
    }


    @Override
    public void onResume() {
         // Only ads, live playlists, trailers or scaled video resume automatically; any other
         // full-screen clip stays paused. The base onResume is not called.
         if (getPlayerManager() != null && App.getPlaylist() != null &&
                 (getPlayerManager().isAdPlaying()  || App.getPlaylist().isLive() || App.getPlaylist().getCurrentClip() instanceof Trailer
                 || widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO)) {
             getPlayerManager().resume();
         }
      }


        @Override
        protected MovieClip onCompleted(boolean finishActivity) {
            // The finishActivity argument is ignored and false is always passed on; a null next
            // clip means the playlist is done, so the widget is stopped.
            MovieClip nextClip = super.onCompleted( false);
            if (nextClip == null) {
                widget.stop();
            }

            for (IPlayerFactory.PlayerCallback listener : monitors) {
                listener.onCompleted();
            }
            return nextClip;
        }



    @Override
    protected void showPlaybackError(String error) {
        // A null message is replaced by the general error string; in scaled mode nothing is shown,
        // only the state changes.
        playbackState = PLAY_BACK_STATE.PLAY_BACK_FAILED;
        if (widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
            String displayError = (error == null) ? widget.getResources().getString(R.string.general_error) : error;
            displayPlayBackError(displayError, false);
        }
    }

    @Override
    @TargetApi(19)
    protected void displayPlayBackError(String message, boolean quit) {
        playbackState = PLAY_BACK_STATE.PLAY_BACK_FAILED;
        // No dialog is shown once the activity is destroyed or the video is scaled, though the
        // state is still set to failed.
        if (activity != null && !activity.isActivityDestroyed() && widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
            String displayError = (message == null) ? widget.getResources().getString(R.string.general_error) : message;
            ErrorUtils.displayError(widget.getContext(),
                    null,
                    displayError, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //once the error is dismissed, go back to the scaled player
                            widget.goToScaledVideo(false);
                        }
                    });
        }
    }

    @Override
    protected void onAdStartEvent() {
        for (IPlayerFactory.PlayerCallback callback : monitors) {
            callback.onAdStart();
        }
    }

    @Override
    protected void onAdStopEvent() {
        for (IPlayerFactory.PlayerCallback callback : monitors) {
            callback.onAdStop();
        }
    }

    private Timer mTimer;
    private boolean showUpNext;

    /**
     * The previous timer is always cancelled first, so at most one runs. The task starts at once
     * and repeats every 1000 ms on the Timer thread, until stopTick.
     */
    private void startTick() {
        stopTick();

        if (showUpNext) {

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int countdown = getUpNextCountdown();

                    if (countdown > 0) {
                        // Clearing the flag makes later ticks return -1, so the notification is
                        // sent once; the timer itself keeps running.
                        showUpNext = false;
                        TvIntent.sendNotifyUpNext(App.getsCurrentActivity(), countdown);
                    }
                }
            }, 0, 1000);
        }
    }

    private class MediaControllerTVCallback implements IPlayerFactory.PlayerCallback {

        @Override
        public void onPlay() {
            playbackState = PLAY_BACK_STATE.PLAYING;
            widget.setPlayerVisibiity(true, true);
            widget.updateScaledVideoCatpionSize();

            //new video started, decide whether to show up next
            IPlayerFactory.IPlayer player = mPlayer.getPlayer();
            // Positions come from the player in milliseconds and are divided into seconds. For
            // example, a duration of 600000 ms and a position of 120 s leave 480 s; with an offset
            // of 20 that is above the offset, so up-next is enabled.
            int position = App.getPlaylist().getCurrentClip().calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000);
            int timeDuration = player.getDuration() / 1000;
            setShowUpNext(timeDuration - position);

            startTick();
        }



        @Override
        public void onBufferingStart() {
            playbackState = PLAY_BACK_STATE.BUFFERING;
            stopTick();
        }

        @Override
        public void onBufferingEnd() {
            playbackState = PLAY_BACK_STATE.PLAYING;
            startTick();
        }

        @Override
        public void onStop(int possition) {
            playbackState = PLAY_BACK_STATE.IDLE;
            stopTick();
        }

        @Override
        public void onPause() {
            stopTick();
        }

        @Override
        public void onAdStop() {
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onCompleted() {
            stopTick();
        }
        @Override
        public void onResume() {
            startTick();
        }


        @Override
        public void onSeek(int now, int toGo) {
            if (showUpNext) {
                // Remaining seconds are measured from the seek target, toGo in milliseconds: for
                // 600000 and 590000 that is 10 s, below an offset of 20, so up-next is disabled.
                // This is only rechecked while the flag is true, so a seek never turns it back on.
                setShowUpNext((mPlayer.getPlayer().getDuration() - toGo) / 1000);
                startTick();
            }
        }

        @Override
        public void onError(int what, int extra, String message) {
            stopTick();
        }

        @Override
        public void onLoad() {
        }

        @Override
        public void onSendBitrateInfo(int bitrate) {
        }

        @Override
        public void onText(String text, boolean linebreak) {
        }

        @Override
        public void playNext(boolean next) {
            stopTick();
        }

    }

    private int getUpNextCountdown() {

        // Gives seconds left only inside the offset window, else -1: duration 600, position 585,
        // offset 20 returns 15. A remainder of exactly 0 returns 0, which startTick treats as not
        // ready.
        if (showUpNext &&  mPlayer != null && mPlayer.getPlayer() != null) {
            IPlayerFactory.IPlayer player = mPlayer.getPlayer();
            int position = App.getPlaylist().getCurrentClip().calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000);
            int timeDuration = player.getDuration() / 1000;

            if ((timeDuration - position) <= AppConsts.getUpNextTimeOffset()) {
                return timeDuration - position;
            }
        }

        return -1;
    }

    private void setShowUpNext(int secondsLeft) {
        // True only for a non-live, non-trailer clip that has a next clip queued, with more
        // seconds left than the offset, so the countdown can still start later.
        this.showUpNext = AppConsts.getUpNextEnable()
                && mPlayer != null
                && mPlayer.getPlayer() != null
                && App.getPlaylist() != null
                && App.getPlaylist().getCurrentClip() != null
                && !App.getPlaylist().getCurrentClip().isLive()
                && !(App.getPlaylist().getCurrentClip() instanceof Trailer)
                && App.getPlaylist().peekNextClip() != null
                && secondsLeft > AppConsts.getUpNextTimeOffset();
    }

    private void stopTick() {
        // Can be called when no timer exists; the field is cleared so startTick makes a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
