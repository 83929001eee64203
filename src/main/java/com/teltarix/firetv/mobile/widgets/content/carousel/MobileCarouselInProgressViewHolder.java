/*
 * Wraps an inflated in-progress row layout for the carousel. The constructor colours the row title
 * with the card text colour and finds the MobileInProgressWidget. setListener and update pass the
 * click handler and content straight through to that widget.
 */
package com.teltarix.firetv.mobile.widgets.content.carousel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.mobile.widgets.content.inprogress.MobileInProgressWidget;

public class MobileCarouselInProgressViewHolder extends RecyclerView.ViewHolder {

    private final MobileInProgressWidget widget;

    public MobileCarouselInProgressViewHolder(View itemView) {
        super(itemView);
        ((TextView)itemView.findViewById(R.id.mobile_carousel_inprogress_title)).setTextColor(UIUtils.getCardTextColor());
        widget = (MobileInProgressWidget)itemView.findViewById(R.id.mobile_carousel_inprogress_widget);
    }

    /**
     * MobileCarouselAdaptor calls this once, when the holder is created, before any bind.
     */
    public void setListener(MovieClipClickHandler movieClipClickHandler) {
        widget.setListener(movieClipClickHandler);
    }

    public void update(ContentSet continueWatching, int aspectRatio) {
        widget.setInProgressContent(continueWatching, aspectRatio);
    }
}
