/*
 * Drives playback on a cast receiver through the current cast session's remote media client.
 * setVideoPath builds the media info with the clip's caption files as text tracks, loads it and
 * registers this player as the client's listener. onStatusUpdated then turns each change of the
 * receiver's state into load, play, pause, resume, buffering and completion events, using mLoaded
 * and the previous state to send each once. The controls act on the client kept by the last load,
 * and stopPlayback keeps the final duration and position so they can still be read after the
 * client is let go.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays on the connected cast device through its remote media client. The clip's caption files
 * go with the stream as text tracks, which setClosedCaptionTrack switches. The device's status
 * changes become the player events.
 */
public class ImplChromecastPlayer extends AbstractPlayer implements RemoteMediaClient.Listener {

    private final Context mContext;
    private MovieClip mClip;
    /**
     * Client of the loaded stream; null before a load and after stopPlayback or destroy, which
     * makes the controls do nothing.
     */
    private RemoteMediaClient mClient;
    private final List<MediaTrack> mTracks = new ArrayList<>();
    /**
     * False until the receiver first reports playing or paused for this load; events other than
     * the first load are sent only once it is true.
     */
    private boolean mLoaded;
    /**
     * Previous receiver state, compared with the new one so repeated status updates raise no
     * duplicate events.
     */
    private int mLastState = MediaStatus.PLAYER_STATE_IDLE;
    /** The stopped stream's duration and position, readable after the stop. */
    private int mStoppedDurationMs;
    private int mStoppedAtMs;

    public ImplChromecastPlayer(Context context, MovieClip clip) {
        mContext = context;
        mClip = clip;
    }

