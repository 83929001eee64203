/*
 * Builds the search screen as a content fragment whose entire view is one TVSearchResultWidget.
 * onCreateView reads the "category" argument into mCategory and keeps the widget's result grid in
 * mGrid for the shared content-fragment code. onResume then attaches the widget's text watcher,
 * and it relies on getView() being the widget returned from onCreateView.
 */
package com.teltarix.firetv.tv.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.content.AbstractTVContentFragment;

/**
 * Fragment hosting the search view and its results
 */
public class TVSearchFragment extends AbstractTVContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        mCategory = args.getParcelable("category");

        final TVSearchResultWidget searchWidget = new TVSearchResultWidget(getContext());

        mGrid = (VerticalGridView) searchWidget.findViewById(R.id.tv_search_carousel_widget_grid);
        if(AppConsts.isCellThumbnailOverlayEnabled()) {
            // With thumbnail overlays enabled, only the bottom padding changes, to the overscan
            // extra; the other three sides keep their values.
            mGrid.setPadding(mGrid.getPaddingLeft(), mGrid.getPaddingTop(), mGrid.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom));
        }

        return searchWidget;
    }

    @Override
    public void onResume() {
        super.onResume();
        TVSearchResultWidget widget = (TVSearchResultWidget) getView();
        widget.setTextWatchListener();
    }
}
