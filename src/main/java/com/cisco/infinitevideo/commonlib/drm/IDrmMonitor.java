package com.cisco.infinitevideo.commonlib.drm;

/**
 * Hears the licence results of the DRM service: status 0 when the licence was granted, 2 not
 * authorised, 5 device not activated, 7 or 8 device quota reached, other values a general failure.
 */
public interface IDrmMonitor {
    void onDrmUpdate(int status, String url, int errorCode);
}
