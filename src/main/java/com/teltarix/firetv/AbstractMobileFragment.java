/*
 * Base fragment for the mobile UI that turns clip clicks and navigation requests into calls on the
 * hosting activity. onMovieClipClicked maps each click action to playback or to details. For an
 * EpgProgram it plays the program's channel rather than the program. The navigation, purchase and
 * playback helpers first check that the fragment is attached and that its activity is an
 * AbstractMobileActivity. If either check fails they do nothing or return false, so subclasses can
 * call them at any point in the lifecycle.
 */
package com.teltarix.firetv;

import android.support.v4.app.Fragment;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.teltarix.firetv.common.ContentChangeEvent;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

public abstract class AbstractMobileFragment extends Fragment implements MovieClipClickHandler {
    private static final String TAG = AbstractMobileFragment.class.getSimpleName();

    /**
     * Shows the host's progress indicator with an empty title and message, or dismisses it.
     * Nothing happens when the context is not an AbstractInfiniteVideoActivity, which includes a
     * null context.
     */
    protected void showProgress(boolean show) {
        if (getContext() instanceof AbstractInfiniteVideoActivity) {
            if (show) {
                ((AbstractInfiniteVideoActivity) getContext()).showProgress("", "");
            } else
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
        }
    }

    @Override
    public void onMovieClipClicked(MovieClip item, ACTION action) {
        // RESUME_PLAYBACK starts playback with explicitResume true and PLAYBACK_FULL_SCREEN with
        // false. Any other action, including null, is ignored.
        if (action == ACTION.RESUME_PLAYBACK) {
            startVideo(item instanceof EpgProgram ? ((EpgProgram) item).getChannel() : item, true);
        } else if (action == ACTION.PLAYBACK_FULL_SCREEN) {
            startVideo(item instanceof EpgProgram ? ((EpgProgram) item).getChannel() : item, false);
        } else if (action == ACTION.DETAILS) {
            showDetails(item);
        }
    }

    /**
     * Returns the activity's own result, or false when detached or hosted by another activity
     * type.
     */
    protected boolean showDetails(MovieClip item) {
        if (isAdded() && getActivity() instanceof AbstractMobileActivity) {
            return ((AbstractMobileActivity) getActivity()).showDetails(item);
        }
        return false;
    }

    protected boolean showCategory(Category category) {
        if (isAdded() && getActivity() instanceof AbstractMobileActivity) {
            return ((AbstractMobileActivity) getActivity()).showCategory(category);
        }
        return false;
    }


    /**
     * Returns true as soon as the request is forwarded, since the activity call gives back no
     * result.
     */
    protected boolean focusOnuserAccount(MovieClip item) {
        if (isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity) getActivity()).focusOnUserAccount(item);
            return true;
        }
        return false;
    }

    /**
     * The MovieClip variant passes true as a second argument; the SkuGeneric variant takes no
     * flag.
     */
    protected void purchase(MovieClip item) {
        if (isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity) getActivity()).requestPurchase(item, true);
        }
    }

    protected void purchase(SkuGeneric skuGeneric) {
        if (isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity) getActivity()).requestPurchase(skuGeneric);
        }
    }

    protected void startVideo(MovieClip clip, boolean explicitResume) {
        if (isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity) getActivity()).startVideo(clip, explicitResume, true);
        }
    }

    /**
     * Empty hook that subclasses override to react to content changes; the base class ignores
     * them.
     */
    @SuppressWarnings("unused")
    public void onContentChangeEvent(ContentChangeEvent e) {
    }

}
