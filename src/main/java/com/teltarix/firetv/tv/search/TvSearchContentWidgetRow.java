package com.teltarix.firetv.tv.search;

import android.content.Context;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.tv.content.TvContentItemWidget;
import com.teltarix.firetv.tv.content.table.TvContentTableWidgetRow;

import java.util.List;

public class TvSearchContentWidgetRow extends TvContentTableWidgetRow {
    /**
     * All rows share one generated id.
     */
    private static final int ID = View.generateViewId();

    public TvSearchContentWidgetRow(Context context) {
        super(context);

        setId(ID);
    }

    public void init(List<MovieClip> set, boolean showAssetTitles, int offset, int count) {
        // Rows are recycled, so cells from the previous binding are removed first.
        removeAllViews();
        // Stops after count cells or at the end of the list. With 10 clips, offset 8 and count 4,
        // only 2 cells are added.
        for (int i = offset; i < offset + count && i < set.size(); i++) {
            MovieClip clip = set.get(i);
            TvContentItemWidget widget = new TvContentItemWidget(getContext());
            int clipAspectRatio = clip.getThumbnailAspectRatio();
            // Cell size comes from count, not from the number of cells added, so a short last row
            // keeps the same cell size.
            widget.updateThumbnailSize(count, clipAspectRatio, 0.95);
            widget.update(clip);
            widget.showAssetTitles(showAssetTitles);
            addView(widget);
        }
    }
}
