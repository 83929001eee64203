/*
 * Builds and sends five kinds of in-process broadcasts through LocalBroadcastManager: category
 * chosen, clip chosen with an action, video scale changed, up-next countdown and content cell
 * focus. Each sender puts its payload under fixed extra keys, and receivers read it back by the
 * same constants, so renaming a key on one side must be mirrored on the other. Every send goes
 * through one helper that drops the intent when the context is null.
 */
package com.teltarix.firetv.tv;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.player.TVVideoWidget;

/**
 * The local broadcasts that tie the TV screen's widgets to TVContentActivity. Each intent's
 * action is the constant itself, as the receiver compares actions by identity.
 */
public class TvIntent {

	public static final String CATEGORY_SELECTED_ACTION = "com.teltarix.firetv.tv.CATEGORY_SELECTED";
	public static final String CATEGORY_KEY = "category";
	public static final String CATEGORY_SHOW_SPOTLIGHTS_KEY = "show_spotlights";

	public static final String MOVIE_CLIP_SELECTED_ACTION = "com.teltarix.firetv.tv.MOVIE_CLIP_SELECTED";
	public static final String MOVIE_CLIP_KEY = "movie_clip";
	public static final String MOVIE_CLIP_ACTION_KEY = "movie_clip_action";

	public static final String NOTIFY_VIDEO_SCALE_CHANGED = "com.teltarix.firetv.tv.VIDEO_SCALE_CHANGED";
	public static final String NOTIFY_VIDEO_SCALE_STATE_KEY = "video_scale_state";

	public static final String NOTIFY_UP_NEXT = "com.teltarix.firetv.tv.UP_NEXT";
	public static final String NOTIFY_UP_NEXT_COUNTDOWN = "up_next_countdown";

	public static final String CONTENT_ITEM_WIDGET_FOCUSED_ACTION = "com.teltarix.firetv.tv.CONTENT_ITEM_WIDGET_FOCUSED";
	public static final String CONTENT_ITEM_WIDGET_FOCUSED = "focused";

	/**
	 * A null context drops the broadcast silently; callers get no sign that nothing was sent.
	 */
	private static void send(Context context, Intent intent) {
		if (context != null) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * showSpotlights tells the receiver whether to show the category's spotlights; the menu
	 * entries and sub-category entries in this code always pass true.
	 */
	public static void sendCategorySelected(Context context, Category category, boolean showSpotlights) {
		Intent intent = new Intent(CATEGORY_SELECTED_ACTION);
		intent.putExtra(CATEGORY_KEY, category);
		intent.putExtra(CATEGORY_SHOW_SPOTLIGHTS_KEY, showSpotlights);
		send(context, intent);
	}

	public static void sendMovieClipSelected(Context context, MovieClip clip, MovieClipClickHandler.ACTION action) {
		Intent intent = new Intent(MOVIE_CLIP_SELECTED_ACTION);
		intent.putExtra(MOVIE_CLIP_KEY, clip);
		// The action tells the receiver what to do with the clip; the callers shown use DETAILS
		// for a click and PLAYBACK_FULL_SCREEN for the play key or after a purchase or login.
		intent.putExtra(MOVIE_CLIP_ACTION_KEY, action);
		send(context, intent);
	}

	public static void sendVideoScaleChanged(Context context, TVVideoWidget.SCALED_VIDEO_STATE state) {
		Intent intent = new Intent(NOTIFY_VIDEO_SCALE_CHANGED);
		// TVMenuWidget reads this extra and hides itself while the state is FULL_SCREEN.
		intent.putExtra(NOTIFY_VIDEO_SCALE_STATE_KEY, state);
		send(context, intent);
	}

	/**
	 * Called from a timer thread; a null context (no current activity) sends nothing.
	 */
	public static void sendNotifyUpNext(Context context, int countdown) {
		Intent intent = new Intent(NOTIFY_UP_NEXT);
		intent.putExtra(NOTIFY_UP_NEXT_COUNTDOWN, countdown);
		send(context, intent);
	}

	public static void sendContentItemFocused(Context context, boolean focused) {
		Intent intent = new Intent(CONTENT_ITEM_WIDGET_FOCUSED_ACTION);
		// TvContentItemWidget sends true and false here as its focus comes and goes.
		intent.putExtra(CONTENT_ITEM_WIDGET_FOCUSED, focused);
		send(context, intent);
	}
}
