/*
 * Drives playback of the playlist's current clip for an activity. start() asks the clip to load
 * its stream URL, and LoadStreamUrlOnRemoteResultListener then sends the result to login, in-app
 * purchase, an authorisation pass or createPlayer(). createPlayer() picks a player type and
 * resolution, and playVideo() builds the MediaPlayerManager. A private callback relays most player
 * events to registered monitors, turns errors into dialogs, and on completion moves to another
 * clip and repeats the load. The destroyed flag, set by onDestroyView(), makes late asynchronous
 * results do nothing once the view is gone.
 */
package com.teltarix.firetv.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.LivePlaylist;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.VideoAnalyticsMetadata;
import com.cisco.infinitevideo.commonlib.players.epg.EpgController;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.teltarix.firetv.AbstractInfiniteVideoActivity;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.gtv.NowPlayManager;
import com.skychnl.template.ui.amazon.Display;
import com.skychnl.template.ui.amazon.DisplayModeUtils;
import com.skychnl.template.ui.amazon.UhdHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses supply the login, purchase and ad hooks; the audio focus interface lets the player
 * pause, resume or stop with focus changes.
 */
public abstract class MediaController implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = MediaController.class.getName();

    protected AbstractInfiniteVideoActivity activity;
    /**
     * Resolution handed to mPlayer.play(). createPlayer() overwrites it on every path before
     * playVideo(), so a 4K choice for one clip does not carry over to the next.
     */
    private MovieClip.URL_PREFERENCE url_preference = MovieClip.URL_PREFERENCE.RES_1080p;

    protected MediaPlayerManager mPlayer;
    /**
     * Chosen by createPlayer() and read by playVideo(), so the two must run in that order.
     */
    private IPlayerFactory.ePlayerType mType;
    /**
     * Root view given at construction; the stream listener builds players on it, and
     * isAmazon4kDevice() takes its context.
     */
    protected final View mRoot;

    /**
     * A set, so registering the same callback twice delivers each event once. The relay loops
     * iterate it directly, so a monitor must not add or remove monitors from inside a callback.
     */
    protected Set<IPlayerFactory.PlayerCallback> monitors = new HashSet<IPlayerFactory.PlayerCallback>();
    /**
     * Starts as full screen; playVideo() pushes it to each new player, and
     * updateVideoAnalyticsMetadata() also pushes it to the current one.
     */
    protected VideoAnalyticsMetadata videoAnalyticsMetadata = new VideoAnalyticsMetadata(
            VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN);

    /**
     * Written by playNext() and read by onCompleted() to step backwards instead of forwards;
     * nothing resets it between clips.
     */
    private boolean playPrevious = false;
    /**
     * Created and started in the constructor, stopped in onStop(), and given each clip's metadata
     * through nowPlay().
     */
    protected NowPlayManager mNowPlay;

    private MovieClip.URL_PREFERENCE preference;

    /**
     * The activity must be assigned before the NowPlayManager is built, because getActivity()
     * reads that field.
     */
    public MediaController(AbstractInfiniteVideoActivity activity, View rootView) {
        this.activity = activity;
        this.mRoot = rootView;
        mNowPlay = new NowPlayManager(getActivity());
        mNowPlay.onCreate();
    }

    /**
     * Needs a playlist with a current clip; the result arrives later on the stream listener, which
     * builds the player.
     */
    public void start() {
        MovieClip clip = App.getPlaylist().getCurrentClip();
        clip.loadStreamUrl(new LoadStreamUrlOnRemoteResultListener());
    }

    public void setURLPreference(MovieClip.URL_PREFERENCE preference) {
        url_preference = preference;
    }

    public VideoAnalyticsMetadata getVideoAnalyticsMetadata() {
        return videoAnalyticsMetadata;
    }

    /**
     * Stored so players built later get the new metadata, and applied at once when a player
     * already exists.
     */
    public void updateVideoAnalyticsMetadata(VideoAnalyticsMetadata videoAnalyticsMetadata) {
        this.videoAnalyticsMetadata = videoAnalyticsMetadata;
        if (mPlayer != null) {
            mPlayer.updateAnalyticsMetadata(videoAnalyticsMetadata);
        }
    }

    public MediaPlayerManager getPlayerManager() {
        return mPlayer;
    }

    public void addMonitor(IPlayerFactory.PlayerCallback callback) {
        monitors.add(callback);
    }

    public void removeMonitor(IPlayerFactory.PlayerCallback callback) {
        monitors.remove(callback);
    }

    /**
     * Requests an authorisation token for the clip's source id. When access is allowed, it reloads
     * the stream URL and builds the player only if the call succeeds and the validity code is
     * exactly 0. A denial with an exception shows an error, and a denial without one does nothing.
     */
    protected void doAuthZFlow(final MovieClip clip) {
        App.getsAdobePassSdk().authZTokenFlow(clip.getSourceId(),
                new AccessEnablerManager.OnAccessEventListener() {

                    @Override
                    public void onAccessEvent(boolean bAllowed, int returnCode, Exception e) {

                        if (bAllowed) {
                            clip.loadStreamUrl(new Channel.OnRemoteResultListener() {
                                @Override
                                public void onResult(OmsObj obj, Exception e) {
                                    if (!OmsObj.isApiSuccess(obj) || clip.getMovieDetail().isValid() != 0) {
                                        showPlaybackError();
                                        return;
                                    }
                                    createPlayer(mRoot);
                                }

                            });

                        } else if (e != null) {
                            showPlaybackError();
                        }
                    }
                });
    }

    /**
     * Set once in onDestroyView() and never cleared; playVideo() and the stream listener check it.
     */
    private boolean destroyed = false;

    /**
     * Passes a null surface, so play() receives no surface.
     */
    protected void createPlayer(View root) {
        createPlayer(root, null);
    }

    /**
     * View handed to mPlayer.play(); createPlayer() sets it before any playVideo() call.
     */
    private View mHolder;

    /**
     * Player type is decided in order: native by default, Chromecast when a cast session is
     * connected and the playlist is not live, and Exo for spherical clips. The last check wins, so
     * a spherical clip while casting gets eExo.
     */
    protected void createPlayer(View root, final Surface surface) {
        mType = IPlayerFactory.ePlayerType.eNative;

        mHolder = root;
        if (ChromeCastSessionManagerHelper.isCastConnected(root.getContext()) &&
                !(App.getPlaylist() instanceof LivePlaylist)) {
            mType = IPlayerFactory.ePlayerType.eChromecast;
        }

        MovieClip clip = App.getPlaylist().getCurrentClip();
        // Force Exo if we are playing spherical content.
        if (clip.isSpherical()) {
            mType = IPlayerFactory.ePlayerType.eExo;
        }

        //Check 4K preferences.
        boolean isSony4K = isSony4KTV();
        boolean isAmazon4K = isAmazon4kDevice();
        Log.d(TAG, "createPlayer(): MovieClip has 4k content:"+clip.hasPreferredUrl(MovieClip.URL_PREFERENCE.RES_4k));
        Log.d(TAG, "createPlayer(): is 4KDevice() : "+ (isAmazon4K || isSony4K));
        // 4K is used only when the theme is leanback-like, the device is 4K and the clip has a 4K
        // URL. When both device checks are true, the Sony branch runs. On Amazon devices the
        // display mode switch is asynchronous, and playVideo() runs in its callback, with 4K only
        // if the switch reported success.
        if ((AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) && (isSony4K || isAmazon4K) && clip.hasPreferredUrl(MovieClip.URL_PREFERENCE.RES_4k)) {

            if (isSony4K) {
                Log.d(TAG, "createPlayer(): Sony 4K device detected "+App.getPlaylist().getCurrentClip().getUrl());
                setURLPreference(MovieClip.URL_PREFERENCE.RES_4k);
                playVideo(surface);
            } else if (isAmazon4K) {
                DisplayModeUtils.switchTo4KMode(getActivity(), new DisplayModeUtils.OnUdhModeSwicthListener() {
                    @Override
                    public void onSwitched(boolean result) {
                        Log.d(TAG, "createPlayer(): result =" + result);
                        setURLPreference(result ? MovieClip.URL_PREFERENCE.RES_4k : MovieClip.URL_PREFERENCE.RES_1080p);
                        playVideo(surface);
                    }
                });
            }
        } else {
            // Any other case plays at 1080p, including a 4K device whose clip has no 4K URL.
            setURLPreference(MovieClip.URL_PREFERENCE.RES_1080p);
            Log.d(TAG, "createPlayer(): Device or content is not 4k; preffered resolution : MovieClip.URL_PREFERENCE.RES_1080p");
            playVideo(surface);
        }
    }

    /**
     * Does nothing after onDestroyView(), so a late mode-switch callback or stream result cannot
     * start playback. The callback, EPG listener and analytics are set before play(), so the new
     * player reports to this controller from its first event.
     */
    protected void playVideo(final Surface surface) {
        if (!destroyed) {
            // True only for the leanback-like theme when the new TV layout is not in use; the same
            // value feeds both constructor flags.
            boolean isLeanbackLike = AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike  && (!App.useNewTvLayout(activity));
            mPlayer = new MediaPlayerManager(isLeanbackLike, isLeanbackLike);

            mPlayer.setPlaybackCallback(playerCallback);
            nowPlay(App.getPlaylist().getCurrentClip());
            // Choosing a clip in the programme guide restarts playback through App.startVideo()
            // with that clip.
            mPlayer.setEpgControllerListener(new EpgController.EpgControllerListener(){

            @Override
            public void MovieClipSelected(MovieClip clip) {
                App.startVideo(getActivity(),clip, false,false);
            }
            });

            mPlayer.updateAnalyticsMetadata(videoAnalyticsMetadata);
            // Playback begins at the playlist's start offset, with the resolution and player type
            // chosen in createPlayer().
            mPlayer.play(mHolder, App.getPlaylist(), App.getPlaylist()
                    .getStartOffset(), url_preference, mType, surface);

        }

    }
    /**
     * Physical width in pixels at or above which a display mode counts as 4K.
     */
    public static final int MIN_4K_WIDTH = 3840;

    /**
     * Detected only through a PackageManager system feature flag.
     */
    private boolean isSony4KTV() {
        return getActivity().getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd");
    }

    /**
     * Only devices whose manufacturer is "amazon", in any letter case, are checked. The result is
     * true when any supported mode is at least 3840 wide; for example, widths 1920 then 3840 stop
     * the loop at the second mode. A null mode list gives false.
     */
    private boolean isAmazon4kDevice() {
        boolean isAmz4K = false;
        if(Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            UhdHelper uhdHelper = new UhdHelper(mRoot.getContext());
            Display.Mode[] modes = uhdHelper.getSupportedModes();
            if(modes != null) {
                for(int i = 0 ; i < modes.length ; i++) {
                    if(modes[i].getPhysicalWidth() >= MIN_4K_WIDTH) {
                        isAmz4K = true;
                        break;
                    }
                }
            }
        }
        return isAmz4K;
    }

    /**
     * Returns without a dialog when the activity is gone or destroyed. A null or empty message
     * becomes the general error. OK and cancel both finish the activity, and the next-clip button
     * appears only when the playlist has a next video and retry is enabled.
     */
    protected void displayPlayBackError(String error, boolean retryEnabled) {
    	AbstractInfiniteVideoActivity activity =  (AbstractInfiniteVideoActivity) getActivity();
    	if(activity == null || activity.isActivityDestroyed()){
    		return;
    	}
        if (error == null || error.isEmpty()) {
            error = getActivity().getResources().getString(R.string.general_error);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(error)
            .setPositiveButton(getActivity().getResources()
               .getString(R.string.str_OK), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        if(App.getPlaylist().hasNextVideo() && retryEnabled) {
            builder.setNeutralButton(getActivity().getResources().getString(R.string.str_nextClip),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Stops the current player, if one was built, before advancing. The
                            // stream listener then builds the new player.
                            dialog.dismiss();
                            if (mPlayer != null) {
                                mPlayer.stop();
                            }
                            // The listener builds a player only when the loaded clip equals the
                            // playlist's current clip.
                            App.getPlaylist().getNextClip().loadStreamUrl(new LoadStreamUrlOnRemoteResultListener());
                        }
                    });
        }
        builder.show();
    }

    /**
     * Pauses only on Fire TV devices and only while playing. A missing playlist finishes the
     * activity, since nothing could be resumed.
     */
    public void onPause() {
        if ((AppConsts.getDeviceType(getActivity()) == AppConsts.eDeviceType.eAmzFireTV)
                && mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();

        if (App.getPlaylist() == null) {
            getActivity().finish();
        }
    }

    public void onResume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    /**
     * Stops the player only while it is playing, but always stops the now-playing manager.
     */
    public void onStop() {
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.stop();
        mNowPlay.onStop();
    }

    /**
     * Setting destroyed first makes pending stream and mode-switch results do nothing. The
     * callbacks are detached before the player is dropped, so a stopping player no longer reaches
     * this controller.
     */
    public void onDestroyView() {
        destroyed = true;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.setPlaybackCallback(null);
            mPlayer.setEpgControllerListener(null);
            playerCallback = null;
            mPlayer = null;
        }
    }

    /**
     * With no player, every key returns false. A key-up of media stop finishes the activity and
     * returns false, other key-ups go to the player, and all key-downs go to the player, stop
     * included.
     */
    public boolean contentKeyEventHandler(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && mPlayer != null) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_STOP) {
                return mPlayer.onKeyUp(event.getKeyCode(), event);
            } else {
                getActivity().finish();
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && mPlayer != null) {
            return mPlayer.onKeyDown(event.getKeyCode(), event);
        }

        return false;
    }

    public abstract void startLoginFlow(MovieClip clip);

    public abstract void doInApp();

    /**
     * Casts the activity, so it must be an AbstractLegacyActivity or this throws
     * ClassCastException.
     */
    public void focusOnUserAccount() {
        ((AbstractLegacyActivity)getActivity()).focusOnUserAccount(App.getPlaylist().getCurrentClip());
    }

    public void nowPlay(MovieClip video) {
        mNowPlay.setMetadata(video);
    }

    protected abstract void onAdStartEvent();

    protected abstract void onAdStopEvent();

    /**
     * Does nothing without an activity; otherwise it shows the general error.
     */
    public void showPlaybackError(){
        if (getActivity() != null) {
            showPlaybackError(null);
        }
    }
    /**
     * A null message becomes the general error. The dialog appears only while the activity is not
     * finishing, and pressing its button finishes the activity.
     */
    protected void showPlaybackError(String error){
        if (error == null) {
            error = getActivity().getResources().getString(R.string.general_error);
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            ErrorUtils.displayError(getActivity(), null, error, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            });
        }
    }


    /**
     * Relays most events to every monitor. Completion, errors, navigation direction and ad events
     * are handled here instead, and bitrate reports are dropped.
     */
    private IPlayerFactory.PlayerCallback playerCallback = new IPlayerFactory.PlayerCallback() {

        @Override
        public void onLoad() {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onLoad();
            }
        }

        @Override
        public void onPlay() {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onPlay();
            }
        }

        @Override
        public void onPause() {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onPause();
            }
        }

        @Override
        public void onResume() {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onResume();
            }
        }

        @Override
        public void onStop(int currentPositionInMilliSecond) {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onStop(currentPositionInMilliSecond);
            }
        }

        @Override
        public void onCompleted() {
            // Passing true finishes the activity when there is no clip to move to.
            MediaController.this.onCompleted(true);
        }

        @Override
        public void onSeek(int from, int to) {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onSeek(from, to);
            }
        }

        @Override
        public void onSendBitrateInfo(int bitrate) {
        }

        // Errors from outside the internal group show a dialog with retry. Internal errors: JSON
        // replaces the message with the video-detail text; access shows the given message when
        // logged in, otherwise it starts login and shows no dialog; purchase starts in-app
        // purchase with no dialog. The remaining codes keep a given message or use their own
        // default. For example, an access error while logged out only calls startLoginFlow().
        @Override
        public void onError(int what, int extra, String error) {
            boolean retryEnabled = true;
            if (what == MediaPlayerManager.ERROR_INTERNAL_WHAT){
                // Stream playback errors are never offered a retry.
                retryEnabled = false;
                switch (extra) {
                case MediaPlayerManager.ERROR_INTERNAL_EXTRA_JSON :
                    error = getActivity().getString(R.string.player_video_detail);
                    break;
                case MediaPlayerManager.ERROR_INTERNAL_EXTRA_ACCESS :
                    if(Channel.getInstance().hasLoggedIn()) {
                        break;
                    }
                    startLoginFlow(App.getPlaylist().getCurrentClip());
                    return;
                case MediaPlayerManager.ERROR_INTERNAL_EXTRA_PURCHASE :
                    doInApp();
                    return;
                case MediaPlayerManager.ERROR_INTERNAL_EXTRA_NOPERMISSION :
                    error = (error == null) ? getActivity().getString(R.string.player_video_permission) : error;
                    break;
                case MediaPlayerManager.ERROR_INTERNAL_EXTRA_HEARTBEAT_REVOKED :
                    error = (error == null) ? getActivity().getString(R.string.player_video_revoke) : error;
                    break;
                case MediaPlayerManager.ERROR_INTERNAL_EXTRA_MISSING :
                    error = (error == null) ? getActivity().getString(R.string.player_video_missing) : error;
                    break;
                default:
                    break;
                }
            }

            displayPlayBackError(error, retryEnabled);
        }

        @Override
        public void playNext(boolean rightToLeftNavigation) {
            // Right-to-left navigation means going forward; for example, false sets playPrevious
            // so the next completion plays the previous clip.
            playPrevious = !rightToLeftNavigation;
        }

        @Override
        public void onBufferingStart() {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onBufferingStart();
            }
        }

        @Override
        public void onBufferingEnd() {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onBufferingEnd();
            }
        }

        @Override
        public void onAdStop() {
            onAdStopEvent();
        }

        @Override
        public void onAdStart() {
            onAdStartEvent();
        }

        @Override
        public void onText(String text, boolean clearSubtitles) {
            for (IPlayerFactory.PlayerCallback monitor : monitors) {
                monitor.onText(text, clearSubtitles);
            }
        }
    };

    /**
     * Prefers the previous clip when playPrevious is set and one exists, otherwise the next. For
     * example, with playPrevious set, no previous clip and a next one, it plays the next. When a
     * clip is found, mPlayer must be non-null because it is stopped before the new stream loads.
     * The progress indicator shown here is dismissed by the stream listener. It returns null when
     * nothing follows.
     */
    protected MovieClip onCompleted(boolean exitIfNoNext) {
        MovieClip clip = null;

        if (playPrevious && App.getPlaylist().hasPreviousVideo()) {
            clip = App.getPlaylist().getPrevClip();
        } else if (App.getPlaylist().hasNextVideo()) {
            clip = App.getPlaylist().getNextClip();
        }

        Log.d(TAG, "onCompleted():nextClip:"+clip);
        if (clip != null) {
            mPlayer.stop();
            nowPlay(clip);
            Log.d(TAG, "onCompleted():nextClip:"+clip);
            activity.showProgress(null, null);
            Log.d(TAG, "onCompleted() requesting stream data");
            clip.loadStreamUrl(new LoadStreamUrlOnRemoteResultListener());
            Log.d(TAG, "onCompleted() Request sent to load stream data");
        } else if (exitIfNoNext){
            getActivity().finish();
        }

        return clip;
    }

    /**
     * A transient loss pauses and a gain resumes. A permanent loss stops the player, drops it and
     * finishes the activity, but only if it was playing. Other focus changes, such as loss with
     * ducking, are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (mPlayer != null) {
                mPlayer.resume();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer = null;
                getActivity().finish();
            }
        }
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Returns early when the activity or playlist is gone or the view is destroyed, leaving the
     * progress indicator up. Results for a clip other than the current one are ignored, so a stale
     * load cannot start playback.
     */
    private class LoadStreamUrlOnRemoteResultListener implements com.cisco.infinitevideo.api.Channel.OnRemoteResultListener {
        @Override
        public void onResult(OmsObj omsObj, Exception e) {
            MovieClip movie = (MovieClip) omsObj;
            Log.d("TAG", "[LoadStreamUrlOnRemoteResultListener] onResult()");
            if (getActivity() == null ||
                App.getPlaylist() == null ||
                destroyed) {
                return;
            }

            activity.dismissProgress();

            Log.d("TAG", "[LoadStreamUrlOnRemoteResultListener] onResult() success == "+OmsObj.isApiSuccess(omsObj));
            if (OmsObj.isApiSuccess(omsObj)) {
                if (movie.equals(App.getPlaylist().getCurrentClip())) {
                    MovieClip.MovieDetail detail = movie.getMovieDetail();
                    Log.d("TAG", "[LoadStreamUrlOnRemoteResultListener] onResult() detail.isValid()  == "+detail.isValid());

                    // With forced in-app login, a logged-out user is sent to login first, then
                    // billing is offered when the "add_app_billing" value is above 0, otherwise an
                    // error shows. Without it, billing comes first, then login if logged out, then
                    // the error.
                    if (detail.isValid() == 402) {//Not Subscribed.. allow in App purchase

                        if(AppConsts.forceInAppLogin()){
                            if(!Channel.getInstance().hasLoggedIn()){
                                startLoginFlow(movie);
                                return;
                            }
                            if(JSONAdapter.getInstance().getShowIntValue("add_app_billing", 0) > 0) {
                                doInApp();
                            } else {
                                showPlaybackError();
                            }
                        } else {
                            if(JSONAdapter.getInstance().getShowIntValue("add_app_billing", 0) > 0) {
                                doInApp();
                            } else if(!Channel.getInstance().hasLoggedIn()) {
                                startLoginFlow(movie);
                            } else {
                                showPlaybackError();
                            }
                        }
                        return;
                    } else if (detail.isValid() == 401) {
                        startLoginFlow(movie);
                        return;
                    }

                    // Any validity code other than 401 and 402 builds the player here, unlike
                    // doAuthZFlow(), which requires 0. Where the pay-TV provider signs in through
                    // the Access Enabler, the clip is authorised first (a trailer always plays).
                    if (AdobePassClientless.isAdobePassAuth() && !AdobePassClientless.isAdobepassClientless()
                            && !(movie instanceof Trailer)) {
                        doAuthZFlow(movie);
                        return;
                    }
                    createPlayer(mRoot);
                }
            } else {
                // A failed load shows the general error with retry allowed, so the next-clip
                // button appears when the playlist has a next video.
                displayPlayBackError(null, true);
            }
        }
    }

    /**
     * Gives empty ad hooks, so a concrete subclass needs only startLoginFlow() and doInApp().
     */
    public static abstract class MobileControllerAdapter extends MediaController {

        public MobileControllerAdapter(AbstractInfiniteVideoActivity activity,
                                       View rootView) {
            super(activity, rootView);
        }

        @Override
        protected void onAdStopEvent() {

        }

        @Override
        protected void onAdStartEvent() {

        }
    }
}
