/*
 * Wraps a MobileInProgressWidget as a RecyclerView holder so the adapter can rebind the
 * continue-watching row.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.support.v7.widget.RecyclerView;

import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.mobile.widgets.content.inprogress.MobileInProgressWidget;

public class MobileContentInProgressViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = MobileContentInProgressViewHolder.class.getSimpleName();

    public MobileContentInProgressViewHolder(MobileInProgressWidget inProgressWidget) {
        super(inProgressWidget);
    }

    /**
     * Passes the set and aspect ratio straight to the widget held as itemView.
     */
    public void update(ContentSet content, int aspectRatio) {

        ((MobileInProgressWidget) itemView).setInProgressContent(content, aspectRatio);
    }

    public void updateEditMode() {

    }
}
