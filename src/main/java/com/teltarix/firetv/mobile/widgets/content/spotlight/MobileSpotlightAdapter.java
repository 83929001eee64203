package com.teltarix.firetv.mobile.widgets.content.spotlight;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

/**
 * Mobile spotlight adapter, defines necessary operations to present the
 * spotlight content in a scrolling view.
 * 
 **/
public class MobileSpotlightAdapter extends RecyclerView.Adapter<MobileSpotlightViewHolder> {

	private final ContentSet mSet;
	private final MovieClipClickHandler mListener;

	public MobileSpotlightAdapter(ContentSet set, MovieClipClickHandler listener) {
		mSet = set;
		mListener = listener;
	}

	@Override
	public MobileSpotlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(parent.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Only set side margins when content needs to be dragged to center.
		if(UIUtils.isTablet() || !UIUtils.isScreenOrientationPortrait()) {
			int margin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.mobile_spotlight_margin);
			// Half a margin on each side leaves one full margin between neighbours, matching the
			// width plus margin that getItemWidth uses as the scroll step.
			layoutParams.setMargins(margin/2, margin, margin/2, margin);
		}
		
		layoutParams.width = UIUtils.getSpotlightWidth();
		layoutParams.height = UIUtils.getSpotlightHeight();
		
		view.setLayoutParams(layoutParams);
        view.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue typedValue = new TypedValue();
            view.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            view.setForeground(view.getResources().getDrawable(typedValue.resourceId, view.getContext().getTheme()));
        }
		return new MobileSpotlightViewHolder(mListener, view);
	}

	@Override
	public void onBindViewHolder(MobileSpotlightViewHolder holder, int position) {
		// Positions past the set size wrap back into it, so items repeat in a cycle; with 4 clips,
		// position 5003 shows clip 3.
		holder.update((MovieClip) mSet.item(position % mSet.count()));
	}

	@Override
	public int getItemCount() {
		// Two or more clips report MAX_SIZE positions so the list can scroll on in either
		// direction; a single clip or an empty set is shown as it is.
		return mSet.count() > 1 ? MobileSpotlightWidget.MAX_SIZE : mSet.count();
	}
	
	/**
	 * Query used to calculate offset for first element in list.
	 */
	public int getItemOffset(Context context) {
		int offset = 0;
		
		// Need to calculate a scroll amount if content needs to be dragged to center,
		// otherwise we're fine.
		if(UIUtils.isTablet() || !UIUtils.isScreenOrientationPortrait()) {
			int widthWithPadding = UIUtils.getSpotlightWidth() + context.getResources().getDimensionPixelSize(R.dimen.mobile_spotlight_margin);
			// Centres one item on screen; with a 1080 px screen, 800 px item and 40 px margin the
			// offset is (1080 - 840) / 2 = 120.
			offset = ((int) UIUtils.getScreenWidth() - widthWithPadding) / 2;
		}

		return offset;
	}

	/**
	 * Query used to calculate width of element.
	 */
	public int getItemWidth(Context context) {
		int widthWithPadding = 0;
		
		// Adjust the length of the scroll to account for margins
		if(UIUtils.isTablet() || !UIUtils.isScreenOrientationPortrait()) {
		    // One auto-scroll step is an item plus both half-margins, so each step lands on the
		    // next item.
		    widthWithPadding = UIUtils.getSpotlightWidth() + context.getResources().getDimensionPixelSize(R.dimen.mobile_spotlight_margin);
        } else {
            widthWithPadding = UIUtils.getSpotlightWidth();
        }
		
		return widthWithPadding;
	}
}
