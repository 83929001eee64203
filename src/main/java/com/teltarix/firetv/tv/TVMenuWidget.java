/*
 * Builds a vertical list of focusable text entries from a category set, one for each category
 * whose type passes a filter, and broadcasts the chosen category through TvIntent when an entry is
 * clicked. init must run before the menu shows anything; it resets the chosen entry to the first
 * child and works out the collapsed layout again. While the menu is attached, a global focus
 * listener runs updateCollapsed on each focus change anywhere in the window. A local broadcast
 * receiver hides the whole menu while the video scale state is full screen. Both are registered in
 * onAttachedToWindow and removed in onDetachedFromWindow.
 */
package com.teltarix.firetv.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.tv.player.TVVideoWidget;

/**
 * The TV screen's main menu: one entry per category the TV screen opens (content categories,
 * account, search, favourites and guide; the text pages show in the settings). Choosing an entry
 * broadcasts TvIntent.CATEGORY_SELECTED_ACTION. A collapsed menu shows only its chosen entry
 * until it takes the focus; an empty menu does not show.
 */
public class TVMenuWidget extends LinearLayout {

	/**
	 * Always the first category of the set given to init, even when its type filters it out of the
	 * entries; null for an empty set.
	 */
	private Category mHomeCategory;
	/**
	 * When true, updateCollapsed shows only the chosen entry unless focus is inside the menu.
	 */
	private boolean mCollapsed;
	/**
	 * Child view index of the chosen entry, not a category index: skipped categories leave no
	 * child, so the two can differ.
	 */
	private int mSelected;

	public TVMenuWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setOrientation(VERTICAL);
		int pad = UIUtils.dp(24);
		setPadding(pad, pad, pad, pad);
		// With FOCUS_AFTER_DESCENDANTS the children get the first chance at focus, which lets
		// onRequestFocusInDescendants steer it to the chosen entry.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	/**
	 * Fills the menu; the first category is the home category and the chosen entry.
	 */
	public void init(ContentSet categories, boolean collapsed) {
		// The menu is rebuilt from scratch, so repeated calls, such as the one from the deep-link
		// error path, never stack duplicate entries.
		removeAllViews();
		mCollapsed = collapsed;
		mSelected = 0;
		mHomeCategory = categories.count() > 0 ? (Category) categories.item(0) : null;
		for (int i = 0; i < categories.count(); i++) {
			final Category category = (Category) categories.item(i);
			int type = category.getCategoryType();
			// Only these five type values get an entry; for example, a set with types 1, 5 and 2
			// yields two entries, and the entry for type 2 has child index 1.
			if (type != 0 && type != 1 && type != 2 && type != 3 && type != 8) {
				continue;
			}
			TextView entry = new TextView(getContext());
			entry.setText(category.getLabel());
			entry.setTextColor(Color.WHITE);
			entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			entry.setPadding(UIUtils.dp(16), UIUtils.dp(8), UIUtils.dp(16), UIUtils.dp(8));
			entry.setFocusable(true);
			entry.setBackgroundResource(R.drawable.tv_focus_background);
			entry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored as a child index, so updateCollapsed and onRequestFocusInDescendants
					// find this entry again.
					mSelected = indexOfChild(v);
					TvIntent.sendCategorySelected(getContext(), category, true);
				}
			});
			addView(entry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// Applies the new collapse flag at once instead of waiting for the next focus change.
		updateCollapsed();
	}

	public Category getHomeCategory() {
		return mHomeCategory;
	}

	/**
	 * The focus comes to the chosen entry.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		View selected = getChildAt(mSelected);
		// With no children, or with an index past the last child, getChildAt gives null and the
		// default focus search runs; it also runs when the chosen entry refuses focus.
		return selected != null && selected.requestFocus() || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			updateCollapsed();
		}
	};

	/**
	 * The menu hides while the video plays full screen.
	 */
	private final BroadcastReceiver mScaleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Enum constants compare by identity; any other state, or a missing extra, makes the
			// menu visible.
			setVisibility(intent.getSerializableExtra(TvIntent.NOTIFY_VIDEO_SCALE_STATE_KEY) == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN ? INVISIBLE : VISIBLE);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mScaleReceiver, new IntentFilter(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED));
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusListener);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mScaleReceiver);
		super.onDetachedFromWindow();
	}

	private void updateCollapsed() {
		// Open only with at least one entry and either collapsing off or focus inside the menu;
		// with zero entries the menu is never open, and only the transparent background remains.
		boolean open = getChildCount() > 0 && (!mCollapsed || hasFocus());
		setBackgroundColor(open ? 0xE0101010 : Color.TRANSPARENT);
		setGravity(open ? Gravity.CENTER_VERTICAL : Gravity.TOP);
		for (int i = 0; i < getChildCount(); i++) {
			// While collapsed, every entry except mSelected is GONE, so the menu shrinks to that
			// one line at the top.
			getChildAt(i).setVisibility(open || i == mSelected ? VISIBLE : GONE);
		}
	}
}
