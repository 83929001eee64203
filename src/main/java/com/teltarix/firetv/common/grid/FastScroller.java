/*
 * Vertical fast-scroll handle that sits beside a list and a second grid, which a shared scroll
 * synchroniser keeps in step. Dragging the handle maps the touch height to an item index and
 * scrolls the list there. During a drag the grid is removed from the synchroniser; on release it
 * is scrolled directly to the same item and added back. Outside a drag, the handle follows the
 * list's scroll offset, and scroll-state callbacks slide it partly into view and hide it two
 * seconds after scrolling stops. setRecyclerView must be called before any touch reaches the view.
 */
package com.teltarix.firetv.common.grid;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.teltarix.firetv.CustomColorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;

public class FastScroller extends LinearLayout implements
    VerticalSyncableScrollView.OnScrollStateListerner {

    /**
     * Distance in pixels from the track bottom within which the handle counts as being at the end.
     */
    private static final int TRACK_SNAP_RANGE = 5;
    private static final int HANDLER_ANIMATION_DURATION = 250;
    private static final int HANDLER_ANIMATION_HIDE_DURATION = 400;
    private static final int HANDLER_ANIMATION_HIDE_DELAY = 2 * 1000;
    private static final int DIMMER_ANIMATION_DURATION = 250;
    private int height;
    private float item_height;
    private View handle;
    private View dimmer;
    private int handlerWidth;
    private int handlerTanslation;
    private VerticalSyncableScrollView recyclerView;
    private VerticalScrollSyncronizer scroller;
    private VerticalSyncableScrollView grid;
    private boolean isInitialized = false;
    private ObjectAnimator handlerAnimation = null;

    public FastScroller(Context context) {
        super(context);
        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        // Runs once per instance; the phone layout is inflated only on non-tablets in portrait.
        if(!isInitialized) {
            isInitialized = true;
            setOrientation(HORIZONTAL);
            setClipChildren(false);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            //TODO CHANGE FOR DIFFERENT SCREEN ORIENATIONS
            if (!UIUtils.isTablet() && UIUtils.isScreenOrientationPortrait()) {
                inflater.inflate(R.layout.recycler_view_fast_scroller_phone, this, true);
            } else {
                inflater.inflate(R.layout.recycler_view_fast_scroller__fast_scroller, this, true);
            }
            dimmer = findViewById(R.id.fast_scroll_dimmer);
            handle = findViewById(R.id.fastscroller_handle);

            // A light primary grid colour gets the dark handle drawable.
            if (!CustomColorUtils.isColorDark(UIUtils.getGridColorPrimary())) {
                handle.setBackgroundResource(R.drawable.scroller_handle_dark);
            }
            item_height = UIUtils.getGridChannelCellHeight();
            // The hidden offset is the handle width plus 5 px, and the peek offset is 35% of that;
            // a 40 px width gives 45 and 15 (15.75 truncated). The handle starts fully hidden.
            handlerWidth = (int) context.getResources().getDimension(R.dimen.grid_fast_scroll_handler_width) + 5;
            handlerTanslation = (int) (handlerWidth * 0.35);
            handle.setTranslationX(handlerWidth);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        updateBubbleAndHandlePosition();
    }

    @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getAction();
        int target = getScrollItemIndex(event.getY());
        int y = (int) (target * item_height);

        switch (action) {
            // Touches outside the handle's vertical bounds, left of its untranslated position, or
            // made while it is slid out beyond the peek offset are not consumed.
            case MotionEvent.ACTION_DOWN:
                //if we touch the handler first disable dragg it right
                if (event.getX() < handle.getX() - handle.getTranslationX() ||
                        //disable touches below the y postion of the handler
                        event.getY() < handle.getY() ||
                        //disable touches after the height of the handler
                        event.getY() > handle.getY() + handle.getHeight() ||
                        //disable touches is handle is already out of view
                        handle.getTranslationX() > handlerTanslation) {
                    return false;
                }

                // A pending hide is cancelled and the handle is snapped back to the peek position.
                if (handlerAnimation != null) {
                    //cancel the disapperance of the handler if its in progress
                    handlerAnimation.cancel();
                    //reset the handler to be fully visible
                    handlerAnimation = null;
                    handle.setTranslationX(handlerTanslation);
                }

                //dim screen for better fast scrolling UI
                if (dimmer != null && dimmer.getAlpha() < 1.0f) {
                    showDimmer();
                }

                // Detaches the grid from the synchroniser for the drag; ACTION_DOWN then falls
                // through into ACTION_MOVE, so the list jumps on the first touch.
                scroller.deleteObserver(grid);
                handle.setSelected(true);
            case MotionEvent.ACTION_MOVE:
                setHandlePosition(event.getY());
                recyclerView.getLayoutManager().scrollToPosition(target);
                return true;
            case MotionEvent.ACTION_UP:
                // On release, the grid is scrolled straight to the target and the synchroniser is
                // given the list's scroll Y. Control then falls through to re-attach the grid,
                // start the delayed hide and fade the dimmer out.
                recyclerView.getLayoutManager().scrollToPosition(target);
                grid.getLayoutManager().scrollToPosition(target);
                scroller.setCurrentScrollY(recyclerView.getScrollY());
            case MotionEvent.ACTION_CANCEL:
                scroller.addObserver(grid);
                onScrollStateStopped(recyclerView);
                handle.setSelected(false);
                hideDimmer();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setRecyclerView(VerticalSyncableScrollView recyclerView, VerticalScrollSyncronizer scroller, VerticalSyncableScrollView grid) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(onScrollListener);
        this.recyclerView.setOnScrollStateListerner(this);
        grid.setOnScrollStateListerner(this);
        this.scroller = scroller;
        this.grid = grid;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters both listeners; after this, the handle no longer tracks scrolling.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.setOnScrollStateListerner(null);
            grid.setOnScrollStateListerner(null);
            recyclerView = null;
        }
    }

    private int getValueInRange(int min, int max, int value) {
        // Clamps value into [min, max]; for min 0, max 39 and value 45 it returns 39.
        int minimum = Math.max(min, value);
        return Math.min(minimum, max);
    }

    private int getScrollItemIndex(float y) {
        int targetPos = 0;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            final int itemCount = recyclerView.getAdapter().getItemCount();
            float proportion;
            // A handle at the very top snaps to the first item, and one within TRACK_SNAP_RANGE of
            // the bottom snaps to the last. Otherwise the touch Y is taken as a share of the
            // height, so y 300 on a 1200 px view with 40 items gives index 10.
            if (handle.getY() == 0) {
                proportion = 0f;
            } else if (handle.getY() + handle.getHeight() >= height - TRACK_SNAP_RANGE) {
                proportion = 1f;
            } else {
                proportion = y / height;
            }
            // Clamping stops proportion 1 from yielding itemCount, one past the end.
            targetPos = getValueInRange(0, itemCount - 1, (int) (proportion * itemCount));
        }
        return targetPos;
    }

    private final RecyclerView.OnScrollListener onScrollListener
            = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateBubbleAndHandlePosition();
        }
    };

    private void updateBubbleAndHandlePosition() {
        // During a drag, touches move the handle, so scroll updates are ignored.
        if (!handle.isSelected() && recyclerView != null) {
            final int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
            final int verticalScrollRange = recyclerView.computeVerticalScrollRange();
            // Proportion is the offset over the scrollable distance: offset 500, range 2000 and
            // height 1000 give 0.5, which places the handle's centre at 500 px.
            float proportion = verticalScrollOffset / ((float) verticalScrollRange - height);
            setHandlePosition(height * proportion);
        }
    }

    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        // Centres the handle on y and keeps it fully inside the track.
        handle.setY(getValueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)));
    }
    private void showDimmer() {
        dimmer.animate().alpha(1.0f).setDuration(DIMMER_ANIMATION_DURATION).start();
    }

    private void hideDimmer() {
        dimmer.animate().alpha(0.0f).setDuration(DIMMER_ANIMATION_DURATION).start();
    }

    @Override
    public void onScrollStateSettling(VerticalSyncableScrollView verticalScrollView) {

    }

    @Override
    public void onScrollStateMoving(VerticalSyncableScrollView verticalScrollView) {
        if (handlerAnimation != null) {
            //cancel the disapperance of the handler if its in progress
            handlerAnimation.cancel();
            handlerAnimation = null;
        }
        // Slides the handle from wherever it is to the peek offset over 250 ms.
        handlerAnimation = ObjectAnimator
                .ofFloat(handle, "translationX",
                        new float[] {handle.getTranslationX(), handlerTanslation})
                .setDuration(HANDLER_ANIMATION_DURATION);
        handlerAnimation.start();
    }

    @Override
    public void onScrollStateStopped(VerticalSyncableScrollView verticalScrollView) {
        // Slides the handle out to the hidden offset over 400 ms, after a 2-second delay.
        handlerAnimation = ObjectAnimator
            .ofFloat(handle, "translationX",
                    new float[] {handle.getTranslationX(), handlerWidth})
            .setDuration(HANDLER_ANIMATION_HIDE_DURATION);
        handlerAnimation.setStartDelay(HANDLER_ANIMATION_HIDE_DELAY);
        handlerAnimation.start();
    }

    @Override
    public void onFastScrollStopped(VerticalSyncableScrollView verticalScrollView, int pos) {

    }
}
