package com.teltarix.firetv.mobile.widgets.content.inprogress;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.squareup.picasso.Picasso;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

/**
 * The "continue watching" row: the clips in progress side by side; a tap resumes the clip.
 */
public class MobileInProgressWidget extends RecyclerView {

	private MovieClipClickHandler mListener;
	private ContentSet mContent;
	private int mAspectRatio = 1;

	public MobileInProgressWidget(Context context) {
		this(context, null);
	}

	public MobileInProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setAdapter(new Adapter());
	}

	public void setListener(MovieClipClickHandler listener) {
		mListener = listener;
	}

	public void setInProgressContent(ContentSet content, int aspectRatio) {
		mContent = content;
		mAspectRatio = aspectRatio;
		getAdapter().notifyDataSetChanged();
	}

	private class Adapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ImageView image = new ImageView(parent.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(8, 0, 8, 0);
			return new ViewHolder(image) {
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final MovieClip clip = (MovieClip) mContent.item(position);
			ImageView image = (ImageView) holder.itemView;
			int width = UIUtils.getTileCardWidth(mAspectRatio);
			image.setLayoutParams(new LayoutParams(width, (int) UIUtils.calculateCardHeightForWidth(width, mAspectRatio)));
			image.setContentDescription(clip.getTitle());
			if (clip.getThumbnailUrl() != null) {
				Picasso.with(getContext()).load(clip.getThumbnailUrl()).into(image);
			}
			image.setOnClickListener(new OnClickListener() {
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
			return mContent != null ? mContent.count() : 0;
		}
	}
}
