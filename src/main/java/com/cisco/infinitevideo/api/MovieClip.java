/*
 * MovieClip keeps a clip's back-end JSON in meta and reads every field from it on each call. The
 * loads write their replies back into that same object: loadStreamUrl stores "detail",
 * loadAdditionData merges further keys, loadVPos and postLastPosition set "last_position", and
 * postRating sets "star_rating". Later getter calls see these values. Stream choice runs from
 * urls, which picks the resolution list under detail.streams, through getUrl, which filters it by
 * the type that streamType infers from each URL's path. Position and play-tracking posts go
 * through Channel.getInstance(), so the channel must have been made first. A parcel carries only
 * meta as JSON.
 */
package com.cisco.infinitevideo.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.infinitevideo.api.drm.DrmMetadata;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A clip of the channel: a movie, a series, an episode, a playlist or a live stream. Its stream
 * details (URLs, captions, DRM, ads) come with loadStreamUrl; the play-tracking posts go to the
 * back end.
 */
public class MovieClip extends OmsObj implements Parcelable
{
    /**
     * urls and hasPreferredUrl read the "4k" list for RES_4k and the "1080p" list for any other
     * value.
     */
    public enum URL_PREFERENCE
    {
        RES_1080p,
        RES_4k
    }

    /**
     * streamType derives this from the URL's path suffix; unknown covers a null URL and any
     * unmatched suffix.
     */
    public enum eStreamType
    {
        mp4,
        hls,
        playReadySmooth,
        dash,
        unknown
    }

    /**
     * postPlayTrackAds sends the constant's name, such as "Ad25", as the "quartile" value.
     */
    public enum eAdsPlayPercentage
    {
        Ad00,
        Ad25,
        Ad50,
        Ad75,
        Ad100
    }

    /**
     * What the back end answered to a stream request: whether the user may play the clip and how.
     */
    public static class MovieDetail
    {
        public enum eClosedCaptionType
        {
            none,
            srt,
            vtt,
            ttml
        }

        /**
         * This is the "data" object of the stream reply, stored in the clip's meta under "detail".
         * Each getter reads it again, so nothing here is cached.
         */
        private final JSONObject detail;

        MovieDetail(JSONObject detail)
        {
            this.detail = detail;
        }

        /**
         * 0 when the clip may be played; 401 sign-in needed, 402 not subscribed, 403 not allowed
         * here, 404 not found.
         */
        public int isValid()
        {
            // optInt yields 0 when "valid" is missing, so a reply without the key reads as
            // playable.
            return detail.optInt("valid");
        }

        public String getError()
        {
            return detail.optString("error", null);
        }

        public String getPlayreadyLAUrl()
        {
            JSONObject drm = detail.optJSONObject("drm");
            // Null when the reply has no "drm" object, or when that object has no "la_url".
            return drm != null ? drm.optString("la_url", null) : null;
        }

        public String getCookie()
        {
            return detail.optString("cookie", null);
        }

        /**
         * 0 no ads, 1 VAST ads (the clip's VAST tag).
         */
        public int getAdsType()
        {
            return detail.optInt("ads_type");
        }

        private JSONObject captions()
        {
            JSONObject captions = detail.optJSONObject("captions");
            // An empty object stands in for missing captions, so callers get type none and no
            // files instead of a null.
            return captions != null ? captions : new JSONObject();
        }

        public eClosedCaptionType getClosedCaptionType()
        {
            try {
                // valueOf needs an exact, case-sensitive enum name: "vtt" gives vtt, while "VTT"
                // or an unknown type throws and falls back to none.
                return eClosedCaptionType.valueOf(captions().optString("type", "none"));
            } catch (IllegalArgumentException e) {
                return eClosedCaptionType.none;
            }
        }

        public List<String> getCaptionLanguages()
        {
            // A new list on each call; its order follows the Hashtable's keys, not the order in
            // the JSON.
            return new ArrayList<>(getClosedCaption().keySet());
        }

