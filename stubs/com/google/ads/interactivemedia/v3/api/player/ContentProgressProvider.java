/*
 * Stand-in for the IMA content progress provider (ad service, not served here).
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
