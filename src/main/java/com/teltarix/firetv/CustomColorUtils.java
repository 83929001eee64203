package com.teltarix.firetv;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;

/**
 * Colours that the channel's options set (as "#RRGGBB" or "#AARRGGBB"), with the app's defaults,
 * and shades of a colour.
 */
public class CustomColorUtils {

	/**
	 * The colour of the option, or def when the option is missing or not a colour.
	 */
	public static int getOptionColor(String option, int def) {
		String value = JSONAdapter.getInstance().getShowStringValue(option);
		if (value == null || value.isEmpty()) {
			return def;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * The tablet and Kindle screens' background; other devices keep their own.
	 */
	public static void setTabletKindleBackground(View view) {
		if (view != null && AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet) {
			view.setBackgroundColor(getOptionColor("tablet_background_color", 0xFF1C1C1C));
		}
	}

	public static void setTvMetaColorTitle(TextView view) {
		view.setTextColor(getOptionColor("tv_meta_title_color", Color.WHITE));
	}

	public static void setTvMetaColorDescription(TextView view) {
		view.setTextColor(getOptionColor("tv_meta_description_color", Color.LTGRAY));
	}

	public static void setTabletTitleColor(TextView view) {
		view.setTextColor(getOptionColor("tablet_title_color", Color.WHITE));
	}

	public static void setTabletDescriptionColor(TextView view) {
		view.setTextColor(getOptionColor("tablet_description_color", Color.LTGRAY));
	}

	/**
	 * Dark by perceived brightness (ITU-R BT.601 weights), below the middle.
	 */
	public static boolean isColorDark(int color) {
		double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return brightness < 0.5;
	}

	/**
	 * Moves the colour towards white by factor (0 keeps it, 1 gives white).
	 */
	public static int getLighterShade(int color, float factor) {
		return Color.argb(Color.alpha(color),
				(int) (Color.red(color) + (255 - Color.red(color)) * factor),
				(int) (Color.green(color) + (255 - Color.green(color)) * factor),
				(int) (Color.blue(color) + (255 - Color.blue(color)) * factor));
	}

	/**
	 * Moves the colour towards black by factor (0 keeps it, 1 gives black).
	 */
	public static int getDarkerShade(int color, float factor) {
		return Color.argb(Color.alpha(color),
				(int) (Color.red(color) * (1 - factor)),
				(int) (Color.green(color) * (1 - factor)),
				(int) (Color.blue(color) * (1 - factor)));
	}
}