        /**
         * Caption file URL by language.
         */
        public Hashtable<String, String> getClosedCaption()
        {
            Hashtable<String, String> table = new Hashtable<>();
            JSONObject files = captions().optJSONObject("files");
            // When "files" is missing, an empty iterator stands in, so the table comes back empty.
            for (Iterator<String> it = files != null ? files.keys() : new ArrayList<String>().iterator(); it.hasNext(); ) {
                String lang = it.next();
                table.put(lang, files.optString(lang));
            }
            return table;
        }
    }

    /**
     * Built lazily by getSetPlaylist and cached; loadAdditionData resets it to null so that the
     * next call rebuilds it from the merged meta.
     */
    private ContentSet playlist;

    /**
     * Keeps the caller's JSON object itself, and later loads write into it.
     */
    protected MovieClip(OmsContext ctx, JSONObject json)
    {
        super(ctx);
        meta = json;
    }

    /**
     * Shares the other clip's meta object, so a load through either clip is seen by both.
     */
    protected MovieClip(MovieClip clip)
    {
        super(clip.omsContext);
        meta = clip.meta;
    }

    String clipUrl(String path)
    {
        // For id 42 and "/stream.json" this gives the API URL followed by "clips/42/stream.json".
        return omsContext.getApiUrl() + "clips/" + getId() + path;
    }

    public int getId()
    {
        // A missing id reads as 0, and equals and hashCode rely on this value.
        return meta.optInt("id");
    }

    public String getSourceId()
    {
        return getString("source_id");
    }

    public String getTitle()
    {
        return getString("title");
    }

    public String getDescription()
    {
        return getString("description");
    }

    /**
     * Seconds.
     */
    public int getDuration()
    {
        return meta.optInt("duration");
    }

    public String getDurationText()
    {
        // Rounds up to whole minutes: 61 s gives (61 + 59) / 60 = 2 min, 60 s gives 1 min and 0 s
        // gives 0 min.
        return (getDuration() + 59) / 60 + " min";
    }

    /**
     * Seconds; 0 until loadVPos or postLastPosition.
     */
    public int getLastPosition()
    {
        return meta.optInt("last_position");
    }

    /**
     * The content position at the given player position (seconds); the same here, as the
     * back end inserts no ads into the stream.
     */
    public int calcCurrentPlaybackPosition(int seconds)
    {
        return seconds;
    }

    public float getPricing()
    {
        return (float) meta.optDouble("price", 0);
    }

