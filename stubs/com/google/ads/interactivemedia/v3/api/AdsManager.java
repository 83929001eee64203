/*
 * Stand-in for the IMA ads manager (ad service, not served here). It plays the one linear ad of
 * the response as a pre-roll on the app's VideoAdPlayer: init reports LOADED; start reports
 * CONTENT_PAUSE_REQUESTED, then has the player load and play the ad file, and follows the
 * player's callbacks: the quartiles from the ad's progress, and at its end CONTENT_RESUME_REQUESTED
 * and ALL_ADS_COMPLETED. A failed ad, or a response with no ad, goes to the error listeners, so
 * the caller plays the content. Events arrive on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {

    private static final int PROGRESS_MS = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final AdsRequest mRequest;
    private final String mMediaUrl;
    private final Ad mAd;
    private VideoAdPlayer mPlayer;
    /** Quartiles reported so far: 1 to 3. */
    private int mQuartiles;
    private boolean mPaused;
    private boolean mEnded;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null)
                return;
            VideoProgressUpdate progress = mPlayer.getAdProgress();
            if (progress != VideoProgressUpdate.VIDEO_TIME_NOT_READY && progress.getDuration() > 0) {
                int quarter = (int) (4 * progress.getCurrentTime() / progress.getDuration());
                AdEvent.AdEventType[] types = {AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};
                while (mQuartiles < Math.min(quarter, 3))
                    event(types[mQuartiles++], mAd);
            }
            if (!mPaused && mQuartiles < 3)
                mHandler.postDelayed(this, PROGRESS_MS);
        }
    };

    AdsManager(AdsRequest request, final String title, String mediaUrl) {
        mRequest = request;
        mMediaUrl = mediaUrl;
        mAd = new Ad() {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.remove(listener);
    }

    private void event(AdEvent.AdEventType type, Ad ad) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : mEventListeners)
            listener.onAdEvent(event);
    }

    private void error(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        for (AdErrorEvent.AdErrorListener listener : mErrorListeners)
            listener.onAdError(event);
    }

    public void init(AdsRenderingSettings settings) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                event(AdEvent.AdEventType.LOADED, null);
            }
        });
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdDisplayContainer container = mRequest.getAdDisplayContainer();
                mPlayer = container != null ? container.getPlayer() : null;
                if (mMediaUrl == null || mPlayer == null) {
                    error("No ad to play for " + mRequest.getAdTagUrl());
                    return;
                }
                mPlayer.addCallback(AdsManager.this);
                event(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, mAd);
                mPlayer.loadAd(mMediaUrl);
                mPlayer.playAd();
            }
        });
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null)
            mPlayer.removeCallback(this);
        mPlayer = null;
        mErrorListeners.clear();
        mEventListeners.clear();
    }

    // The ad player's callbacks

    @Override
    public void onPlay() {
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onEnded() {
        end(() -> {
            event(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, mAd);
            event(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
        });
    }

    @Override
    public void onError() {
        end(() -> error("The ad could not be played"));
    }

    /** The ad's end, once: the player is let go, then the outcome is told. */
    private void end(Runnable outcome) {
        if (mPlayer == null || mEnded)
            return;
        mEnded = true;
        mHandler.removeCallbacks(mProgress);
        mHandler.post(() -> {
            mPlayer.removeCallback(this);
            mPlayer = null;
            outcome.run();
        });
    }
}
