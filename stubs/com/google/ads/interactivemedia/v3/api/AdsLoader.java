/*
 * Stand-in for the IMA ads loader (ad service, not served here). requestAds fetches nothing: on
 * the main looper it hands the loaded listeners an AdsManager for the request, as a loaded VAST
 * response would. The load itself never fails, so the error listeners are only kept.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.remove(listener);
    }

    public void contentComplete() {
        // No post-roll is ever loaded, so the end of the content needs no answer.
    }

    public void requestAds(final AdsRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
                for (AdsLoadedListener listener : mLoadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }
}
