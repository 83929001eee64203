package com.teltarix.firetv.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.cisco.infinitevideo.internal.JSONAdapter;
import com.teltarix.firetv.CustomColorUtils;

/**
 * Screen metrics, the geometry of cards, tiles, spotlights and thumbnails by aspect ratio
 * (2 is 4:3, any other value 16:9), and the colours the channel's options set. init(Context)
 * reads the screen; it is called again by each screen.
 */
public class UIUtils {

	private static DisplayMetrics sMetrics = new DisplayMetrics();
	private static Configuration sConfig = new Configuration();
	private static int sStatusBarHeight = 0;
	private static int sDefaultAspectRatio = 1;

	public static void init(Context ctx) {
		sMetrics = ctx.getResources().getDisplayMetrics();
		sConfig = ctx.getResources().getConfiguration();
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		sStatusBarHeight = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The dp as pixels of this screen. */
	public static int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, sMetrics);
	}

	private static double heightRatio(int aspectRatio) {
		return aspectRatio == 2 ? 3.0 / 4 : 9.0 / 16;
	}

	// Screen

	public static float getScreenWidth() {
		return sMetrics.widthPixels;
	}

	public static float getScreenHeight() {
		return sMetrics.heightPixels;
	}

	public static int getStatusBarHeight() {
		return sStatusBarHeight;
	}

	public static boolean isTablet() {
		return sConfig.smallestScreenWidthDp >= 600;
	}

	public static boolean isScreenOrientationPortrait() {
		return sConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getMaxDialogWidth() {
		return Math.min((int) (getScreenWidth() * 0.9), dp(560));
	}

	// Cards and tiles

	public static void setDefaultAspectRatio(int aspectRatio) {
		sDefaultAspectRatio = aspectRatio;
	}

	/**
	 * Columns of the content grid: 4:3 cards are narrower, so one more fits; tablets and
	 * landscape screens take more.
	 */
	public static int getCardCount(int aspectRatio) {
		int count = aspectRatio == 2 ? 3 : 2;
		if (isTablet()) {
			count += 1;
		}
		if (!isScreenOrientationPortrait()) {
			count += 1;
		}
		return count;
	}

	/**
	 * As getCardCount(aspectRatio), but never more columns than items.
	 */
	public static int getCardCount(Context ctx, int aspectRatio, int itemCount) {
		int count = getCardCount(aspectRatio);
		return itemCount > 0 ? Math.min(count, itemCount) : count;
	}

	/**
	 * Width of each of cardCount cards across the screen, less the spacing around them.
	 */
	public static int getTileCardWidth(Context ctx, int cardCount) {
		int spacing = dp(8);
		return ((int) getScreenWidth() - spacing * (cardCount + 1)) / Math.max(1, cardCount);
	}

	/**
	 * Width of a carousel card: a half card more than the grid's columns fits, so the next one
	 * peeks in.
	 */
	public static int getTileCardWidth(int aspectRatio) {
		return (int) (getScreenWidth() / (getCardCount(aspectRatio) + 0.5));
	}

	public static double calculateCardHeightForWidth(int width, int aspectRatio) {
		return width * heightRatio(aspectRatio);
	}

	public static double calculateSKUHeight(int width) {
		return width * heightRatio(1);
	}

	/**
	 * Height of a tile without a thumbnail of its own, as a card of the default aspect ratio.
	 */
	public static int getTileHeight() {
		return (int) calculateCardHeightForWidth(getTileCardWidth(null, getCardCount(sDefaultAspectRatio)), sDefaultAspectRatio);
	}

	public static int getSpotlightWidth() {
		return (int) (isTablet() || !isScreenOrientationPortrait() ? getScreenWidth() * 0.6 : getScreenWidth());
	}

	public static int getSpotlightHeight() {
		return (int) (getSpotlightWidth() * heightRatio(1));
	}

	public static int getDetailsThumbnailWidth(int aspectRatio) {
		return (int) (isScreenOrientationPortrait() ? getScreenWidth() : getScreenWidth() * 0.4);
	}

	public static int getDetailsThumbnailHeight(int aspectRatio) {
		return (int) (getDetailsThumbnailWidth(aspectRatio) * heightRatio(aspectRatio));
	}

	public static int getSearchThumbnailWidth(int aspectRatio) {
		return (int) (getScreenWidth() * (isTablet() ? 0.2 : 0.3));
	}

	public static int getSearchThumbnailHeight(int aspectRatio) {
		return (int) (getSearchThumbnailWidth(aspectRatio) * heightRatio(aspectRatio));
	}

	public static float getCardTextSize() {
		return isTablet() ? 16 : 14;
	}

	// Programme guide

	public static int get15MinuteGridTimeslotSize() {
		return dp(isTablet() ? 150 : 100);
	}

	public static float getGridChannelCellHeight() {
		return dp(64);
	}

	// Colours

	public static int getToolbarColor() {
		return CustomColorUtils.getOptionColor("toolbar_color", 0xFF212121);
	}

	/**
	 * -1 when the channel sets no navigation colour.
	 */
	public static int getNavColor() {
		return CustomColorUtils.getOptionColor("nav_color", -1);
	}

	/**
	 * "light" or "dark".
	 */
	public static String getNavTheme() {
		String theme = JSONAdapter.getInstance().getShowStringValue("nav_theme");
		return theme != null ? theme : "dark";
	}

	public static int getCardBackgroundColor() {
		return CustomColorUtils.getOptionColor("card_background_color", 0xFF2B2B2B);
	}

	public static int getCardTextColor() {
		return CustomColorUtils.getOptionColor("card_text_color", Color.WHITE);
	}

	public static int getSearchBackgroundColor() {
		return CustomColorUtils.getOptionColor("search_background_color", 0xFF121212);
	}

	public static boolean showSearchResultDescriptions() {
		return JSONAdapter.getInstance().getShowIntValue("search_show_descriptions", 1) == 1;
	}

	public static int getGridColorPrimary() {
		return CustomColorUtils.getOptionColor("grid_color_primary", 0xFF1E1E1E);
	}

	public static int getGridSecondayColor() {
		return CustomColorUtils.getOptionColor("grid_color_secondary", 0xFF2E2E2E);
	}

	public static int getGridTextSecondayColor() {
		return CustomColorUtils.getOptionColor("grid_text_color_secondary", Color.LTGRAY);
	}

	public static int getGridHighlightColor() {
		return CustomColorUtils.getOptionColor("grid_highlight_color", 0xFF1565C0);
	}

	public static int getOfferPageButtonBgColor() {
		return CustomColorUtils.getOptionColor("offer_page_button_bg_color", 0xFF424242);
	}

	public static int getOfferPageButtonTitleColor() {
		return CustomColorUtils.getOptionColor("offer_page_button_title_color", Color.WHITE);
	}

	public static int getOfferPageButtonHighlightColor() {
		return CustomColorUtils.getOptionColor("offer_page_button_highlight_color", 0xFF1565C0);
	}

	public static int getOfferPageButtonTitleHighlightColor() {
		return CustomColorUtils.getOptionColor("offer_page_button_title_highlight_color", Color.WHITE);
	}

	/**
	 * The app's background colour on the view, or on the activity's window when the view is null.
	 */
	public static void updateBackground(View view, Activity activity) {
		int color = CustomColorUtils.getOptionColor("app_background_color", 0xFF121212);
		if (view != null) {
			view.setBackgroundColor(color);
		} else if (activity != null) {
			activity.getWindow().getDecorView().setBackgroundColor(color);
		}
	}
}
