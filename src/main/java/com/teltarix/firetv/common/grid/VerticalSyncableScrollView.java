/*
 * Each list registers with a shared VerticalScrollSyncronizer. When its own scroll changes,
 * onScrolled publishes its offset, and every observer, the publisher included, scrolls by the
 * difference in update. The mFollowing flag keeps scrolls made in update from being published
 * again, which stops two lists from echoing each other.
 */
package com.teltarix.firetv.common.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

/**
 * A vertical list of the guide that reports its scroll state and follows the offset of the
 * VerticalScrollSyncronizer it observes; its own scrolling moves the others.
 */
public class VerticalSyncableScrollView extends RecyclerView implements Observer {

	public interface OnScrollStateListerner {
		void onScrollStateSettling(VerticalSyncableScrollView verticalScrollView);

		void onScrollStateMoving(VerticalSyncableScrollView verticalScrollView);

		void onScrollStateStopped(VerticalSyncableScrollView verticalScrollView);

		void onFastScrollStopped(VerticalSyncableScrollView verticalScrollView, int pos);
	}

	private OnScrollStateListerner mListener;
	private VerticalScrollSyncronizer mSyncronizer;
	/**
	 * True only while update's scrollBy runs.
	 */
	private boolean mFollowing = false;

	public VerticalSyncableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStateListerner(OnScrollStateListerner listener) {
		mListener = listener;
	}

	/**
	 * Joins the views that the syncronizer keeps scrolled together.
	 */
	public void setSyncronizer(VerticalScrollSyncronizer syncronizer) {
		mSyncronizer = syncronizer;
		syncronizer.addObserver(this);
	}

	/**
	 * Follows another view's offset.
	 */
	@Override
	public void update(Observable o, Object arg) {
		mSyncronizer = (VerticalScrollSyncronizer) o;
		// Moves by the gap between the published offset and this view's own: published 480 while
		// at 300 scrolls down by 180. For the publisher the gap is zero.
		int dy = (Integer) arg - computeVerticalScrollOffset();
		if (dy != 0) {
			mFollowing = true;
			scrollBy(0, dy);
			mFollowing = false;
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (!mFollowing && dy != 0 && mSyncronizer != null) {
			mSyncronizer.setCurrentScrollY(computeVerticalScrollOffset());
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (mListener == null) {
			return;
		}
		if (state == SCROLL_STATE_SETTLING) {
			mListener.onScrollStateSettling(this);
		} else if (state == SCROLL_STATE_DRAGGING) {
			mListener.onScrollStateMoving(this);
		} else {
			// SCROLL_STATE_IDLE, and any other state, is reported as stopped.
			mListener.onScrollStateStopped(this);
		}
	}
}
