/*
 * Shows one clip's spotlight image in a list cell and passes taps to a click handler. The adapter
 * creates a bare ImageView, so the cast holds. Update stores the clip and loads its image scaled
 * to fit, and onClick uses that stored clip, so update must run before any tap.
 */
package com.teltarix.firetv.mobile.widgets.content.spotlight;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

/**
 * Mobile spotlight item.
 * 
 **/
public class MobileSpotlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private MovieClip mClip;
	private ImageView mImageView;
	private MovieClipClickHandler mListener;

	public MobileSpotlightViewHolder(MovieClipClickHandler listener, View v) {
		super(v);
		v.setOnClickListener(this);
		mImageView = (ImageView) v;
		mListener = listener;
	}

	public void update(MovieClip clip) {
		mClip = clip;
		Picasso.with(mImageView.getContext()).load(clip.getSpotlightUrl()).fit().into(mImageView);
	}

	@Override
	public void onClick(final View view) {
		if (mListener != null) {
            // Disabling the view for 500 ms drops quick repeat taps, so one tap opens details
            // (episodic clips) or full-screen playback only once.
            view.setEnabled(false);
			mListener.onMovieClipClicked(mClip, mClip.isEpisodic() ? MovieClipClickHandler.ACTION.DETAILS
					: MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 500);
		}
	}
}
