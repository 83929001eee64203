/*
 * Stand-in for the IMA ads manager (ad service, not served here). Its response holds no playable
 * ad, as no ad is fetched: init reports LOADED, and start then reports to the error listeners that
 * there is no ad to play, so the caller resumes the content. Events arrive on the main looper.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final AdsRequest mRequest;

    AdsManager(AdsRequest request) {
        mRequest = request;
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

    public void init(AdsRenderingSettings settings) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdEvent event = new AdEvent(AdEvent.AdEventType.LOADED, null);
                for (AdEvent.AdEventListener listener : mEventListeners) {
                    listener.onAdEvent(event);
                }
            }
        });
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdErrorEvent event = new AdErrorEvent(new AdError(
                        "No ad to play for " + mRequest.getAdTagUrl() + ": the ad service is a stand-in"));
                for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                    listener.onAdError(event);
                }
            }
        });
    }

    public void pause() {
        // No ad is ever playing, so there is nothing to pause or resume.
    }

    public void resume() {
    }

    public void destroy() {
        mErrorListeners.clear();
        mEventListeners.clear();
    }
}
