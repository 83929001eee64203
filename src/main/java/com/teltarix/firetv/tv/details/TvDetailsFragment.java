/*
 * Builds the details screen for the clip in code, with no layout resource, and returns it at once.
 * Two remote loads then finish it. loadVPos reveals Resume when a last position exists, and for an
 * episodic clip loadAdditionData fills the episode row; each callback checks isAdded before it
 * touches the view. Play and Resume both call startVideo with the same clip and differ only in the
 * resume flag. onResume moves focus to Play when nothing in the view holds it.
 */
package com.teltarix.firetv.tv.details;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.tv.content.table.TvContentTableWidgetRow;

/**
 * A clip's details on the TV screen: thumbnail, title, meta, description, Play and (once the
 * user's last position is known) Resume; a series lists its episodes below.
 */
public class TvDetailsFragment extends AbstractTvDetailsFragment {

	private Button mPlay;
	private Button mResume;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final MovieClip clip = getMovieClip();
		int pad = UIUtils.dp(48);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad * 2, pad * 2, pad, pad);
		LinearLayout top = new LinearLayout(getContext());
		root.addView(top);
		AsyncImageView thumbnail = new AsyncImageView(getContext());
		thumbnail.setImageBitmapAsync(clip);
		int aspect = clip.getThumbnailAspectRatio();
		top.addView(thumbnail, new LinearLayout.LayoutParams(UIUtils.getDetailsThumbnailWidth(aspect), UIUtils.getDetailsThumbnailHeight(aspect)));
		LinearLayout text = new LinearLayout(getContext());
		text.setOrientation(LinearLayout.VERTICAL);
		text.setPadding(pad / 2, 0, 0, 0);
		top.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addText(text, clip.getTitle(), 32);
		// The rating can be missing or the literal string "null"; both leave it out of the meta
		// line, otherwise it is appended after two spaces.
		String rating = clip.getRating() == null || "null".equals(clip.getRating()) ? "" : "  " + clip.getRating();
		addText(text, clip.getDurationText() + "  " + clip.getPublishDateString() + rating, 16);
		addText(text, clip.getDescription(), 18);
		LinearLayout buttons = new LinearLayout(getContext());
		text.addView(buttons);
		mPlay = addButton(buttons, R.string.detail_play, clip, false);
		mResume = addButton(buttons, R.string.detail_resume, clip, true);
		// Resume starts hidden and is shown only by the loadVPos callback below.
		mResume.setVisibility(View.GONE);

		final TvContentTableWidgetRow episodes = new TvContentTableWidgetRow(getContext());
		root.addView(episodes);
		clip.loadVPos(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// The result can arrive after the fragment is detached, and isAdded keeps the view
				// from being touched then. Only a last position above 0 counts as something to
				// resume.
				if (isAdded() && clip.getLastPosition() > 0) {
					mResume.setVisibility(View.VISIBLE);
				}
			}
		});
		if (clip.isEpisodic()) {
			clip.loadAdditionData(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					ContentSet set = clip.getSetPlaylist();
					// isAdded is checked on every pass because getResources, used for the cell
					// count, needs a fragment that is still attached.
					for (int i = 0; isAdded() && i < set.count(); i++) {
						// Each episode is sized as one of row_cell_count cells, like a content
						// table row. All episodes go into this one row with no wrapping.
						episodes.add((MovieClip) set.item(i), getResources().getInteger(R.integer.row_cell_count), true);
					}
				}
			});
		}
		return root;
	}

	private void addText(LinearLayout parent, String value, int sp) {
		TextView view = new TextView(getContext());
		view.setText(value);
		view.setTextColor(Color.WHITE);
		view.setTextSize(sp);
		parent.addView(view);
	}

	private Button addButton(LinearLayout parent, int label, final MovieClip clip, final boolean resume) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo(clip, resume);
			}
		});
		parent.addView(button);
		return button;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus goes to Play only when nothing in the view holds it, so a focus the user left on
		// another view is kept.
		if (getView() != null && !getView().hasFocus()) {
			mPlay.requestFocus();
		}
	}
}
