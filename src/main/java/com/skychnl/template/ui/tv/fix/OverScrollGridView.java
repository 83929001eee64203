package com.skychnl.template.ui.tv.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

/**
 * A GridView that reports when it is scrolled past its end (to load the next page): dragged past
 * it, or, with a remote, D-pad down on its last row.
 */
public class OverScrollGridView extends GridView {

	public interface OnOverScrolledListener {
		void onOverScrolled(int scrollX, int scrollY);
	}

	private OnOverScrolledListener mListener;

	public OverScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int position = getSelectedItemPosition();
		int columns = Math.max(1, getNumColumns());
		if (mListener != null && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position != INVALID_POSITION
				&& position / columns == (getCount() - 1) / columns) {
			mListener.onOverScrolled(getScrollX(), getScrollY());
		}
		return super.onKeyDown(keyCode, event);
	}
}
