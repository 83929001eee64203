/*
 * Plays one source at a time through a MediaPlayer and keeps its own play state in flags.
 * setVideoPath drops any earlier player, builds a new one bound to the given surface or the
 * SurfaceView holder, and loads it asynchronously. onPrepared then reports onLoad, seeks to the
 * start offset and starts playback. Every later call (play, pause, seekTo, the track methods) does
 * nothing until the source is prepared. Events from a player that has since been replaced are
 * dropped by comparing it with mPlayer. release resets the prepared, started and paused flags that
 * isPlaying and isPaused read.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player on the platform's MediaPlayer. Its video goes to a SurfaceView in R.id.playerHolder,
 * or to the surface it is given. Each setVideoPath loads and starts a new source; events go to the
 * main callback and to the listeners, on the main looper.
 */
public class ImplNativePlayer extends AbstractPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnTimedTextListener, SurfaceHolder.Callback {

    private static final String TAG = "1msplayer";
    /** Step of the fast-forward and rewind keys, in ms. */
    private static final int SEEK_STEP_MS = 10000;

    protected final Context mContext;
    /**
     * When false, onKeyUp returns false for every key, so the caller gets all of them.
     */
    protected boolean mAllowControl = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * An explicit surface wins over the SurfaceView holder. If it is set before init, no
     * SurfaceView is created.
     */
    private Surface mSurface;
    private MediaControllerTV mMediaController;
    private boolean mControllerEnabled = true;
    /**
     * Sent as a Cookie header, but only with the next setVideoPath.
     */
    private String mCookie;
    private boolean mLive;
    /**
     * Start offset from setVideoPath, applied in onPrepared.
     */
    private int mStartMs;
    /**
     * Set by a seek made after prepare but before the first start, such as one made from onLoad.
     * onPrepared then skips its own start seek.
     */
    private boolean mSoughtBeforeStart;
    /**
     * Position before the latest seek, reported as the "from" of onSeek.
     */
    private int mSeekFromMs;
    // Read from timer threads.
    private volatile boolean mPrepared;
    /**
     * True from the first play until a stop, a completion or an error. mPaused only matters while
     * this is true.
     */
    private volatile boolean mStarted;
    private volatile boolean mPaused;
    /**
     * Taken in onPrepared. Negative values, such as an unknown duration, are clamped to 0.
     */
    private volatile int mDurationMs;
    /** Where the stopped source was: stop reports read it after the stop. */
    private volatile int mStoppedAtMs;

    public ImplNativePlayer(Context context) {
        mContext = context;
    }

    @Override
    public void init(View theRootView, MovieClip video, IPlayerFactory.PlayerCallback callback) {
        mCallback = callback;
        // A null clip counts as not live.
        mLive = video != null && video.isLive();
        ViewGroup holder = theRootView.findViewById(R.id.playerHolder);
        // The SurfaceView registers itself as the holder callback, so surfaceCreated can hand its
        // holder to a player that may not exist yet. setVideoPath then picks up mSurfaceHolder.
        if (mSurface == null && holder != null) {
            mSurfaceView = new SurfaceView(mContext);
            mSurfaceView.getHolder().addCallback(this);
            holder.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Switches a loaded player to the new surface at once, and later sources use it too.
     */
    void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null)
            mPlayer.setSurface(surface);
    }

