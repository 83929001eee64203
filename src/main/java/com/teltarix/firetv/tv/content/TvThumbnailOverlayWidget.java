/*
 * Shows a small, non-focusable caption for a content cell and is hidden at first. update places
 * the text by the difference between the cell's window position and this widget's, so the overlay
 * can sit anywhere above the cells in the layout.
 */
package com.teltarix.firetv.tv.content;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.internal.AppConsts;

/**
 * Over the focused cell (when the channel enables cell overlays): the clip's title and
 * duration. update(null) hides it.
 */
public class TvThumbnailOverlayWidget extends FrameLayout {

	private final TextView mText;

	public TvThumbnailOverlayWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setBackgroundColor(0xCC000000);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		setVisibility(GONE);
	}

	public void update(TvContentItemWidget item) {
		// Also hidden for a cell with no clip, or when AppConsts turns cell overlays off.
		if (item == null || item.getMovieClip() == null || !AppConsts.isCellThumbnailOverlayEnabled()) {
			setVisibility(GONE);
			return;
		}
		MovieClip clip = item.getMovieClip();
		mText.setText(clip.getTitle() + "\n" + clip.getDurationText());
		int[] where = new int[2];
		int[] mine = new int[2];
		item.getLocationInWindow(where);
		getLocationInWindow(mine);
		mText.setTranslationX(where[0] - mine[0]);
		// Placed at the cell's left edge, just below its bottom: a cell at window y 300 with
		// height 200, over an overlay at y 100, puts the text at 400.
		mText.setTranslationY(where[1] - mine[1] + item.getHeight());
		setVisibility(VISIBLE);
	}
}
