/*
 * Stand-in for the IMA rendering settings (ad service, not served here).
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class AdsRenderingSettings {

    private List<String> mMimeTypes;

    AdsRenderingSettings() {
    }

    public void setMimeTypes(List<String> mimeTypes) {
        mMimeTypes = mimeTypes;
    }
}