    public String getPublishDateString()
    {
        // The stored value is epoch seconds, hence the * 1000. A missing or zero date gives an
        // empty string, and the format follows the default locale.
        long date = meta.optLong("publish_date");
        return date > 0 ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(date * 1000)) : "";
    }

    public String getRating()
    {
        return getString("rating");
    }

    public String getRatingLogoLarge()
    {
        return getString("rating_logo_large");
    }

    public String getRatingLogoMedium()
    {
        return getString("rating_logo_medium");
    }

    public float getStarRating()
    {
        return (float) meta.optDouble("star_rating", 0);
    }

    /**
     * 1 HD, 2 4K, 3 8K, 0 other.
     */
    public int getStreamDefinitionType()
    {
        return meta.optInt("definition");
    }

    public int getThumbnailAspectRatio()
    {
        return meta.optInt("aspect_ratio", 1);
    }

    public String getThumbnailUrl()
    {
        return getString("thumbnail");
    }

    public String getSpotlightUrl()
    {
        return getString("spotlight");
    }

    public String getSpotlight16x9Url()
    {
        return getString("spotlight_16x9");
    }

    public String getSpotlightWideUrl()
    {
        return getString("spotlight_wide");
    }

    public String getVastTag()
    {
        return getString("vast");
    }

    private boolean isKind(String kind)
    {
        // An exact, case-sensitive match. A missing "kind" reads as an empty string, so it matches
        // none of the kinds.
        return kind.equals(meta.optString("kind"));
    }

    public boolean isEpisodic()
    {
        return isKind("series");
    }

    public boolean isPlaylist()
    {
        return isKind("playlist");
    }

    public boolean isLivePlayList()
    {
        return isKind("live_playlist");
    }

    public boolean isLive()
    {
        return isKind("live");
    }

    public boolean isLoopSpotlight()
    {
        return meta.optBoolean("loop_spotlight");
    }

    public boolean isSpherical()
    {
        return meta.optBoolean("spherical");
    }

    /**
     * A spotlight that plays its trailer.
     */
    public boolean isVideoSpotlight()
    {
        // Any non-empty value counts; optString gives an empty string when the key is missing.
        return !meta.optString("spotlight_video").isEmpty();
    }

    /**
     * Returns null when the clip has no trailer.
     */
    public Trailer getTrailer()
    {
        return isVideoSpotlight() ? new Trailer(this) : null;
    }

    /**
     * The SKUs that entitle to the clip; withAppSkus adds the application's own SKUs.
     */
    public ContentSet getSkus(boolean withAppSkus)
    {
        // A new set on each call, so callers may change it without touching the clip.
        ContentSet set = new ContentSet(omsContext);
        JSONArray list = meta.optJSONArray("skus");
        for (int i = 0; list != null && i < list.length(); i++) {
            try {
                // A malformed entry is logged and skipped, and the remaining SKUs are still read.
                set.contentArray.add(new SkuGeneric(omsContext, list.getJSONObject(i)));
            } catch (JSONException e) {
                Channel.sLog.v("bad sku of clip " + getId());
            }
        }
        // Before any channel exists, only the clip's own SKUs come back. The arguments (false,
        // true, true) ask for every application SKU: no country filter, held or not.
        if (withAppSkus && Channel.getInstance() != null) {
            for (SkuGeneric sku : Channel.getInstance().getApplicationSkus(false, true, true)) {
                // contains relies on the SKU's equals, so an application SKU that the clip already
                // lists is not added a second time.
                if (set.contains(sku) < 0)
                    set.contentArray.add(sku);
            }
        }
        return set;
    }

    /**
     * The clips of a playlist, series or live playlist (extra "start_time": Long, epoch seconds);
     * a series has its episodes once loadAdditionData is done.
     */
    public ContentSet getSetPlaylist()
    {
        if (playlist == null) {
            playlist = ContentSet.clips(omsContext, meta.optJSONArray("playlist"));
            // A missing "start_time" is stored as 0L.
            playlist.extras.put("start_time", meta.optLong("start_time"));
        }
        return playlist;
    }

    /**
     * Null until loadStreamUrl has succeeded.
     */
    public MovieDetail getMovieDetail()
    {
        // A new wrapper over the stored detail on each call.
        JSONObject detail = meta.optJSONObject("detail");
        return detail != null ? new MovieDetail(detail) : null;
    }

    /**
     * Null when the stream needs no licence.
     */
    public DrmMetadata getDRMMetadata()
    {
        JSONObject detail = meta.optJSONObject("detail");
        JSONObject drm = detail != null ? detail.optJSONObject("drm") : null;
        return drm != null ? new DrmMetadata(drm) : null;
    }

    /**
     * Example: RES_4k with no "4k" list falls back to the "1080p" list. With neither list, or
     * before loadStreamUrl, the result is null.
     */
    private JSONArray urls(URL_PREFERENCE preference)
    {
        JSONObject detail = meta.optJSONObject("detail");
        JSONObject streams = detail != null ? detail.optJSONObject("streams") : null;
        if (streams == null)
            return null;
        JSONArray urls = streams.optJSONArray(preference == URL_PREFERENCE.RES_4k ? "4k" : "1080p");
        return urls != null ? urls : streams.optJSONArray("1080p");
    }

    static eStreamType streamType(String url)
    {
        // Drops the query and fragment and lowercases the rest: "a/v.M3U8?t=1" becomes "a/v.m3u8",
        // which is hls. A null URL becomes "", which is unknown.
        String path = url == null ? "" : url.replaceAll("[?#].*", "").toLowerCase();
        if (path.endsWith(".mp4"))
            return eStreamType.mp4;
        if (path.endsWith(".m3u8"))
            return eStreamType.hls;
        // The lowercasing lets a path ending in "/Manifest" match here as well.
        if (path.endsWith(".ism") || path.endsWith("/manifest"))
            return eStreamType.playReadySmooth;
        if (path.endsWith(".mpd"))
            return eStreamType.dash;
        return eStreamType.unknown;
    }

    public String getUrl()
    {
        return getUrl(URL_PREFERENCE.RES_1080p, null);
    }

    public String getUrl(URL_PREFERENCE preference)
    {
        return getUrl(preference, null);
    }

    /**
     * The first stream URL of the resolution (1080p when it has none) whose type is supported;
     * a null list supports every type. Null before loadStreamUrl or when none fits.
     */
    public String getUrl(URL_PREFERENCE preference, List<eStreamType> supportedTypes)
    {
        JSONArray urls = urls(preference);
        for (int i = 0; urls != null && i < urls.length(); i++) {
            // The first URL in list order that fits wins: with [x.mpd, y.m3u8] and supported
            // [hls], the result is y.m3u8.
            if (supportedTypes == null || supportedTypes.contains(streamType(urls.optString(i))))
                return urls.optString(i);
        }
        return null;
    }

    public eStreamType getStreamType()
    {
        return getStreamType(URL_PREFERENCE.RES_1080p, null);
    }

    public eStreamType getStreamType(URL_PREFERENCE preference, List<eStreamType> supportedTypes)
    {
        // When no URL fits, getUrl returns null and this yields unknown.
        return streamType(getUrl(preference, supportedTypes));
    }

    public boolean hasPreferredUrl(URL_PREFERENCE preference)
    {
        JSONObject detail = meta.optJSONObject("detail");
        JSONObject streams = detail != null ? detail.optJSONObject("streams") : null;
        // Unlike getUrl, there is no fallback: this is true only when the requested resolution's
        // own key exists.
        return streams != null && streams.has(preference == URL_PREFERENCE.RES_4k ? "4k" : "1080p");
    }

    /**
     * Loads the stream details; the listener gets this clip. Returns null, as the result comes
     * later.
     */
    public OmsObj loadStreamUrl(Channel.OnRemoteResultListener listener)
    {
        // With a null listener, Channel.request runs the load on the calling thread and returns
        // this clip, or null when the load failed.
        return Channel.request(listener, () -> {
            JSONObject data = Channel.data(omsContext, omsContext.execHttpGet(clipUrl("/stream.json"), null, false, false));
            // Channel.data throws on a missing or failed reply, so "detail" is replaced only on
            // success.
            meta.put("detail", data);
            return this;
        });
    }

    /**
     * Loads the clip's further data (HD flag, a series' episodes) into it; the listener gets this
     * clip.
     */
    public void loadAdditionData(Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> {
            JSONObject data = Channel.data(omsContext, omsContext.execHttpGet(clipUrl("/addition.json"), null, false, false));
            // Each reply key overwrites the same key in meta; keys that the reply lacks keep their
            // old values.
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                meta.put(key, data.get(key));
            }
            // Cleared so that getSetPlaylist rebuilds from the merged "playlist" and "start_time".
            playlist = null;
            return this;
        });
    }

    /**
     * Loads the user's last position; the listener gets this clip.
     */
    public void loadVPos(Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> {
            JSONObject data = Channel.data(omsContext, omsContext.execHttpGet(clipUrl("/position.json"), null, false, false));
            // A reply without "position" stores 0.
            meta.put("last_position", data.optInt("position"));
            return this;
        });
    }

    public void postLastPosition(final int seconds)
    {
        try {
            // The local value is set before the post, so getLastPosition shows it even when the
            // background post fails.
            meta.put("last_position", seconds);
        } catch (JSONException e) {
            Channel.sLog.v("postLastPosition: " + e);
        }
        // send posts in the background and ignores the reply; this throws if no channel has been
        // made.
        Channel.getInstance().send(clipUrl("/position.json"), Channel.form("position", seconds));
    }

    /**
     * Rates the clip (stars); the listener gets the reply, and the clip its new average.
     */
    public void postRating(final float rating, Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> {
            // Channel.form sends the rating as String.valueOf(float), so 4.5f goes out as "4.5".
            JSONObject reply = omsContext.execHttpPost(clipUrl("/rating.json"), Channel.form("rating", rating));
            OmsObj result = Channel.reply(omsContext, reply);
            if (result.success)
                meta.put("star_rating", reply.getJSONObject("data").optDouble("star_rating"));
            return result;
        });
    }

    private void trackPlay(String action, Object... keyValues)
    {
        // Puts the clip_id and action pairs in front of the caller's pairs. For clip 7,
        // postPlayTrackQuartile(25) sends clip_id=7, action=quartile and percent=25, and
        // Channel.track adds event=play.
        Object[] values = new Object[keyValues.length + 4];
        values[0] = "clip_id";
        values[1] = getId();
        values[2] = "action";
        values[3] = action;
        System.arraycopy(keyValues, 0, values, 4, keyValues.length);
        Channel.getInstance().track("play", values);
    }

    public void postPlayTrackPlay(int percent, boolean fullScreen)
    {
        trackPlay("play", "percent", percent, "full_screen", fullScreen);
    }

    public void postPlayTrackPause(int percent, int position)
    {
        trackPlay("pause", "percent", percent, "position", position);
    }

    public void postPlayTrackResume(int percent, int position)
    {
        trackPlay("resume", "percent", percent, "position", position);
    }

    public void postPlayTrackBufferStart(int percent, int position)
    {
        trackPlay("buffer_start", "percent", percent, "position", position);
    }

    public void postPlayTrackBufferEnd(int bufferSeconds, int position)
    {
        trackPlay("buffer_end", "buffer", bufferSeconds, "position", position);
    }

    public void postPlayTrackSeek(boolean backward, int percent, int position)
    {
        trackPlay("seek", "backward", backward, "percent", percent, "position", position);
    }

    public void postPlayTrackStop(int playedSeconds, int percent, int position)
    {
        trackPlay("stop", "played", playedSeconds, "percent", percent, "position", position);
    }

    public void postPlayTrackQuartile(int percent)
    {
        trackPlay("quartile", "percent", percent);
    }

    public void postPlayTrackAds(eAdsPlayPercentage percentage, String adTitle)
    {
        trackPlay("ad", "quartile", percentage.name(), "ad_title", adTitle);
    }

    /**
     * Clips are equal when they are of the same kind and id, so a trailer is not its clip.
     */
    @Override
    public boolean equals(Object o)
    {
        return o != null && o.getClass() == getClass() && ((MovieClip) o).getId() == getId();
    }

    @Override
    public int hashCode()
    {
        // Uses the id, which keeps it consistent with equals; clips of different classes with the
        // same id share a hash but stay unequal.
        return getId();
    }

    @Override
    public String toString()
    {
        return getId() + " " + getTitle();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Only meta is written. The cached playlist is not, and it is rebuilt from meta after
        // reading.
        out.writeString(meta.toString());
    }

    static JSONObject readMeta(Parcel in)
    {
        try {
            return new JSONObject(in.readString());
        } catch (JSONException e) {
            // Text that cannot be parsed gives an empty meta, so the clip reads as id 0 with
            // default fields.
            return new JSONObject();
        }
    }

    static OmsContext context()
    {
        // Null when no channel has been made yet.
        return Channel.getInstance() != null ? Channel.getInstance().omsContext : null;
    }

    public static final Parcelable.Creator<MovieClip> CREATOR = new Parcelable.Creator<MovieClip>()
    {
        @Override
        public MovieClip createFromParcel(Parcel in)
        {
            // The new clip takes the context of the channel in the process that reads the parcel.
            return new MovieClip(context(), readMeta(in));
        }

        @Override
        public MovieClip[] newArray(int size)
        {
            return new MovieClip[size];
        }
    };
}
