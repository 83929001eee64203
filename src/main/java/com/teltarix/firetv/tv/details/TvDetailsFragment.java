package com.teltarix.firetv.tv.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.R;

/**
 * A clip's details on the TV screen: title, description and Play.
 */
public class TvDetailsFragment extends AbstractTvDetailsFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final MovieClip clip = getMovieClip();
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(96, 96, 96, 96);
		TextView title = new TextView(getContext());
		title.setText(clip.getTitle());
		title.setTextSize(32);
		root.addView(title);
		TextView description = new TextView(getContext());
		description.setText(clip.getDescription());
		root.addView(description);
		Button play = new Button(getContext());
		play.setText(R.string.detail_play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo(clip, false);
			}
		});
		root.addView(play, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}
}
