/*
 * Stand-in for leanback-v17's grid views (leanback is not served here): a RecyclerView on a
 * LinearLayoutManager that keeps a selected position, moved by focus or by the setters, and tells
 * its listeners when the selected child changes.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Leanback's grid views lay children out with GridLayoutManager and by default scroll so that the
 * selected child sits at the window alignment point. This stub uses a plain LinearLayoutManager
 * instead, so selecting a position only scrolls until that child is in view.
 */
public abstract class BaseGridView extends RecyclerView {

    public static final int SAVE_LIMITED_CHILD = 2;

    private final List<OnChildViewHolderSelectedListener> mHolderListeners = new ArrayList<>();
    private OnChildSelectedListener mChildListener;
    private int mSelectedPosition = 0;
    private ViewHolder mNotified;
    private int mExtraLayoutSpace;

    BaseGridView(Context context, AttributeSet attrs, int defStyle, int orientation) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, orientation, false) {
            @Override
            protected int getExtraLayoutSpace(State state) {
                return mExtraLayoutSpace > 0 ? mExtraLayoutSpace : super.getExtraLayoutSpace(state);
            }
        });
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
        requestLayout();
    }

    /** The children's state is not saved. */
    public void setSaveChildrenPolicy(int policy) {
    }

    public void setOnChildSelectedListener(OnChildSelectedListener listener) {
        mChildListener = listener;
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mHolderListeners.clear();
        if (listener != null) {
            mHolderListeners.add(listener);
        }
    }

    public void removeOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mHolderListeners.remove(listener);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        scrollToPosition(position);
        focusSelected();
    }

    public void setSelectedPositionSmooth(int position) {
        mSelectedPosition = position;
        smoothScrollToPosition(position);
        focusSelected();
    }

    private void focusSelected() {
        if (hasFocus()) {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewHolder holder = findViewHolderForAdapterPosition(mSelectedPosition);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    }
                }
            });
        }
        requestLayout();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            mSelectedPosition = position;
            dispatchSelected();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A grid that took the focus before it had children hands it to the selected child.
        ViewHolder selected = isFocused() ? findViewHolderForAdapterPosition(mSelectedPosition) : null;
        if (selected != null) {
            selected.itemView.requestFocus();
        }
        dispatchSelected();
    }

    private void dispatchSelected() {
        ViewHolder holder = findViewHolderForAdapterPosition(mSelectedPosition);
        if (holder == null || holder == mNotified) {
            return;
        }
        mNotified = holder;
        for (OnChildViewHolderSelectedListener listener : new ArrayList<>(mHolderListeners)) {
            // The subposition is always 0 here, whereas leanback passes the index of the child's
            // alignment facet that holds the selection.
            listener.onChildViewHolderSelected(this, holder, mSelectedPosition, 0);
        }
        if (mChildListener != null) {
            mChildListener.onChildSelected(this, holder.itemView, mSelectedPosition, holder.getItemId());
        }
    }
}
