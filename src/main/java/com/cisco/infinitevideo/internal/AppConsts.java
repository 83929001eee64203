package com.cisco.infinitevideo.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Patterns;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsContext;

/**
 * The app's settings: channel, device, theme and store, the signed-in user held in memory, and
 * the flags that the channel's options set.
 */
public class AppConsts
{
    /**
     * Java system property with the base URL (e.g. "http://127.0.0.1:8080") that replaces the
     * scheme and host of every back-end address; unset, the addresses in the code are used.
     */
    public static final String BACKEND_PROPERTY = "backend.url";

    public static String CHANNEL_CODE = "teltarix";
    public static String APP_TITLE = "Teltarix";
    public static String ADM_INTENT = "com.teltarix.firetv.ADM_MESSAGE";
    public static int ORIENTATION = 0;
    /** Pricing model of the channel (option price_model); 2 marks paid clips on the detail page. */
    public static int PRICE_MODEL = 0;

    public enum ENUM_APP_STORE
    {
        AMAZON,
        GOOGLE
    }

    public enum eGUITheme
    {
        eLeanbackLike,
        eTablet
    }

    public enum eDeviceType
    {
        ePhablet,
        eTV,
        eAmzFireTV,
        eAmzKindle,
        eAmzFirePhone
    }

    private static Context sAppContext;
    private static String sExternalId;
    private static String sAppstoreEmail;

    /**
     * Called once by the application: keeps its context and restores the stored user.
     */
    public static void init(Context ctx)
    {
        sAppContext = ctx.getApplicationContext();
        APP_TITLE = sAppContext.getApplicationInfo().loadLabel(sAppContext.getPackageManager()).toString();
        ORIENTATION = sAppContext.getResources().getConfiguration().orientation;
        sExternalId = PrefStore.getExtID(sAppContext);
        sAppstoreEmail = PrefStore.getAppStoreEmail(sAppContext);
    }

    public static Context getAppContext()
    {
        return sAppContext;
    }

    /**
     * Picks the address to use: url (the second one is the staging address, which no build of
     * this app selects), with its scheme and host replaced by the BACKEND_PROPERTY setting when set.
     */
    public static String getDefault(String url, String stagingUrl)
    {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (base == null || base.isEmpty())
            return url;
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    private static int option(String key, int def)
    {
        return JSONAdapter.getInstance().getShowIntValue(key, def);
    }

    private static boolean flag(String key)
    {
        return option(key, 0) == 1;
    }

    public static long getCategoryRefreshIntervalMs()
    {
        return option("category_refresh_interval_secs", 300) * 1000L;
    }

    /**
     * Amazon devices buy through the Amazon store, all others through Google.
     */
    public static ENUM_APP_STORE getAppStore()
    {
        return Build.MANUFACTURER.equalsIgnoreCase("amazon") ? ENUM_APP_STORE.AMAZON : ENUM_APP_STORE.GOOGLE;
    }

    /**
     * TV devices get the leanback-like screens, others the tablet ones.
     */
    public static eGUITheme getGUITheme()
    {
        eDeviceType type = getDeviceType(sAppContext);
        return type == eDeviceType.eTV || type == eDeviceType.eAmzFireTV ? eGUITheme.eLeanbackLike : eGUITheme.eTablet;
    }

    public static eDeviceType getDeviceType(Context ctx)
    {
        return eDeviceType.valueOf(OmsContext.getDeviceType(ctx).name());
    }

    public static String getDeviceId()
    {
        return OmsContext.getDeviceId(sAppContext);
    }

    public static String getAmznDeviceType()
    {
        return Build.MODEL;
    }

    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Screen width in dp.
     */
    public static int getDeviceWidth()
    {
        return sAppContext.getResources().getConfiguration().screenWidthDp;
    }

    public static String getExternalId()
    {
        return sExternalId;
    }

    public static void setExternalId(String externalId)
    {
        sExternalId = externalId;
    }

    public static String getAppstoreEmail()
    {
        return sAppstoreEmail;
    }

    public static void setAppstoreEmail(String email)
    {
        sAppstoreEmail = email;
    }

    /**
     * Sets the token that the channel's requests carry.
     */
    public static void setToken(String token)
    {
        if (Channel.getInstance() != null)
            Channel.getInstance().setToken(token);
    }

    /**
     * A user account is linked to the app when an external id (user id) is known.
     */
    public static boolean isLinked()
    {
        return sExternalId != null;
    }

    public static void setLinked(String userId)
    {
        sExternalId = userId;
    }

    public static boolean isEmailValid(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void simpleAlertOK(Activity activity, String title, String message)
    {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static String getAmazonPartnerId()
    {
        return JSONAdapter.getInstance().getShowStringValue("amazon_partner_id");
    }

    public static String getFbAppId()
    {
        return JSONAdapter.getInstance().getShowStringValue("fb_app_id");
    }

    public static String getDefaultAppBackground()
    {
        return JSONAdapter.getInstance().getShowStringValue("default_app_background");
    }

    public static String getDefaultSkuBackground()
    {
        return JSONAdapter.getInstance().getShowStringValue("default_sku_background");
    }

    /** 0: now/next/later guide overlay, 1: now overlay. */
    public static int getEpgType()
    {
        return option("epg_type", 0);
    }

    /** 1: on the home category, 2: on the favourites category. */
    public static int getContinueWatchingLocation()
    {
        return option("continue_watching_location", 1);
    }

    /** Spotlight cells per row: 1, 2 or 3. */
    public static int getSpotlightCellSize()
    {
        return option("spotlight_cell_size", 1);
    }

    public static boolean getUpNextEnable()
    {
        return option("up_next_enable", 1) == 1;
    }

    /** Seconds before the end of a clip at which up next shows. */
    public static int getUpNextTimeOffset()
    {
        return option("up_next_time_offset", 20);
    }

    public static boolean isAdobePassClientless()
    {
        return flag("adobe_pass_clientless");
    }

    public static boolean forceInAppLogin()
    {
        return flag("force_inapp_login");
    }

    public static boolean isCellThumbnailOverlayEnabled()
    {
        return flag("cell_thumbnail_overlay");
    }

    public static boolean isDisableSkipEmailReg()
    {
        return flag("disable_skip_email_reg");
    }

    public static boolean isDoAutoplay()
    {
        return flag("spotlight_autoplay");
    }

    public static boolean isLoopSpotlight()
    {
        return flag("loop_spotlight");
    }

    public static boolean isShowAcctLogin()
    {
        return flag("show_acct_login");
    }

    public static boolean isShowChannelAds()
    {
        return flag("show_channel_ads");
    }

    public static boolean isShowRating()
    {
        return flag("show_rating");
    }

    public static boolean isShowRoadblock()
    {
        return flag("show_roadblock");
    }

    public static boolean isShowSharing()
    {
        return flag("show_sharing");
    }

    public static boolean isShowUserRatings()
    {
        return flag("show_user_ratings");
    }

    public static boolean showImageSpotlightTitle()
    {
        return flag("show_image_spotlight_title");
    }

    public static boolean showSpotlightOnHomePageOnly()
    {
        return flag("spotlight_home_only");
    }
}
