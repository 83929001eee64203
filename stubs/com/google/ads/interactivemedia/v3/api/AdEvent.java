/*
 * Stand-in for the IMA ad event (ad service, not served here).
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED,
        FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType mType;
    private final Ad mAd;

    AdEvent(AdEventType type, Ad ad) {
        mType = type;
        mAd = ad;
    }

    public AdEventType getType() {
        return mType;
    }

    /** The ad the event is about; null for events about no single ad, such as LOADED. */
    public Ad getAd() {
        return mAd;
    }
}
