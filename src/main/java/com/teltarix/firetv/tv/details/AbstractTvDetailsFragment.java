/*
 * Builds the TV details screens from a clip. newInstance packs the clip as a parcelable under
 * ARG_MOVIE_CLIP, and subclasses read it back through getMovieClip, so they need that argument
 * set.
 */
package com.teltarix.firetv.tv.details;

import android.os.Bundle;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractTVFragment;

/**
 * Base of the TV details screens; the clip comes in the arguments.
 */
public abstract class AbstractTvDetailsFragment extends AbstractTVFragment {

	protected static final String ARG_MOVIE_CLIP = "movie_clip";

	public static AbstractTvDetailsFragment newInstance(MovieClip clip) {
		// Always creates the concrete TvDetailsFragment.
		AbstractTvDetailsFragment fragment = new TvDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_MOVIE_CLIP, clip);
		fragment.setArguments(args);
		return fragment;
	}

	protected MovieClip getMovieClip() {
		return getArguments().getParcelable(ARG_MOVIE_CLIP);
	}
}
