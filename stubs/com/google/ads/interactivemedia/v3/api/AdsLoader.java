/*
 * Stand-in for the IMA ads loader (ad service, not served here). requestAds fetches the VAST tag
 * in the background and reads its first linear ad (title, media file). On the main looper the
 * loaded listeners then get an AdsManager for it (with no ad when the response holds none), or
 * the error listeners get the failed fetch.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        // Only pre-rolls are played, so the end of the content needs no answer.
    }

    static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>\\s*(<!\\[CDATA\\[)?(.*?)(]]>)?\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(3).trim() : null;
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.getAdTagUrl()).openConnection();
                    if (conn.getResponseCode() != 200)
                        throw new Exception("VAST request failed: HTTP " + conn.getResponseCode());
                    InputStream in = conn.getInputStream();
                    String vast = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                    final AdsManager manager = new AdsManager(request, element(vast, "AdTitle"), element(vast, "MediaFile"));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(manager);
                            for (AdsLoadedListener listener : mLoadedListeners)
                                listener.onAdsManagerLoaded(event);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdErrorEvent event = new AdErrorEvent(new AdError("Ads could not be loaded: " + e.getMessage()));
                            for (AdErrorEvent.AdErrorListener listener : mErrorListeners)
                                listener.onAdError(event);
                        }
                    });
                }
            }
        }, "ima-loader").start();
    }
}
