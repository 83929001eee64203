package com.cisco.infinitevideo.api.drm;

import org.json.JSONObject;

/**
 * The licence a protected stream needs, as its stream details name it.
 */
public class DrmMetadata
{
    private final JSONObject drm;

    public DrmMetadata(JSONObject drm)
    {
        this.drm = drm;
    }

    /**
     * The DRM system, e.g. "playready".
     */
    public String getDRMType()
    {
        return drm.optString("type");
    }

    public String getLicenseUrl()
    {
        return drm.optString("la_url", null);
    }
}
