package com.cisco.infinitevideo.api;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the channel's category tree. Its clips, spotlights and sub-categories are loaded from
 * the static site; the load is kept until the refresh interval has passed.
 */
public class Category extends OmsObj implements Parcelable
{
    private ContentSet allSubCategories;
    private ContentSet subCategories;
    private ContentSet contentSet;
    private ContentSet spotlightSet;
    /** Holds the expiry stamp that OmsContext writes at each load. */
    private final ContentValues params = new ContentValues();
    private boolean refreshed;

    Category(OmsContext ctx, JSONObject json)
    {
        super(ctx);
        meta = json;
        setSubCategories(ContentSet.categories(ctx, json.optJSONArray("categories")));
    }

    private void setSubCategories(ContentSet categories)
    {
        allSubCategories = categories;
        subCategories = ContentSet.withoutSystem(categories);
    }

    public int getId()
    {
        return meta.optInt("id");
    }

    public String getLabel()
    {
        return meta.optString("label");
    }

    /**
     * 0 for content; a system category has its own type (1 account, 2 search, 3 favourites,
     * 8 guide, 6, 11 and 13 text pages).
     */
    public int getCategoryType()
    {
        return meta.optInt("type", 0);
    }

    public boolean isSystemCategory()
    {
        return getCategoryType() != 0;
    }

    /**
     * The text of a system page.
     */
    public String getCategoryData()
    {
        return getString("data");
    }

    public boolean isGridLayout()
    {
        return meta.optBoolean("grid");
    }

    public int getThumbnailAspectRatio()
    {
        return meta.optInt("aspect_ratio", 1);
    }

    public String getThumbnailUrl()
    {
        return getString("thumbnail");
    }

    public boolean getWideSpotlightsEnabled()
    {
        return meta.optBoolean("wide_spotlights");
    }

    public boolean showCategoryAssetTitles()
    {
        return meta.optBoolean("show_titles", true);
    }

    public ContentSet getCategorySet(boolean includeSystem)
    {
        return includeSystem ? allSubCategories : subCategories;
    }

    /**
     * withContent counts only sub-categories whose clips are loaded.
     */
    public boolean hasSubCategories(boolean includeSystem, boolean withContent)
    {
        ContentSet set = getCategorySet(includeSystem);
        for (int i = 0; i < set.count(); i++) {
            if (!withContent || ((Category) set.item(i)).contentSet != null)
                return true;
        }
        return false;
    }

    /**
     * The clips; null until loaded.
     */
    public ContentSet getContentSet()
    {
        return contentSet;
    }

    /**
     * The spotlight clips; null until loaded.
     */
    public ContentSet getSpotlightSet()
    {
        return spotlightSet;
    }

    /**
     * With nullIfNotLoaded false, an empty set stands for spotlights that are not loaded.
     */
    public ContentSet getSpotlightSet(boolean nullIfNotLoaded)
    {
        return spotlightSet != null || nullIfNotLoaded ? spotlightSet : new ContentSet(omsContext);
    }

    /**
     * True when the last load brought new data, or the category is not loaded or has expired.
     */
    public boolean needRefresh()
    {
        Long expiry = params.getAsLong(OmsContext.CACHE_EXPIRATION_TIME);
        return refreshed || contentSet == null || (expiry != null && expiry < System.currentTimeMillis());
    }

    /**
     * Loads the first page of clips, the spotlights and the sub-categories, unless the last load
     * has not expired yet. The listener gets this category.
     */
    public void load(Channel.OnRemoteResultListener listener)
    {
        Channel.request(listener, () -> {
            Long expiry = params.getAsLong(OmsContext.CACHE_EXPIRATION_TIME);
            refreshed = contentSet == null || expiry == null || expiry < System.currentTimeMillis();
            if (refreshed) {
                String url = omsContext.getStaticUrl() + "/categories/" + getId() + ".json";
                JSONObject data = Channel.data(omsContext, omsContext.execHttpGet(url, params, true, false));
                spotlightSet = ContentSet.clips(omsContext, data.optJSONArray("spotlights"));
                if (data.has("categories"))
                    setSubCategories(ContentSet.categories(omsContext, data.optJSONArray("categories")));
                contentSet = ContentSet.page(omsContext, url, data);
            }
            return this;
        });
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Category && ((Category) o).getId() == getId();
    }

    @Override
    public int hashCode()
    {
        return getId();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(meta.toString());
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>()
    {
        @Override
        public Category createFromParcel(Parcel in)
        {
            try {
                return new Category(Channel.getInstance().omsContext, new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public Category[] newArray(int size)
        {
            return new Category[size];
        }
    };
}
