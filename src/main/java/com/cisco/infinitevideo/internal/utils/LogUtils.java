package com.cisco.infinitevideo.internal.utils;

import android.util.Log;

/**
 * A log tag that can be switched on and off.
 */
public class LogUtils
{
    private final String tag;
    private boolean enabled;

    public LogUtils(String tag, boolean enabled)
    {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void v(String msg)
    {
        if (enabled)
            Log.v(tag, msg);
    }
}
