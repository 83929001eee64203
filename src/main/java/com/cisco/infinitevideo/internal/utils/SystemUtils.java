package com.cisco.infinitevideo.internal.utils;

import android.content.Context;

import com.cisco.infinitevideo.api.Channel;

/**
 * Process-level helpers.
 */
public class SystemUtils
{
    /**
     * True when the channel data held in memory is gone (the process was restarted by the system),
     * so the app has to load it again.
     */
    public static boolean isEmptyCache(Context ctx)
    {
        Channel channel = Channel.getInstance();
        return channel == null || channel.getCategorySet(true).count() == 0;
    }

    /**
     * Ends the app's process.
     */
    public static void suicide()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