    private RemoteMediaClient client() {
        // Null when there is no session or it is not connected.
        CastSession session = CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    @Override
    public void init(View theRootView, MovieClip video, IPlayerFactory.PlayerCallback callback) {
        mCallback = callback;
        if (video != null)
            mClip = video;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void enableMediaController(boolean is_enable) {
    }

    @Override
    public void setMediaController2(MediaControllerTV controller) {
    }

    @Override
    public boolean isPlaying() {
        // Reads the field once, so the null test and the call use the same client even if a stop
        // clears the field meanwhile.
        RemoteMediaClient client = mClient;
        return mLoaded && client != null && client.isPlaying();
    }

    @Override
    public boolean isPaused() {
        RemoteMediaClient client = mClient;
        return mLoaded && client != null && client.isPaused();
    }

    /** What a cast device plays. */
    @Override
    public List<MovieClip.eStreamType> getSupportedStreamTypes() {
        return Arrays.asList(MovieClip.eStreamType.mp4, MovieClip.eStreamType.hls, MovieClip.eStreamType.dash);
    }

    @Override
    public boolean isLive() {
        return mClip != null && mClip.isLive();
    }

    /**
     * Loads the stream on the device with the clip's caption files as text tracks, and starts it at
     * delay_ms. Without a connected device the load fails as a network error.
     */
    @Override
    public void setVideoPath(String local_path, int delay_ms, MovieClip clip) {
        if (clip != null)
            mClip = clip;
        // Drops the listener on any earlier client first, so its status changes stop reaching this
        // player.
        detach();
        RemoteMediaClient client = client();
        // No device or no path gives the network error at once, leaving the tracks and load state
        // as they were.
        if (client == null || local_path == null) {
            raise(cb -> cb.onError(MediaPlayerManager.ERROR_INTERNAL_WHAT, MediaPlayerManager.ERROR_INTERNAL_EXTRA_NETWORK, null));
            return;
        }
        mTracks.clear();
        MovieClip.MovieDetail detail = mClip != null ? mClip.getMovieDetail() : null;
        if (detail != null) {
            // Languages are sorted and numbered from 1, so ids are stable for the same caption
            // set: fr and en give en as track 1 and fr as track 2.
            List<String> languages = new ArrayList<>(detail.getClosedCaption().keySet());
            Collections.sort(languages);
            Map<String, String> files = detail.getClosedCaption();
            for (String language : languages) {
                mTracks.add(new MediaTrack.Builder(mTracks.size() + 1, MediaTrack.TYPE_TEXT).setLanguage(language)
                        .setName(new LanguageTrack(language, language).toString()).setContentId(files.get(language)).build());
            }
        }
        // The clip's duration is scaled by 1000 into milliseconds, e.g. 90 becomes 90000; without
        // a clip it is 0.
        MediaInfo info = new MediaInfo.Builder(local_path)
                .setStreamType(isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(mClip != null ? mClip.getDuration() * 1000L : 0)
                .setMediaTracks(mTracks).build();
        // Load state is reset before the listener is added, so the first status of this load is
        // treated as its start.
        mClient = client;
        mLoaded = false;
        mStoppedDurationMs = 0;
        mStoppedAtMs = 0;
        mLastState = MediaStatus.PLAYER_STATE_IDLE;
        client.addListener(this);
        // The true argument asks the receiver to start playing at once, from position delay_ms.
        client.load(info, true, delay_ms);
    }

    private void detach() {
        if (mClient != null)
            mClient.removeListener(this);
        mClient = null;
    }

    @Override
    public void onStatusUpdated() {
        RemoteMediaClient client = mClient;
        if (client == null)
            return;
        int state = client.getPlayerState();
        int last = mLastState;
        // Saved before the switch, so each branch compares against the state before this update.
        mLastState = state;
        switch (state) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                // The first playing status of a load sends onLoad then onPlay; later ones tell a
                // resume or a buffering end by the state they came from.
                if (!mLoaded) {
                    mLoaded = true;
                    raise(cb -> cb.onLoad());
                    raise(cb -> cb.onPlay());
                } else if (last == MediaStatus.PLAYER_STATE_PAUSED) {
                    raise(cb -> cb.onResume());
                } else if (last == MediaStatus.PLAYER_STATE_BUFFERING) {
                    raise(cb -> cb.onBufferingEnd());
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                // A load that first shows up paused sends only onLoad.
                if (!mLoaded) {
                    mLoaded = true;
                    raise(cb -> cb.onLoad());
                } else if (last == MediaStatus.PLAYER_STATE_PLAYING) {
                    raise(cb -> cb.onPause());
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                if (mLoaded && last != MediaStatus.PLAYER_STATE_BUFFERING)
                    raise(cb -> cb.onBufferingStart());
                break;
            default:
                // Idle and any other state: only a finish after loading gives onCompleted, and the
                // last-state test keeps repeated idle updates from sending it twice; other idle
                // reasons raise nothing.
                if (mLoaded && last != MediaStatus.PLAYER_STATE_IDLE && client.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED)
                    raise(cb -> cb.onCompleted());
                break;
        }
    }

    @Override
    public void setCookie(String cook) {
        // The device fetches the stream itself; no cookie can be handed to it.
    }

    @Override
    public void setPlayreadyLAUrl(String url) {
    }

    @Override
    public void play() {
        if (mClient != null)
            mClient.play();
    }

    @Override
    public void pause() {
        if (mClient != null)
            mClient.pause();
    }

    /** Stops the device's stream and reports onStop with its position. */
    @Override
    public void stopPlayback() {
        RemoteMediaClient client = mClient;
        if (client == null)
            return;
        // Position and duration are read before detach clears mClient, since getDuration and
        // getCurrentPosition fall back on these stored values afterwards.
        final int position = (int) client.getApproximateStreamPosition();
        mStoppedDurationMs = (int) client.getStreamDuration();
        mStoppedAtMs = position;
        // Detached before the stop, so the receiver's status change from stopping is not turned
        // into events; onStop is raised here instead.
        detach();
        client.stop();
        mLoaded = false;
        raise(cb -> cb.onStop(position));
    }

    @Override
    public void seekTo(final int delay_ms) {
        // Ignored until the stream has loaded; onSeek gets the position before the seek and the
        // target.
        if (mClient == null || !mLoaded)
            return;
        final int from = getCurrentPosition();
        mClient.seek(delay_ms);
        raise(cb -> cb.onSeek(from, delay_ms));
    }

    @Override
    public void destroy() {
        detach();
        dropCallbacks();
    }

    @Override
    public int getDuration() {
        RemoteMediaClient client = mClient;
        return client != null ? (int) client.getStreamDuration() : mStoppedDurationMs;
    }

    @Override
    public int getCurrentPosition() {
        RemoteMediaClient client = mClient;
        return client != null ? (int) client.getApproximateStreamPosition() : mStoppedAtMs;
    }

    @Override
    public Object getPlayer() {
        return mClient;
    }

    @Override
    public List<LanguageTrack> getClosedCaptionTracks() {
        List<LanguageTrack> tracks = new ArrayList<>();
        for (MediaTrack track : mTracks)
            tracks.add(new LanguageTrack(track.getLanguage(), String.valueOf(track.getId())));
        return tracks;
    }

    /** Shows the text track of the id or language; null or the "disabled" track hides them. */
    @Override
    public void setClosedCaptionTrack(LanguageTrack track) {
        if (mClient == null)
            return;
        // An empty set hides all text tracks; it is what is sent for null, for "disabled" or when
        // nothing matches.
        long[] active = new long[0];
        for (MediaTrack candidate : mTracks) {
            // Matches by id or by language ignoring case; with several matches the last one in the
            // list wins.
            if (track != null && !"disabled".equals(track.getId()) && (String.valueOf(candidate.getId()).equals(track.getId())
                    || candidate.getLanguage().equalsIgnoreCase(track.getLanguage())))
                active = new long[]{candidate.getId()};
        }
        mClient.setActiveMediaTracks(active);
    }

    @Override
    public List<LanguageTrack> getAudioTracks() {
        // Audio tracks are not offered: always an empty list.
        return new ArrayList<>();
    }

    @Override
    public void setAudioTrack(LanguageTrack track) {
    }
}
