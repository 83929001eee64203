/*
 * Base for clip details screens. newInstance picks the series or single-title subclass from
 * whether the clip is episodic and stores the clip in the fragment arguments. Subclasses must call
 * init before using getMovieClip or getDisplayMode, because init reads the clip back and picks one
 * of four display modes from screen orientation and thumbnail aspect ratio.
 */
package com.teltarix.firetv.mobile.widgets.details;

import android.os.Bundle;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.mobile.UIUtils;

public abstract class AbstractMobileDetailsFragment extends AbstractMobileFragment {
	private static final String STATE_TAG_MOVIE_CLIP = "TAG_MOVIE_CLIP";

	protected enum DISPLAY_MODE {
		LANDSCAPE_4_3, LANDSCAPE_16_9, PORTRAIT_4_3, PORTRAIT_16_9
	};

	private DISPLAY_MODE display_mode;

	private MovieClip mClip;

	public static final AbstractMobileDetailsFragment newInstance(MovieClip clip) {
		AbstractMobileDetailsFragment fragment;
		if (clip.isEpisodic()) {
			fragment = new MobileSeriesFragment();
		} else {
			fragment = new MobileDetailsFragment();
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable(STATE_TAG_MOVIE_CLIP, clip);
		fragment.setArguments(bundle);

		return fragment;
	}

	protected void init() {
		mClip = getArguments().getParcelable(STATE_TAG_MOVIE_CLIP);

		if (UIUtils.isScreenOrientationPortrait()) {
			// An aspect ratio value of 2 selects the 4:3 mode, and any other value gives 16:9.
			display_mode = mClip.getThumbnailAspectRatio() == 2 ? DISPLAY_MODE.PORTRAIT_4_3 : DISPLAY_MODE.PORTRAIT_16_9;
		} else {
			display_mode = mClip.getThumbnailAspectRatio() == 2 ? DISPLAY_MODE.LANDSCAPE_4_3 : DISPLAY_MODE.LANDSCAPE_16_9;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sends a screen track on every resume, using the clip that init must already have loaded.
		Channel.getInstance().postScreenTrack(getMovieClip());
	}

	protected DISPLAY_MODE getDisplayMode() {
		return display_mode;
	}

	protected MovieClip getMovieClip() {
		return mClip;
	}

	protected void resizeAssetThumbnail(MovieClip clip, ImageView imageView) {
		imageView.getLayoutParams().height = UIUtils.getDetailsThumbnailHeight(clip.getThumbnailAspectRatio());
		imageView.getLayoutParams().width = UIUtils.getDetailsThumbnailWidth(clip.getThumbnailAspectRatio());
	}
}
