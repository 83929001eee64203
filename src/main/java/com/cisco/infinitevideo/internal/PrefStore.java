/*
 * Stores small app settings in one private preferences file, which prefs() reopens by name on
 * every call. Every setter writes through commit(), so a read made right after a setter returns
 * sees the new value. getGuid creates its id on the first call and returns the stored one after
 * that. Recent guide channels are kept as a single comma-separated string of channel numbers.
 */
package com.cisco.infinitevideo.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.infinitevideo.api.epg.EpgChannel;

import java.util.List;
import java.util.UUID;

/**
 * The app's stored settings. They share the preferences file and token key that OmsContext reads.
 */
public class PrefStore
{
    private static final String FILE = "skychnl";

    private static SharedPreferences prefs(Context ctx)
    {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return ctx.getSharedPreferences(FILE, 0);
    }

    private static void put(Context ctx, String key, String value)
    {
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        prefs(ctx).edit().putString(key, value).commit();
    }

    public static void setToken(String token, Context ctx)
    {
        put(ctx, "token", token);
    }

    public static String getExtID(Context ctx)
    {
        return prefs(ctx).getString("extID", null);
    }

    public static void setExtID(String extId, Context ctx)
    {
        put(ctx, "extID", extId);
    }

    public static String getAppStoreEmail(Context ctx)
    {
        return prefs(ctx).getString("appStoreEmail", null);
    }

    public static void setAppStoreEmail(String email, Context ctx)
    {
        put(ctx, "appStoreEmail", email);
    }

    public static void setRow(int row, Context ctx)
    {
        prefs(ctx).edit().putInt("row", row).commit();
    }

    public static void setTOSAccepted(boolean accepted, Context ctx)
    {
        prefs(ctx).edit().putBoolean("tosAccepted", accepted).commit();
    }

    public static boolean isTOSAccepted(Context ctx)
    {
        return prefs(ctx).getBoolean("tosAccepted", false);
    }

    /**
     * A random id made on first use and kept for the installation.
     */
    public static String getGuid(Context ctx)
    {
        String guid = prefs(ctx).getString("guid", null);
        // Only the first call finds no value and generates a UUID; every later call returns that
        // stored string.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            put(ctx, "guid", guid);
        }
        return guid;
    }

    /**
     * The channel numbers of the recent guide channels, most recent first, comma separated; null
     * when never saved.
     */
    public static String getRecentEpgChannels(Context ctx)
    {
        return prefs(ctx).getString("recentEpgChannels", null);
    }

    public static void setRecentEpgChannels(Context ctx, List<EpgChannel> channels)
    {
        // Example: channels numbered 7, 12 and 3 become "7,12,3". An empty list stores "", so the
        // getter then returns "" rather than null.
        StringBuilder sb = new StringBuilder();
        for (EpgChannel channel : channels) {
            // The comma goes only between numbers, never before the first one.
            if (sb.length() > 0)
                sb.append(',');
            sb.append(channel.getChannelNumber());
        }
        put(ctx, "recentEpgChannels", sb.toString());
    }
}
