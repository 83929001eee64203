/*
 * Shows a horizontal Leanback row of spotlight cells whose height comes from the category and the
 * spotlight cell size, and drives video previews for the selected cell. init(Category, boolean)
 * picks the heights, builds a TVSpotlightAdapter and selects its middle block. expand and shrink
 * animate between the focused and unfocused heights, and focusSearch shrinks sticky rows on
 * vertical moves. While the row is attached, a layout and scroll monitor resizes the selected
 * cell's scaled video, and a scale-change broadcast or idle scrolling sends a preview event. A
 * selection listener tells the adapter which holder is selected, and the heights, category and
 * sticky flag survive instance-state saving.
 */
package com.teltarix.firetv.tv.content.spotlights;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.TvIntent;
import com.teltarix.firetv.tv.player.TVVideoProxy;
import com.teltarix.firetv.tv.player.TVVideoWidget;

public class TvSpotlightWidget extends HorizontalGridView {
    /**
     * All heights are fractions of the system display height, fixed once at class load; on a
     * 1080-pixel display they are LARGE 756, MEDIUM 648, SMALL 360, WIDE 540 and UNFOCUSED 324.
     */
    private static final int LARGE_HEIGHT = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7);
    private static final int MEDIUM_HEIGHT = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.6);
    private static final int SMALL_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
    private static final int WIDE_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
    private static final int UNFOCUSED_HEIGHT = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.3);

    /**
     * Comes from the hosting AbstractTVActivity when there is one, otherwise it is a new proxy
     * built with null; the preview and resize checks below consult it.
     */
    private TVVideoProxy videoProxy;
    private Category category;
    private ContentSet spotlights;
    private boolean hasStickySpotlights;
    private OnChildViewHolderSelectedListener selectedChildListener;

    /**
     * focusedHeight is the height expand returns to; rowHeight holds the last target height, which
     * animateRowHeight sets as soon as an animation starts rather than when it ends.
     */
    private int focusedHeight = SMALL_HEIGHT;
    private int rowHeight = SMALL_HEIGHT;

    public TvSpotlightWidget(Context context) {
        super(context);
        init();
    }
	
	public TvSpotlightWidget (Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvSpotlightWidget(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	/**
	 * One shared instance, so the listener removed in onDetachedFromWindow is the same object that
	 * was added on attach.
	 */
	private final LayoutMonitor layoutMonitor = new LayoutMonitor();
	
	/**
	 * Starts every row at the small height, and lays out one extra screen width of cells beyond
	 * the visible area.
	 */
	private void init() {
        setRowHeight(rowHeight);
        setExtraLayoutSpace((int) UIUtils.getScreenWidth());
        videoProxy = (getContext() instanceof AbstractTVActivity) ? ((AbstractTVActivity)getContext()).getVideoProxy() 
            : new TVVideoProxy(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        super.addOnLayoutChangeListener(layoutMonitor);
        super.getViewTreeObserver().addOnScrollChangedListener(layoutMonitor);
        // A new listener is made on each attach, and the field keeps it so detach can remove that
        // same one.
        selectedChildListener = new SelectedChildListener();
        setOnChildViewHolderSelectedListener(selectedChildListener);
        LocalBroadcastManager.getInstance(getContext()).
            registerReceiver(broadcastReceiver, new IntentFilter(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        super.removeOnLayoutChangeListener(layoutMonitor);
        super.getViewTreeObserver().removeOnScrollChangedListener(layoutMonitor);
        if (selectedChildListener != null) {
            removeOnChildViewHolderSelectedListener(selectedChildListener);
            selectedChildListener = null;
        }
        // The cast holds because init(Category) only ever installs a TVSpotlightAdapter.
        TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
        if (adapter != null) {
            adapter.onDetachedFromWindow();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Rebuilds only when the category differs by equals or the sticky flag changes, so repeated
     * calls with the same arguments do nothing; category must be non-null. Wide spotlights take
     * precedence over cell size; cell size 2 gives medium, 3 gives large and any other value gives
     * small.
     */
    public void init(Category category, boolean hasStickySpotlights) {
        if (!category.equals(this.category) || hasStickySpotlights != this.hasStickySpotlights) {
            this.category = category;
            this.hasStickySpotlights = hasStickySpotlights;
            if (category.getWideSpotlightsEnabled()){
                rowHeight = focusedHeight = WIDE_HEIGHT;
            } else {
                switch (AppConsts.getSpotlightCellSize()) {
                    case 2:
                        rowHeight = focusedHeight = MEDIUM_HEIGHT;
                        break;
                    case 3:
                        rowHeight = focusedHeight = LARGE_HEIGHT;
                        break;
                    default:
                        rowHeight = focusedHeight = SMALL_HEIGHT;
                        break;
                }
            }
            init(category);
        }
    }

    /**
     * For sticky rows with cell size 1, the row starts collapsed at the unfocused height while
     * focusedHeight keeps the expand target. An empty adapter leaves visibility and selection
     * untouched.
     */
    private void init(Category category) {
        spotlights = category.getSpotlightSet(false);
        if (hasStickySpotlights && AppConsts.getSpotlightCellSize() == 1) {
            rowHeight = UNFOCUSED_HEIGHT;
        }
        setRowHeight(rowHeight);
        setAdapter(new TVSpotlightAdapter(category, spotlights, hasStickySpotlights, this, videoProxy));
        if (getAdapter().getItemCount() > 0) {
            setSelectedPosition(getMiddlePosition());
            setVisibility(VISIBLE);
        }
    }

    /**
     * Only the first item's 16x9 URL is checked; an absent or empty adapter gives false.
     */
    public boolean supportsSpotlightVideo() {
        TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
        return (adapter != null && adapter.getItemCount() > 0 && adapter.getItem(0).getSpotlight16x9Url() != null);
    }

    /**
     * The animation always starts from UNFOCUSED_HEIGHT, whatever height the row is drawn at now.
     */
    protected void expand() {
        animateRowHeight(UNFOCUSED_HEIGHT, focusedHeight);
    }

    protected void shrink() {
        animateRowHeight(focusedHeight, UNFOCUSED_HEIGHT);
    }

    protected int getRowHeight() {
        return rowHeight;
    }
    
    protected int getFocusedHeight(){
    	return focusedHeight;
    }

    /**
     * Nothing happens when rowHeight already equals end, so repeated shrink calls do not restart
     * the animation. For example, a 360 focused height on a 1080 display shrinks by animating 360
     * to 324, with rowHeight set to 324 at once.
     */
    private void animateRowHeight(int start, int end) {
        if (rowHeight != end) {
            ValueAnimator animation = ValueAnimator.ofInt(start, end);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setRowHeight((Integer)animation.getAnimatedValue());
                }
            });
            animation.start();
            rowHeight = end;
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);
        // When going up/down from within a spotlighted row with hasStickySpotlight = true,
        // we want to make sure the row "collapses" so the view below it is visible.
        if (hasStickySpotlights && (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP)
            && view != focused) {
            shrink();
        }
        return view;
    }


    private static final String KEY_SUPER_STATE = "super_state";
    private static final String KEY_FOCUSED_HEIGHT = "focused_height";
    private static final String KEY_ROW_HEIGHT = "row_height";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_HAS_STICKY_SPOTLIGHTS = "has_sticky_spotlights";
    private static final String KEY_VISIBLE = "visible";


    /**
     * Wraps the superclass state in a Bundle beside the heights, the category as a Parcelable, the
     * sticky flag and whether the row is visible.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        bundle.putInt(KEY_FOCUSED_HEIGHT, focusedHeight);
        bundle.putInt(KEY_ROW_HEIGHT, rowHeight);
        bundle.putParcelable(KEY_CATEGORY, category);
        bundle.putBoolean(KEY_HAS_STICKY_SPOTLIGHTS, hasStickySpotlights);
        bundle.putBoolean(KEY_VISIBLE, getVisibility() == VISIBLE);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            focusedHeight = bundle.getInt(KEY_FOCUSED_HEIGHT);
            rowHeight = bundle.getInt(KEY_ROW_HEIGHT);
            setRowHeight(rowHeight);
            category = bundle.getParcelable(KEY_CATEGORY);
            hasStickySpotlights = bundle.getBoolean(KEY_HAS_STICKY_SPOTLIGHTS);
            if (category != null) {
                init(category);
            }
            if (bundle.getBoolean(KEY_VISIBLE)) {
                setVisibility(VISIBLE);
            }
            state = bundle.getParcelable(KEY_SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Previews are sent only once scrolling settles, so cells passed over mid-scroll start no
        // playback.
        if (state == SCROLL_STATE_IDLE) {
            sendVideoPreviewEvent();
        }
    }

    /**
     * Fires only when the selected cell's clip is a video spotlight with a 16x9 URL and the proxy
     * is enabled. The clip's trailer is sent in place of the clip when it has one, with the
     * PLAYBACK_PREVIEW action.
     */
    protected void sendVideoPreviewEvent() {
        TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
        if (adapter != null && adapter.getSelected() != null
            && adapter.getSelected().getMovieClip() != null
            && adapter.getSelected().getMovieClip().isVideoSpotlight()
            && adapter.getSelected().getMovieClip().getSpotlight16x9Url() != null
            && videoProxy.isEnabled()) {
            MovieClip clip = adapter.getSelected().getMovieClip();
            Trailer trailer = clip.getTrailer();
            clip = trailer != null ? trailer : clip;
            TvIntent.sendMovieClipSelected(getContext(), clip, MovieClipClickHandler.ACTION.PLAYBACK_PREVIEW);
        }
    }

    /**
     * Integer division keeps the result a multiple of the spotlight count; with 5 spotlights and
     * 50 items, 50 / 5 = 10, 10 / 2 = 5, and 5 * 5 = 25.
     */
    private int getMiddlePosition() {
        int count = spotlights.count();
        return getAdapter().getItemCount() / count / 2 * count;
    }

    /**
     * Layout changes always resize the selected cell's scaled video. Scroll changes do so only
     * while attached and when the proxy plays nothing, the selected clip or that clip's trailer,
     * so video for another clip is left alone.
     */
    private class LayoutMonitor implements View.OnLayoutChangeListener, ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
            TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
            if (adapter != null && adapter.getSelected() != null) {
                adapter.getSelected().resizeScaledVideo();
            }
        }

        @Override
        public void onScrollChanged() {
            TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
            if (adapter != null && adapter.getSelected() != null
                && isAttachedToWindow() &&
				(videoProxy.getCurrentPlaybackClip() == null ||
				 videoProxy.getCurrentPlaybackClip().equals(adapter.getSelected().getMovieClip()) ||
				 videoProxy.getCurrentPlaybackClip().equals(adapter.getSelected().getMovieClip().getTrailer()))) {
                adapter.getSelected().resizeScaledVideo();
            }
        }
    }

    /**
     * Registered on attach for NOTIFY_VIDEO_SCALE_CHANGED; it acts only on the SCALED_VIDEO state,
     * under the same clip-match rule as the scroll monitor.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TVVideoWidget.SCALED_VIDEO_STATE scaledState =
                (TVVideoWidget.SCALED_VIDEO_STATE)intent.getSerializableExtra(TvIntent.NOTIFY_VIDEO_SCALE_STATE_KEY);
            if (scaledState == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO) {
                TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
                if (adapter != null && adapter.getSelected() != null &&
                    (videoProxy.getCurrentPlaybackClip() == null ||
                     videoProxy.getCurrentPlaybackClip().equals(adapter.getSelected().getMovieClip()) ||
                     videoProxy.getCurrentPlaybackClip().equals(adapter.getSelected().getMovieClip().getTrailer()))) {
                    sendVideoPreviewEvent();
                }
            }
        }
    };

    /**
     * Stores the selected holder in the adapter, which the resize, preview and broadcast paths
     * read back through getSelected(); the cast expects TVSpotlightViewHolder children.
     */
    private class SelectedChildListener extends OnChildViewHolderSelectedListener {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
            int position, int subposition) {
            TVSpotlightAdapter adapter = (TVSpotlightAdapter)getAdapter();
            if (adapter != null) {
                adapter.setSelectedChild((TVSpotlightViewHolder)child);
            }
        }
    }
}
