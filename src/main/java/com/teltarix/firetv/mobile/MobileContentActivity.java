/*
 * Runs the mobile browsing screen: a toolbar with a search action and an optional cast button, a
 * navigation drawer of categories, and two fragment holders, main content below and a details
 * layer above. Drawer picks, the toolbar icon and first launch all go through showCategory, which
 * chooses a grid, the superclass handler or a content fragment and then trims the back stack.
 * showDetails stacks details fragments under one named back-stack entry that
 * removeSecondaryContent pops in a single call. Expanding the search item shows a SearchFragment
 * that receives the typed text, and registered monitors are told when the search box gains or
 * loses focus. onBackStackChanged swaps the drawer indicator for an up arrow while the back stack
 * holds any entry.
 */
package com.teltarix.firetv.mobile;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.ContentChangeEvent;
import com.teltarix.firetv.common.grid.MobileGridFragment;
import com.teltarix.firetv.legacy.subscription.InAppSkuCache;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.content.AbstractContentFragment;
import com.teltarix.firetv.mobile.widgets.details.AbstractMobileDetailsFragment;
import com.teltarix.firetv.mobile.widgets.details.MobileDetailsFragment;
import com.teltarix.firetv.mobile.widgets.drawer.MobileDrawerWidget;
import com.teltarix.firetv.mobile.widgets.search.SearchFragment;
import com.teltarix.firetv.mobile.widgets.search.SearchInputFocusController;
import com.teltarix.firetv.mobile.widgets.search.SearchInputFocusMonitor;
import com.teltarix.firetv.tv.DeepLinkUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Listens to the back stack so the toolbar navigation button follows it, and acts as the search
 * focus controller so search fragments can drop focus or collapse the search box.
 */
