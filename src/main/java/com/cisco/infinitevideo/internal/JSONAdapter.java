package com.cisco.infinitevideo.internal;

import org.json.JSONObject;

/**
 * The channel's options ("show" settings) as the back end sent them at channel start.
 */
public class JSONAdapter
{
    private static final JSONAdapter sInstance = new JSONAdapter();
    private JSONObject show = new JSONObject();

    public static JSONAdapter getInstance()
    {
        return sInstance;
    }

    public void setShow(JSONObject show)
    {
        this.show = show != null ? show : new JSONObject();
    }

    public int getShowIntValue(String key, int def)
    {
        return show.optInt(key, def);
    }

    /**
     * Returns null when the option is missing.
     */
    public String getShowStringValue(String key)
    {
        return show.isNull(key) ? null : show.optString(key);
    }
}
