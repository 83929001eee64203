/*
 * Shows one category as a list through MobileContentWidget, loading its content, spotlights and
 * optionally continue watching via the nested DataLoader. onResume calls loadCategory, which loads
 * only while the widget is empty and otherwise just refreshes the continue-watching row. Favorites
 * change events trigger a full reload. DataLoader runs its requests in parallel and calls its
 * monitor once every needed result is in, and each callback checks isAdded() before touching the
 * widget.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.ContentChangeEvent;
import com.teltarix.firetv.mobile.MobileContentActivity;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;

public class MobileContentFragment extends AbstractContentFragment implements CategoryClipClickHandler {

    private View view;

    private MobileContentWidget contentWidget;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_fragment_main_content, container, false);

        contentWidget = (MobileContentWidget) view.findViewById(R.id.content_widget);
        contentWidget.setListener(MobileContentFragment.this, MobileContentFragment.this);

        init();

        return view;
    }

    /**
     * Detaches the fragment from the widget's listeners before dropping the references, so the
     * widget keeps no handle on a fragment whose view is gone.
     */
    @Override
    public void onDestroyView() {

        view = null;

        contentWidget.setListener(null, null);
        contentWidget = null;

        super.onDestroyView();

    }

    public void loadCategory() {

        if (contentWidget != null) {

            // A null category clears the widget. Existing content is kept, and only the
            // continue-watching row is refreshed, and then only when it is enabled.
            if (mCategory == null) {
                contentWidget.setContent(null, 0, null, null, null, true, -1);
            } else if (!contentWidget.hasContent()) {
                loadAsync(mCategory);
            } else if (mShowContinueWatching) {
                refreshContinueWatching(true);
            }
        }
    }

    @Override
    public void categorySelected(Category category, boolean hasChildren) {
        ((MobileContentActivity)getActivity()).showCategory(category, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCategory();
    }

    @Override
    public void onContentChangeEvent(ContentChangeEvent event) {
        super.onContentChangeEvent(event);

        if (mCategory == null) {
            return;
        }
        // Any favorites addition reloads; a removal reloads only a type 3 category, whose content
        // comes from the favorites list.
        if (event == ContentChangeEvent.FAVORTIES_ADDED || (event == ContentChangeEvent.FAVROTIES_REMOVED && mCategory.getCategoryType() == 3)) {
            loadAsync(mCategory);
        }
    }

    private void loadAsync(final Category category) {

        showProgress(true);

        new DataLoader().load(category, mShowContinueWatching, new DataLoader.DataLoaderMonitor() {
            @Override
            public void dataLoaded(boolean success, ContentSet contentSet, ContentSet spotlights, ContentSet continueWatching, Exception error) {
                // The result can arrive after the fragment is detached; isAdded() then skips both
                // the widget update and the error.
                if (isAdded()) {
                    showProgress(false);

                    if (success) {
                        int aspectRatio = category.getThumbnailAspectRatio();

                        // Type 3 categories take the aspect ratio of their first clip instead of
                        // the category's own, when there is a first item.
                        if (category.getCategoryType() == 3 && contentSet != null && contentSet.count() > 0) {
                            aspectRatio = ((MovieClip) contentSet.item(0)).getThumbnailAspectRatio();
                        }

                        contentWidget.setContent(category.getLabel(), aspectRatio, contentSet, spotlights, continueWatching, category.showCategoryAssetTitles(), category.getCategoryType());
                    } else {
                        ErrorUtils.postWarnError(getContext(), error);
                    }
                }
            }
        });
    }

    /**
     * Fetches continue watching after a delay and hands it to the widget. If the first attempt
     * (retry true, 800 ms) finds nothing changed, one more runs after 1000 ms with retry false, so
     * there are at most two attempts.
     */
    public void refreshContinueWatching(final boolean retry) {

        // Handler() binds to the looper of the calling thread, so run() executes there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new DataLoader().loadInProgress(new DataLoader.DataLoaderMonitor() {
                    @Override
                    public void dataLoaded(boolean success, ContentSet content, ContentSet spotlights, ContentSet continueWatching, Exception error) {
                        if (isAdded()) {
                            if (success) {
                                boolean changed = contentWidget.updateInProgress(continueWatching);
                                if (!changed && retry) {
                                    refreshContinueWatching(false);
                                }
                            }
                        }
                    }
                });
            }
        }, retry ? 800 : 1000);

    }

    /**
     * Collects up to two parallel results: each callback sets its loaded flag and calls
     * notifyDone, which forwards everything once both flags are true. Each call site creates a new
     * instance, so flags and results do not carry over between loads.
     */
    private static class DataLoader {
        interface DataLoaderMonitor {
            void dataLoaded(boolean success, ContentSet content, ContentSet spotlights, ContentSet continueWatching, Exception error);
        }

        private ContentSet  content;
        private ContentSet  spotlights;
        private ContentSet  continueWatchingList;
        private Exception   error;

        boolean contiueWatchingLoaded = false;
        boolean contentLoaded = false;

        private boolean success = true;

        public void load(Category category, boolean loadCw, DataLoaderMonitor monitor) {
            // Marks continue watching as already done when it is not wanted, so the content result
            // alone completes the load.
            contiueWatchingLoaded = !loadCw;
            contentLoaded = false;

            // Type 3 loads from the favorites list, other types from the category itself.
            if (category.getCategoryType() == 3) {
                loadFavoritesCategory(monitor);
            } else {
                loadCategory(category, monitor);
            }

            if (loadCw) {
                //continue watching
                loadContinueWatching(monitor);
            }
        }

        public void loadInProgress(DataLoaderMonitor monitor) {
            // Content counts as done without a request, so the monitor fires on the
            // continue-watching result alone, with content and spotlights null.
            contentLoaded = true;
            //refresh continue watching only.
            loadContinueWatching(monitor);
        }

        private void loadCategory(final Category category, final DataLoaderMonitor monitor) {
            // Uses the category's cached content when it is non-empty and reports at once. With
            // subcategories, the subcategory set is shown instead of the items.
            if (category.getContentSet() != null && category.getContentSet().count() > 0) {
                content = category.hasSubCategories(false, false) ? category.getCategorySet(false) : category.getContentSet();
                spotlights = category.getSpotlightSet();
                contentLoaded = true;
                notifyDone(monitor);

            } else {
                category.load(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatal) {
                        if (OmsObj.isApiSuccess(obj)) {
                            if (category.hasSubCategories(false, false)) {
                                content = ((Category) obj).getCategorySet(false);
                            } else {
                                content = ((Category) obj).getContentSet();
                            }
                            spotlights = ((Category) obj).getSpotlightSet();
                        } else {
                            // The failure is recorded, but content still counts as loaded, so the
                            // monitor fires with success false and the error.
                            success = false;
                            error = fatal;
                        }
                        contentLoaded = true;
                        notifyDone(monitor);
                    }
                });
            }
        }

        private void loadFavoritesCategory(final DataLoaderMonitor monitor) {
            Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        content = (ContentSet) obj;
                    } else {
                        success = false;
                        error = fatal;
                    }
                    contentLoaded = true;
                    notifyDone(monitor);
                }
            });
        }

        private void loadContinueWatching(final DataLoaderMonitor monitor) {
            Channel.getInstance().getContinueWatchingList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        continueWatchingList = (ContentSet) obj;
                    }
                    // A continue-watching failure is not reported: the flag is set anyway, the
                    // list stays null and success is unchanged.
                    contiueWatchingLoaded = true;
                    notifyDone(monitor);
                }
            });
        }

        private void notifyDone(DataLoaderMonitor monitor) {
            // Fires once, when the second needed result arrives; earlier calls do nothing.
            if (contentLoaded && contiueWatchingLoaded) {
                monitor.dataLoaded(success, content, spotlights, continueWatchingList, error);
            }
        }
    }
}
