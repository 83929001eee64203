/*
 * Stand-in for the IMA rendering settings (ad service, not served here).
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class AdsRenderingSettings {

    AdsRenderingSettings() {
    }

    /** The one ad file is played whatever its type. */
    public void setMimeTypes(List<String> mimeTypes) {
    }
}
