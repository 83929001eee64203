package com.cisco.infinitevideo.commonlib.players;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.drm.IDrmMonitor;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.players.audio.AudioController;
import com.cisco.infinitevideo.commonlib.players.epg.EpgController;
import com.cisco.infinitevideo.commonlib.players.subtitles.CastSubtitleController;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.cisco.infinitevideo.commonlib.qos.AbstractQOSTracker;
import com.cisco.infinitevideo.commonlib.qos.conviva.QOSTrackerConviva;
import com.cisco.infinitevideo.commonlib.ui.widgets.LiveEpgNow;
import com.cisco.infinitevideo.commonlib.ui.widgets.LiveEpgNowNextLater;
import com.cisco.infinitevideo.internal.AppConsts;

import java.util.Timer;
import java.util.TimerTask;

/** This class initiates movie playback activities
 *
 * Assumptions: The Movie is in Stopped playbackState when Activity starts.
 *      We only Stop the movie if we have Played a movie and not stopped it yet.
 *
 */
public class MediaPlayerManager implements AdsController.AdsEngine.OnAdsEventListener {

    /** a Class enum denoting the stages of Media Playback */
    private enum PlaybackState {
        /**
         * Intended path: INIT -> LOADED on onLoad -> PLAYING on onPlay, then PLAYING <-> PAUSED.
         * STOPPED is entered on error or stop, and COMPLETED on completion or playNext. Callbacks
         * check this state to ignore events that arrive out of order.
         */
        INIT, LOADED, STOPPED, PAUSED, PLAYING, COMPLETED
    }

    /** The Base Error code to use to load the Error string from the resource */
    public static final int		ERROR_INTERNAL_WHAT = -70000;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is unknown */
    public static final int	ERROR_INTERNAL_EXTRA_INTERNAL = 0;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to JSON parsing of settings file */
    public static final int	ERROR_INTERNAL_EXTRA_JSON = 1;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to failed to get access token */
    public static final int	ERROR_INTERNAL_EXTRA_ACCESS = 2;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to failed to have a valid credit account */
    public static final int	ERROR_INTERNAL_EXTRA_PURCHASE = 3;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to the subscriber has not logged into this asset.
     * Application should fire login procedure for this asset */
    public static final int	ERROR_INTERNAL_EXTRA_NOPERMISSION = 4;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to failure to heartbeat as subscriber
     * Request another login procedure for this asset */
    public static final int	ERROR_INTERNAL_EXTRA_HEARTBEAT_REVOKED = 5;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to missing data (and entitlement error) on this asset.
     * Application should not retry for this asset */
    public static final int	ERROR_INTERNAL_EXTRA_MISSING = 6;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to general failure in the DRM library */
    public static final int	ERROR_INTERNAL_DRM_FAILIURE = 7;
    /** Generic error has extra parameter sent to it indicating the cause of it.
     * This value indicates error is due to general network failure (retries and timeouts) */
    public static final int	ERROR_INTERNAL_EXTRA_NETWORK = 8;

    /** A flag to turnon/off recording last position in the db */
    public static boolean RECORD_LAST_POSITION = true;

    private QuartileTracker         quartileTracker;

    private final static String TAG = "1msplayer";
    private View                    viewRoot;               // container of all views
    private MovieClip               theVideo;				// Media clip meta-data
    private MovieClip.MovieDetail   theVideoDetail;			// Media clife video details
    private MainStreamPlayer2       thePlayer;              // Main stream player
    private boolean                 isLive;                 // whether the current playlist is live

    private VideoAnalyticsMetadata analyticsMetadata = new VideoAnalyticsMetadata(VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN);

    /**
     * -1 means no buffering interval is open.
     */
    private long                        lastBufferStartTime = -1;

    /** Stores the various stages of media playback */
    private PlaybackState               playbackState = PlaybackState.INIT;

