/*
 * Responds to each broadcast it receives by telling the Fire TV launcher, through a
 * package-targeted CAPABILITIES broadcast, whether the app can start playback directly or must
 * first sign the user in. onReceive makes sure the Channel singleton exists first, initializing it
 * asynchronously when it is missing, because broadcastCapabilities reads options and SKU lists
 * from it. Both outgoing intents point the launcher at SplashActivity with a new-task flag and
 * differ only in their extra keys and action. The parse helpers strip channel-scheme prefixes from
 * incoming URIs to get video or source ids.
 */
package com.teltarix.firetv.amazon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.App;
import com.teltarix.firetv.common.splash.SplashActivity;

public class AmazonLauncherBroadcaster extends BroadcastReceiver
{
    private static final String TAG = AmazonLauncherBroadcaster.class.getName();
    public static final String INTENT_ACTION_LOGIN = "com.teltarix.firetv.LOGIN";
    public static final String INTENT_ACTION_PLAY = "com.teltarix.firetv.PLAY";
    private static final String VIDEO_ID_URI = AppConsts.CHANNEL_CODE+"://video_id/";
    private static final String SOURCE_ID_URI = AppConsts.CHANNEL_CODE+"://source_id/";


    @Override
	/**
	 * Receive com.amazon.device.CAPABILITIES intents.
	 * 
	 * If the channel is not initialized yet, initialize it first so that the app's Skus are available,
	 * then broadcast the capabilities.
	 *
	 */
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"onReceive(): Application is running: "+(Channel.getInstance() != null));

		// Initialization is asynchronous, so the capabilities are broadcast from the callback, and
		// only on success; a failed initialization sends nothing.
		if(Channel.getInstance() == null) { //app might not be running
			Channel.initInstance(context, AppConsts.CHANNEL_CODE, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception myException) {
					if (OmsObj.isApiSuccess(obj)) {
						broadcastCapabilities(context);
					} else {
						Log.e(TAG, "Failed to initilize channel");
					}				
				}
			});
		}
		else { //app is running
			broadcastCapabilities(context);
		}
	}
	
	
	/**
	 * Sends nothing when App.isFireTV returns false, and requires Channel.getInstance() to be
	 * non-null. Otherwise it sends exactly one intent. An app with no SKUs is playable; with
	 * billing enabled, playback depends on having purchases; without billing, it depends on a
	 * stored external ID. For example, SKUs present, billing option 0 and no ID lead to the
	 * sign-in broadcast.
	 */
	public static void broadcastCapabilities(Context context) {
		if(App.isFireTV(context)) {
			boolean isLoggedIn = PrefStore.getExtID(context) != null;
			// Any non-zero value of the add_app_billing option enables the billing branch; a
			// missing option counts as 0.
			boolean hasInAppBilling = Channel.getInstance().getOptionInt("add_app_billing", 0) != 0;
			// The two SKU queries differ only in their last argument, and each flag is true when
			// its list is non-empty.
			boolean hasPurchases = !Channel.getInstance().getApplicationSkus(false, true, false).isEmpty();
			boolean appHasSkus = !Channel.getInstance().getApplicationSkus(false, true, true).isEmpty();
			Log.d(TAG, "broadcastCapabilities(): isLoggedIn: "+isLoggedIn+" hasInAppBilling : "+ hasInAppBilling +" hasPurchases: "+hasPurchases+" appHasSkus:"+appHasSkus);
			Log.d(TAG, "broadcastCapabilities(): INTENT_ACTION_LOGIN = "+INTENT_ACTION_LOGIN);
			Log.d(TAG, "broadcastCapabilities(): INTENT_ACTION_PLAY = "+INTENT_ACTION_PLAY);
			
			if(!appHasSkus){ 
				broadcastPlaybackIntent(context);
			}
			else if(hasInAppBilling){//with in-app billing, playback needs purchases; otherwise broadcast login intent
				if (hasPurchases) {
					broadcastPlaybackIntent(context);
				}
				else{
					broadcastLoginNeeded(context);
				}
			}
			else if (isLoggedIn) { //logged in means an ext ID is stored
				broadcastPlaybackIntent(context);
			}
			else { //otherwise we need to login.
				broadcastLoginNeeded(context);
			}
		}
	}
	
	
	/**
	 * Offers the launcher a sign-in entry that opens SplashActivity in a new task with the LOGIN
	 * action; the partner id and display name come from AppConsts.
	 */
	private static void broadcastLoginNeeded(Context context) {
		Log.d(TAG, "broadcastLoginNeeded()");
		Intent intent = new Intent();
		intent.setPackage("com.amazon.tv.launcher");
		intent.setAction("com.amazon.device.CAPABILITIES");
		intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_ACTION", INTENT_ACTION_LOGIN);
		intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_PACKAGE", context.getPackageName());
		intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS", SplashActivity.class.getName());
		intent.putExtra("amazon.intent.extra.SIGNIN_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("amazon.intent.extra.PARTNER_ID", AppConsts.getAmazonPartnerId());
		intent.putExtra("amazon.intent.extra.DISPLAY_NAME", AppConsts.APP_TITLE);
		logIntent(intent,"SIGNIN_INTENT");
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * Offers the launcher a play entry built like the sign-in one, but with the PLAY_INTENT keys
	 * and the PLAY action.
	 */
	private static void broadcastPlaybackIntent(Context context) {
		Log.d(TAG, "broadcastPlaybackIntent()");
		Intent intent = new Intent();
		intent.setPackage("com.amazon.tv.launcher");
		intent.setAction("com.amazon.device.CAPABILITIES");
		intent.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", INTENT_ACTION_PLAY);
		intent.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", context.getPackageName());
		intent.putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", SplashActivity.class.getName());
		intent.putExtra("amazon.intent.extra.PLAY_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("amazon.intent.extra.PARTNER_ID", AppConsts.getAmazonPartnerId());
		intent.putExtra("amazon.intent.extra.DISPLAY_NAME", AppConsts.APP_TITLE);
		logIntent(intent,"PLAY_INTENT");
		context.sendBroadcast(intent);
	}
	
	
	
	/**
	 * Parse the videoId from the intent's uri string.
	 */
	public static String parseVideoId(Uri intentUri) {
		String videoId = null;
		if (intentUri != null) {
			String str = intentUri.toString();
			if (str.toUpperCase().startsWith(VIDEO_ID_URI.toUpperCase())) {
				videoId = str.substring(VIDEO_ID_URI.length());
			}
		}
		
		return videoId;
	}
	
	
	/**
	 * Parse the sourceId from the intent's uri string.
	 */
	public static String parseSourceId(Uri intentUri) {
		// Follows the same rule as parseVideoId with the source_id prefix; a URI that is exactly
		// the prefix gives an empty string.
		String sourceId = null;
		if (intentUri != null) {
			String str = intentUri.toString();
			if (str.toUpperCase().startsWith(SOURCE_ID_URI.toUpperCase())) {
				sourceId = str.substring(SOURCE_ID_URI.length());
			}
		}
		
		return sourceId;
	}


	/**
	 * Logs the four extras whose keys are built from whichIntent, plus the shared partner and
	 * display-name extras; for example, "PLAY_INTENT" reads the key ending in PLAY_INTENT_ACTION.
	 */
	private static void logIntent(Intent intent, String whichIntent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Log.d(TAG,"amazon.intent.extra."+whichIntent+"_ACTION= "+bundle.get("amazon.intent.extra."+whichIntent+"_ACTION"));
			Log.d(TAG,"amazon.intent.extra."+whichIntent+"_PACKAGE = "+bundle.get("amazon.intent.extra."+whichIntent+"_PACKAGE"));
			Log.d(TAG,"amazon.intent.extra."+whichIntent+"_CLASS = "+bundle.get("amazon.intent.extra."+whichIntent+"_CLASS"));
			Log.d(TAG,"amazon.intent.extra."+whichIntent+"_FLAGS = "+bundle.get("amazon.intent.extra."+whichIntent+"_FLAGS"));

			Log.d(TAG,"amazon.intent.extra.PARTNER_ID = "+bundle.get("amazon.intent.extra.PARTNER_ID"));
			Log.d(TAG,"amazon.intent.extra.DISPLAY_NAME = "+bundle.get("amazon.intent.extra.DISPLAY_NAME"));
		}
	}
}