    /**
     * Play/pause, play, pause, fast forward and rewind act here; BACK and other keys are left to
     * the caller (false).
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys that arrive before prepare, or without a player, are left to the caller.
        if (!mAllowControl || mPlayer == null || !mPrepared || !handles(keyCode))
            return false;
        // Each handled key shows the controller, which also pushes its auto-hide deadline forward.
        if (mMediaController != null && mControllerEnabled)
            mMediaController.showMediaController(true);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (isPlaying())
                    pause();
                else
                    play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Fast forward stops one second short of the end. For example, position 55000 and
                // duration 60000 give min(65000, 59000) = 59000. With a duration of 0, max(0,
                // -1000) is 0, so the seek goes to 0.
                seekTo(Math.min(getCurrentPosition() + SEEK_STEP_MS, Math.max(0, getDuration() - 1000)));
                break;
            // handles admits only rewind here, so the default case is rewind. For example, 4000 -
            // 10000 is clamped to 0.
            default:
                seekTo(Math.max(0, getCurrentPosition() - SEEK_STEP_MS));
                break;
        }
        return true;
    }

    /** Whether onKeyUp acts on the key; seeking keys only act on a clip that is not live. */
    protected boolean handles(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // Live clips report a duration of 0, so seeking keys are not taken for them.
                return !mLive;
            default:
                return false;
        }
    }

    @Override
    public void enableMediaController(boolean is_enable) {
        mControllerEnabled = is_enable;
        // Disabling hides a visible controller at once. Enabling does not show it.
        if (mMediaController != null && !is_enable)
            mMediaController.showMediaController(false);
    }

    @Override
    public void setMediaController2(MediaControllerTV controller) {
        mMediaController = controller;
    }

    @Override
    public boolean isPlaying() {
        // Read from the volatile flags rather than from MediaPlayer, so timer threads never touch
        // the player.
        return mStarted && !mPaused;
    }

    @Override
    public boolean isPaused() {
        return mStarted && mPaused;
    }

    /** MediaPlayer plays progressive MP4 and HLS. */
    @Override
    public List<MovieClip.eStreamType> getSupportedStreamTypes() {
        return Arrays.asList(MovieClip.eStreamType.mp4, MovieClip.eStreamType.hls);
    }

    @Override
    public boolean isLive() {
        return mLive;
    }

    /**
     * Replaces the current source with the URL and starts it once prepared, at delay_ms unless
     * the caller seeks at onLoad. A null clip (an ad) keeps the live flag of the content.
     */
    @Override
    public void setVideoPath(String local_path, int delay_ms, MovieClip mClip) {
        // The old player is released first. Any late events it sends then fail the mp != mPlayer
        // checks.
        release();
        mDurationMs = 0;
        // While the new source loads, getCurrentPosition reports 0 instead of the old stop
        // position.
        mStoppedAtMs = 0;
        if (mClip != null)
            mLive = mClip.isLive();
        mStartMs = delay_ms;
        // A seek made on the previous source must not suppress the start seek of this one.
        mSoughtBeforeStart = false;
        if (local_path == null) {
            // No player is created, so play and seekTo stay no-ops until the next source.
            raise(cb -> cb.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED, null));
            return;
        }
        Log.d(TAG, "ImplNativePlayer::setVideoPath " + local_path + " at " + delay_ms);
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnTimedTextListener(this);
        if (mSurface != null)
            player.setSurface(mSurface);
        else if (mSurfaceHolder != null)
            player.setDisplay(mSurfaceHolder);
        try {
            Map<String, String> headers = new HashMap<>();
            if (mCookie != null && !mCookie.isEmpty())
                headers.put("Cookie", mCookie);
            player.setDataSource(mContext, Uri.parse(local_path), headers);
            // Loading continues in onPrepared, which seeks and starts.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "ImplNativePlayer::setVideoPath", e);
            // Exceptions from setDataSource or prepareAsync go through onError with
            // MEDIA_ERROR_IO, so they are reported as a network error. The player stays
            // unprepared, so play and seek do nothing.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void setCookie(String cook) {
        mCookie = cook;
    }

    /** MediaPlayer cannot play PlayReady streams, so the licence URL is not used. */
    @Override
    public void setPlayreadyLAUrl(String url) {
    }

    @Override
    public void play() {
        if (mPlayer == null || !mPrepared || isPlaying())
            return;
        mPlayer.start();
        // mPaused tells a resume from a first start. After a completion both flags are false, so
        // the next play reports onPlay again.
        if (mPaused) {
            mPaused = false;
            raise(cb -> cb.onResume());
        } else {
            mStarted = true;
            raise(cb -> cb.onPlay());
        }
    }

    @Override
    public void pause() {
        // isPlaying being true implies that mPlayer is set, because every path that clears mPlayer
        // also clears mStarted.
        if (!isPlaying())
            return;
        mPlayer.pause();
        mPaused = true;
        raise(cb -> cb.onPause());
    }

    /**
     * Stops the source and reports onStop with the position; does nothing when none is loaded. The
     * duration and position stay readable until the next source.
     */
    @Override
    public void stopPlayback() {
        if (mPlayer == null)
            return;
        // The position is read before release, because release clears mPlayer and mPrepared. It is
        // then stored so getCurrentPosition keeps returning it after the stop.
        final int position = getCurrentPosition();
        release();
        mStoppedAtMs = position;
        raise(cb -> cb.onStop(position));
    }

    private void release() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            mPlayer = null;
            // The error listener is removed first, so stopping and releasing the old player cannot
            // report errors through onError.
            player.setOnErrorListener(null);
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // never prepared: nothing to stop
            }
            player.release();
        }
        // The flags are reset even when there was no player, so every caller starts from the
        // unprepared state.
        mPrepared = false;
        mStarted = false;
        mPaused = false;
    }

    @Override
    public void seekTo(int delay_ms) {
        if (mPlayer == null || !mPrepared)
            return;
        // A seek before the first start, for example from onLoad, replaces the start offset that
        // onPrepared would apply.
        if (!mStarted)
            mSoughtBeforeStart = true;
        mSeekFromMs = getCurrentPosition();
        mPlayer.seekTo(delay_ms);
    }

    @Override
    public void destroy() {
        // Unlike stopPlayback, this release raises no onStop.
        release();
        dropCallbacks();
        if (mSurfaceView != null && mSurfaceView.getParent() != null)
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
    }

    @Override
    public int getDuration() {
        // Live clips report 0, so the controller shows only the position and QuartileTracker posts
        // no marks.
        return mLive ? 0 : mDurationMs;
    }

    @Override
    public int getCurrentPosition() {
        // A local copy is taken because timer threads call this method while the main thread may
        // clear mPlayer.
        MediaPlayer player = mPlayer;
        if (player == null || !mPrepared)
            return mStoppedAtMs;
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public Object getPlayer() {
        return mPlayer;
    }

    @Override
    public List<LanguageTrack> getClosedCaptionTracks() {
        return tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
    }

    /** Selects the stream's text track of the id; null or another id deselects them. */
    @Override
    public void setClosedCaptionTrack(LanguageTrack track) {
        selectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, track);
        // After a null or "disabled" track every text track is deselected unless one matches by
        // language. The extra onText(null) clears any text already on screen.
        if (track == null || "disabled".equals(track.getId()))
            raise(cb -> cb.onText(null, true));
    }

    @Override
    public List<LanguageTrack> getAudioTracks() {
        return tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    @Override
    public void setAudioTrack(LanguageTrack track) {
        selectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, track);
    }

    private MediaPlayer.TrackInfo[] trackInfo() {
        // Before prepare, on a null result or on a runtime exception, this returns an empty array,
        // so the track lists come back empty.
        if (mPlayer == null || !mPrepared)
            return new MediaPlayer.TrackInfo[0];
        try {
            MediaPlayer.TrackInfo[] info = mPlayer.getTrackInfo();
            return info != null ? info : new MediaPlayer.TrackInfo[0];
        } catch (RuntimeException e) {
            Log.w(TAG, "ImplNativePlayer: no track info", e);
            return new MediaPlayer.TrackInfo[0];
        }
    }

    /** The tracks of the type, with their index in the player's track list as id. */
    private List<LanguageTrack> tracks(int type) {
        List<LanguageTrack> tracks = new ArrayList<>();
        MediaPlayer.TrackInfo[] info = trackInfo();
        // Ids are indices into the whole track list. For example, video, audio and text tracks
        // give the text track the id "2".
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTrackType() == type)
                tracks.add(new LanguageTrack(info[i].getLanguage(), String.valueOf(i)));
        }
        return tracks;
    }

    private void selectTrack(int type, LanguageTrack track) {
        for (LanguageTrack candidate : tracks(type)) {
            // parseInt cannot fail here, because tracks() made every id from an index.
            int index = Integer.parseInt(candidate.getId());
            try {
                // Each candidate that matches by id, or by language ignoring case, is selected in
                // list order. Non-matching text tracks are deselected; non-matching audio tracks
                // are left alone.
                if (track != null && (candidate.getId().equals(track.getId())
                        || candidate.getLanguage() != null && candidate.getLanguage().equalsIgnoreCase(track.getLanguage())))
                    mPlayer.selectTrack(index);
                else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                    mPlayer.deselectTrack(index);
            } catch (RuntimeException e) {
                // A failing track is logged and the loop goes on with the rest.
                Log.w(TAG, "ImplNativePlayer: track " + index, e);
            }
        }
    }

    // MediaPlayer events

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Events from a replaced player are ignored.
        if (mp != mPlayer)
            return;
        mPrepared = true;
        mDurationMs = Math.max(0, mp.getDuration());
        raise(cb -> cb.onLoad());
        // onLoad listeners may call setVideoPath, stopPlayback or destroy, which replace or clear
        // mPlayer. The check is made again before starting.
        if (mp != mPlayer)
            return;
        // A start offset of 0 plays from the beginning with no seek.
        if (mStartMs > 0 && !mSoughtBeforeStart)
            seekTo(mStartMs);
        // Each prepared source starts by itself.
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mPlayer)
            return;
        // mPrepared stays true, so a later play restarts the source and reports onPlay.
        mStarted = false;
        mPaused = false;
        raise(cb -> cb.onCompleted());
    }

    /**
     * A failed load or a lost connection (I/O, time-out) is reported as a network error
     * (MediaPlayerManager.ERROR_INTERNAL_EXTRA_NETWORK); other errors as the player gives them.
     */
    @Override
    public boolean onError(MediaPlayer mp, final int what, int extra) {
        Log.d(TAG, "ImplNativePlayer::onError " + what + ", " + extra);
        // I/O and time-out extras become the network error code; every other extra passes through
        // unchanged.
        final int code = (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
                ? MediaPlayerManager.ERROR_INTERNAL_EXTRA_NETWORK : extra;
        mStarted = false;
        mPaused = false;
        // The report is posted rather than raised directly. When onError is called from
        // setVideoPath's catch, listeners hear of it only after setVideoPath has returned.
        mHandler.post(() -> raise(cb -> cb.onError(what, code, null)));
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            raise(cb -> cb.onBufferingStart());
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            raise(cb -> cb.onBufferingEnd());
        return false;
    }

    /** Seeks made before the first start place the start point and are not reported. */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // mStarted is also false after a completion, so seeks made then are not reported either.
        if (mp != mPlayer || !mStarted)
            return;
        final int from = mSeekFromMs;
        final int to = getCurrentPosition();
        raise(cb -> cb.onSeek(from, to));
    }

    @Override
    public void onTimedText(MediaPlayer mp, final TimedText text) {
        // A null TimedText is passed on as null text, which clears the caption.
        raise(cb -> cb.onText(text != null ? text.getText() : null, true));
    }

    // Surface of the player view

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept for later sources. It is attached now only when no explicit surface
        // is set.
        mSurfaceHolder = holder;
        if (mPlayer != null && mSurface == null)
            mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        // The display is detached so the player no longer draws to the destroyed surface.
        if (mPlayer != null && mSurface == null)
            mPlayer.setDisplay(null);
    }
}
