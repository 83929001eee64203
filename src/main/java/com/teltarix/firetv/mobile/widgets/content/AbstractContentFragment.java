/*
 * Picks and configures the concrete category screen: newInstance chooses a carousel or a list
 * fragment, decides whether it should show a continue-watching row, and stores both choices in the
 * fragment arguments. Subclasses must call init() before reading mCategory or
 * mShowContinueWatching. onResume then reports the shown category to a MobileContentActivity host
 * and to the screen tracker.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.os.Bundle;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.mobile.MobileContentActivity;

public abstract class AbstractContentFragment extends AbstractMobileFragment {
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_SHOW_CONTINUE_WATCHING = "show_continue_watching";

    protected Category mCategory;
    protected boolean mShowContinueWatching;

    /**
     * Grid-layout home categories whose navigation category has subcategories get the carousel,
     * and every other pair gets the list fragment. Only homeCategory is stored, so navCategory
     * affects nothing but this choice.
     */
    public static AbstractContentFragment newInstance(Category homeCategory, Category navCategory) {
        AbstractContentFragment fragment;

        if (homeCategory.isGridLayout() && navCategory.hasSubCategories(false, false)) {
            fragment = new MobileCarouselFragment();
        } else {
            fragment = new MobileContentFragment();
        }
        boolean continueWatchingFlag = false;

        // Continue watching is enabled only for a logged-in user. It is on for type 3 categories
        // when the location setting is 2, or for categories passing isHomeCategory when it is 1.
        if (Channel.getInstance().hasLoggedIn()) {
            if (homeCategory.getCategoryType() == 3 && AppConsts.getContinueWatchingLocation() == 2) {
                continueWatchingFlag = true;
            } else if (isHomeCategory(homeCategory) && AppConsts.getContinueWatchingLocation() == 1) {
                continueWatchingFlag = true;
            }
        }

        Bundle args = new Bundle();
        args.putParcelable(KEY_CATEGORY, homeCategory);
        args.putBoolean(KEY_SHOW_CONTINUE_WATCHING, continueWatchingFlag);
        fragment.setArguments(args);
        return fragment;
    }

    private static boolean isHomeCategory(Category category) {
        return Channel.getInstance().getCategorySet(true).contains(category) == 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MobileContentActivity) {
            ((MobileContentActivity) getActivity()).onShowCategory(mCategory);
        }
        Channel.getInstance().postScreenTrack(mCategory);
    }

    protected void init() {
        mCategory = getArguments().getParcelable(KEY_CATEGORY);
        mShowContinueWatching = getArguments().getBoolean(KEY_SHOW_CONTINUE_WATCHING);
    }
}
