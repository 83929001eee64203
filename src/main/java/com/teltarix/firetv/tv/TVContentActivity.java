/*
 * Hosts the TV interface: a side menu, a primary and a secondary content holder, a thumbnail
 * overlay, and a video player driven through a TVVideoProxy that is replaced whenever the screen
 * changes. Navigation arrives through local broadcasts handled by the inner BroadcastReceiver,
 * through remote key events and through Back. Each of these paths ends in categorySelected,
 * showDetails, startVideo or a fragment transaction. Back-stack changes feed updateLogo, which
 * keeps the logo and mCategory in step with the visible fragment. A list of recently played EPG
 * channels is loaded from PrefStore at creation, reordered on each channel playback and written
 * back in onDestroy.
 */
package com.teltarix.firetv.tv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.authorization.AbstractTVAuthorizationFragment;
import com.teltarix.firetv.tv.authorization.TVLoginAuthorizationFragment;
import com.teltarix.firetv.tv.content.AbstractTVContentFragment;
import com.teltarix.firetv.tv.content.TvContentItemWidget;
import com.teltarix.firetv.tv.content.TvThumbnailOverlayWidget;
import com.teltarix.firetv.tv.details.AbstractTvDetailsFragment;
import com.teltarix.firetv.tv.epg.TVGridFragment;
import com.teltarix.firetv.tv.favorites.AbstractTvFavoritesFragment;
import com.teltarix.firetv.tv.player.TVVideoProxy;
import com.teltarix.firetv.tv.player.TVVideoWidget;
import com.teltarix.firetv.tv.player.TvUpNextFragment;
import com.teltarix.firetv.tv.search.TVSearchFragment;
import com.teltarix.firetv.tv.settings.TVSettingsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

/**
 * Registers itself as a back-stack listener in onCreate and removes itself in onDestroy, so
 * back-stack callbacks arrive only during the activity's lifetime.
 */
public class TVContentActivity extends AbstractTVActivity implements FragmentManager.OnBackStackChangedListener {

    private static String TAG = TVContentActivity.class.getSimpleName();

    /**
     * Cap on recent channels, kept by startVideo and by the default fill in initRecentChannels;
     * with 10, an eleventh distinct channel pushes the oldest entry, at index 10, off the end.
     */
    private static final int RECENT_CHANNELS_SIZE = 10;

    /**
     * Despite the name, used only as the key of a boolean Intent extra; when it is true and a
     * playlist exists, onCreate plays the playlist's current clip instead of opening the menu.
     */
    public static final String DEEP_LINK_VIDEO_PLAYBACK_ACTION = TVContentActivity.class.getName() + "DEEP_LINK_PLAYBACk";


    private TVMenuWidget menu;
    private TvThumbnailOverlayWidget thumbnailOverlay;
    private View mRootView;

    /**
     * Holds the inner class below, not the platform type; it is registered with
     * LocalBroadcastManager in onCreate and unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Category tied to the visible screen; written by categorySelected and updateLogo, cleared
     * before the home reset in onBackPressed and handleScaledVideoChanged, and returned by
     * getSelectedCategory.
     */
    private Category mCategory;

    /**
     * Most recent first; filled asynchronously by initRecentChannels, reordered by startVideo and
     * saved in onDestroy.
     */
    private List<EpgChannel> mRecentChannels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kiwi is called first in each lifecycle callback here, before the superclass.
        Kiwi.onCreate(this, true);

        UIUtils.init(this);
        // The layout is set before super.onCreate, so its views exist when the superclass's
        // onCreate runs.
        setContentView(R.layout.activity_tv_content);

        super.onCreate(savedInstanceState);
        mRootView = findViewById(R.id.tv_root_view);

