/*
 * Posts and withdraws a home-screen card that opens the splash. The static methods share nothing
 * but the channel and notification ids.
 */
package com.teltarix.firetv.gtv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.splash.SplashActivity;

/**
 * Recommendations on the Android TV home screen: a "watch now" card that opens the app.
 */
public class RecommendationsService {
	private static final String CHANNEL_ID = "recommendations";
	private static final int WATCH_NOW_ID = 1;

	/**
	 * cancelAll removes every notification this app has posted, not only the card.
	 */
	public static void purgeRecommendation(Context ctx) {
		manager(ctx).cancelAll();
	}

	public static void postRecommendation(Context ctx) {
		NotificationManager manager = manager(ctx);
		Notification.Builder builder;
		// From Android O a notification must name a channel; creating one whose id already exists
		// does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppConsts.APP_TITLE, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		// Request code 0 and no extras make every post build an equal PendingIntent.
		Intent open = new Intent(ctx, SplashActivity.class);
		builder.setContentTitle(AppConsts.APP_TITLE)
				.setContentText(ctx.getString(R.string.watch_now))
				.setSmallIcon(R.drawable.logo)
				.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.logo))
				.setCategory(Notification.CATEGORY_RECOMMENDATION)
				.setLocalOnly(true)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_IMMUTABLE));
		// The fixed id 1 makes a new post replace the earlier card instead of adding another.
		manager.notify(WATCH_NOW_ID, builder.build());
	}

	private static NotificationManager manager(Context ctx) {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
