package com.cisco.infinitevideo.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.cisco.infinitevideo.internal.PrefStore;
import com.cisco.infinitevideo.internal.utils.LogUtils;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel the app shows, loaded from the back end: its options, category tree, application
 * SKUs, the user's session and entitlements, and the calls that are not bound to one clip or
 * category. Results reach the listeners on the main thread; the requests run in the background.
 */
public class Channel
{
    public interface OnRemoteResultListener
    {
        void onResult(OmsObj obj, Exception fatal);
    }

    /** A back-end call; it throws when the reply is missing or, for model objects, failed. */
    interface Request
    {
        OmsObj run() throws Exception;
    }

    public static LogUtils sLog = new LogUtils("1msapi", false);
    private static Channel sInstance;

    OmsContext omsContext;
    private ContentSet allCategories;
    private ContentSet rootCategories;
    private final ArrayList<SkuGeneric> skus = new ArrayList<>();
    private final Set<String> entitlements = Collections.synchronizedSet(new HashSet<String>());

    private Channel(OmsContext ctx)
    {
        omsContext = ctx;
        allCategories = rootCategories = new ContentSet(ctx);
    }

    public static Channel getInstance()
    {
        return sInstance;
    }

    /**
     * Makes the channel at once (getInstance() returns it right after this call) and loads it;
     * the listener gets the channel's reply.
     */
    public static void initInstance(Context ctx, String channelCode, OnRemoteResultListener listener)
    {
        if (AppConsts.getAppContext() == null)
            AppConsts.init(ctx);
        final Channel channel = new Channel(new OmsContext(ctx.getApplicationContext(), channelCode));
        sInstance = channel;
        request(listener, () -> {
            JSONObject reply = channel.omsContext.execHttpGet(channel.api("channel.json"), null, false, false);
            OmsObj result = reply(channel.omsContext, reply);
            if (result.success)
                channel.setChannel(reply.getJSONObject("data"));
            return result;
        });
    }

    private void setChannel(JSONObject data) throws Exception
    {
        JSONAdapter.getInstance().setShow(data.optJSONObject("options"));
        AppConsts.PRICE_MODEL = getOptionInt("price_model", 0);
        String country = data.optString("country", null);
        if (country != null && OmsContext.setSharedPreferences(omsContext.ctx, OmsContext.SHAREDPREF_COUNTRY, country))
            omsContext.countryCode = country;
        allCategories = ContentSet.categories(omsContext, data.optJSONArray("categories"));
        rootCategories = ContentSet.withoutSystem(allCategories);
        JSONArray list = data.optJSONArray("skus");
        for (int i = 0; list != null && i < list.length(); i++)
            skus.add(new SkuGeneric(omsContext, list.getJSONObject(i)));
        setEntitlements(data.optJSONArray("entitlements"));
    }

    void setEntitlements(JSONArray list)
    {
        entitlements.clear();
        for (int i = 0; list != null && i < list.length(); i++)
            entitlements.add(list.optString(i));
    }

    String api(String path)
    {
        return omsContext.getApiUrl() + path;
    }

    /**
     * Runs the request in the background and hands the result to the listener on the main thread,
     * with an OmsException when the call failed. Without a listener the request runs on the
     * calling thread and its result (null on failure) is returned.
     */
    static OmsObj request(final OnRemoteResultListener listener, final Request request)
    {
        if (listener == null) {
            try {
                return request.run();
            } catch (Exception e) {
                sLog.v("request failed: " + e);
                return null;
            }
        }
        ThreadPoolHelper.getScheduledExecutor().execute(() -> {
            OmsObj result = null;
            Exception fatal;
            try {
                result = request.run();
                fatal = OmsObj.isApiSuccess(result) ? null
                        : new OmsException(result == null ? "No result" : result.getErrorMessage());
            } catch (Exception e) {
                fatal = e;
            }
            deliver(listener, result, fatal);
        });
        return null;
    }

