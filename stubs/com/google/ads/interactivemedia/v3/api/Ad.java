/*
 * Stand-in for an IMA ad (ad service, not served here).
 */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getTitle();
}
