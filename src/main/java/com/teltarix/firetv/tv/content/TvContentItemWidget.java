/*
 * A focusable cell built in code: an AsyncImageView fills the frame, with a one-line title over
 * its bottom edge. update binds a clip; until then, clicks and the play key do nothing. A click
 * sends a DETAILS selection, and releasing the media play or play/pause key sends full-screen
 * playback. Each focus gain or loss is broadcast.
 */
package com.teltarix.firetv.tv.content;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.TvIntent;

/**
 * A clip's cell on the TV screen: its thumbnail, with its title below when asset titles show.
 * A click opens its details, the play key plays it; focus changes are broadcast for the
 * thumbnail overlay.
 */
public class TvContentItemWidget extends FrameLayout {

	private final AsyncImageView mThumbnail;
	private final TextView mTitle;
	private MovieClip mClip;

	public TvContentItemWidget(Context context) {
		super(context);
		setFocusable(true);
		setBackgroundResource(R.drawable.tv_focus_background);
		int pad = UIUtils.dp(4);
		setPadding(pad, pad, pad, pad);
		mThumbnail = new AsyncImageView(context);
		addView(mThumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setBackgroundColor(0x99000000);
		mTitle.setSingleLine(true);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClip != null) {
					TvIntent.sendMovieClipSelected(getContext(), mClip, MovieClipClickHandler.ACTION.DETAILS);
				}
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TvIntent.sendContentItemFocused(getContext(), hasFocus);
			}
		});
	}

	/**
	 * Sizes the cell to one of cellsPerRow across the screen, scaled; aspect ratio 2 is 4:3,
	 * others 16:9.
	 */
	public void updateThumbnailSize(int cellsPerRow, int thumbnailAspectRatio, double scale) {
		// The width is 90% of the screen split into cellsPerRow cells, times scale; for example, a
		// 1920-pixel screen with 5 cells and scale 1.0 gives 345 wide, then 258 high at 4:3 or 194
		// high at 16:9.
		int width = (int) (UIUtils.getScreenWidth() * 0.9 / cellsPerRow * scale);
		int height = (int) (width * (thumbnailAspectRatio == 2 ? 3.0 / 4 : 9.0 / 16));
		// Sets FrameLayout.LayoutParams, replacing whatever params the cell had.
		setLayoutParams(new LayoutParams(width, height));
	}

	public void update(MovieClip clip) {
		mClip = clip;
		// clip must be non-null, as its title is read at once; the title also becomes the
		// accessibility description.
		mThumbnail.setImageBitmapAsync(clip);
		mTitle.setText(clip.getTitle());
		setContentDescription(clip.getTitle());
	}

	public MovieClip getMovieClip() {
		return mClip;
	}

	public void showAssetTitles(boolean show) {
		mTitle.setVisibility(show ? VISIBLE : GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the key; other keys, and any key before a clip is bound, get the
		// default handling.
		if (mClip != null && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
			TvIntent.sendMovieClipSelected(getContext(), mClip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