    static void deliver(final OnRemoteResultListener listener, final OmsObj result, final Exception fatal)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result, fatal));
    }

    /**
     * Wraps a reply; a missing one (blank or HTML) is an error.
     */
    static OmsObj reply(OmsContext ctx, JSONObject reply) throws OmsException
    {
        if (reply == null)
            throw new OmsException("No result");
        return new OmsObj(ctx, reply);
    }

    /**
     * The "data" object of a successful reply; a failed one throws with its message.
     */
    static JSONObject data(OmsContext ctx, JSONObject reply) throws OmsException
    {
        OmsObj result = reply(ctx, reply);
        if (!result.success)
            throw new OmsException(result.getErrorMessage());
        JSONObject data = reply.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    static ContentValues form(Object... keyValues)
    {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return values;
    }

    /**
     * Posts in the background; the reply is not used.
     */
    void send(final String url, final ContentValues values)
    {
        ThreadPoolHelper.getScheduledExecutor().execute(() -> {
            try {
                omsContext.execHttpPost(url, values);
            } catch (Exception e) {
                sLog.v("post " + url + " failed: " + e);
            }
        });
    }

    void track(String event, Object... keyValues)
    {
        ContentValues values = form(keyValues);
        values.put("event", event);
        send(api("track.json"), values);
    }

    private OmsObj post(OnRemoteResultListener listener, final String path, final ContentValues values)
    {
        return request(listener, () -> reply(omsContext, omsContext.execHttpPost(api(path), values)));
    }

    private void getClip(OnRemoteResultListener listener, final String path)
    {
        request(listener, () -> new MovieClip(omsContext, data(omsContext, omsContext.execHttpGet(api(path), null, false, false))));
    }

    private void getPage(OnRemoteResultListener listener, final String path)
    {
        request(listener, () -> {
            String url = api(path);
            return ContentSet.page(omsContext, url, data(omsContext, omsContext.execHttpGet(url, null, false, false)));
        });
    }

    public int getOptionInt(String key, int def)
    {
        return JSONAdapter.getInstance().getShowIntValue(key, def);
    }

    public String getOptionString(String key)
    {
        return JSONAdapter.getInstance().getShowStringValue(key);
    }

    /**
     * The top categories; with includeSystem the system ones (account, search, guide, ...) too.
     */
    public ContentSet getCategorySet(boolean includeSystem)
    {
        return includeSystem ? allCategories : rootCategories;
    }

    public ContentSet getNavigationHierarchy()
    {
        return allCategories;
    }

    /**
     * Returns null when the channel has no system category of that type.
     */
    public Category getSystemCategory(int type)
    {
        for (int i = 0; i < allCategories.count(); i++) {
            Category category = (Category) allCategories.item(i);
            if (category.isSystemCategory() && category.getCategoryType() == type)
                return category;
        }
        return null;
    }

    public boolean hasSystemCategory(int type)
    {
        return getSystemCategory(type) != null;
    }

    public boolean hasLoggedIn()
    {
        return omsContext.token != null;
    }

    /**
     * The token that the requests carry.
     */
    public void setToken(String token)
    {
        omsContext.token = token;
    }

    /**
     * Keeps the session in memory and in the stored settings; nulls end it.
     */
    void setSession(String token, String externalId)
    {
        omsContext.token = token;
        PrefStore.setToken(token, omsContext.ctx);
        PrefStore.setExtID(externalId, omsContext.ctx);
        AppConsts.setExternalId(externalId);
    }

    private OmsObj startSession(JSONObject reply) throws Exception
    {
        OmsObj result = reply(omsContext, reply);
        if (result.success) {
            JSONObject data = reply.getJSONObject("data");
            setSession(data.getString("token"), data.getString("ext_id"));
            setEntitlements(data.optJSONArray("entitlements"));
        }
        return result;
    }

    public void logIn(final String email, final String password, OnRemoteResultListener listener)
    {
        request(listener, () -> startSession(omsContext.execHttpPost(api("login.json"), form("email", email, "password", password))));
    }

    /**
     * Ends the session on the back end; it ends here whatever the reply.
     */
    public void logOut(Context ctx, OnRemoteResultListener listener)
    {
        request(listener, () -> {
            try {
                return reply(omsContext, omsContext.execHttpPost(api("logout.json"), null));
            } finally {
                setSession(null, null);
                entitlements.clear();
            }
        });
    }

    public void getFavoriteList(OnRemoteResultListener listener)
    {
        getPage(listener, "favorites.json");
    }

    public void getContinueWatchingList(OnRemoteResultListener listener)
    {
        getPage(listener, "continue.json");
    }

    public void search(String query, OnRemoteResultListener listener)
    {
        try {
            getPage(listener, "search.json?q=" + URLEncoder.encode(query, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            deliver(listener, null, e);
        }
    }

    public void findMovie(int id, OnRemoteResultListener listener)
    {
        getClip(listener, "clips/" + id + ".json");
    }

    public void findMovieBySourceId(String sourceId, OnRemoteResultListener listener)
    {
        try {
            getClip(listener, "clips.json?source_id=" + URLEncoder.encode(sourceId, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            deliver(listener, null, e);
        }
    }

    /**
     * The clip the channel plays at launch.
     */
    public void getLaunchMoveClip(OnRemoteResultListener listener)
    {
        getClip(listener, "launch.json");
    }

    /**
     * The application's SKUs: with filterCountry only those offered in the user's country, and
     * those the user holds (purchased) and/or does not hold (notPurchased).
     */
    public ArrayList<SkuGeneric> getApplicationSkus(boolean filterCountry, boolean purchased, boolean notPurchased)
    {
        ArrayList<SkuGeneric> result = new ArrayList<>();
        for (SkuGeneric sku : skus) {
            if (filterCountry && !isOffered(sku))
                continue;
            if (entitlements.contains(sku.getSku()) ? purchased : notPurchased)
                result.add(sku);
        }
        return result;
    }

    private boolean isOffered(SkuGeneric sku)
    {
        String country = omsContext.countryCode;
        if (country == null)
            return true;
        country = "," + country.toLowerCase() + ",";
        String allow = sku.getAllow_csv(), deny = sku.getDeny_csv();
        return (allow == null || allow.isEmpty() || ("," + allow.toLowerCase().replace(" ", "") + ",").contains(country))
                && (deny == null || !("," + deny.toLowerCase().replace(" ", "") + ",").contains(country));
    }

    /**
     * True when the content needs no SKU or the user holds one of them.
     */
    public boolean hasEntitlement(ContentSet skus)
    {
        if (skus == null || skus.count() == 0)
            return true;
        for (int i = 0; i < skus.count(); i++) {
            if (entitlements.contains(((SkuGeneric) skus.item(i)).getSku()))
                return true;
        }
        return false;
    }

    /**
     * Reloads the SKUs the user holds.
     */
    public void getEntitlements(OnRemoteResultListener listener)
    {
        request(listener, () -> {
            JSONObject reply = omsContext.execHttpGet(api("entitlements.json"), null, false, false);
            OmsObj result = reply(omsContext, reply);
            if (result.success)
                setEntitlements(reply.optJSONArray("data"));
            return result;
        });
    }

    private OmsObj postReceipt(String path, ContentValues values) throws Exception
    {
        JSONObject reply = omsContext.execHttpPost(api(path), values);
        OmsObj result = reply(omsContext, reply);
        if (result.success)
            setEntitlements(reply.optJSONArray("data"));
        return result;
    }

    public void postInAppPurchasedAmazon(Activity activity, boolean isSubscription, long purchaseDate, String sku, String receiptId,
                                         String unused, String amazonUserId, OnRemoteResultListener listener)
    {
        final ContentValues values = form("subscription", isSubscription, "purchase_date", purchaseDate, "sku", sku,
                "receipt_id", receiptId, "user_id", amazonUserId);
        request(listener, () -> postReceipt("purchases/amazon.json", values));
    }

    public void postInAppPurchasedGoogle(Activity activity, long purchaseTime, String sku, int purchaseState, String orderId,
                                         String signature, String token, OnRemoteResultListener listener)
    {
        final ContentValues values = form("purchase_time", purchaseTime, "sku", sku, "purchase_state", purchaseState,
                "order_id", orderId, "signature", signature, "purchase_token", token);
        request(listener, () -> postReceipt("purchases/google.json", values));
    }

    /**
     * The pay-TV providers, as a ContentSet of OmsObj (id, name).
     */
    public void getAdobePassProviderList(OnRemoteResultListener listener)
    {
        request(listener, () -> {
            JSONArray list = omsContext.execHttpGetArray(api("paytv/providers.json"), null, false);
            if (list == null)
                throw new OmsException("No result");
            ContentSet providers = new ContentSet(omsContext);
            for (int i = 0; i < list.length(); i++) {
                OmsObj provider = new OmsObj(omsContext);
                provider.meta = list.getJSONObject(i);
                providers.contentArray.add(provider);
            }
            return providers;
        });
    }

    /**
     * A registration code for a second screen: "data" is the code, "next" tells what to do.
     */
    public void postAdobePassRegistrationCode(OnRemoteResultListener listener)
    {
        post(listener, "paytv/regcode.json", null);
    }

    /**
     * Whether the code was registered; on success the device is signed in. Without a listener
     * the call runs on the calling thread and returns the result.
     */
    public OmsObj getAdobePassRegistedUser(final String code, OnRemoteResultListener listener)
    {
        return request(listener, () -> startSession(omsContext.execHttpGet(api("paytv/regcode/" + code + ".json"), null, false, false)));
    }

    /**
     * Exchanges the pay-TV user's id for a session of the back end.
     */
    public void postAdobePassAuthNToken(final String externalId, final String requestorId, OnRemoteResultListener listener)
    {
        request(listener, () -> startSession(omsContext.execHttpPost(api("paytv/authn.json"),
                form("ext_id", externalId, "requestor_id", requestorId))));
    }

    public void postApplicationInfo(String appTitle, String version)
    {
        track("app_info", "title", appTitle, "version", version);
    }

    public void postDeviceInfo(String deviceType, String osVersion)
    {
        track("device_info", "device_type", deviceType, "os_version", osVersion);
    }

    public void postDeeplinkedVideoInfo(String sourceId, int id, String title)
    {
        track("deeplink", "source_id", sourceId, "clip_id", id, "title", title);
    }

    /**
     * Reports the screen of a category or a clip.
     */
    public void postScreenTrack(OmsObj obj)
    {
        if (obj instanceof Category)
            track("screen", "category_id", ((Category) obj).getId(), "label", ((Category) obj).getLabel());
        else if (obj instanceof MovieClip)
            track("screen", "clip_id", ((MovieClip) obj).getId(), "title", ((MovieClip) obj).getTitle());
    }

    public void postScreenTrackRoadblock()
    {
        track("screen", "label", "roadblock");
    }

    public void postSessionStartTrack()
    {
        track("session_start");
    }

    public void postSessionEndTrack()
    {
        track("session_end");
    }
}