        menu = (TVMenuWidget) findViewById(R.id.tv_menu);
        thumbnailOverlay = (TvThumbnailOverlayWidget) findViewById(R.id.tv_thumbnail_overlay);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        mBroadcastReceiver = new BroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TvIntent.CATEGORY_SELECTED_ACTION);
        filter.addAction(TvIntent.MOVIE_CLIP_SELECTED_ACTION);
        filter.addAction(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED);
        filter.addAction(TvIntent.NOTIFY_UP_NEXT);
        filter.addAction(TvIntent.CONTENT_ITEM_WIDGET_FOCUSED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        // Loading happens only while the list is empty, and the EPG callback fills it later, so
        // the list may still be empty right after onCreate.
        initRecentChannels(mRecentChannels);

        // A playlist deep link gets a fresh proxy bound to the player holder and plays the current
        // clip, neither resuming nor animated; the menu is not initialized on this path.
        if (isDeepLinkedToPlaylist(getIntent())) {
            videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
            startVideo(App.getPlaylist().getCurrentClip(), false, false);
        } else if (!DeepLinkUtils.handleDeepLink(this, getIntent()) && Channel.getInstance().getCategorySet(true).count() > 0) {
            ContentSet categories = Channel.getInstance().getCategorySet(true);
            menu.init(categories, true);
            categorySelected((Category) categories.item(0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity go only through DeepLinkUtils; the playlist
        // extra is not checked here.
        DeepLinkUtils.handleDeepLink(this, intent);
    }

    @Override
    protected void onDestroy() {
        Kiwi.onDestroy(this);
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // Recent channels are written only here, so a process killed without onDestroy keeps the
        // previously saved list.
        PrefStore.setRecentEpgChannels(this, mRecentChannels);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The superclass and the focused views get the key first; the menu and play-key fallbacks
        // below apply only to keys they left unhandled.
        boolean handled = super.dispatchKeyEvent(keyEvent);

        // Open menu On menu key press
        if (!handled && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && !menu.hasFocus()) {
            menu.requestFocus();
            handled = true;
            // Click the focused view on play or play/pause key press
        } else if (!handled && keyEvent.getAction() == KeyEvent.ACTION_UP && (
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && getCurrentFocus() != null) {
            // Play keys act on key-up as a click on the focused view; getCurrentFocus returns null
            // when only the root view holds focus, so nothing is clicked then.
            handled = getCurrentFocus().performClick();
        }

        return handled;
    }

    @Override
    protected void onPause() {
        Kiwi.onPause(this);
        super.onPause();
        getVideoProxy().pause();
    }

    @Override
    protected void onResume() {
        Kiwi.onResume(this);
        super.onResume();
        getVideoProxy().resume();
    }

    public void categorySelected(Category category) {
        // Without the spotlight-on-home-only setting, the header is always shown; with it, only
        // the menu's home category gets one.
        categorySelected(category, AppConsts.showSpotlightOnHomePageOnly() ? category.equals(menu.getHomeCategory()) : true);
    }

    public void categorySelected(Category category, boolean showHeader) {

        // Each screen change stops and disables the current proxy and creates a new one on the
        // same player holder with scaled video off, so a preview playing on the old screen does
        // not carry over.
        getVideoProxy().stop();
        getVideoProxy().disable();
        videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
        videoProxy.setAllowScaledVideo(false);

        // contains returns an index or -1, so any position, including 0, counts as a root
        // category.
        boolean isRootCategory = Channel.getInstance().getCategorySet(false).contains(category) != -1;

        dismissProgress();
        Channel.getInstance().postScreenTrack(category);

        // Settings and type 2 replace the current screen after clearing the back stack, as the
        // other root screens do.
        if (category.getCategoryType() == 1) {
            showLogo(true);
            // popBackStackImmediate pops one entry per call and returns false once the stack is
            // empty, so this loop clears the whole stack before the root screen is swapped in
            // without a back-stack entry.
            while (getSupportFragmentManager().popBackStackImmediate()) {
                // Ignore
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, TVSettingsFragment.newInstance(category)).commit();

        } else if (category.getCategoryType() == 8) {
            showLogo(false);

            while (getSupportFragmentManager().popBackStackImmediate()) {
                // Ignore
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, new TVGridFragment()).commit();

        } else if (category.getCategoryType() == 3) {
            showLogo(true);

            while (getSupportFragmentManager().popBackStackImmediate()) {
                // Ignore
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, AbstractTvFavoritesFragment.newInstance()).commit();

        } else if (category.getCategoryType() == 2) {
            showLogo(true);
            while (getSupportFragmentManager().popBackStackImmediate()) {
                // Ignore
            }
            // This type always builds its content fragment with the header off, whatever
            // showHeader says.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, AbstractTVContentFragment.newInstance(category, false)).commit();

        } else {
            showLogo(true);
            if (isRootCategory) {
                while (getSupportFragmentManager().popBackStackImmediate()) {
                    // Ignore
                }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, AbstractTVContentFragment.newInstance(category, showHeader)).commit();
            } else {
                // Non-root categories are pushed onto the back stack with pop animations, so Back
                // returns to the screen they were opened from.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, AbstractTVContentFragment.newInstance(category, showHeader)).addToBackStack(null).commit();
            }
        }
        // Set after the transaction; updateLogo may overwrite it when the back stack changes
        // later.
        mCategory = category;
    }

    /**
     * Details replace the primary content; with addToBackStack true, as the details action uses,
     * Back returns to the previous screen, otherwise the details screen sits at the bottom and
     * onBackPressed resets to home.
     */
    public void showDetails(MovieClip clip, boolean addToBackStack) {
        showLogo(false);
        getVideoProxy().stop();
        getVideoProxy().disable();
        videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
        videoProxy.setAllowScaledVideo(false);

        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, AbstractTvDetailsFragment.newInstance(clip)).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_primary_content_holder, AbstractTvDetailsFragment.newInstance(clip)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        AbstractTVFragment primaryFragment = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
        AbstractTVFragment secondaryFragment = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);

        // Back at the bottom of the stack runs in stages: a details or authorization screen
        // returns to the first root category, any other screen first moves focus to the menu, and
        // with the menu focused a confirmation dialog asks before leaving.
        if (stackSize == 0 && (primaryFragment instanceof AbstractTvDetailsFragment || primaryFragment instanceof AbstractTVAuthorizationFragment)) {
            ContentSet cats = Channel.getInstance().getCategorySet(true);
            mCategory = null;
            menu.init(cats, true);
            categorySelected((Category) cats.item(0));

        } else if (stackSize == 0 && !menu.hasFocus()) {
            menu.requestFocus();
        } else if (stackSize == 0) {
            showConfirmationDialog(R.string.exit_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refers to the activity's superclass, so confirming runs the inherited back
                    // handling rather than this override.
                    TVContentActivity.super.onBackPressed();
                }
            });
        } else {
            // When the secondary holder shows the up-next overlay, the current video keeps
            // playing; any other pop stops it and installs a fresh proxy, as categorySelected
            // does.
            if (!(secondaryFragment instanceof TvUpNextFragment)) {
                videoProxy.stop();
                videoProxy.disable();
                videoProxy = new TVVideoProxy((TVVideoWidget) findViewById(R.id.tv_player_holder));
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {

        Fragment primaryFragment = getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
        Fragment secondaryFragment = getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);
        // Runs after every push and pop, including each pop of the clearing loops in
        // categorySelected.
        updateLogo(primaryFragment, secondaryFragment);

    }

    private void updateLogo(Fragment primaryFragment, Fragment secondaryFragment) {

        // Order matters: an up-next overlay in the secondary holder hides the logo whatever the
        // primary fragment is.
        if (secondaryFragment instanceof TvUpNextFragment) {
            showLogo(false);

        } else if (primaryFragment instanceof AbstractTVContentFragment) {
            // Returning to a content screen with Back restores its category as the selected one;
            // details and login screens leave mCategory unchanged.
            mCategory = ((AbstractTVContentFragment) primaryFragment).getCategory();
            showLogo(true);

        } else if (primaryFragment instanceof AbstractTvDetailsFragment) {
            showLogo(false);

        } else if (primaryFragment instanceof TVGridFragment) {
            // The grid, settings, favorites and search screens map to system categories 8, 1, 3
            // and 2 respectively.
            mCategory = Channel.getInstance().getSystemCategory(8);
            showLogo(false);

        } else if (primaryFragment instanceof TVSettingsFragment) {
            mCategory = Channel.getInstance().getSystemCategory(1);
            showLogo(true);

        } else if (primaryFragment instanceof AbstractTvFavoritesFragment) {
            mCategory = Channel.getInstance().getSystemCategory(3);
            showLogo(true);

        } else if (primaryFragment instanceof TVLoginAuthorizationFragment) {
            showLogo(false);

        } else if (primaryFragment instanceof TVSearchFragment) {
            mCategory = Channel.getInstance().getSystemCategory(2);
            showLogo(true);

        } else {
            showLogo(true);
        }

    }

    @Override
    @Nullable
    public View getCurrentFocus() {
        View currentFocus = super.getCurrentFocus();
        // The root view holding focus is reported as no focus, so callers such as dispatchKeyEvent
        // and the focus-broadcast handler treat it as none.
        if (currentFocus == null || currentFocus == mRootView) {
            currentFocus = null;
        }
        return currentFocus;
    }

    public Category getSelectedCategory() {
        return mCategory;
    }

    public TVMenuWidget getMenu() {
        return menu;
    }

    @Override
    protected void startVideo(MovieClip clip, boolean isResuming, boolean animate) {
        EpgChannel epgChannel = null;
        // Only EPG programs and channels affect recent channels; a program counts as its channel.
        if (clip instanceof EpgProgram || clip instanceof EpgChannel) {
            if (clip instanceof EpgProgram) {
                epgChannel = (EpgChannel) ((EpgProgram) clip).getChannel();
            } else {
                epgChannel = (EpgChannel) clip;
            }

            // if we have other channels, then we need to see where this one sits in our list
            if (mRecentChannels.indexOf(epgChannel) >= 0) {
                //if this channel is already in this list, then move it first
                mRecentChannels.remove(epgChannel);
                // Example: with [A, B, C], playing C gives [C, A, B], and the size stays the same.
                mRecentChannels.add(0, epgChannel);
            } else {
                // add channel to first index, and then adjust list to max number of channels
                mRecentChannels.add(0, epgChannel);
                while (mRecentChannels.size() > RECENT_CHANNELS_SIZE) {
                    // Example: with ten entries, a new channel K makes eleven, and the entry at
                    // index 10, the oldest, is removed.
                    mRecentChannels.remove(RECENT_CHANNELS_SIZE);
                }
            }
        }

        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        AbstractTVFragment primaryFragment = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
        // An authorization screen at the bottom of the stack is removed before playback, so it is
        // not left under the video.
        if (stackSize == 0 && primaryFragment instanceof AbstractTVAuthorizationFragment) {
            getSupportFragmentManager().beginTransaction().remove(primaryFragment).commit();
        }

        // The superclass performs the playback itself after the recent-channel and fragment
        // bookkeeping.
        super.startVideo(clip, isResuming, animate);

    }

    private static boolean isDeepLinkedToPlaylist(Intent intent) {
        boolean isDeepLinked = false;
        // All three conditions are needed: an intent, the extra set to true, and a non-null
        // playlist from App.
        if (intent != null
                && intent.getBooleanExtra(DEEP_LINK_VIDEO_PLAYBACK_ACTION, false)
                && App.getPlaylist() != null) {
            isDeepLinked = true;
        }
        return isDeepLinked;
    }

    /**
     * Returns the live list, so changes made by callers also reach what onDestroy saves.
     */
    public List<EpgChannel> getRecentChannels() {
        return mRecentChannels;
    }

    private void initRecentChannels(final List<EpgChannel> recentChannels) {
        if (recentChannels.size() <= 0) {
            final String savedChannelsCSV =  PrefStore.getRecentEpgChannels(this);
            // The channel map arrives through the listener; only onChannelMapAvailable does work,
            // and program updates are ignored.
            EpgObtainer.getInstance(this).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
                @Override
                public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                    // With nothing saved, the first RECENT_CHANNELS_SIZE channels in the sorted
                    // set's order become the list, or all of them if there are fewer.
                    if (savedChannelsCSV == null) {
                        for (EpgChannel channel : channels) {
                            recentChannels.add(channel);
                            if (recentChannels.size() >= RECENT_CHANNELS_SIZE) {
                                break;
                            }
                        }
                        return;
                    }

                    // The saved value is split on commas, and each part is read as a channel
                    // number, kept in saved order; for example "5,12,x" adds channels 5 and 12 if
                    // the map has them and logs x. Numbers with no matching channel are dropped, a
                    // repeated number adds its channel again, and this path does not trim to
                    // RECENT_CHANNELS_SIZE.
                    String[] savedChannels = savedChannelsCSV.split(",");
                    for (String channelStr : savedChannels) {
                        try {
                            int channelNum = Integer.parseInt(channelStr);
                            for (EpgChannel epgChannel : channels) {
                                if (epgChannel.getChannelNumber() == channelNum) {
                                    // found matching channel
                                    recentChannels.add(epgChannel);
                                    // Only the first channel with a matching number is taken.
                                    break;
                                }
                            }
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Could not parse saved channel to int: " + channelStr);
                        }
                    }
                }

                @Override
                public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                }
            }, false);
        }
    }

    /**
     * Named after the platform class it extends; it works directly on the activity's fields,
     * fragment manager and navigation methods.
     */
    private class BroadcastReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each registered action goes to one branch; any other action is ignored.
            if (intent.getAction() == TvIntent.CATEGORY_SELECTED_ACTION) {
                Category category = (Category) intent.getParcelableExtra(TvIntent.CATEGORY_KEY);
                // Spotlights default to on when the extra is missing; the home-only setting can
                // only turn them off, never on.
                boolean showSpotlights = intent.getBooleanExtra(TvIntent.CATEGORY_SHOW_SPOTLIGHTS_KEY, true);

                if (showSpotlights && AppConsts.showSpotlightOnHomePageOnly()) {
                    showSpotlights = category.equals(menu.getHomeCategory());
                }

                Log.v(TAG, "received category clicked intent, starting category: " + category.getLabel());
                categorySelected(category, showSpotlights);

            } else if (intent.getAction() == TvIntent.MOVIE_CLIP_SELECTED_ACTION) {
                handleMovieClipSelected(intent);

            } else if (intent.getAction() == TvIntent.NOTIFY_VIDEO_SCALE_CHANGED) {
                handleScaledVideoChanged(intent);

            } else if (intent.getAction() == TvIntent.NOTIFY_UP_NEXT) {
                handleUpNext(intent);

            } else if (intent.getAction() == TvIntent.CONTENT_ITEM_WIDGET_FOCUSED_ACTION) {
                boolean isFocused = intent.getBooleanExtra(TvIntent.CONTENT_ITEM_WIDGET_FOCUSED, false);
                // The overlay follows the focused item only when the sender reports focus and
                // focus really is on a content item; in every other case it is cleared with null.
                if (isFocused && getCurrentFocus() instanceof TvContentItemWidget) {
                    thumbnailOverlay.update((TvContentItemWidget) getCurrentFocus());
                } else {
                    thumbnailOverlay.update(null);
                }
            }
        }

        private void handleMovieClipSelected(Intent intent) {
            MovieClip clip = (MovieClip) intent.getParcelableExtra(TvIntent.MOVIE_CLIP_KEY);
            MovieClipClickHandler.ACTION action = (MovieClipClickHandler.ACTION) intent.getSerializableExtra(TvIntent.MOVIE_CLIP_ACTION_KEY);

            Log.v(TAG, "received movie clicked intent for clip: " + clip + ", with action: " + action.name());

            // Preview plays inside the current screen in scaled mode and turns off position
            // recording in the shared static flag. Full screen turns recording back on and goes
            // through the activity's startVideo, so it also updates recent channels. Any other
            // action does nothing.
            if (action == MovieClipClickHandler.ACTION.PLAYBACK_PREVIEW) {
                MediaPlayerManager.RECORD_LAST_POSITION = false;
                getVideoProxy().setAllowScaledVideo(true);
                getVideoProxy().goToScaledVideo(false);
                getVideoProxy().startVideo(clip, TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO, false);

            } else if (action == MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN) {
                MediaPlayerManager.RECORD_LAST_POSITION = true;
                startVideo(clip, false, true);

            } else if (action == MovieClipClickHandler.ACTION.DETAILS) {
                // Details are pushed onto the back stack, so Back returns to the list the clip
                // came from.
                showDetails(clip, true);
            }

        }

        private void handleScaledVideoChanged(Intent intent) {
            TVVideoWidget.SCALED_VIDEO_STATE state = (TVVideoWidget.SCALED_VIDEO_STATE) intent.getSerializableExtra(TvIntent.NOTIFY_VIDEO_SCALE_STATE_KEY);
            AbstractTVFragment primaryFragment = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
            AbstractTVFragment secondaryFragment = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_secondary_content_holder);

            if (state == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO) {

                // Returning to scaled video gives focus back to the secondary fragment unless it
                // is the up-next overlay, otherwise re-enables and focuses the primary fragment;
                // with no primary fragment at all, the home screen is rebuilt from the first root
                // category.
                if (secondaryFragment != null && secondaryFragment.isAdded()) {
                    if (!(secondaryFragment instanceof TvUpNextFragment)) {
                        secondaryFragment.getView().requestFocus();
                    }

                } else if (primaryFragment != null && primaryFragment.isAdded()) {
                    primaryFragment.enableFocus();
                    primaryFragment.getView().requestFocus();

                } else if (primaryFragment == null) {
                    ContentSet cats = Channel.getInstance().getCategorySet(true);
                    mCategory = null;
                    menu.init(cats, true);
                    categorySelected((Category) cats.item(0));
                }

                // Uses the fragments read at the start of this method.
                updateLogo(primaryFragment, secondaryFragment);

            } else {
                // Any state other than scaled video turns position recording on, disables focus in
                // the primary content and hides the logo.
                MediaPlayerManager.RECORD_LAST_POSITION = true;

                if (primaryFragment != null && primaryFragment.isAdded()) {
                    primaryFragment.disableFocus();
                }

                showLogo(false);
            }
        }

        private void handleUpNext(Intent intent) {
            AbstractTVFragment primaryFragment = (AbstractTVFragment) getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
            // Focus is taken from the primary content before the overlay is shown.
            if (primaryFragment != null) {
                primaryFragment.disableFocus();
            }
            // A missing countdown extra falls back to 30.
            int countdown = intent.getIntExtra(TvIntent.NOTIFY_UP_NEXT_COUNTDOWN, 30);
            // The overlay is pushed onto the back stack, so Back pops it, and onBackPressed keeps
            // the video playing because the secondary holder holds a TvUpNextFragment.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout).replace(R.id.tv_secondary_content_holder, TvUpNextFragment.newInstance(countdown)).addToBackStack(null).commit();

        }
    }
}
