/*
 * Shows in-progress clips in a horizontal RecyclerView whose tiles are built in code.
 * setInProgressContent stores the content set and the aspect ratio, then asks the adapter to
 * rebind. onBindViewHolder reads both fields to size each tile, loads the thumbnail with Picasso,
 * and fills in the progress bar and the title. Tapping a tile sends the clip to mListener with the
 * resume action.
 */
package com.teltarix.firetv.mobile.widgets.content.inprogress;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.squareup.picasso.Picasso;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.mobile.widgets.ProgressBarWidget;

/**
 * The "continue watching" row: the clips in progress side by side, each with the part watched; a
 * tap resumes the clip.
 */
public class MobileInProgressWidget extends RecyclerView {

	/**
	 * The listener is read at tap time, so one set after binding still applies; when it is null,
	 * taps are ignored.
	 */
	private MovieClipClickHandler mListener;
	private ContentSet mContent;
	/**
	 * Stays 1 until setInProgressContent supplies a ratio.
	 */
	private int mAspectRatio = 1;

	public MobileInProgressWidget(Context context) {
		this(context, null);
	}

	public MobileInProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// setInProgressContent calls getAdapter() and relies on the adapter installed here.
		setAdapter(new Adapter());
	}

	public void setListener(MovieClipClickHandler listener) {
		mListener = listener;
	}

	public void setInProgressContent(ContentSet content, int aspectRatio) {
		mContent = content;
		mAspectRatio = aspectRatio;
		// Every tile is rebound, which is also needed when only the aspect ratio changed, because
		// tile sizes are computed in onBindViewHolder.
		getAdapter().notifyDataSetChanged();
	}

	private class Adapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The children are added in a fixed order: image at index 0, progress bar at 1, title
			// at 2. onBindViewHolder casts them by these indices, so reordering them breaks
			// binding.
			LinearLayout item = new LinearLayout(parent.getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			// These are raw pixels, not dp.
			item.setPadding(8, 0, 8, 0);
			ImageView image = new ImageView(parent.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(image);
			item.addView(new ProgressBarWidget(parent.getContext(), null));
			TextView title = new TextView(parent.getContext());
			title.setTextColor(UIUtils.getCardTextColor());
			title.setSingleLine(true);
			item.addView(title);
			// The holder is an empty anonymous subclass because RecyclerView.ViewHolder is
			// abstract.
			return new ViewHolder(item) {
			};
		}

		/**
		 * The clip's thumbnail, the part of it watched and its title.
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The cast assumes every item in the content set is a MovieClip.
			final MovieClip clip = (MovieClip) mContent.item(position);
			LinearLayout item = (LinearLayout) holder.itemView;
			ImageView image = (ImageView) item.getChildAt(0);
			int width = UIUtils.getTileCardWidth(mAspectRatio);
			item.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
			// The image fills the tile's width, and its height is computed from that width and the
			// aspect ratio.
			image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UIUtils.calculateCardHeightForWidth(width, mAspectRatio)));
			if (clip.getThumbnailUrl() != null) {
				Picasso.with(getContext()).load(clip.getThumbnailUrl()).into(image);
			}
			((ProgressBarWidget) item.getChildAt(1)).setup(clip);
			((TextView) item.getChildAt(2)).setText(clip.getTitle());
			// The listener is replaced on each bind, so a recycled tile reports the clip it now
			// shows.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onMovieClipClicked(clip, MovieClipClickHandler.ACTION.RESUME_PLAYBACK);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// With no content set yet, the row shows no tiles.
			return mContent != null ? mContent.count() : 0;
		}
	}
}
