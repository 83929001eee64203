package com.cisco.infinitevideo.api;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;
import com.cisco.infinitevideo.internal.utils.PerfUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a context of a Channels. Runtime attributes like channel
 * code, UA's etc., are all saved here. We pass this context along with
 * http requests. From the responses, we create Java Beans of required
 * objects (ContentSet, EpisodeSet, MovieClip, ...)
 */
public class OmsContext
{
    String channelCode;
    String token;
    String deviceId;
    String userAgent;
    String deviceInfo;
    String countryCode;

    Context ctx;

    final static String SHAREDPREF_KEY = "skychnl";
    final static String SHAREDPREF_TOKEN = "token";
    final static String SHAREDPREF_CHANNEL = "channel";
    final static String SHAREDPREF_COUNTRY = "countryCode";
    final static String SHAREDPREF_IPADDRESS = "ipaddress";

    public OmsContext(Context ctx, String channelId)
    {
        this.channelCode = channelId;
        // The token and country code are null until something has stored them.
        this.token = getSharedPreferences(ctx, OmsContext.SHAREDPREF_TOKEN);
        this.deviceId = OmsContext.getDeviceId(ctx);
        // This starts with a space because addHeaders appends it to the system http.agent.
        // Example: "<http.agent> pkg/2.6".
        this.userAgent = " " + ctx.getPackageName() + "/" + OmsContext.version;
        // deviceInfo is lowercased and pipe-separated. Example:
        // "android_tablets|<sdk>|maker/model|phone|20150911".
        deviceInfo = OmsContext.getDeviceInfo(ctx, "|20150911");
        this.countryCode = OmsContext.getSharedPreferences(ctx, OmsContext.SHAREDPREF_COUNTRY);
        this.ctx = ctx;
        // locale is static and shared by all instances. Only the first instance fills it, and
        // Receiver refreshes it on broadcast.
        if (OmsContext.locale == null)
            OmsContext.locale = getCurrentLocaleString(ctx);
    }