    /** http or https preference */
    private MovieClip.URL_PREFERENCE    url_preference;
    /** callback from calling class to report playback statuses */
    private IPlayerFactory.PlayerCallback      playbackCallback;
	/** Receive playback events from ImplNative and process them */
    private IPlayerFactory.PlayerCallback      cbContent = new IPlayerFactory.PlayerCallback () {

        // Start, in ms, of the current play stretch, used for total played time.
        private long		playStartTimeStamp = 0; /* System.currentTimeMillis() */
        // Whole seconds played in stretches that have already ended.
        private int         streamDuration = 0;
		
        /** Sets the playback state
         * @param state The value of the playback state
         */
        void setPlaybackState(PlaybackState state) {
            Log.d(TAG, "NativePlayer::setPlaybackState " +
                playbackState.name() + "->" + state.name());
            playbackState = state;
        }

        /** Returns the current play position as a percentage of the video duration */
        int getPercentage() {
            int duration = thePlayer.getPlayerImpl().getDuration();
	        // Computed in float so 100 * position cannot overflow int for long streams. A position
	        // of 30000 ms out of 120000 ms gives 25, and a zero duration gives 0.
	        return (int)(duration == 0 ? 0 : 100f * thePlayer.getPlayerImpl().getCurrentPosition() / duration);
        }
        
        /** Returns the current play position in seconds */
        int getVpos() {
        	// Integer division truncates: 1999 ms gives 1.
        	int vpos = thePlayer.getPlayerImpl().getCurrentPosition() / 1000;
        	return vpos;
        }
        
		@Override public void onLoad() {
			// Load handling runs only from INIT, so repeated load events are ignored.
			if (playbackState == PlaybackState.INIT) {
                setPlaybackState(PlaybackState.LOADED);
    			Log.d(TAG, "NativePlayer::onLoad");
        		if (subtitleController != null)
        			subtitleController.startTickle(thePlayer.getPlayerImpl());
                if (isTVGui) {
                    playerController.startTickle(thePlayer.getPlayerImpl());
                    playerController.showMediaController(!isLive);
                } else {
                    viewRoot.findViewById(R.id.playerControlHolder).setVisibility(View.GONE);
                }
        		// The saved position is applied only to the native implementation. It is then
        		// cleared, so the offset is used at most once and is not passed to later users of
        		// lastWatchedMs.
        		if ( (thePlayer.lastWatchedMs > 0) && (thePlayer.getPlayerImpl() instanceof ImplNativePlayer))
        			thePlayer.getPlayerImpl().seekTo(thePlayer.lastWatchedMs);
        		thePlayer.lastWatchedMs = 0;
        		if (playbackCallback != null)
        			playbackCallback.onLoad();
				
				// Opens a buffering interval at load time. postBufferingEnd in onPlay closes it,
				// so the time from load to first play is reported as buffering.
				lastBufferStartTime = System.currentTimeMillis();
				theVideo.postPlayTrackBufferStart(getPercentage(), getVpos());

			}
		}
		
		@Override public void onPlay() {
			viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
			// A play event after a pause goes through onResume. Only LOADED or INIT take the
			// first-play path, which starts heartbeat, quartile tracking and the play report.
			switch(playbackState) {
				case PAUSED:
					onResume();
					break;
				case LOADED:
				case INIT:
                    if (isTVGui) {
                        playerController.showMediaController(true);
                        //Show EPG Overlay
                        if (MediaPlayerManager.isEpgAvailable())
                            MediaPlayerManager.showEpg();
                    } else {
                        View playerControlHolder = viewRoot.findViewById(R.id.playerControlHolder);
                        playerControlHolder.setVisibility(View.GONE);
                    }
                    //Checking whether any ongoing buffering event.
                    postBufferingEnd();
                    setPlaybackState(PlaybackState.PLAYING);
					Log.d(TAG, "NativePlayer::onPlay");
					boolean isFullScreen = analyticsMetadata.getScaledVideoState() == VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN;
					theVideo.postPlayTrackPlay(getPercentage(), isFullScreen);
					playStartTimeStamp = System.currentTimeMillis();
                    // Heartbeat starts at first play; pause and resume only toggle it.
                    heartbeatController.startTickle(thePlayer.getPlayerImpl(), this, theVideo);
                    if (playbackCallback != null)
                        playbackCallback.onPlay();
                    quartileTracker.start();
					break;
				default:
					break;
			}
		}
		
		private void postBufferingEnd() {
	        try {
	        	// Get the total time the player was loading
		        if (lastBufferStartTime != -1){
		        	// Whole seconds, truncated: 2700 ms is reported as 2. Resetting to -1 closes
		        	// the interval so it is reported once.
		        	long bufTime = System.currentTimeMillis() - lastBufferStartTime;
		        	lastBufferStartTime = -1;
		        	theVideo.postPlayTrackBufferEnd((int)(bufTime/1000), getVpos());
		        }
	        } catch (Exception e) {
	            Log.e(TAG, "e", e);
	        }
		}
		
		@Override public void onPause() {
			viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
			if (playbackState == PlaybackState.PLAYING){
				setPlaybackState(PlaybackState.PAUSED);
				Log.d(TAG, "NativePlayer::onPause");
	            if (thePlayer != null) {
	            	theVideo.postPlayTrackPause(getPercentage(), getVpos());
	            	thePlayer.postLastPosition(thePlayer.getPlayerImpl().getCurrentPosition());
	            }
	            heartbeatController.pause(true);
	            if (playbackCallback != null)
	            	playbackCallback.onPause();
                quartileTracker.stop();
                // Each play stretch is truncated to whole seconds before it is added, e.g. two
                // stretches of 1.9 s add 2, not 3.
                streamDuration += (int) ((System.currentTimeMillis() - playStartTimeStamp) / 1000);
                playStartTimeStamp = System.currentTimeMillis();
			}
		}
		
		@Override public void onResume() {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            setPlaybackState(PlaybackState.PLAYING);
			Log.d(TAG, "NativePlayer::onResume");
			if (thePlayer != null) 
				theVideo.postPlayTrackResume(getPercentage(), getVpos());
			if (heartbeatController != null)
				heartbeatController.pause(false);
			if (playbackCallback != null) 
				playbackCallback.onResume();
			quartileTracker.start();
            playStartTimeStamp = System.currentTimeMillis();
		}
		
		@SuppressLint("DefaultLocale")
		@Override public void onError(int what, int extra, String message) {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            String param = String.format("%d, %d", what, extra);
            // The DRM session is released on every error before the error is reported.
            stopDrmSession();
            Log.d(TAG, "NativePlayer::onError " + param);
            // For network errors the player's own message is replaced by the generic network
            // string.
            if (extra == ERROR_INTERNAL_EXTRA_NETWORK) { // means network error, nothing we can do about it. show generic message
                Log.d(TAG, "NativePlayer::onError Network");
                message = viewRoot.getResources().getString(R.string.network_error);
            }

            // The error reaches the caller once per session. STOPPED is set first, so later errors
            // are not forwarded, and a later onStop skips its stop tracking and callback.
            if (playbackCallback != null && playbackState != PlaybackState.STOPPED) {
            	setPlaybackState(PlaybackState.STOPPED);
                playbackCallback.onError(what, extra, message);
            }

            if(mQosTracker != null){
                // The default text is used only for the QoS report; the caller may already have
                // received a null message.
                if (message == null)
                    message = viewRoot.getResources().getString(R.string.default_conviva_playback_error_message);
                mQosTracker.reportError(message);
            }

        }
		
		@Override public void onCompleted() {
			// Guards against completing twice, e.g. playNext calls onCompleted and the player may
			// report completion as well.
			if (playbackState != PlaybackState.COMPLETED) {
				setPlaybackState(PlaybackState.COMPLETED);
	            stopDrmSession();
				Log.d(TAG, "NativePlayer::onCompleted playbackCallback =" +
					String.valueOf(playbackCallback));
	            // Get TotalStreamDurationSec
	            int durationSec = streamDuration + (int)(System.currentTimeMillis() - playStartTimeStamp)/1000;
	            if (thePlayer != null) {
	            	theVideo.postPlayTrackStop(durationSec, getPercentage(), getVpos());
	            	thePlayer.postLastPosition(thePlayer.getPlayerImpl().getDuration());
	            }
	            if (playbackCallback != null)
	            	playbackCallback.onCompleted();
                if (adsController != null) {
                    // Here the ads controller exits with the caller's callback, whereas stop()
                    // passes null.
                    adsController.exit(playbackCallback);
                    adsController = null;
                }
				quartileTracker.stop();
				if (mQosTracker != null) {
					mQosTracker.closeSession();
					mQosTracker = null;
				}
			}
		}
		
		@Override public void onStop(int lastPosition) {
            viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
            // Stop tracking and the caller's onStop happen only if playback had reached LOADED,
            // PLAYING or PAUSED. The state change, DRM release and dropping the player happen in
            // every case.
            boolean needToStop = (playbackState != PlaybackState.INIT) &&
                (playbackState != PlaybackState.STOPPED) &&
                (playbackState != PlaybackState.COMPLETED);
			setPlaybackState(PlaybackState.STOPPED);
			Log.d(TAG, "NativePlayer::onStop needToStop = " + needToStop);
            stopDrmSession();
            if (needToStop) {
                Log.d(TAG, "NativePlayer::onStop");
	            // Get TotalStreamDurationSec
	            int durationSec = streamDuration + (int)(System.currentTimeMillis() - playStartTimeStamp)/1000;
				theVideo.postPlayTrackStop(durationSec, getPercentage(), getVpos());
                if (RECORD_LAST_POSITION)
                    thePlayer.postLastPosition(lastPosition);
                if (playbackCallback != null) {
                	playbackCallback.onStop(lastPosition);
                }
				// For Chromecast the whole manager is torn down here, and the callback is dropped
				// so no further events reach the caller.
				if (thePlayer.getPlayerImpl() instanceof ImplChromecastPlayer) {
					stop();
					playbackCallback = null;
				}
	        }
			// After this, handlers that check thePlayer != null (pause, seek, buffering) do
			// nothing.
			thePlayer = null;
			quartileTracker.stop();
			if (mQosTracker != null) {
				mQosTracker.closeSession();
				mQosTracker = null;
			}
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onSeek(int prev, int now) {
			String param = String.format("%s (%d->%d)",
					prev > now ? "rewind" : "forward", prev, now);
			Log.d(TAG, "NativePlayer::onSeek " + param);
			if (thePlayer != null)
				theVideo.postPlayTrackSeek(prev > now, getPercentage(), getVpos());
			if (playbackCallback != null)
				playbackCallback.onSeek(prev, now);
		}

		@Override
		public void onSendBitrateInfo(int bitrate) {
			// NOP
		}

		@Override public void onText(String text, boolean hideIfEmpty) {}
		@Override public void playNext(boolean next) {
			// playNext is honoured only while PLAYING or PAUSED. The caller is told first, then
			// this playback is marked COMPLETED.
			if (playbackCallback != null && 
				(playbackState == PlaybackState.PLAYING ||
					playbackState == PlaybackState.PAUSED)) {
				playbackCallback.playNext(next);
				onCompleted();
			}
		}
		@Override public void onAdStart() {}
		@Override public void onAdStop() {}
		@Override
		public void onBufferingStart() {
			if (thePlayer != null)
			{
				if (playbackCallback != null)
				{
					playbackCallback.onBufferingStart();
				}
				lastBufferStartTime = System.currentTimeMillis();
				theVideo.postPlayTrackBufferStart(getPercentage(), getVpos());
                if (useControls) {
                    viewRoot.findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
                }
                // The time played so far in this stretch is added before a new stretch starts.
                if (playbackState == PlaybackState.PLAYING)
                    streamDuration += (int) ((System.currentTimeMillis() - playStartTimeStamp) / 1000);
                playStartTimeStamp = System.currentTimeMillis();
			}
		}

		@Override
		public void onBufferingEnd()
		{
			if (thePlayer != null)
			{
				if (playbackCallback != null)
				{
					playbackCallback.onBufferingEnd();
				}
                postBufferingEnd();
                viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
			}
		}

	};

    /** Manages the TV GUI related to playing a video
     * including bringing up the playback buttons */
    private MediaControllerTV   playerController = null;
    /** Manages the Subtitles during playing a video
     *  including displaying the subtitle */
    private SubtitleController  subtitleController = null;
    /** Manages the list of audio tracks during playing a video
     *  including mainly just translating between languages and indexes */
    private AudioController     audioController = null;
    /** Manages all ads during playing a video including ad URL generation
     *  video URLs and tickling the ad engine */
    private AdsController       adsController = null;
    /** Manages all heartbeating during playing a video
     *  Tickled once playback starts */
    private HeartbeatController heartbeatController = null;
    /** Displays the video rating images */
    private MediaRatingController ratingService = null;

    /** Whether playback was paused through pause() and may be resumed by resume() */
    private boolean isPausedAlready = false;

    /** Whether the TV GUI is used */
    private boolean isTVGui;
    /** Whether the loading indicator is shown while buffering */
    private final boolean useControls;

    /**
     * Compared by identity in onDrmUpdate so updates for a replaced monitor are ignored.
     */
    private DRMMonitor drmMonitor; 
    
    private EpgController.EpgControllerListener epgControllerListener;

    /**
     * Static and shared by all instances; replaced on each TV play() and cleared by stop().
     */
    private static EpgController epgController;

    private AbstractQOSTracker mQosTracker;

    /** Creates an instance of MediaPlayerManager
     * @param  isTV Whether the TV GUI is used
     * */
    public MediaPlayerManager(boolean isTV, boolean useControls) {
        isTVGui = isTV;
        this.useControls = useControls;
    }
    
	/** Set a callback to the calling Activity
	 * @param callback An instance of an interface of type IPlayerFactory.PlayerCallback
	 */
	public void setPlaybackCallback(IPlayerFactory.PlayerCallback callback) {
		playbackCallback = callback;
	}


    public void setEpgControllerListener(EpgController.EpgControllerListener epgControllerListener) {
        this.epgControllerListener = epgControllerListener;
    }

	/** Gets the reference to the player
	 * @return A reference to the player
	 */
	public IPlayerFactory.IPlayer getPlayer() {
		return (thePlayer != null) ? thePlayer.getPlayerImpl() : null;
	}

	/** Gets whether the player considers itself to be playing
	 * @return A boolean indicating whether the player is playing
	 */
	public boolean isPlaying() {
		// Both this manager's state and the implementation must agree. isLoading below uses the
		// same states but requires the implementation not to be playing, which covers buffering.
		return ((thePlayer != null)
			&& (thePlayer.getPlayerImpl() != null)
			&& ((playbackState == PlaybackState.PLAYING) || (playbackState == PlaybackState.LOADED))
			&& (thePlayer.getPlayerImpl().isPlaying()));
	}

	public boolean isLoading() {
		return ((thePlayer != null)
				&& (thePlayer.getPlayerImpl() != null)
				&& ((playbackState == PlaybackState.PLAYING) || (playbackState == PlaybackState.LOADED))
				&& (!thePlayer.getPlayerImpl().isPlaying()));
	}

    /** Gets whether the player considers itself to be playing an ad
     * @return A boolean indicating whether the player is playing an ad
     */
    public boolean isAdPlaying() {
        return (adsController != null) && adsController.isAdsPlaying();
    }


    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	Log.d(TAG, "api onKeyUp");
        return ((thePlayer != null) && (thePlayer.getPlayerImpl() != null)) ? thePlayer.getPlayerImpl().onKeyUp(keyCode, event) : false;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

    	Log.d(TAG, "api onKeyDown");
        
        if ((thePlayer != null) && (thePlayer.getPlayerImpl() != null)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK is passed to onKeyUp on key down. Other keys reach only an ExoPlayer
                    // implementation; otherwise false is returned.
                    result = thePlayer.getPlayerImpl().onKeyUp(keyCode, event);
                    break;

                default:
                	if (thePlayer.getPlayerImpl() instanceof ImplExoPlayer) {
                		result = ((ImplExoPlayer)thePlayer.getPlayerImpl()).onKeyDown(keyCode, event);
                	}
            }
        }

