package com.cisco.infinitevideo.commonlib.players.ads;

import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ads.ima.ImaController;

/**
 * Drives the ads of one playback. The clip's ads type picks the engine: VAST ads (type 1) go
 * through the IMA engine, which plays them on the content's player and then loads the content;
 * without ads the content is loaded at once.
 */
public class AdsController {

    /** MovieDetail.getAdsType() of VAST ads. */
    public static final int ADS_TYPE_VAST = 1;

    private AdsEngine engine;

    public AdsController(int adsType, int startPosition, IPlayerFactory.IPlayer player, MovieClip video, View root,
                         MovieClip.URL_PREFERENCE preference, AdsEngine.OnAdsEventListener listener) {
        if (adsType == ADS_TYPE_VAST)
            engine = new ImaController(player, startPosition, video, root, preference, listener);
        else
            engine = new ContentEngine(player, startPosition, video, root, preference, listener);
    }

    public void startTickle(int lastWatched) {
        engine.startTickle(lastWatched);
    }

    public boolean isAdsPlaying() {
        return engine != null && engine.isAdPlaying;
    }

    public void pauseAds() {
        if (engine instanceof ImaController)
            ((ImaController) engine).pauseAd();
    }

    public void resumeAds() {
        if (engine instanceof ImaController)
            ((ImaController) engine).resumeAd();
    }

    /**
     * Ends the ads; an ad still playing is reported to the callback as stopped.
     */
    public void exit(IPlayerFactory.PlayerCallback callback) {
        if (engine == null)
            return;
        if (engine.isAdPlaying && callback != null)
            callback.onAdStop();
        engine.isAdPlaying = false;
        engine.destroy();
        engine = null;
    }

    /**
     * An ads engine: it plays its ads on the content's player, with cbAds installed as the
     * player's callback while they run, and then loads the content.
     */
    public static abstract class AdsEngine {

        public interface OnAdsEventListener {
            void onAdStart();

            void onAdStop(int adStartTime, int adEndTime);
        }

        protected IPlayerFactory.IPlayer implPlayer;
        protected MovieClip video;
        protected ViewGroup adsRoot;
        protected MovieClip.URL_PREFERENCE url_preference;
        protected int startPosition;
        protected boolean isAdPlaying = false;
        protected OnAdsEventListener adsEventListener;
        /** The player's callback while ads play. */
        protected IPlayerFactory.PlayerCallback cbAds;
        /** The content's callback, kept while ads play. */
        protected IPlayerFactory.PlayerCallback cbPrevious;

        public AdsEngine(IPlayerFactory.IPlayer player, int startPosition, MovieClip video, View playerRoot,
                         MovieClip.URL_PREFERENCE preference, OnAdsEventListener listener) {
            implPlayer = player;
            this.startPosition = startPosition;
            this.video = video;
            adsRoot = (ViewGroup) playerRoot;
            url_preference = preference;
            adsEventListener = listener;
        }

        public abstract void startTickle(int lastWatched);

        protected void startAds(int lastWatched) {
            isAdPlaying = true;
        }

        protected void stopAds() {
            isAdPlaying = false;
        }

        public void destroy() {
        }

        /**
         * The player's callback while an ad plays: the loading bar of the player root follows the
         * ad's loading; the engine's subclass tells the ad service and the listener.
         */
        public class AdPlayerCallback implements IPlayerFactory.PlayerCallback {

            private final View loadingBar;

            public AdPlayerCallback(View root) {
                loadingBar = root != null ? root.findViewById(R.id.loadingBar) : null;
            }

            private void showLoading(boolean show) {
                if (loadingBar != null)
                    loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override public void onLoad() { }
            @Override public void onPlay() { showLoading(false); }
            @Override public void onPause() { }
            @Override public void onResume() { showLoading(false); }
            @Override public void onCompleted() { }
            @Override public void onError(int what, int extra, String message) { showLoading(false); }
            @Override public void onStop(int lastPosition) { showLoading(false); }
            @Override public void onSeek(int from, int to) { }
            @Override public void onAdStart() { }
            @Override public void onAdStop() { }
            @Override public void onBufferingStart() { showLoading(true); }
            @Override public void onBufferingEnd() { showLoading(false); }
            @Override public void onText(String text, boolean hideIfEmpty) { }
            @Override public void playNext(boolean next) { }
            @Override public void onSendBitrateInfo(int bitrate) { }
        }
    }

    /** No ads: the content is loaded at once. */
    private static class ContentEngine extends AdsEngine {

        ContentEngine(IPlayerFactory.IPlayer player, int startPosition, MovieClip video, View playerRoot,
                      MovieClip.URL_PREFERENCE preference, OnAdsEventListener listener) {
            super(player, startPosition, video, playerRoot, preference, listener);
        }

        @Override
        public void startTickle(int lastWatched) {
            implPlayer.setVideoPath(video.getUrl(url_preference, implPlayer.getSupportedStreamTypes()), startPosition, video);
        }
    }
}
