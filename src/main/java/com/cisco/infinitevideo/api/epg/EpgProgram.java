/*
 * Wraps one programme entry from a channel's guide segment, together with the channel it belongs
 * to. Programmes sort by start time and then by channel. Equality and hashing follow that order,
 * so a TreeSet or HashSet treats the same slot on the same channel as one programme. A parcel
 * carries the programme and then its channel, and they are read back in that order.
 */
package com.cisco.infinitevideo.api.epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsContext;

import org.json.JSONObject;

/**
 * A programme of a live channel; it plays as its channel. Programmes are ordered by start time.
 */
public class EpgProgram extends MovieClip implements Comparable<EpgProgram>
{
    private final EpgChannel channel;

    public EpgProgram(OmsContext ctx, JSONObject json, EpgChannel channel)
    {
        super(ctx, json);
        this.channel = channel;
    }

    /**
     * The EpgChannel that shows the programme.
     */
    public MovieClip getChannel()
    {
        return channel;
    }

    /**
     * Epoch milliseconds.
     */
    public long startTime()
    {
        return meta.optLong("start");
    }

    public long stopTime()
    {
        return meta.optLong("stop");
    }

    @Override
    public int compareTo(EpgProgram other)
    {
        int diff = Long.compare(startTime(), other.startTime());
        // Ties on start time fall to the channel's number and id, so programmes starting together
        // on different channels both stay in a set.
        return diff != 0 ? diff : channel.compareTo(other.channel);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof EpgProgram && compareTo((EpgProgram) o) == 0;
    }

    @Override
    public int hashCode()
    {
        // Equal programmes share a start time and a channel id, so they hash alike.
        return (int) (startTime() / 1000) * 31 + channel.getId();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        channel.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<EpgProgram> CREATOR = new Parcelable.Creator<EpgProgram>()
    {
        @Override
        public EpgProgram createFromParcel(Parcel in)
        {
            JSONObject json = EpgChannel.read(in);
            return new EpgProgram(EpgObtainer.context(), json, new EpgChannel(EpgObtainer.context(), EpgChannel.read(in)));
        }

        @Override
        public EpgProgram[] newArray(int size)
        {
            return new EpgProgram[size];
        }
    };
}
