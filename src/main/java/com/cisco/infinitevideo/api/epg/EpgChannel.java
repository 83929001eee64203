/*
 * Wraps one channel entry of the guide's channel list. Channels sort by channel number, and the id
 * breaks ties so two channels sharing a number both stay in a TreeSet. A parcel rebuilds a channel
 * from its JSON text and the guide's shared context.
 */
package com.cisco.infinitevideo.api.epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live channel of the programme guide, ordered by its channel number.
 */
public class EpgChannel extends MovieClip implements Comparable<EpgChannel>
{
    public EpgChannel(OmsContext ctx, JSONObject json)
    {
        super(ctx, json);
    }

    public int getChannelNumber()
    {
        return meta.optInt("number");
    }

    @Override
    public int compareTo(EpgChannel other)
    {
        // A missing "number" reads as 0, so such channels sort first.
        int diff = Integer.compare(getChannelNumber(), other.getChannelNumber());
        return diff != 0 ? diff : Integer.compare(getId(), other.getId());
    }

    /**
     * Unreadable JSON gives an empty object rather than failing the unparcel.
     */
    static JSONObject read(Parcel in)
    {
        try {
            return new JSONObject(in.readString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static final Parcelable.Creator<EpgChannel> CREATOR = new Parcelable.Creator<EpgChannel>()
    {
        @Override
        public EpgChannel createFromParcel(Parcel in)
        {
            return new EpgChannel(EpgObtainer.context(), read(in));
        }

        @Override
        public EpgChannel[] newArray(int size)
        {
            return new EpgChannel[size];
        }
    };
}
