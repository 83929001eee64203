package com.cisco.infinitevideo.api;

import org.json.JSONObject;

/**
 * Base of the objects made from back-end replies. meta holds the JSON the object was made from;
 * a plain OmsObj holds a whole reply ("success", "status", "data", ...).
 */
public class OmsObj
{
    public enum eObjType
    {
        kSku
    }

    protected JSONObject meta;
    protected eObjType type;
    protected OmsContext omsContext;
    boolean success = true;

    public OmsObj(OmsContext ctx)
    {
        this.omsContext = ctx;
        this.meta = new JSONObject();
    }

    /**
     * Wraps a whole reply; it succeeded when its "success" is true.
     */
    OmsObj(OmsContext ctx, JSONObject reply)
    {
        this.omsContext = ctx;
        this.meta = reply != null ? reply : new JSONObject();
        this.success = meta.optBoolean("success", false);
    }

    public static boolean isApiSuccess(OmsObj obj)
    {
        return obj != null && obj.success;
    }

    /**
     * Returns null when the key is missing; other values are given as their text.
     */
    public String getString(String key)
    {
        return meta.has(key) && !meta.isNull(key) ? meta.optString(key) : null;
    }

    /**
     * The text a failed reply gives: its "data" text, else its error message, else its status.
     */
    String getErrorMessage()
    {
        JSONObject error = meta.optJSONObject("error");
        String msg = meta.opt("data") instanceof String ? meta.optString("data") : null;
        if (msg == null && error != null)
            msg = error.optString("message", null);
        return msg != null ? msg : "Error " + meta.optString("status", "");
    }
}