public class MobileContentActivity extends AbstractMobileActivity implements FragmentManager.OnBackStackChangedListener,
        SearchInputFocusController {
    private static final String TAG = MobileContentActivity.class.getName();

    /**
     * Every details transaction uses this name, so an inclusive pop by this name removes the first
     * details entry and all entries above it at once.
     */
    private static final String BACKSTACK_KEY_SECONDARY_CONTENT = "SECONDARY_BACKSTACK";

    private static final String KEY_CATEGORY = "KEY_CATEGORY";

    /**
     * Restored into searchViewState, which onPrepareOptionsMenu reads to decide whether the search
     * box keeps focus after recreation.
     */
    private static final String KEY_SEARCHVIEW_STATE = "searchViewState";

    private Toolbar toolbar;

    private MobileDrawerWidget menu;

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

    private ImageView toolbarIcon = null;

    private Category category;

    private SearchView searchView;

    private MenuItem searchMenuItem;

    private Boolean searchViewState = false;

    /**
     * True only while collapseSearchView collapses the item itself; while set,
     * onMenuItemActionCollapse does not pop the back stack and doSearch runs no query, so the
     * caller's own fragment changes are not undone.
     */
    private boolean ignoreSearchViewCollapse = false;

    /**
     * Captured from the toggle before onBackStackChanged replaces it, so drawer behaviour can be
     * put back when the stack empties.
     */
    View.OnClickListener originalToolbarListener;

    /**
     * A set, so a monitor registered twice is notified once; notification order is not fixed.
     */
    private Set<SearchInputFocusMonitor> searchInputFocusMonitors;

    private static final int DEFAULT_EPG_CACHE_DURATION = 60 * 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this,true);
        super.onCreate(savedInstanceState);

        // Removed again in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        UIUtils.updateBackground(null,this);
        searchInputFocusMonitors = new HashSet<SearchInputFocusMonitor>();

        setContentView(R.layout.activity_mobile_content);
        // These views must be found before setupOptionsMenu and setupNavigationDrawer run, since
        // both use the toolbar, the drawer layout and the drawer widget.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        menu = (MobileDrawerWidget) findViewById(R.id.mobile_drawer_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbarIcon = (ImageView) findViewById(R.id.main_toolbar_icon);

        setupOptionsMenu();
        setupNavigationDrawer();
        // On recreation the category shown before is restored so the drawer can mark it below; on
        // first start it stays null.
        if (savedInstanceState != null) {
            category = savedInstanceState.getParcelable(KEY_CATEGORY);
        } else if (!ChromeCastSessionManagerHelper.isPlayServicesAvailable(this)) {
            Log.w(TAG, "Google play service not avaiable.  some funcationality will be disabled");
        }

        // A negative top margin of the status bar height pulls the drawer up under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((DrawerLayout.LayoutParams) menu.getLayoutParams()).setMargins(0, -UIUtils.getStatusBarHeight(), 0, 0);
        }

        menu.setCategories(Channel.getInstance().getNavigationHierarchy(), category);
        menu.setListener(new CategoryClipClickHandler() {
            @Override
            public void categorySelected(Category category, boolean hasChildren) {
                showCategory(category);
            }
        });

        // Fragments are only created on first start; on recreation the fragment manager brings
        // back the previous ones, so showing the category again would stack a second copy.
        if (savedInstanceState == null) {
            showCategory(menu.getSelectedCategory());
            // A details link (App.startDetail) shows the clip's details over it.
            DeepLinkUtils.handleDeepLink(this, getIntent());
        } else {
            searchViewState = savedInstanceState.getBoolean(KEY_SEARCHVIEW_STATE);
        }

        // A tap on the drawer widget itself closes the drawer.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        // The toolbar icon always returns to the root category.
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory(menu.getRootCategory());
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        InAppSkuCache.getInstance().init(this);

        // Called once by hand so the toolbar indicator matches a back stack restored from saved
        // state; the listener only fires on later changes.
        onBackStackChanged();
    }

    @Override
    protected void onDestroy() {

        Kiwi.onDestroy(this);
        // Listeners are detached before the references are dropped so the menu's search view no
        // longer calls back into this activity.
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
            searchView.setOnSearchClickListener(null);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, null);
            searchMenuItem = null;
        }

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        EpgObtainer.getInstance(this).destroy();
        searchInputFocusMonitors.clear();

        mDrawerLayout.setDrawerListener(null);
        menu.setListener(null);


        mDrawerLayout = null;
        mDrawerToggle = null;
        toolbar = null;
        searchView = null;
        searchMenuItem = null;

        menu = null;

        category = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putParcelable(KEY_CATEGORY, category);
        // False when the options menu was never prepared and no search view exists.
        outState.putBoolean(KEY_SEARCHVIEW_STATE, searchView == null ? false : searchView.hasFocus());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mobile_content_activity_top_menu, menu);
        // The cast button is added only when both checks pass; otherwise mediaRouteMenuItem stays
        // null and showIntroductoryOverlay does nothing.
        if (ChromeCastSessionManagerHelper.isPlayServicesAvailable(this) && ChromeCastSessionManagerHelper.isChromecastAvailable()) {
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The item and its view are looked up again on each prepare, since the menu may be
        // rebuilt.
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        showHideMenuItem(2, menu, R.id.menu_search);
        Fragment mainContentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_holder);
        // When a SearchFragment already fills the main holder, the item is expanded and its query
        // restored without submitting; this happens before the expand listener is attached below,
        // so it does not call showSearch and push a second SearchFragment.
        if (mainContentFragment instanceof SearchFragment) {
            MenuItemCompat.expandActionView(searchMenuItem);
            // setup search box with previous query
            searchView.setQuery(((SearchFragment) mainContentFragment).getQuery(), false);
        }

        SearchListener searchListener = new SearchListener();
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, searchListener);
        searchView.setOnQueryTextListener(searchListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySearchViewFocusChanged(true);
            }
        });

        // Unless the search box had focus when state was saved, focus is cleared so the box does
        // not grab input on its own.
        if (!searchViewState) {
            searchView.clearFocus();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean showDetails(MovieClip clip) {
        // Search is collapsed first so the details layer does not sit over an open search box.
        collapseSearchView();

        AbstractMobileDetailsFragment detailsFragment = AbstractMobileDetailsFragment.newInstance(clip);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // When a details fragment is already shown, the pop-enter animation is empty, so going
        // back from one details screen to the one below only fades out the top one.
        if (getSupportFragmentManager().findFragmentById(R.id.secondary_content_holder) instanceof MobileDetailsFragment) {
            transaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.nothing, R.anim.anim_fadeout);
        } else {
            transaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout);
        }
        // Each details screen is its own entry under the shared name: back steps through them one
        // by one, while removeSecondaryContent drops them all.
        transaction.replace(R.id.secondary_content_holder, detailsFragment).addToBackStack(BACKSTACK_KEY_SECONDARY_CONTENT).commit();
        return true;
    }

    private void showGrid(Category category) {
        collapseSearchView();
        this.category = category;
        removeSecondaryContent();
        Fragment mobileGridFragment = MobileGridFragment.create(category);
        getSupportFragmentManager().beginTransaction();

        FragmentManager fm = getSupportFragmentManager();
        // The count is read once and each pass pops one entry at once, so the stack is empty
        // before the grid replaces the main content without a back-stack entry, making the grid
        // the base screen.
        for (int i = 0, count = fm.getBackStackEntryCount(); i < count; i++) {
            fm.popBackStackImmediate();
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.main_content_holder, mobileGridFragment).commit();
    }

    private void showSearch() {
        removeSecondaryContent();
        mDrawerLayout.closeDrawer(Gravity.LEFT);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content_holder);
        // A new SearchFragment is pushed only if none is shown; it is added to the back stack so a
        // user collapse of the search item, which pops one entry, returns to the earlier content.
        if (!(fragment instanceof SearchFragment)) {
            Fragment searchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
                                .replace(R.id.main_content_holder, searchFragment).addToBackStack(null).commit();
        } else {
            // search fragment is currently displayed, this should clear search text
            doSearch("");
        }
    }

    private void doSearch(String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content_holder);
        // Null or empty queries reach the fragment as null; nothing runs while collapseSearchView
        // collapses the item itself.
        if ((fragment instanceof SearchFragment) && !ignoreSearchViewCollapse) {
            ((SearchFragment) fragment).search((query == null || query.isEmpty()) ? null : query);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After back is handled, monitors are told the search box no longer has focus.
        notifySearchViewFocusChanged(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                handled = true;

                break;

            default:
                handled = super.onOptionsItemSelected(item);

                break;
        }

        return handled;
    }

    @Override
    protected boolean showCategory(Category category) {
        collapseSearchView();

        // Acts only when the category differs from the current one or asks for a refresh; choosing
        // the current category again instead clears details and pops the whole stack, returning to
        // what is already showing.
        if ((category != null) && (!category.equals(this.category) || category.needRefresh())) {
            // Type 3 without a login is redirected to system category 1, and that call's result is
            // returned.
            if ((category.getCategoryType() == 3) && !Channel.getInstance().hasLoggedIn()) {
                return showCategory(Channel.getInstance().getSystemCategory(1));
            } else if (category.isSystemCategory() && (category.getCategoryType() == 8)) {
                showGrid(category);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else if (category.isSystemCategory() && (category.getCategoryType() != 3)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);

                return super.showCategory(category);
            } else {
                // Any other category, including type 3 once logged in, is shown as a new root; its
                // copy in the tree is looked up to read the grid flag.
                showCategory(category, true);
                Category lookUp = lookUp(Channel.getInstance().getCategorySet(false), category);
                boolean gridLayout = false;

                if (lookUp != null) {
                    gridLayout = lookUp.isGridLayout();
                }

                ContentSet children = category.getCategorySet(false);

                // The drawer closes only for grid layouts or categories with no children;
                // otherwise it stays open.
                if (gridLayout || (children == null) || (children.count() == 0)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        } else {
            removeSecondaryContent();

            FragmentManager fm = getSupportFragmentManager();

            for (int i = 0, count = fm.getBackStackEntryCount(); i < count; i++) {
                fm.popBackStackImmediate();
            }
        }

        return true;
    }

    @Override
    public void onContentChangeEvent(ContentChangeEvent event) {

        // The event goes to whichever fragments fill the main and details holders.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content_holder);
        if (fragment instanceof AbstractMobileFragment) {
            ((AbstractMobileFragment) fragment).onContentChangeEvent(event);
        }
        fragment = getSupportFragmentManager().findFragmentById(R.id.secondary_content_holder);
        if (fragment instanceof AbstractMobileFragment) {
            ((AbstractMobileFragment) fragment).onContentChangeEvent(event);
        }
    }

    public void showCategory(Category category, boolean isRootCategory) {
        Log.v(TAG, "showCategory(): " + category.getLabel() + ", " + isRootCategory);

        // The matching instance from the category tree is preferred; the passed object is used
        // when the tree holds no equal category.
        this.category = lookUp(Channel.getInstance().getCategorySet(true), category);

        if (this.category == null) {
            this.category = category;
        }


        AbstractContentFragment fragment = AbstractContentFragment.newInstance(this.category, category);
        removeSecondaryContent();

        // A root category empties the stack and replaces the main content with no history; any
        // other one is pushed so back returns to the previous content.
        if (isRootCategory) {

            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0, count = fm.getBackStackEntryCount(); i < count; i++) {
                fm.popBackStackImmediate();
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.main_content_holder, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
                                .replace(R.id.main_content_holder, fragment).addToBackStack(null).commit();
        }
    }

    public void onShowCategory(Category category) {
        // Keeps the drawer selection in step with the shown category, which may be a subcategory.
        if (!category.equals(menu.getSelectedCategory())) {
            // in case category is any of the sub-categories in nav bar
            // select this item
            menu.selectCategory(category);
        }
    }

    /**
     * Depth-first search returning the first equal category in pre-order; it descends only where
     * hasSubCategories(true, false) holds. Every call that misses logs an error, nested ones
     * included, and returns null.
     */
    private Category lookUp(ContentSet categories, Category toFind) {
        for (int i = 0; i < categories.count(); i++) {
            Category category = (Category) categories.item(i);

            if (category.equals(toFind)) {
                return category;
            }

            if (category.hasSubCategories(true, false)) {
                category = lookUp(category.getCategorySet(true), toFind);

                if (category != null) {
                    return category;
                }
            }
        }
        Log.e(TAG, toFind.getLabel() + " not found!");
        return null;
    }

    private void setupOptionsMenu() {
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(UIUtils.getToolbarColor());
    }

    private void setupNavigationDrawer() {
        // The open and closed overrides re-sync the toggle icon after each drawer movement.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                toolbar, /* Toolbar hosting the drawer indicator */
                0, /* "open drawer" description for accessibility */
                0 /* "close drawer" description for accessibility */
                ) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mDrawerToggle.syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerToggle.syncState();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // keep track of original toolbar's click listener
        originalToolbarListener = mDrawerToggle.getToolbarNavigationClickListener();

        // Adjust the menu width
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        // For a 1080 px wide screen this gives 864 px; if the dimension is 600 px, the cap below
        // makes the width 600.
        int menuWidth = (int) (UIUtils.getScreenWidth() * 0.80); // 80% allocated to menu
        int maxMenuWidth = getResources().getDimensionPixelSize(R.dimen.mobile_menu_width);

        if (menuWidth >= maxMenuWidth) {
            menuWidth = maxMenuWidth;
        }

        params.width = menuWidth;
        menu.setLayoutParams(params);
    }

    private void removeSecondaryContent() {
        // The pop is scheduled rather than run at once, and takes the first details entry and
        // everything above it.
        getSupportFragmentManager().popBackStack(BACKSTACK_KEY_SECONDARY_CONTENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        removeAccountFragments(true);
    }

    public Category getCurrentCategory() {
        return category;
    }

    public int getCurrentCategoryType() {
        // Returns -1 when no category is set.
        return category != null ? category.getCategoryType() : -1;
    }

    @Override
    public void releaseSearchViewFocus() {
        // searchView is set only in onPrepareOptionsMenu, so this relies on the menu having been
        // prepared.
        searchView.clearFocus();
        notifySearchViewFocusChanged(false);
    }

    @Override
    public void collapseSearchView() {
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            // The flag is set just around the collapse so the collapse listener and doSearch can
            // tell this case from a user collapse.
            ignoreSearchViewCollapse = true;
            searchMenuItem.collapseActionView();
            ignoreSearchViewCollapse = false;
        }
    }

    @Override
    public void addSearchInputMonitor(SearchInputFocusMonitor monitor) {
        searchInputFocusMonitors.add(monitor);
    }

    @Override
    public void removeSearchInputMonitor(SearchInputFocusMonitor monitor) {
        searchInputFocusMonitors.remove(monitor);
    }

    private void notifySearchViewFocusChanged(boolean searchHasFocus) {
        for (SearchInputFocusMonitor monitor : searchInputFocusMonitors) {
            monitor.onSearchFocusChange(searchHasFocus);
        }
    }


    /**
     * One instance serves both the item's expand and collapse events and the search box's text
     * events.
     */
    private class SearchListener implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Runs the query, then drops focus; returning true marks the submit as handled, so the
            // search view does not run its own submit action.
            doSearch(query);
            searchView.clearFocus();
            notifySearchViewFocusChanged(false);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each text change clears details, reports focus and searches; returning false leaves
            // the search view's own handling in place.
            removeSecondaryContent();
            notifySearchViewFocusChanged(true);
            doSearch(newText);
            return false;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the item expand.
            showSearch();
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // A user collapse pops the top entry, the SearchFragment pushed by showSearch;
            // returning true lets the item collapse.
            if (ignoreSearchViewCollapse == false) {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
    }

    /**
     * Set in onCreateOptionsMenu only when casting is available.
     */
    private MenuItem mediaRouteMenuItem;
    private IntroductoryOverlay mIntroductoryOverlay;

    ///BEGIN Chromecast stuff
    @Override
    public void onCastStateChanged(int newState) {
        // Any state other than no devices available leads to the overlay.
        if (newState != CastState.NO_DEVICES_AVAILABLE) {
            showIntroductoryOverlay();
        }
    }

    private void showIntroductoryOverlay() {
        // When an overlay already exists, this call removes it instead of showing another.
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        } else if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            // The overlay is built on a later pass of the current thread's message loop rather
            // than inside the state callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            MobileContentActivity.this, mediaRouteMenuItem)
                            .setTitleText("Casting to your TV is available!")
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            // Dropping the reference on dismiss lets a later state
                                            // change build a new overlay, subject to the builder's
                                            // single-time setting.
                                            mIntroductoryOverlay = null;
                                        }
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    ///END Chromecast stuff


    @Override
    public void onBackStackChanged() {

        int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
        // With any entry on the stack, the navigation button shows an up arrow that pops one
        // entry.
        if (stackHeight > 0) { // if we have something on the stack (doesn't matter what)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSupportFragmentManager().popBackStack();
                }
            });


        } else {
            // With an empty stack, the drawer indicator and its original click handling come back,
            // and the drawer reselects the current category.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);

            if ( getCurrentCategory() != null ) {
                onShowCategory(getCurrentCategory());
            }
        }
        // Redraws the indicator for whichever branch ran.
        mDrawerToggle.syncState();
    }
}
