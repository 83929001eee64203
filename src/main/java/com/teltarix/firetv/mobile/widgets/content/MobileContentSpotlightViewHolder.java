/*
 * Wraps a MobileSpotlightWidget as a RecyclerView row so an adapter can bind a ContentSet to it.
 * update casts itemView back to the widget given at construction, and updateEditMode does nothing.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.support.v7.widget.RecyclerView;

import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.mobile.widgets.content.spotlight.MobileSpotlightWidget;

public class MobileContentSpotlightViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = MobileContentSpotlightViewHolder.class.getSimpleName();

    public MobileContentSpotlightViewHolder(MobileSpotlightWidget spotlightView) {
        super(spotlightView);
    }

    public void update(ContentSet spotlightSet) {
        ((MobileSpotlightWidget) itemView).setSpotlightContent(spotlightSet);
    }

    public void updateEditMode() {
    }
}
