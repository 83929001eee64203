/*
 * Builds a tree of drawer rows. Each element holds a label row and a container of child elements
 * one level deeper, which setCategory creates recursively from the category's sub-category set.
 * setListener and setSelectedCategory both recurse into the children, and setSelectedCategory
 * repaints each element through update. The open state is set on binding, for elements that are
 * ancestors of the selected category, and toggled by taps. setCategory must run before any tap,
 * because hasChildren reads mCategory.
 */
package com.teltarix.firetv.mobile.widgets.drawer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.mobile.UIUtils;

/**
 * A drawer row for a category: its label, highlighted when it is the selected category, with an
 * arrow when it has sub-categories, and below it, while open, a row per sub-category (one level
 * deeper). A tap opens or closes the sub-categories and reports the category.
 */
public class MobileDrawerCategoryElement extends LinearLayout {

	/**
	 * Receives every tap on a row at any depth, along with the element that was tapped.
	 */
	public interface MobileDrawerCategoryElementListener {
		void categorySelected(Category category, boolean hasChildren, MobileDrawerCategoryElement view);
	}

	private final TextView mLabel;
	private final TextView mArrow;
	private final LinearLayout mChildren;
	private MobileDrawerCategoryElementListener mListener;
	private Category mCategory;
	/**
	 * The selected category last pushed down; update highlights the label when it equals
	 * mCategory.
	 */
	private Category mSelected;
	/**
	 * The depth, which is 0 for elements made by the public constructor; it sets the indent, the
	 * text size and the colours.
	 */
	private int mLevel;
	/**
	 * Whether the children container is visible.
	 */
	private boolean mOpen;

	public MobileDrawerCategoryElement(Context context) {
		this(context, 0);
	}

	/**
	 * Private because deeper levels are created only by setCategory.
	 */
	private MobileDrawerCategoryElement(Context context, int level) {
		super(context);
		mLevel = level;
		setOrientation(VERTICAL);
		mLabel = new TextView(context);
		int pad = UIUtils.dp(16);
		// The indent grows with depth: with pad at 16dp, level 0 starts at 16dp and level 1 at
		// 32dp, with 12dp above and below.
		mLabel.setPadding(pad * (level + 1), pad * 3 / 4, pad, pad * 3 / 4);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, level == 0 ? 16 : 14);
		// The label's row: the label, and an arrow at its right when the category opens.
		FrameLayout row = new FrameLayout(context);
		row.addView(mLabel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mArrow = new TextView(context);
		mArrow.setPadding(pad, 0, pad, 0);
		row.addView(mArrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mChildren = new LinearLayout(context);
		mChildren.setOrientation(VERTICAL);
		addView(mChildren, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Evaluated before toggling. A category without children is still reported, with
				// false, and its open state is left unchanged.
				boolean hasChildren = hasChildren();
				if (hasChildren) {
					mOpen = !mOpen;
					update();
				}
				if (mListener != null) {
					mListener.categorySelected(mCategory, hasChildren, MobileDrawerCategoryElement.this);
				}
			}
		});
	}

	/**
	 * Pushes the listener to the existing children; children created later receive mListener in
	 * setCategory.
	 */
	public void setListener(MobileDrawerCategoryElementListener listener) {
		mListener = listener;
		for (int i = 0; i < mChildren.getChildCount(); i++) {
			((MobileDrawerCategoryElement) mChildren.getChildAt(i)).setListener(listener);
		}
	}

	public void setCategory(Category category, Category selectedCategory) {
		// The comparison is by identity: binding the same instance again keeps the children and
		// the user's open or closed state, and only the label and selection refresh. An equal but
		// distinct object rebuilds everything.
		if (category != mCategory) {
			mCategory = category;
			mChildren.removeAllViews();
			// A grid-layout category gets no child rows, even when it has sub-categories.
			if (hasChildren()) {
				ContentSet children = category.getCategorySet(false);
				for (int i = 0; i < children.count(); i++) {
					MobileDrawerCategoryElement child = new MobileDrawerCategoryElement(getContext(), mLevel + 1);
					child.setListener(mListener);
					child.setCategory((Category) children.item(i), selectedCategory);
					mChildren.addView(child);
				}
			}
			// The element opens only when the selection lies strictly below it. For example, a
			// selected grandchild opens it, while the category itself or a null selection leaves
			// it closed.
			mOpen = contains(category, selectedCategory) && !category.equals(selectedCategory);
		}
		mLabel.setText(category.getLabel());
		setSelectedCategory(selectedCategory);
	}

	public void setSelectedCategory(Category selectedCategory) {
		mSelected = selectedCategory;
		for (int i = 0; i < mChildren.getChildCount(); i++) {
			((MobileDrawerCategoryElement) mChildren.getChildAt(i)).setSelectedCategory(selectedCategory);
		}
		update();
	}

	private boolean hasChildren() {
		// mCategory must already be set by setCategory.
		return mCategory.hasSubCategories(false, false) && !mCategory.isGridLayout();
	}

	/**
	 * Searches the sub-tree depth first, including the category itself; a null selection gives
	 * false, and a null sub-category set ends that branch.
	 */
	private static boolean contains(Category category, Category selected) {
		if (selected == null) {
			return false;
		}
		if (category.equals(selected)) {
			return true;
		}
		ContentSet children = category.getCategorySet(false);
		for (int i = 0; children != null && i < children.count(); i++) {
			if (contains((Category) children.item(i), selected)) {
				return true;
			}
		}
		return false;
	}

	private void update() {
		boolean highlighted = mCategory != null && mCategory.equals(mSelected);
		mLabel.setBackgroundColor(MobileDrawerWidget.getBodyColor(highlighted, mLevel));
		mLabel.setTextColor(mLevel == 0 ? MobileDrawerWidget.getBodyTextColor() : MobileDrawerWidget.getSubHeaderTextColor());
		mChildren.setVisibility(mOpen ? VISIBLE : GONE);
		// No arrow is shown without children; otherwise mOpen picks between the open and closed
		// glyphs.
		mArrow.setText(mCategory == null || !hasChildren() ? "" : mOpen ? "\u25BE" : "\u25B8");
		mArrow.setTextColor(MobileDrawerWidget.getArrowColor());
	}
}