        return result;
	}
    
    /** Stops playback and reset the player
     * So, once stop is Issues, we have to create a new player and start over with another movie 
     *
     * NOTE: Movie has to be in paused or play state to call this method.
     * Take care with onBackKey pressed. Have to make sure the playbackState is paused before using this method
     */
    public void stop() {
    	Log.d(TAG, "api stop()");
        // Controllers exit before the stream is stopped, and QoS closes last. Any exception is
        // logged so the views below are always removed.
        try {
            if (playerController != null) {
                playerController.exit();
    	        playerController = null;
            }

            if (subtitleController != null) {
            	subtitleController.exit();
            	subtitleController = null;
            }

	        if (heartbeatController != null) {
		        heartbeatController.exit();
		        heartbeatController = null;
	        }
	        if (adsController != null) {
	        	adsController.exit(null);
	        	adsController = null;
	        }
	        if (epgController != null) {
	            epgController.exit();
	            // epgController is static, so clearing it also affects the static EPG helpers for
	            // every instance.
	            epgController = null;
	        }
            if ((thePlayer != null) && (thePlayer.getPlayerImpl() != null))
	            thePlayer.getPlayerImpl().stopPlayback();
            if (mQosTracker != null) {
            	mQosTracker.closeSession();
            	mQosTracker = null;
            }

        } catch (Exception e) {
            Log.e(TAG, "stop(): Exception", e);
        }

        Log.d(TAG, "api stop() removing all views");
        // Requires viewRoot, which only play() sets.
        ViewGroup playerHolder = (ViewGroup)viewRoot.findViewById(R.id.playerHolder);
        playerHolder.removeAllViews();
        Log.d(TAG, "api stop() done");
    }

    /** pause any active movie playback if in the right state
     * Call this in the Activity onPause to ensure good handling of the playybackState */
    public void pause(){
    	Log.d(TAG, "api pause");
		if(thePlayer != null && thePlayer.getPlayerImpl().isPlaying()){
			thePlayer.getPlayerImpl().pause();
    		// Records that this call did the pausing, so resume() restarts only playback paused
    		// here and not a pause made by the user.
    		isPausedAlready = true;
			if (adsController != null && adsController.isAdsPlaying())
				adsController.pauseAds();
		}
    }
     
	/** Resume the video if legal 
	 * Call this in the Activity onResume to ensure good handling of the playybackState
	 */
    public void resume(){
		Log.d(TAG, "api resume");
		// Also requires PAUSED, which only the onPause callback sets. Ads are resumed whenever
		// they are playing, and the flag is always cleared.
		if ((playbackState == PlaybackState.PAUSED) && isPausedAlready)
			thePlayer.getPlayerImpl().play();
		if (adsController != null && adsController.isAdsPlaying()){
			thePlayer.getPlayerImpl().play();
			adsController.resumeAds();
		}
		isPausedAlready = false;
    }

	public void updateAnalyticsMetadata(VideoAnalyticsMetadata analyticsMetadata){
		// Play tracking is re-posted only when the metadata actually changes and playback is
		// running.
		if(analyticsMetadata != null && !this.analyticsMetadata.equals(analyticsMetadata)){
			this.analyticsMetadata = analyticsMetadata;

			boolean isFullScreen = analyticsMetadata.getScaledVideoState() == VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN;
			if(theVideo != null && isPlaying())
				theVideo.postPlayTrackPlay((int) (getPlayer().getDuration() == 0 ? 0
						: 100f * getPlayer().getCurrentPosition() / getPlayer().getDuration()), isFullScreen);
		}
	}
    /** Start playing the video asset described in the MovieClip class
     * Assumptions: The player is in a stopped playbackState before called
     * @param root The root view that contains all the views associated with playing the video
     * @param playlist The playlist with the clip and next clips to play
     * @param startOffset The start offset in ms to start this asset
     * @param url_preference HTTP or HTTPS preference
     * @param playerType The type (or instance) of player to create via the playerfactory
     * @param theSurfaceToUse The surface for an ExoPlayer, may be null
     */
    public void play(View root, Playlist playlist, long startOffset, MovieClip.URL_PREFERENCE url_preference, IPlayerFactory.ePlayerType playerType, Surface theSurfaceToUse) {
		Log.d(TAG, "api play");
        this.url_preference = url_preference;
        viewRoot = root;
        theVideo = playlist.getCurrentClip();
        isLive = playlist.isLive();

        // With a null root only the URL preference, clip and live flag are stored; no player is
        // created.
        if (viewRoot != null) {
            ratingService = new MediaRatingController(root.findViewById(R.id.contentRatingHolder), theVideo);
            root.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    boolean ret = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (epgController!= null && thePlayer != null && thePlayer.getPlayerImpl() != null && thePlayer.getPlayerImpl().isLive()
                                && thePlayer.getPlayerImpl().isPlaying()) {
                        	if (epgController.isShowing())
                        		epgController.hideEpg();
                        	else
                        		epgController.showEpg();
                        	ret = true;
                        }
                    }
                    return ret;
                }
            });

            theVideoDetail = theVideo.getMovieDetail();

            // Create the correct type of player (strategy) with the factory pattern
            thePlayer = new MainStreamPlayer2(viewRoot.getContext(), theVideo, playerType, cbContent, useControls, url_preference);

            heartbeatController = new HeartbeatController();

            if(useControls) {
                viewRoot.findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
            }

            // On failure the method returns before subtitles, audio and DRM are set up. Only the
            // player and heartbeat controller exist afterwards.
            if (!thePlayer.setVideoDetail(startOffset, theVideoDetail)) { // Failed to set the stream
                viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
                return;
            }

            if ((thePlayer.getPlayerImpl() instanceof ImplChromecastPlayer)) {
            	// The cast subtitle controller has no holder view and starts tickling right away;
            	// the local one starts at onLoad.
            	subtitleController = new CastSubtitleController(null, theVideo);
            	subtitleController.startTickle(thePlayer.getPlayerImpl());
            }else{
            	subtitleController = new SubtitleController(viewRoot.findViewById(R.id.subtitleHolder), theVideo);
            }
            audioController = new AudioController(getContext(), thePlayer.getPlayerImpl());
			if ((thePlayer.getPlayerImpl() instanceof ImplExoPlayer) && (theSurfaceToUse != null))
				((ImplExoPlayer)thePlayer.getPlayerImpl()).setSurface(theSurfaceToUse);
            if (isTVGui) {
                playerController = new MediaControllerTV(viewRoot, cbContent);
                playerController.init(playlist);
            	thePlayer.getPlayerImpl().setMediaController2(playerController);
                playerController.setExternalCC(subtitleController);
                // EPG type 1 uses LiveEpgNow and 0 uses LiveEpgNowNextLater; any other value uses
                // the base controller. Only LiveEpgNow gets the listener.
                if (AppConsts.getEpgType() == 1) {
                    epgController = new LiveEpgNow(root, theVideo, playerController);
                    epgController.setListener(epgControllerListener);
                } else if (AppConsts.getEpgType() == 0) {
                    epgController = new LiveEpgNowNextLater(root, theVideo, playerController);
                } else {
                    epgController = new EpgController(root, theVideo);
                }
            } else {
                viewRoot.findViewById(R.id.playerControlHolder).setVisibility(View.GONE);
                if (shouldShowCCMenu(theVideo)) {
                    MobileClosedCaptionSettings ccPreference = new MobileClosedCaptionSettings();
                    ccPreference.init(viewRoot.getContext());
                    subtitleController.setCloseCaptionSettings(ccPreference, viewRoot.getContext());
                    subtitleController.enableCC(ccPreference.getStatus() == ClosedCaptionSettings.STATUS.ENABLED);
                }
            }

            // Without DRM metadata playback starts immediately. With it, startVideo waits until
            // DRMMonitor receives status 0.
            DrmMetadata drmMeta = theVideo.getDRMMetadata();
            // is DRM license required?
            if (drmMeta == null) {
                thePlayer.getPlayerImpl().setCookie(theVideoDetail.getCookie());
                startVideo();
            } else { // yes. check if we already have a license. if so go ahead and play it
                DrmService service = DrmService.getDrmService(drmMeta.getDRMType());
                // get last reported error
                DrmService.DRM_SERVICE_STATE state = service.getState();
                // If the DRM service failed to initialise, the error is reported at once and no
                // monitor is registered.
                if (state != DrmService.DRM_SERVICE_STATE.INIT_ERROR) {
                    drmMonitor = new DRMMonitor();
                    service.registerDrmListener(drmMonitor);
                    service.play(drmMeta);
                } else {
                    String message = "Unknown DRM Library Failure";
                    cbContent.onError(ERROR_INTERNAL_WHAT, MediaPlayerManager.ERROR_INTERNAL_DRM_FAILIURE, message);
                    if (mQosTracker != null)
                        mQosTracker.reportError(message);
                }

            }
        }
    }

    private boolean shouldShowCCMenu(MovieClip video) {
        // The CC menu is shown for any closed caption type except none.
        return !(theVideoDetail.getClosedCaptionType() == MovieClip.MovieDetail.eClosedCaptionType.none);

    }

    /**
     * These helpers read the static controller, i.e. the one from the most recent play().
     */
    public static boolean isEpgEnabled() {
    	return epgController != null ? epgController.isShowing() : false;
    }

    public static boolean isEpgAvailable() {
    	return epgController != null ? epgController.isAvailable() : false;
    }

    public static void hideEpg() {
    	if (epgController != null)
    		epgController.hideEpg();
    }

    public static void showEpg() {
    	if (epgController != null)
    		epgController.showEpg();
    }
    
    /** Implements Ad lifecycle Callback interface to capture start event to pass on to up-stream callback */
    @Override
    public void onAdStart() {
        if (mQosTracker != null)
            mQosTracker.notifyAdStart(thePlayer.getPlayerImpl().getCurrentPosition(), theVideo.getDuration());
        if (playbackCallback != null)
            playbackCallback.onAdStart();
        if (ratingService != null)
            ratingService.displayContentRating(false, true);
        // Subtitles are cleared and the rating logo hidden while an ad plays.
        if (subtitleController != null)
            subtitleController.setText(null, true);
        viewRoot.findViewById(R.id.loadingBar).setVisibility(View.GONE);
    }

    /** Implements Ad lifecycle Callback interface to capture stop event pass on to up-stream callback and initiate any other Ad stop activities */
    @Override
    public void onAdStop(int adStartTime, int adEndTime) {
        if (mQosTracker != null)
            mQosTracker.notifyAdEnd();
        if (playbackCallback != null)
            playbackCallback.onAdStop();
        if (ratingService != null){
            // After an ad the large logo is used when the ad started at 0, when adEndTime is 0, or
            // when adEndTime is a multiple of 3600. Otherwise the medium logo is used, e.g. 7200
            // gives large and 1800 gives medium.
            if (adStartTime == 0)
                ratingService.displayContentRating(true, true);
            else{
                if (adEndTime == 0)
                    ratingService.displayContentRating(true, true);
                else{
                    if(adEndTime % 3600 == 0)
                        ratingService.displayContentRating(true, true);
                    else
                        ratingService.displayContentRating(true, false);
                }
            }
        }
        if (subtitleController != null)
            subtitleController.setText(null, true);
    }

    /** Start the video playing */
    private void startVideo() {
        // The implementation is initialised before the ads controller is built, since the ads
        // controller is given that implementation. Ads start from the saved position.
        lastBufferStartTime = -1;
	    quartileTracker = new QuartileTracker(thePlayer.getPlayerImpl(), theVideo);
	    thePlayer.getPlayerImpl().init(viewRoot, theVideo, cbContent);
        // Ad Metadata
        adsController = new AdsController(theVideoDetail.getAdsType(), thePlayer.lastWatchedMs,
	        thePlayer.getPlayerImpl(), theVideo, viewRoot, url_preference, this);
        adsController.startTickle(thePlayer.lastWatchedMs);
        mQosTracker = AbstractQOSTracker.create(getContext(), theVideo);
        // Only a Conviva tracker gets its session started here; other tracker types are created
        // but not started.
        if (mQosTracker instanceof QOSTrackerConviva) {
            mQosTracker.setPlayerInterface(thePlayer.getPlayerImpl(), adsController);
            mQosTracker.startSession();
			mQosTracker.attachPlayer();
        }
    }

    private void stopDrmSession() {
        // Runs only when a DRM monitor was registered. It uses the current clip's DRM type to find
        // the service.
        if (drmMonitor != null) {
            DrmService service = DrmService.getDrmService(theVideo.getDRMMetadata().getDRMType());
            service.unregisterDrmListener(drmMonitor);
            service.stopSession();
        }
    }

	public SubtitleController getSubtitleController() {
		return subtitleController;
	}

	public AudioController getAudioController() {
		return audioController;
	}
	
	/** Useful method for the Main Stream Player to get the Activity context for resource handling
	 *  in its innner class interface methods
	 * @return The context of the activity
	 */
	public Context getContext() {
		return viewRoot.getContext();
	}

	/** Receives DRM license updates: starts the video on success, reports the error otherwise */
	private class DRMMonitor implements IDrmMonitor {
		@Override
		public void onDrmUpdate(int status, String url, int errorCode) {
			// ignore updates for a monitor that is no longer the current one
			if (drmMonitor == this) {
				String error = null;
				Resources resources = viewRoot.getContext().getResources();
				switch (status) {
					case 0:
						startVideo();
						break;
					case 2:
						error = resources.getString(R.string.drm_error_not_authorized);
						break;
					case 5:
						error = resources.getString(R.string.drm_error_not_activation);
						break;
					case 7:
					case 8:
						error = resources.getString(R.string.drm_error_not_quota_exceeded);
						break;
					default:
						error = resources.getString(R.string.drm_error_general);
						break;
				}
				if (error != null) {
					// The DRM error code is appended in hex, e.g. errorCode 255 gives "message
					// [ff]".
					error = error + " [" + Integer.toHexString(errorCode) + "]";
					cbContent.onError(ERROR_INTERNAL_WHAT, ERROR_INTERNAL_DRM_FAILIURE, error);
					if (mQosTracker != null)
						mQosTracker.reportError(error);
				}
			}
		}
	}

	/**
     *
	 * Shows the content rating logo and hides it again after a delay
	 *
	 */
	class MediaRatingController {
		Handler handler = new Handler();
		Timer	timer;
		View	rateRoot;
		AsyncImageView contentImage;
		MovieClip movie;
		Context ctx;

		MediaRatingController(View root, MovieClip mc){
			rateRoot = root;
			contentImage = root.findViewById(R.id.ratingImage);
			movie = mc;
			ctx = root.getContext();
		}
		
		/** Request to display content rating.
		 * @param show Whether the rating logo should be shown, else it is hidden
		 * @param large A flag to indicate whether the rating logo is the large one else the medium one will be used
		 */
		public void displayContentRating(boolean show, boolean large){
		    Channel channel = Channel.getInstance();
		    int display_rating = channel.getOptionInt("show_rating", 0);
            // With show_rating 0 neither showing nor hiding happens, and the view's visibility is
            // left unchanged.
            if (display_rating != 0) {
				// Cancels any pending hide so a new display gets its full delay.
				if (timer != null){
					timer.cancel();
					timer = null;
				}

                String filename;
                if (large) {
                    filename = movie.getRatingLogoLarge();
                } else {
                    filename = movie.getRatingLogoMedium();
                }

                // A null or empty logo name, or show == false, hides the rating view.
                if (filename != null && !filename.isEmpty() && show){
                    contentImage.setImageBitmapAsync(filename);
                    rateRoot.setVisibility(View.VISIBLE);

                    timer = new Timer();
                    TimerTask timerRunnable = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer fires on its own thread, so the visibility change is
                            // posted to the Handler. That Handler runs on the thread that created
                            // this controller in play().
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rateRoot.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    // The logo hides after 15000 ms, i.e. 15 s.
                    timer.schedule(timerRunnable, 15000);
                }else{
                    rateRoot.setVisibility(View.GONE);
                }
            }
		}
	}
}
