package com.skychnl.template.ui.tv.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that reports when it is scrolled past its end (to load the next page).
 */
public class OverScrollGridView extends GridView {

	public interface OnOverScrolledListener {
		void onOverScrolled(int scrollX, int scrollY);
	}

	private OnOverScrolledListener mListener;

	public OverScrollGridView(Context context) {
		super(context);
	}

	public OverScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnOverScrolledListener(OnOverScrolledListener listener) {
		mListener = listener;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (mListener != null && clampedY) {
			mListener.onOverScrolled(scrollX, scrollY);
		}
	}
}
