package com.teltarix.firetv.mobile.widgets.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.squareup.picasso.Picasso;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

/**
 * The phone's details page of a clip: thumbnail, title, description and Play.
 */
public class MobileDetailsFragment extends AbstractMobileDetailsFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		init();
		final MovieClip clip = getMovieClip();
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		UIUtils.updateBackground(root, getActivity());
		root.setClickable(true);
		ImageView thumbnail = new ImageView(getContext());
		root.addView(thumbnail, new LinearLayout.LayoutParams(0, 0));
		resizeAssetThumbnail(clip, thumbnail);
		if (clip.getThumbnailUrl() != null) {
			Picasso.with(getContext()).load(clip.getThumbnailUrl()).into(thumbnail);
		}
		TextView title = new TextView(getContext());
		title.setText(clip.getTitle());
		title.setTextSize(22);
		root.addView(title);
		TextView description = new TextView(getContext());
		description.setText(clip.getDescription());
		root.addView(description);
		Button play = new Button(getContext());
		play.setText(R.string.detail_play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMovieClipClicked(clip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
			}
		});
		root.addView(play, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}
}
