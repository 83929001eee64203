package com.teltarix.firetv.tv.content.table;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One row of the content table; its cells are its direct children.
 */
public class TvContentTableWidgetRow extends LinearLayout {

	public TvContentTableWidgetRow(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}
}
