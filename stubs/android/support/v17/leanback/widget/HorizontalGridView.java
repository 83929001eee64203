/*
 * Stand-in for leanback-v17's HorizontalGridView (leanback is not served here): one row of
 * children laid out left to right, each as high as the row height.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only one row is laid out here; leanback's HorizontalGridView can also hold several rows through
 * setNumRows, which this stub does not have.
 */
public class HorizontalGridView extends BaseGridView {

    private int mRowHeight;

    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, LinearLayoutManager.HORIZONTAL);
    }

    public void setRowHeight(int height) {
        mRowHeight = height;
        for (int i = 0; i < getChildCount(); i++) {
            applyRowHeight(getChildAt(i));
        }
        requestLayout();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        applyRowHeight(child);
    }

    private void applyRowHeight(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (mRowHeight > 0 && params != null && params.height != mRowHeight) {
            params.height = mRowHeight;
            child.setLayoutParams(params);
        }
    }
}
