package com.teltarix.firetv.tv.settings;

import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A settings page of text (the category's data); it takes the focus to scroll.
 */
public class TVSettingsTextAccountWidget extends ScrollView {

	private final TextView mText;

	public TVSettingsTextAccountWidget(Context context) {
		super(context);
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(20);
		addView(mText);
		setFocusable(true);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
