/*
 * Fetches the guide's JSON from the static guide URL on a background executor and hands every
 * result to the listener through a main-looper Handler. The channel list is loaded once and kept.
 * Programmes are fetched per channel, one hour-aligned segment at a time, and cached under
 * "channelId:segmentStart" so that later requests and preCache reuse them. One shared instance
 * serves the app, and parcelled channels and programmes borrow its context. A load failure is
 * logged and reported as an empty set.
 */
package com.cisco.infinitevideo.api.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsContext;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the programme guide from the static site: the channel map and each channel's programmes
 * by time, kept in memory in segments of an hour. Results reach the listener on the main thread.
 */
public class EpgObtainer
{
    public interface EpgObtainerListener
    {
        void onChannelMapAvailable(SortedSet<EpgChannel> channels);

        void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs);
    }

    /**
     * One hour; segment starts are multiples of it in epoch ms.
     */
    static final long SEGMENT_MS = 60 * 60 * 1000L;
    private static EpgObtainer sInstance;

    private final OmsContext omsContext;
    private SortedSet<EpgChannel> channels;
    /**
     * Keyed "channelId:segmentStart"; concurrent because executor tasks read, fill and prune it.
     */
    private final Map<String, SortedSet<EpgProgram>> segments = new ConcurrentHashMap<>();

    private EpgObtainer(OmsContext ctx)
    {
        omsContext = ctx;
    }

    public static synchronized EpgObtainer getInstance(Context ctx)
    {
        if (sInstance == null)
            sInstance = new EpgObtainer(new OmsContext(ctx.getApplicationContext(), AppConsts.CHANNEL_CODE));
        return sInstance;
    }

    /**
     * Falls back to a fresh context when no instance exists, so unparcelling still works before
     * getInstance is called.
     */
    static OmsContext context()
    {
        return sInstance != null ? sInstance.omsContext : new OmsContext(AppConsts.getAppContext(), AppConsts.CHANNEL_CODE);
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private JSONArray get(String path) throws Exception
    {
        JSONObject reply = omsContext.execHttpGet(omsContext.getStaticEpgUrl() + path, null, true, false);
        // A missing reply, or one whose "success" is not true, becomes an exception, which callers
        // log and turn into an empty result.
        if (reply == null || !reply.optBoolean("success"))
            throw new Exception("guide request failed: " + path);
        return reply.getJSONArray("data");
    }

    /**
     * Synchronized so that concurrent callers load the list once; a failed load leaves channels
     * null, so the next call tries again.
     */
    private synchronized SortedSet<EpgChannel> loadChannels() throws Exception
    {
        if (channels == null) {
            JSONArray list = get("/channels.json");
            SortedSet<EpgChannel> map = new TreeSet<>();
            for (int i = 0; i < list.length(); i++)
                map.add(new EpgChannel(omsContext, list.getJSONObject(i)));
            channels = map;
        }
        return channels;
    }

    /**
     * The channel's programmes that overlap [from, to), epoch ms, from the cached segments,
     * loading the missing ones.
     */
    private SortedSet<EpgProgram> loadPrograms(EpgChannel channel, long from, long to) throws Exception
    {
        SortedSet<EpgProgram> programs = new TreeSet<>();
        // Rounds from down to its hour. With from = 5,400,000 and to = 9,000,000 it visits
        // segments 3,600,000 and 7,200,000, then stops because 10,800,000 is not below to.
        for (long start = from - from % SEGMENT_MS; start < to; start += SEGMENT_MS) {
            String key = channel.getId() + ":" + start;
            SortedSet<EpgProgram> segment = segments.get(key);
            if (segment == null) {
                segment = new TreeSet<>();
                JSONArray list = get("/" + channel.getId() + ".json?from=" + start + "&to=" + (start + SEGMENT_MS));
                for (int i = 0; i < list.length(); i++)
                    segment.add(new EpgProgram(omsContext, list.getJSONObject(i), channel));
                // Stored only after the whole segment has parsed, so a failed fetch caches nothing
                // and is retried later.
                segments.put(key, segment);
            }
            for (EpgProgram program : segment) {
                // Segments cover whole hours, so each programme is kept only when it overlaps
                // [from, to).
                if (program.stopTime() > from && program.startTime() < to)
                    programs.add(program);
            }
        }
        return programs;
    }

    /**
     * Gives the channel map; withPrograms also gives each channel's programmes of the coming hour.
     */
    public void getEpgChannels(final EpgObtainerListener listener, final boolean withPrograms)
    {
        ThreadPoolHelper.getScheduledExecutor().execute(() -> {
            SortedSet<EpgChannel> map = new TreeSet<>();
            try {
                map = loadChannels();
            } catch (Exception e) {
                Channel.sLog.v("guide channels: " + e);
            }
            final SortedSet<EpgChannel> result = map;
            post(() -> listener.onChannelMapAvailable(result));
            if (withPrograms) {
                long now = System.currentTimeMillis();
                // Each channel's programmes for the coming hour are fetched as separate tasks and
                // arrive in separate onProgramsAvailable calls.
                for (EpgChannel channel : result)
                    getPrograms(channel, now, now + SEGMENT_MS, listener);
            }
        });
    }

    /**
     * Gives the channel's programmes that overlap [from, to), epoch ms; empty when they cannot
     * be loaded.
     */
    public void getPrograms(final EpgChannel channel, final long from, final long to, final EpgObtainerListener listener)
    {
        ThreadPoolHelper.getScheduledExecutor().execute(() -> {
            SortedSet<EpgProgram> programs = new TreeSet<>();
            try {
                programs = loadPrograms(channel, from, to);
            } catch (Exception e) {
                Channel.sLog.v("guide programmes: " + e);
            }
            final SortedSet<EpgProgram> result = programs;
            post(() -> listener.onProgramsAvailable(channel, result));
        });
    }

    /**
     * Loads the guide of the coming memMinutes into memory and drops the segments that are over;
     * 0 keeps nothing ahead.
     */
    public void preCache(final int memMinutes)
    {
        // Zero or a negative count returns at once, without pruning either.
        if (memMinutes <= 0)
            return;
        ThreadPoolHelper.getScheduledExecutor().execute(() -> {
            long now = System.currentTimeMillis();
            for (Iterator<String> it = segments.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                // The segment start follows the first colon, and a segment whose hour ended at or
                // before now is dropped; for example, "7:3600000" goes once now reaches 7,200,000.
                if (Long.parseLong(key.substring(key.indexOf(':') + 1)) + SEGMENT_MS <= now)
                    it.remove();
            }
            try {
                for (EpgChannel channel : loadChannels())
                    loadPrograms(channel, now, now + memMinutes * 60000L);
            } catch (Exception e) {
                Channel.sLog.v("guide pre-cache: " + e);
            }
        });
    }

    /**
     * Drops the cached guide.
     */
    public void destroy()
    {
        // Locks the class, as the synchronized getInstance does, and clears the instance only if
        // it is still this one, so the next getInstance builds a fresh one with empty caches.
        synchronized (EpgObtainer.class) {
            if (sInstance == this)
                sInstance = null;
        }
    }
}
