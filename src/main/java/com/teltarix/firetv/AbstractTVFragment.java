/*
 * Base fragment for TV screens that turns clicks into navigation and playback on the hosting
 * activity. Every clip click goes to showDetails and every category selection goes to
 * showCategory, and subclasses override these. By default, details and purchase do nothing, and
 * showCategory hands the category to the host as a TVContentActivity. disableFocus and enableFocus
 * turn focus on and off for the whole view tree.
 */
package com.teltarix.firetv;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.TVContentActivity;
import com.teltarix.firetv.tv.player.TVVideoProxy;

public abstract class AbstractTVFragment extends Fragment implements CategoryClipClickHandler, MovieClipClickHandler {

    protected void showProgress(boolean show) {
        if (isAdded() && getActivity() instanceof AbstractInfiniteVideoActivity) {
            if (show) {
                ((AbstractInfiniteVideoActivity) getContext()).showProgress("", "");
            } else
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
        }
    }


    /**
     * Blocks focus on the root and all its children. The root view must be a ViewGroup.
     */
    public void disableFocus() {
        if (isAdded() && getView() != null) {
            getView().setFocusable(false);
            ((ViewGroup) getView()).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }


    /**
     * Restores focus, letting children take it before the root does.
     */
    public void enableFocus() {
        if (isAdded() && getView() != null) {
            getView().setFocusable(true);
            ((ViewGroup) getView()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }


    protected void showDetails(MovieClip item) {
    }

    /**
     * Casts without the attachment or type check that startVideo makes, so call it only while
     * hosted by a TVContentActivity.
     */
    protected void showCategory(Category category) {
        ((TVContentActivity) getActivity()).categorySelected(category);
    }

    protected void purchase(MovieClip item) {

    }

    protected void purchase(SkuGeneric skuGeneric) {

    }

    protected void startVideo(MovieClip clip, boolean explicitResume) {
        if (isAdded() && getActivity() instanceof AbstractTVActivity) {
            ((AbstractTVActivity) getActivity()).startVideo(clip, explicitResume, true);
        }
    }

    @Override
    public void onMovieClipClicked(MovieClip item, ACTION action) {
        // The action is ignored here; every click goes to showDetails.
        showDetails(item);
    }

    @Override
    public void categorySelected(Category category, boolean hasChildren) {
        showCategory(category);
    }

    /**
     * Returns null when the host is not an AbstractTVActivity, including when the fragment is
     * detached.
     */
    protected TVVideoProxy getVideoProxy() {
        if (getActivity() instanceof AbstractTVActivity) {
            return ((AbstractTVActivity) getActivity()).getVideoProxy();
        }
        return null;
    }


}
