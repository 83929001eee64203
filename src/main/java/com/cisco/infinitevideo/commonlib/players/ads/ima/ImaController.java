/*
 * Requests VAST ads through the IMA SDK, plays them on the same player used for the content, and
 * then hands that player back to the content. startTickle either goes straight to the content (no
 * ad tag, or a Chromecast player) or builds the loader, display container and request, whose
 * result arrives asynchronously in onAdsManagerLoaded or onAdError. The class is itself the SDK's
 * VideoAdPlayer, so the SDK's loadAd, pauseAd and stopAd calls drive implPlayer. Player events
 * come back through AdPlayerCallback2, which relays them to the SDK callbacks in mAdCallbacks. The
 * isAdPlaying flag is shared by the progress providers, onAdError and stopAds, and decides whether
 * content resumes.
 */
package com.cisco.infinitevideo.commonlib.players.ads.ima;

import android.util.Log;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplChromecastPlayer;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImaController extends AdsController.AdsEngine implements AdErrorEvent.AdErrorListener,  AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, VideoAdPlayer{
    private static final String TAG = ImaController.class.getName();
    private AdsLoader mAdsLoader;
    private AdDisplayContainer mAdDisplayContainer;
    private ImaSdkFactory mSdkFactory;
    private AdsManager mAdsManager;
    /**
     * Kept as a field only so destroy can drop the reference.
     */
    AdsRequest request;
    private String mAdTitleName;
    /**
     * Callbacks the SDK registers through addCallback; AdPlayerCallback2 fans player events out to
     * them, and destroy clears the list.
     */
    private List<VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayerCallback>();
    public ImaController(IPlayerFactory.IPlayer player, int startPosition, MovieClip video, View playerRoot, MovieClip.URL_PREFERENCE preference, OnAdsEventListener listener) {
        super(player, startPosition, video, playerRoot, preference, listener);
        // This callback is swapped onto implPlayer by startAds while an ad plays, replacing the
        // content callback saved in cbPrevious.
        cbAds = new AdPlayerCallback2(playerRoot);
    }

    @Override
    public void startTickle(int lastWatched) {
        String adTagUrl = video.getVastTag();
        // With no VAST tag, or on a Chromecast player, no ad is requested and the content starts
        // at once at startPosition.
        if (adTagUrl ==null || adTagUrl.isEmpty() || implPlayer instanceof ImplChromecastPlayer){
            resumeVideo();
        } else {
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(adsRoot.getContext().getApplicationContext());
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);

            mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
            // Registering this object as the player means the SDK plays ad media through loadAd,
            // pauseAd, resumeAd and stopAd below.
            mAdDisplayContainer.setPlayer(this);
            mAdDisplayContainer.setAdContainer(adsRoot);

        // Make sure to keep track of the SDK objects
        // and clean up when you're done
        // Create an AdsRequest object to request ads
            request = mSdkFactory.createAdsRequest();
            request.setAdTagUrl(adTagUrl);
            request.setAdDisplayContainer(mAdDisplayContainer);
            // While an ad plays, or before the content duration is known (duration <= 0), this
            // reports VIDEO_TIME_NOT_READY; otherwise it reports the content position, e.g.
            // (60000, 1800000) one minute into a 30-minute clip.
            request.setContentProgressProvider(new ContentProgressProvider() {
                @Override
                public VideoProgressUpdate getContentProgress() {
                    if (isAdPlaying || implPlayer.getDuration() <= 0) {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                    return new VideoProgressUpdate(implPlayer.getCurrentPosition(),
                            implPlayer.getDuration());
                }
            });
            // The request is asynchronous: success lands in onAdsManagerLoaded, and failure lands
            // in onAdError, which resumes the content.
            mAdsLoader.requestAds(request);
        }
    }

    /**
     * Detaches listeners, tells the loader the content is complete, unbinds the container and
     * destroys the manager; every step is null-guarded and the fields are nulled at the end, so a
     * second call does nothing more. Nulling adsEventListener also stops AdPlayerCallback2 from
     * notifying it.
     */
    public void destroy(){
        if (mAdsLoader != null){
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader.removeAdsLoadedListener(this);
            mAdsLoader.contentComplete();
        }
        if (mAdDisplayContainer != null){
            mAdDisplayContainer.setPlayer(null);
            mAdDisplayContainer.setAdContainer(null);
        }
        if (request != null){
            request = null;
        }
        if (mAdsManager != null){
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.removeAdEventListener(this);
            mAdsManager.destroy();
        }
        mAdCallbacks.clear();
        adsEventListener = null;
        mAdsManager = null;
        mSdkFactory = null;
        mAdsLoader = null;
        mAdDisplayContainer = null;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Only reports real progress for an ad; e.g. position 12000 of a 30000 ms ad gives (12000,
        // 30000), while an unknown duration gives VIDEO_TIME_NOT_READY.
        if (isAdPlaying && implPlayer.getDuration() >0){
            return new VideoProgressUpdate(implPlayer.getCurrentPosition(), implPlayer.getDuration());
        }
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public void loadAd(String s) {
        // Set before the path is loaded so that both progress providers already treat the player
        // as showing an ad.
        isAdPlaying = true;
        Log.d(TAG, "AdPlayManager::loadAd " + s);
        // The ad URL starts at position 0 and is passed no MovieClip.
        implPlayer.setVideoPath(s, 0, null);
    }

    @Override
    public void pauseAd() {
        Log.d(TAG, "AdPlayManager::pauseAd");
        // Guarded because ALL_ADS_COMPLETED sets mAdsManager to null.
        if (mAdsManager != null){
            mAdsManager.pause();
        }
    }

    @Override
    public void playAd() {
        // Only logs; the ad stream was already handed to the player in loadAd.
        Log.d(TAG, "AdPlayManager::playAd");
    }

    @Override
    public void resumeAd() {
        Log.d(TAG, "AdPlayManager::resumeAd");
        mAdsManager.resume();
    }

    @Override
    public void stopAd() {
        Log.d(TAG, "AdPlayManager::stopAd");
        implPlayer.stopPlayback();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d(TAG, "Ad Event: " + adEvent.getType());
        // Break events swap the player between ad and content, and the quartile events post
        // tracking at 0, 25, 50, 75 and 100 percent with the current ad title.
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback.
                mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played.
                startAds(0);
                // The title is stored so that the later quartile and completion posts report the
                // same ad.
                mAdTitleName = adEvent.getAd().getTitle();
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad00, mAdTitleName);
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                stopAds();
                isAdPlaying = false;
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad100, mAdTitleName);
                break;
            case ALL_ADS_COMPLETED:
                Log.d (TAG, "Ad Manager destroyed");
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            case FIRST_QUARTILE:
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad25, mAdTitleName);
                break;
            case MIDPOINT:
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad50, mAdTitleName);
                break;
            case THIRD_QUARTILE:
                video.postPlayTrackAds(MovieClip.eAdsPlayPercentage.Ad75, mAdTitleName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        Log.d(TAG, "Ad Manager: starts");
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        // Limits the ad media the SDK picks to MP4 and HLS; init then leads to the LOADED event,
        // which starts playback above.
        AdsRenderingSettings adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
        String[] mimeTypes = {"video/mp4", "application/x-mpegURL"};
        adsRenderingSettings.setMimeTypes(Arrays.asList(mimeTypes));
        mAdsManager.init(adsRenderingSettings);
    }

    @Override
    public void onAdError(AdErrorEvent adEvent) {
        Log.d(TAG, "Ad Error: "+ adEvent.getError().getMessage());
        // Either branch returns to the content: stopAds resumes it because isAdPlaying is true,
        // and the else branch resumes it directly.
        if (isAdPlaying) {
            stopAds();
        }
        else {
            resumeVideo();
        }
    }

    /**
     * Each override notifies the SDK callbacks first, then the ads listener where relevant, and
     * then the base callback, so the SDK learns of state changes before the base handling runs.
     */
    private class AdPlayerCallback2 extends AdPlayerCallback {
        public AdPlayerCallback2(View root) {
            super(root);
        }

        @Override
        public void onLoad() {
            super.onLoad();
        }

        @Override
        public void onPlay() {
            for (VideoAdPlayerCallback callback: mAdCallbacks){
                callback.onPlay();
            }
            if (adsEventListener != null){
                adsEventListener.onAdStart();
            }
            super.onPlay();
        }

        @Override
        public void onPause() {
            for (VideoAdPlayerCallback callback: mAdCallbacks){
                callback.onPause();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            for (VideoAdPlayerCallback callback: mAdCallbacks){
                callback.onResume();
            }
            super.onResume();
        }

        @Override
        public void onCompleted() {
            for (VideoAdPlayerCallback callback: mAdCallbacks){
                // Completion and stop are reported the same way: onEnded to the SDK and
                // onAdStop(0,0) to the listener.
                callback.onEnded();
            }
            if (adsEventListener != null){
                adsEventListener.onAdStop(0,0);
            }
            super.onCompleted();
        }

        @Override
        public void onError(int what, int extra, String message) {
            for (VideoAdPlayerCallback callback: mAdCallbacks){
                callback.onError();
            }
            super.onError(what, extra, message);
        }

        @Override
        public void onStop(int lastPosition) {
            for (VideoAdPlayerCallback callback: mAdCallbacks){
                callback.onEnded();
            }
            if (adsEventListener != null){
                adsEventListener.onAdStop(0,0);
            }
            super.onStop(lastPosition);
        }

        /**
         * playNext, text, bitrate and buffering events are ignored while an ad plays, and none of
         * them calls the base class.
         */
        @Override
        public void playNext(boolean isAuto) {

        }

        @Override
        public void onSeek(int prevPosition, int currentPosition) {

            super.onSeek(prevPosition, currentPosition);
        }

        @Override
        public void onText(String text, boolean hideIfEmpty) {
        }

        @Override
        public void onSendBitrateInfo(int bitrate) {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }
    }

    @Override
    protected void startAds(int lastWatched) {
        // The ad always starts from 0, so lastWatched is not passed on.
        super.startAds(0);
        // Saves the content callback so resumeVideo can restore it after the ads.
        cbPrevious = implPlayer.setCallback(cbAds);
        if (implPlayer.isPlaying()) {
            implPlayer.stopPlayback();
        }
        // The media controller stays disabled until resumeVideo enables it again.
        implPlayer.enableMediaController(false);
    }

    @Override
    protected void stopAds() {
        // Captured before super.stopAds() runs, so the content resumes only if an ad was playing
        // when this was called.
        boolean bResume = isAdPlaying;
        super.stopAds();
        if (bResume){
            resumeVideo();
        }
    }

    private void resumeVideo() {
        Log.d(TAG, "Ads: preroll completes, start the content, "+
                video.getUrl(url_preference,implPlayer.getSupportedStreamTypes()));
        // cbPrevious is null when startAds never ran, for example with no ad tag; the player then
        // keeps its current callback.
        if (cbPrevious != null) {
            implPlayer.setCallback(cbPrevious);
            cbPrevious.onBufferingStart();
        }
        // The content is loaded at startPosition, and the clip is passed along, unlike the ad
        // path.
        implPlayer.setVideoPath(video.getUrl(url_preference,implPlayer.getSupportedStreamTypes()),
                startPosition, video);
        implPlayer.enableMediaController(true);
        // Cleared so a later resumeVideo call does not restore a stale callback.
        cbPrevious = null;
    }
}
