/*
 * Search result row that gives every instance one shared generated view id; as a
 * TvContentTableWidgetRow subclass it also matches the row check in the search widget's
 * focusSearch.
 */
package com.teltarix.firetv.tv.search;

import android.content.Context;
import android.view.View;

import com.teltarix.firetv.tv.content.table.TvContentTableWidgetRow;

public class TvSearchContentWidgetRow extends TvContentTableWidgetRow {
    private static final int ID = View.generateViewId();

    public TvSearchContentWidgetRow(Context context) {
        super(context);

        setId(ID);
    }
}
