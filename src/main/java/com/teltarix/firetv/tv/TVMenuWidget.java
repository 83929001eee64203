package com.teltarix.firetv.tv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;

/**
 * The TV screen's main menu: one entry per top category (system ones included). Choosing an
 * entry broadcasts TvIntent.CATEGORY_SELECTED_ACTION. A collapsed menu shows only while it has
 * the focus; an empty menu does not show.
 */
public class TVMenuWidget extends LinearLayout {

	private Category mHomeCategory;
	private boolean mCollapsed;

	public TVMenuWidget(Context context) {
		super(context);
		setup();
	}

	public TVMenuWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xE0101010);
		setPadding(dp(24), dp(24), dp(24), dp(24));
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		updateCollapsed();
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Fills the menu; the first category is the home category.
	 */
	public void init(ContentSet categories, boolean collapsed) {
		removeAllViews();
		mCollapsed = collapsed;
		mHomeCategory = categories.count() > 0 ? (Category) categories.item(0) : null;
		for (int i = 0; i < categories.count(); i++) {
			final Category category = (Category) categories.item(i);
			TextView entry = new TextView(getContext());
			entry.setText(category.getLabel());
			entry.setTextColor(Color.WHITE);
			entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			entry.setPadding(dp(16), dp(8), dp(16), dp(8));
			entry.setFocusable(true);
			entry.setBackgroundResource(R.drawable.tv_focus_background);
			entry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TvIntent.sendCategorySelected(getContext(), category, true);
				}
			});
			addView(entry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		updateCollapsed();
	}

	public Category getHomeCategory() {
		return mHomeCategory;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		updateCollapsed();
	}

	@Override
	public void clearChildFocus(View child) {
		super.clearChildFocus(child);
		updateCollapsed();
	}

	private void updateCollapsed() {
		setAlpha(getChildCount() > 0 && (!mCollapsed || hasFocus()) ? 1 : 0);
	}
}
