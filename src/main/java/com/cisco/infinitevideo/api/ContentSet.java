package com.cisco.infinitevideo.api;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of back-end objects (clips, categories, SKUs), one page of a longer list when the
 * reply names a next page.
 */
public class ContentSet extends OmsObj
{
    List<OmsObj> contentArray = new ArrayList<>();
    Map<String, Object> extras = new HashMap<>();
    private String nextUrl;

    public ContentSet(OmsContext ctx)
    {
        super(ctx);
    }

    static ContentSet categories(OmsContext ctx, JSONArray list)
    {
        ContentSet set = new ContentSet(ctx);
        for (int i = 0; list != null && i < list.length(); i++)
            set.contentArray.add(new Category(ctx, list.optJSONObject(i)));
        return set;
    }

    static ContentSet withoutSystem(ContentSet categories)
    {
        ContentSet set = new ContentSet(categories.omsContext);
        for (OmsObj obj : categories.contentArray) {
            if (!((Category) obj).isSystemCategory())
                set.contentArray.add(obj);
        }
        return set;
    }

    static ContentSet clips(OmsContext ctx, JSONArray list)
    {
        ContentSet set = new ContentSet(ctx);
        for (int i = 0; list != null && i < list.length(); i++)
            set.contentArray.add(new MovieClip(ctx, list.optJSONObject(i)));
        return set;
    }

    /**
     * One page of clips from a reply's "content", with its "next" page resolved against url.
     */
    static ContentSet page(OmsContext ctx, String url, JSONObject data) throws Exception
    {
        ContentSet set = clips(ctx, data.optJSONArray("content"));
        String next = data.optString("next", null);
        if (next != null)
            set.nextUrl = new URL(new URL(url), next).toString();
        return set;
    }

    public int count()
    {
        return contentArray.size();
    }

    public OmsObj item(int index)
    {
        return contentArray.get(index);
    }

    /**
     * The index of an equal object, -1 when there is none.
     */
    public int contains(OmsObj obj)
    {
        return contentArray.indexOf(obj);
    }

    public Object getExtra(String key)
    {
        return extras.get(key);
    }

    public boolean hasNext()
    {
        return nextUrl != null;
    }

    /**
     * Loads the next page; the listener gets it as a new ContentSet.
     */
    public void getNextPage(Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> page(omsContext, nextUrl, Channel.data(omsContext, omsContext.execHttpGet(nextUrl, null, true, false))));
    }

    /**
     * Adds the clip to the user's favourites, and to this set once the back end took it.
     */
    public void add(final MovieClip clip, Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> {
            OmsObj result = Channel.reply(omsContext, omsContext.execHttpPost(
                    omsContext.getApiUrl() + "favorites.json", Channel.form("clip_id", clip.getId())));
            if (result.success && contains(clip) < 0)
                contentArray.add(clip);
            return result;
        });
    }

    /**
     * Removes the clip from the user's favourites, and from this set once the back end did.
     */
    public void remove(final MovieClip clip, Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> {
            OmsObj result = Channel.reply(omsContext, omsContext.execHttpDelete(
                    omsContext.getApiUrl() + "favorites/" + clip.getId() + ".json", null));
            if (result.success)
                contentArray.remove(clip);
            return result;
        });
    }
}
