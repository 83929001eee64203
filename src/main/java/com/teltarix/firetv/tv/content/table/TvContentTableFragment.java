/*
 * Shows a category's content table inside a TvContentTableWidget, with the category and spotlight
 * flag read from the fragment arguments when the view is created. On each resume the widget is
 * initialized at once if the category already has content. Otherwise a progress indicator is shown
 * while the category loads, and the widget is initialized once the load succeeds.
 */
package com.teltarix.firetv.tv.content.table;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.TVContentActivity;
import com.teltarix.firetv.tv.content.AbstractTVContentFragment;

public class TvContentTableFragment extends AbstractTVContentFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The arguments must be present and hold the category under "category", since onResume
        // dereferences it.
        mCategory = getArguments().getParcelable("category");
        mShowSpotlights = getArguments().getBoolean("show_spotlights");
        final TvContentTableWidget widget = new TvContentTableWidget(getContext());
        mGrid = (VerticalGridView)widget.findViewById(R.id.tv_content_table_widget_grid);
        return widget;
    }

    @Override
    public void onResume() {
        super.onResume();
        final TvContentTableWidget widget = (TvContentTableWidget) getView();

        // Content counts as loaded only when the set exists and holds at least one item.
        if (mCategory.getContentSet() != null && mCategory.getContentSet().count() > 0) {
            widget.init(mCategory, mShowSpotlights);
        } else {
            // Casts the host to TVContentActivity, so the fragment must live in that activity.
            TVContentActivity activity = (TVContentActivity)getActivity();
            activity.showProgress("", "");
            mCategory.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception e) {
                    // The result can arrive after the fragment is detached, when getActivity would
                    // give null. The progress is dismissed on failure too, but only success
                    // initializes the widget.
                    if (isAdded()) {
                        ((TVContentActivity)getActivity()).dismissProgress();
                        if (OmsObj.isApiSuccess(obj)) {
                            widget.init(mCategory, mShowSpotlights);
                        }
                    }
                }
            });
        }
    }
}