    public static class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            OmsContext.locale = OmsContext.getCurrentLocaleString(context);
        }
    }


    /**
     * Lazily loaded, and needs to be reloaded whenever locale change is broadcasted
     */
    static String locale = null;
    static final String version = "2.6";

    /**
     * This one string is both the ContentValues key for the expiry timestamp and the Cache-Control
     * header value: 21600 s is 6 h.
     */
    static final String CACHE_EXPIRATION_TIME = "max-age=21600"; //6 hrs

    /**
     *
     * @return absolute path till our API
     */
    String getApiUrl()
    {
        String apiUrl = AppConsts.getDefault(
                "https://api.media-service.example/",
                "https://api.media-service.example/");

        return apiUrl;
    }

    /**
     *
     * @return absolute path till our Static url, ending in "/channels/{cname}"
     */
    public String getStaticUrl() {
        String staticUrl = AppConsts.getDefault(
                "http://site.media-service.example",
                "http://site.media-service.example");

        return staticUrl + "/channels/" + this.channelCode;
    }

    /**
     *
     * @return absolute path till our Static epgs url, ending in "/channels/{cname}/epgs"
     */
    public String getStaticEpgUrl() {
        String staticUrl = AppConsts.getDefault(
                "http://site.media-service.example",
                "http://site.media-service.example");

        return staticUrl + "/channels/" + this.channelCode + "/epgs";
    }


    /**
     * Kind of device the app runs on, reported in the request headers.
     */
    public enum eDeviceType
    {
        ePhablet,
        eTV,
        eAmzFireTV,
        eAmzKindle,
        eAmzFirePhone
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    static boolean setSharedPreferences(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(SHAREDPREF_KEY, 0).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Returns null when the key was never stored.
     */
    static String getSharedPreferences(Context ctx, String key) {
        return ctx.getSharedPreferences(SHAREDPREF_KEY, 0).getString(key, null);
    }

    /**
     * ANDROID_ID is tried first, then the telephony id. Any exception is logged and yields null.
     */
    public static String getDeviceId(Context ctx)
    {
        String result = null;
        try {
            result = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null != result) {
                return result;
            } else {
                // Fall back to the telephony device id
                TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                result = tMgr.getDeviceId();
            }
        }
        catch (Exception e) {
            Log.e(OmsContext.class.getName(), "getDeviceId() error", e);
        }
        return result;
    }

    /**
     * Amazon models are matched by name only. An unmatched Amazon device is a phablet even in TV
     * mode, and TV mode is checked only for other makers.
     */
    public static eDeviceType getDeviceType(Context ctx)
    {
        if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
        {
            if (Build.MODEL.contains("AFT"))
                return eDeviceType.eAmzFireTV;
            // indexOf == 0 means the model name starts with "KF".
            if (    Build.MODEL.indexOf("KF") == 0
                 || Build.MODEL.equalsIgnoreCase("Kindle Fire")
               )
            {
                return eDeviceType.eAmzKindle;
            }
            if (Build.MODEL.equalsIgnoreCase("SD4930UR"))
                return eDeviceType.eAmzFirePhone;
        }
        else
        {
            UiModeManager uiModeManager = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                return eDeviceType.eTV;
        }
        return eDeviceType.ePhablet;
    }

    static String getDevice(Context ctx)
    {
        String device;
        switch (OmsContext.getDeviceType(ctx))
        {
            case ePhablet:
                device = "android_tablets";
                break;
            case eTV:
                device = "android_tv";
                break;
            case eAmzFireTV:
                device = "amazon_fire_tv";
                break;
            case eAmzKindle:
            case eAmzFirePhone:
                device = "kindle";
                break;
            default:
                device = "android_tablets";
                break;
        }

        return device;
    }

    /**
     * buildDate must carry its own leading "|". Locale.US keeps the lowercasing independent of the
     * user's locale.
     */
    static String getDeviceInfo(Context ctx, String buildDate)
    {
        StringBuilder devInfo;
        String device = OmsContext.getDevice(ctx);
        devInfo = new StringBuilder(device).append("|");
        devInfo.append(Build.VERSION.SDK).append("|");
        devInfo.append(Build.MANUFACTURER).append("/").append(Build.MODEL).append("|");
        // Check for gtv or device type
        if (ctx.getPackageManager().hasSystemFeature("com.google.android.tv"))
            devInfo.append("gtv");
        else if (Build.MODEL.contains("AFT"))
            devInfo.append("asb");
        else
            devInfo.append((ctx.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE ?
                    "tablet" : "phone");
        devInfo.append(buildDate);

        return devInfo.toString().toLowerCase(Locale.US);
    }

    /**
     * Get current locale from resources. Underlying resources would be updated
     * based on system's current setting.
     * 
     * @param context context to read the resources from
     * @return current locale string
     */
    private static String getCurrentLocaleString(Context context) {
        final Resources resources = context.getResources();
        if (null != resources) {
            final Configuration configuration = resources.getConfiguration();
            if (null != configuration)
            {
                // On API 24 and up the first entry of the LocaleList is used. Older releases
                // expose a single configuration.locale. The result has the form "en_US".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    
                    // Get the current list of locales.
                    final LocaleList locales = configuration.getLocales();
                    if (null != locales && !locales.isEmpty())
                    {
                        String locale = locales.get(0).toString();
                        return locale;
                    }
                }
                else
                {
                    if (null != configuration.locale)
                        return configuration.locale.toString();
                }
            }
        }
        // Fall back to system default if the configuration gives no locale.
        return Locale.getDefault().toString();
    }
    
    /**
     * Every HTTP request will have our defined headers set to it. We make them
     * at one place and use everywhere.
     * 
     * @param conn
     *            HttpURLConnection instance
     * @throws ProtocolException
     */
    void addHeaders(HttpURLConnection conn) throws ProtocolException
    {
        // read timeout of 20 seconds
        conn.setReadTimeout(20000);
        // The headers sky-token and sky-locale are sent only when present. The read timeout is 20
        // s.
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + userAgent);
        conn.setRequestProperty("sky-ccode", channelCode);
        conn.setRequestProperty("sky-deviceid", deviceId);
        conn.setRequestProperty("sky-version", version);
        if(token != null)
            conn.setRequestProperty("sky-token", token);
        if(locale != null)
            conn.setRequestProperty("sky-locale", locale);
        conn.setRequestProperty("sky-devinfo", deviceInfo);
    }

    /**
     * Time to send params as part of HTTP request
     * 
     * @param conn 
     *            HttpURLConnection instance
     * @param nameValuePairs
     *            Name, Value pairs which have be sent with the request
     * @throws IOException
     */
    void addParams(HttpURLConnection conn, ContentValues nameValuePairs) throws IOException
    {
        // No data available
        if (nameValuePairs == null || nameValuePairs.size() == 0)
            return;

        conn.setDoOutput(true);
        DataOutputStream output = new DataOutputStream(conn.getOutputStream());

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, Object> entry : nameValuePairs.valueSet()) 
        {
            String key = entry.getKey(); 
            String value = entry.getValue().toString();
            // A "&" goes after every pair except the last, counted against size(). A null value
            // throws when toString() is called.
            if (i != nameValuePairs.size() - 1)
            {
               // URLEncoder turns spaces into "+", which is rewritten to %20. Keys are not
               // encoded. Example: {a:"x y", b:"1"} gives "a=x%20y&b=1".
               sb.append(String.format("%s=%s&", key, URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20")));
            }
            else
            {
               sb.append(String.format("%s=%s", key, URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20")));
            }
            i++;
        }

        // writeBytes keeps only the low byte of each char. The URL-encoded values are ASCII.
        output.writeBytes(sb.toString());
        output.flush();
        output.close();
    }

    // Post request, response parsed to JSONObject
    JSONObject execHttpPost(String actionUrl, ContentValues params) throws IOException, JSONException
    {
        JSONObject retObj = null;
        String strContent = this.execHttpImpl("POST", actionUrl, params, true, false);
        // An empty reply, a single space or an HTML page counts as no result and returns null
        // rather than failing in JSON parsing.
        if (strContent == null || strContent.isEmpty() || strContent.equals(" ") || strContent.contains("<!DOCTYPE"))
            return null;

        // logout answers with a plain boolean, wrap it into a result object
        if (actionUrl.contains("logout.json"))
        {
            retObj = new JSONObject();
            retObj.put("success", strContent.equalsIgnoreCase("true"));
            JSONObject errObj = new JSONObject();
            errObj.put("message", "undefined");
            retObj.put("error", errObj);
        }
        else
            retObj = new JSONObject(strContent);

        return retObj;
    }

    // Posting request with body, and returning response body
    byte[] execHttpPostWithBody(String actionUrl, byte[] params) throws IOException
    {
        byte[] content = this.execHttpImpl("POST", actionUrl, params);
        if (content == null || content.length == 0)
            return null;

        return content;
    }

    // Delete call with params as part of HTTP request
    JSONObject execHttpDelete(String actionUrl, ContentValues params) throws IOException, JSONException
    {
        String strContent = this.execHttpImpl("DELETE", actionUrl, params, true, false);
        // An empty response body gives null rather than a parse error.
        return strContent == null || strContent.isEmpty() ? null : new JSONObject(strContent);
    }

    // HTTP call wrapped in parsing the response to JSONObject.
    public JSONObject execHttpGet(String actionUrl, ContentValues params, boolean useCache, boolean doSSLPinning)
            throws IOException, JSONException
    {
        String strContent = execHttpGetImpl(actionUrl, params, useCache, doSSLPinning);
        return strContent == null || strContent.isEmpty() ? null : new JSONObject(strContent);
    }

    // Similar to execHttpGet(..), returning JSONArray
    JSONArray execHttpGetArray(String actionUrl, ContentValues params, boolean useCache)
            throws IOException, JSONException
    {
        PerfUtils counter = new PerfUtils();

        // Array requests always use SSL pinning.
        String strContent = execHttpGetImpl(actionUrl, params, useCache, true);
        JSONArray retObj = strContent == null || strContent.isEmpty() ? null : new JSONArray(strContent);

        // The logged time covers both the request and the JSON parsing.
        counter.check(Channel.sLog, "get " + actionUrl);
        return retObj;
    }

    // Common HTTP GET call, returns the raw response
    String execHttpGetImpl(String actionUrl, ContentValues params, boolean useCache, boolean doSSLPinning)
            throws IOException
    {
        return execHttpImpl("GET", actionUrl, params, doSSLPinning, useCache);
    }

    // Central place where HTTP calls are made
    String execHttpImpl(String httpMethod, String actionUrl, ContentValues params, boolean doSSLPinning,
            boolean fromCache) throws IOException
    {
        // Create Connection
        URL target = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        
        // Pinning is applied to the connection before any request state is set or the connection
        // is made.
        if (doSSLPinning)
        	HttpClientUtils.instance().doSSLPinning(conn);

        // params may carry the cache expiration time under CACHE_EXPIRATION_TIME
        Long exirationTime = null;
        if(params!=null)
        	exirationTime = params.getAsLong(OmsContext.CACHE_EXPIRATION_TIME);     
        
        // There are three cache modes. With fromCache false the request always gets no-cache. A
        // stored expiration already in the past, with a positive refresh interval, is pushed
        // forward and max-age=0 makes the server revalidate. Otherwise an expiration is stamped if
        // absent and the response may be cached. Example: now 1,000,000 ms and interval 60,000 ms
        // store 1,060,000.
        if (fromCache == false) {
            conn.addRequestProperty("Cache-Control", "no-cache");
        } else if (exirationTime != null &&
                AppConsts.getCategoryRefreshIntervalMs() > 0 && 
                exirationTime < System.currentTimeMillis()){
            //Ensure caching will work with ETag. Expires cache and the response will have updated ETag and cache
            params.put(OmsContext.CACHE_EXPIRATION_TIME, System.currentTimeMillis() + AppConsts.getCategoryRefreshIntervalMs());
            conn.addRequestProperty("Cache-Control", "max-age=0");
        } else {

            if(params != null && !params.containsKey(OmsContext.CACHE_EXPIRATION_TIME) && AppConsts.getCategoryRefreshIntervalMs() > 0)
                params.put(OmsContext.CACHE_EXPIRATION_TIME, System.currentTimeMillis() + AppConsts.getCategoryRefreshIntervalMs());

            //Should be default ETag support
            conn.addRequestProperty("Cache-Control", OmsContext.CACHE_EXPIRATION_TIME);
        } 
        // Method and headers must be set before addParams opens the output stream. After that,
        // HttpURLConnection rejects header changes.
        conn.setRequestMethod(httpMethod);
        this.addHeaders(conn);

        // A params set holding only the CACHE_EXPIRATION_TIME entry is cache bookkeeping and
        // produces no body. Any other content is written to the body, and the expiration entry
        // goes with it.
        if (params != null && (params.size() != 1 || !params.containsKey(OmsContext.CACHE_EXPIRATION_TIME)))
        {
            // params are written to the body, even for GET calls
            this.addParams(conn, params);
        }

        Channel.sLog.v(conn.toString());
        conn.connect();

        String msg;
        // getResponseCode sends the request and reads the status. The body is read only after
        // that, from the error stream for a 4xx or 5xx status, where the input stream throws.
        int resp = conn.getResponseCode();
        InputStream in = resp < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null)
            throw new OmsException(String.format("Http error(%d). Please contact server admin", resp));


        StringWriter writer = new StringWriter();

        IOUtils.copy(in, writer, "UTF-8");
        in.close();
        msg = writer.toString();

        // The body is read before the status check, so a non-2xx reply with a body surfaces its
        // body text as the OmsException message.
        if (resp < 200 || resp >= 300)
            throw new OmsException(msg);

        return msg;
    }

    byte[] execHttpImpl(String httpMethod, String actionUrl, final byte[] params) throws IOException
    {
        // Create Connection
        URL target = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();

        // This variant always pins, with no flag to skip it.
        HttpClientUtils.instance().doSSLPinning(conn);

        conn.setRequestMethod(httpMethod);
        this.addHeaders(conn);
        conn.setDoOutput(true);
        DataOutputStream output = new DataOutputStream(conn.getOutputStream());
        try {
            // params must be non-null here; its length is read directly.
            output.write(params, 0, params.length);

            output.flush();
        } finally {
            output.close();
        }

        Channel.sLog.v(conn.toString());
        conn.connect();

        int resp = conn.getResponseCode();
        InputStream in = resp < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null)
            throw new OmsException(String.format("Http error(%d). Please contact server admin", resp));

        final byte[] responseBody = IOUtils.toByteArray(in);
        in.close();
        // Unlike the String variant, a non-2xx reply here reports only the status code and drops
        // the body.
        if (resp < 200 || resp >= 300)
            throw new OmsException(String.format("Http error(%d). Please contact server admin", resp));

        return responseBody;
    }

}
