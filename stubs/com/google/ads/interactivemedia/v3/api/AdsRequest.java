/*
 * Stand-in for the IMA ads request (ad service, not served here).
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private String mAdTagUrl;
    private AdDisplayContainer mAdDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mAdDisplayContainer = container;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }

    /** Only pre-rolls are played, so the content's progress is not read. */
    public void setContentProgressProvider(ContentProgressProvider provider) {
    }
}
