package com.teltarix.firetv.tv.epg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

import java.util.SortedSet;

/**
 * The TV programme guide grid: a row per channel. A click on a row plays its channel.
 */
public class TVGridView extends ScrollView {

	private final LinearLayout mRows;
	private int mVisibleChannelCount = 5;
	private int mJumpRow = 0;

	public TVGridView(Context context) {
		this(context, null);
	}

	public TVGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		addView(mRows);
	}

	public void setVisibleChannelCount(int count) {
		mVisibleChannelCount = count;
	}

	public void setSelectorEnabled(boolean enabled) {
		setSelected(enabled);
	}

	public void setUp(Context context, SortedSet<EpgChannel> channels, final MovieClipClickHandler handler) {
		mRows.removeAllViews();
		for (final EpgChannel channel : channels) {
			TextView row = new TextView(context);
			row.setText(channel.getChannelNumber() + "  " + channel.getTitle());
			row.setTextColor(Color.WHITE);
			row.setPadding(24, 16, 24, 16);
			row.setFocusable(true);
			row.setBackgroundResource(R.drawable.tv_focus_background);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.onMovieClipClicked(channel, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
				}
			});
			mRows.addView(row);
		}
		jumpToRow(mJumpRow);
	}

	public void jumpToRow(int row) {
		mJumpRow = row;
		if (row < mRows.getChildCount()) {
			mRows.getChildAt(row).requestFocus();
		}
	}

	public void onDestory() {
		mRows.removeAllViews();
	}
}
