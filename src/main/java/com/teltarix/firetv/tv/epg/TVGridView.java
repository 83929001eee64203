/*
 * Builds one horizontal row per channel in a vertical list inside a ScrollView. setUp adds each
 * channel's name cell at once and asks EpgObtainer for the next three hours of programmes,
 * appending a cell for each programme as the result arrives. A programme cell is 4 dp wide per
 * minute of its part inside that window. Every cell sends its action to the given handler on click
 * and HIGHLIGHT on focus. Row heights divide the view's height by the visible channel count and
 * are recomputed on each size change.
 */
package com.teltarix.firetv.tv.epg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.SortedSet;

/**
 * The TV programme guide grid: a row per channel, its name then its programmes of the coming
 * hours, each as wide as it lasts. Picking a channel or the programme on air plays the channel,
 * a later programme opens its details; a focused programme is reported as highlighted.
 */
public class TVGridView extends ScrollView {

	private static final long HOURS_MS = 3 * 60 * 60 * 1000L;

	private final LinearLayout mRows;
	private int mVisibleChannelCount = 5;
	/**
	 * The row to focus. It is stored so that a jumpToRow made before the rows exist takes effect
	 * in setUp.
	 */
	private int mJumpRow = 0;
	private boolean mSelectorEnabled = true;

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
		mSelectorEnabled = enabled;
	}

	public void setUp(Context context, SortedSet<EpgChannel> channels, final MovieClipClickHandler handler) {
		mRows.removeAllViews();
		// One now is shared by all channels, so every row covers the same window and equal times
		// line up across rows.
		final long now = System.currentTimeMillis();
		for (final EpgChannel channel : channels) {
			final LinearLayout row = new LinearLayout(context);
			mRows.addView(row);
			row.addView(cell(channel.getChannelNumber() + "  " + channel.getTitle(), UIUtils.dp(200), channel, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN, handler));
			EpgObtainer.getInstance(context).getPrograms(channel, now, now + HOURS_MS, new EpgObtainer.EpgObtainerListener() {
				@Override
				public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
				}

				@Override
				public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
					for (EpgProgram program : programs) {
						// Clipping to the window makes a programme that began earlier, or ends
						// later, only as wide as its visible part. For example, 10 minutes into a
						// one-hour programme it counts 50 minutes, so 50 * dp(4) wide, while its
						// label still shows the real start time.
						long from = Math.max(program.startTime(), now);
						long to = Math.min(program.stopTime(), now + HOURS_MS);
						String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(program.startTime()));
						row.addView(cell(time + "  " + program.getTitle(), (int) ((to - from) / 60000) * UIUtils.dp(4), program,
								program.startTime() <= now ? MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN : MovieClipClickHandler.ACTION.DETAILS, handler));
					}
				}
			});
		}
		// Before the first layout the height is 0 and sizeRows does nothing, which leaves
		// onSizeChanged to size the rows.
		sizeRows(getHeight());
		// A row asked for before setUp, or kept from an earlier setUp, gets its focus now that
		// rows exist.
		jumpToRow(mJumpRow);
	}

	private TextView cell(String text, int width, final MovieClip clip, final MovieClipClickHandler.ACTION action, final MovieClipClickHandler handler) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setTextColor(Color.WHITE);
		cell.setSingleLine(true);
		cell.setPadding(UIUtils.dp(12), UIUtils.dp(8), UIUtils.dp(12), UIUtils.dp(8));
		cell.setFocusable(true);
		// Without the selector the cell can still take focus but has no background to show it.
		if (mSelectorEnabled) {
			cell.setBackgroundResource(R.drawable.tv_focus_background);
		}
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.onMovieClipClicked(clip, action);
			}
		});
		cell.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					handler.onMovieClipClicked(clip, MovieClipClickHandler.ACTION.HIGHLIGHT);
				}
			}
		});
		cell.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		return cell;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		sizeRows(h);
	}

	/**
	 * The visible channel count shares the height.
	 */
	private void sizeRows(int height) {
		// With a height of 1080 and 6 visible channels, each row is 180 high. Rows whose cells
		// arrive later keep the height they were given here.
		for (int i = 0; height > 0 && i < mRows.getChildCount(); i++) {
			mRows.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height / mVisibleChannelCount));
		}
	}

	public void jumpToRow(int row) {
		mJumpRow = row;
		// A row past the end only records the index. Otherwise the row's first cell, the channel
		// name, takes focus.
		if (row < mRows.getChildCount()) {
			((ViewGroup) mRows.getChildAt(row)).getChildAt(0).requestFocus();
		}
	}

	public void onDestory() {
		// Removing every row also drops the cells' listeners, which hold the handler.
		mRows.removeAllViews();
	}
}
