package com.teltarix.firetv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassSDK;
import com.cisco.infinitevideo.commonlib.players.LivePlaylist;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.legacy.category.CategoryActivity;
import com.teltarix.firetv.legacy.detail.DetailActivity;
import com.teltarix.firetv.legacy.player.PlayerActivity;
import com.teltarix.firetv.mobile.MobileCastActivity;
import com.teltarix.firetv.mobile.MobileContentActivity;
import com.teltarix.firetv.mobile.MobilePlayerActivity;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.tv.DeepLinkUtils;
import com.teltarix.firetv.tv.TVContentActivity;

import java.util.Locale;

/**
 * The application: sets up the library, tracks the current activity, holds the playlist and the
 * pay-TV SDK, and opens the screens of the UI family in use (new TV layout, new phone layout, or
 * the older leanback and tablet screens).
 */
public class App extends Application {

	private static App sInstance;
	private static Activity sCurrentActivity;
	private static boolean sIsAppInitalized = false;
	private static Playlist sPlaylist;
	private static AdobePassSDK sAdobePassSdk;

	@Override
	public void onCreate() {
		super.onCreate();
		// The library reads its context and settings from AppConsts, so this comes first.
		AppConsts.init(this);
		UIUtils.init(this);
		sInstance = this;
		sAdobePassSdk = new AdobePassSDK();
		registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
	}

	public static Activity getsCurrentActivity() {
		return sCurrentActivity;
	}

	public static void setsCurrentActivity(Activity activity) {
		sCurrentActivity = activity;
	}

	public static boolean isIsAppInitalized() {
		return sIsAppInitalized;
	}

	public static void setIsAppInitalized(boolean initialized) {
		sIsAppInitalized = initialized;
	}

	public static AdobePassSDK getsAdobePassSdk() {
		return sAdobePassSdk;
	}

	public static Playlist getPlaylist() {
		return sPlaylist;
	}

	public static void setPlaylist(Playlist playlist) {
		sPlaylist = playlist;
	}

	/**
	 * Falls back to the application when the context is null (the splash passes null).
	 */
	private static Context context(Context ctx) {
		return ctx != null ? ctx : sInstance;
	}

	/**
	 * The new TV layout: a TV device with the setting on.
	 */
	public static boolean useNewTvLayout(Context ctx) {
		ctx = context(ctx);
		return AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike
				&& ctx.getResources().getBoolean(R.bool.use_new_tv_layout);
	}

	/**
	 * The new phone layout: a phone (not a TV, not a tablet) with the setting on. Tablets keep the
	 * older tablet screens.
	 */
	public static boolean useNewMobileLayout(Context ctx) {
		ctx = context(ctx);
		return AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet && !isTablet(ctx)
				&& ctx.getResources().getBoolean(R.bool.use_new_mobile_layout);
	}

	public static boolean isTablet(Context ctx) {
		return context(ctx).getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isFireTV(Context ctx) {
		return AppConsts.getDeviceType(context(ctx)) == AppConsts.eDeviceType.eAmzFireTV;
	}

	public static boolean isGoogleTV(Context ctx) {
		return AppConsts.getDeviceType(context(ctx)) == AppConsts.eDeviceType.eTV;
	}

	/**
	 * Builds for the league channel show a splash ad and run the app heartbeat.
	 */
	public static boolean isNfl() {
		return sInstance != null && sInstance.getResources().getBoolean(R.bool.is_nfl);
	}

	/**
	 * Applies the locale the channel sets (option "locale", such as "fr_CA"), if any.
	 */
	@SuppressWarnings("deprecation")
	public static void setupLocale(Context ctx) {
		Channel channel = Channel.getInstance();
		String tag = channel != null ? channel.getOptionString("locale") : null;
		if (tag == null || tag.isEmpty()) {
			return;
		}
		String[] parts = tag.split("[_-]");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Locale.setDefault(locale);
		Configuration config = new Configuration(ctx.getResources().getConfiguration());
		config.setLocale(locale);
		ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
	}

	/**
	 * Starts again from the splash in a fresh task.
	 */
	public static void restartApp() {
		sIsAppInitalized = false;
		Context ctx = sCurrentActivity != null ? sCurrentActivity : sInstance;
		Intent intent = new Intent(ctx, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Opens the main screen of the family in use, clearing the splash from the task.
	 */
	public static void startCategoryActivity(Activity activity) {
		Class<?> main;
		if (useNewTvLayout(activity)) {
			main = TVContentActivity.class;
		} else if (useNewMobileLayout(activity)) {
			main = MobileContentActivity.class;
		} else {
			main = CategoryActivity.class;
		}
		start(activity, new Intent(activity, main), true);
	}

	/**
	 * Plays the clip: a live playlist for a live playlist clip, otherwise a playlist of the clip,
	 * resuming from the last position when resumable. The new TV layout plays inside its content
	 * screen; the others open their player (on the phone, the cast screen while a cast session is
	 * up, as the player then casts a clip that is not live). (Every caller passes animate false; no
	 * screen opened here animates.)
	 */
	public static void startVideo(Context ctx, MovieClip clip, boolean resumable, boolean animate) {
		sPlaylist = clip.isLivePlayList() ? new LivePlaylist(clip) : new Playlist(clip);
		sPlaylist.setCurrentClipIsResumable(resumable);
		Intent intent;
		if (useNewTvLayout(ctx)) {
			intent = new Intent(ctx, TVContentActivity.class);
			intent.putExtra(TVContentActivity.DEEP_LINK_VIDEO_PLAYBACK_ACTION, true);
		} else if (useNewMobileLayout(ctx)) {
			intent = new Intent(ctx, ChromeCastSessionManagerHelper.isCastConnected(ctx) && !clip.isLivePlayList()
					? MobileCastActivity.class : MobilePlayerActivity.class);
		} else {
			intent = new Intent(ctx, PlayerActivity.class);
		}
		start(ctx, intent, false);
	}

	public static void startDetail(Context ctx, MovieClip clip) {
		startDetail(ctx, clip, true);
	}

	public static void startDetail(Activity activity, MovieClip clip, boolean keepCaller) {
		startDetail((Context) activity, clip, keepCaller);
	}

	/**
	 * Details of a clip: in the content screen for the new layouts, on the detail screen
	 * otherwise.
	 */
	private static void startDetail(Context ctx, MovieClip clip, boolean keepCaller) {
		Intent intent;
		if (useNewTvLayout(ctx) || useNewMobileLayout(ctx)) {
			intent = new Intent(ctx, useNewTvLayout(ctx) ? TVContentActivity.class : MobileContentActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(DeepLinkUtils.DETAILS_URI + clip.getId()));
		} else {
			intent = new Intent(ctx, DetailActivity.class);
		}
		intent.putExtra(DeepLinkUtils.MOVIE_CLIP_KEY, clip);
		start(ctx, intent, !keepCaller);
	}

	/**
	 * Details from a details URI ("content://com.teltarix.firetv/details/video_id/N").
	 */
	public static void startDetail(Activity activity, Uri uri, boolean keepCaller) {
		Intent intent = new Intent(activity, useNewTvLayout(activity) ? TVContentActivity.class
				: useNewMobileLayout(activity) ? MobileContentActivity.class : DetailActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		start(activity, intent, !keepCaller);
	}

	/**
	 * Starts the screen. It becomes the root of a fresh task (so the splash is gone and Back leaves
	 * the app) when asked, when the caller is the splash, or when there is no calling activity.
	 */
	private static void start(Context ctx, Intent intent, boolean newTask) {
		if (newTask || ctx instanceof SplashActivity || !(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		ctx.startActivity(intent);
	}
}
