package com.teltarix.firetv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.cisco.infinitevideo.internal.PrefStore;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.teltarix.firetv.common.ContentChangeEvent;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.inapp.MobileInApp;
import com.teltarix.firetv.mobile.widgets.account.MobileAccountDetailsFragment;
import com.teltarix.firetv.mobile.widgets.account.MobileAccountFragmentFactory;

/**
 * Base of the phone screens: the account screens (login, text pages of the system categories)
 * over the content, purchases and the play gate (entitled: play; billing: purchase; logged out:
 * login).
 */
public abstract class AbstractMobileActivity extends AbstractInfiniteVideoActivity implements CastStateListener {

	/**
	 * Back-stack name of the account screens.
	 */
	protected static final String BACKSTACK_KEY_ACCOUNT = "account";

	private MobileInApp mInApp;
	private Channel.OnRemoteResultListener mPlaybackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone screens size their cards and tiles from the screen.
		UIUtils.init(this);
	}

	/**
	 * Hears the cast state while on screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ChromeCastSessionManagerHelper.isPlayServicesAvailable(this)) {
			CastContext.getSharedInstance(this).addCastStateListener(this);
		}
	}

	@Override
	protected void onPause() {
		if (ChromeCastSessionManagerHelper.isPlayServicesAvailable(this)) {
			CastContext.getSharedInstance(this).removeCastStateListener(this);
		}
		super.onPause();
	}

	/**
	 * Screens that show details override this; others do not show them.
	 */
	public boolean showDetails(MovieClip clip) {
		return false;
	}

	/**
	 * Opens the screen of a system category (login for type 1, the text page of the others).
	 */
	protected boolean showCategory(Category category) {
		if (category == null || !category.isSystemCategory()) {
			return false;
		}
		showAccountFragment(MobileAccountFragmentFactory.create(category, null, this));
		return true;
	}

	/**
	 * The login, which opens the clip once logged in; the terms come first until accepted.
	 */
	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin) {
		MovieClip clip = launchAfterLogin instanceof MovieClip ? (MovieClip) launchAfterLogin : null;
		Category terms = termsToAccept();
		Category account = Channel.getInstance().getSystemCategory(1);
		if (terms != null) {
			showAccountFragment(MobileAccountFragmentFactory.createAccountDetails(terms, MobileAccountDetailsFragment.MODE.ACCEPT_THEN_ACCOUNT, clip));
		} else if (account != null) {
			showAccountFragment(MobileAccountFragmentFactory.create(account, clip, this));
		}
	}

	/**
	 * The terms page (system category 13) while its terms are not accepted, else null.
	 */
	private Category termsToAccept() {
		return PrefStore.isTOSAccepted(this) ? null : Channel.getInstance().getSystemCategory(13);
	}

	/**
	 * Over the content; the player and cast screens have no content holder and show it over
	 * everything.
	 */
	private void showAccountFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout)
				.replace(findViewById(R.id.secondary_content_holder) != null ? R.id.secondary_content_holder : android.R.id.content, fragment)
				.addToBackStack(BACKSTACK_KEY_ACCOUNT)
				.commit();
	}

	/**
	 * Takes the account screens down, at once when immediate.
	 */
	public void removeAccountFragments(boolean immediate) {
		FragmentManager fm = getSupportFragmentManager();
		if (immediate) {
			fm.popBackStackImmediate(BACKSTACK_KEY_ACCOUNT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			fm.popBackStack(BACKSTACK_KEY_ACCOUNT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Buys the clip through the store, once the terms are accepted.
	 */
	public void requestPurchase(MovieClip clip, boolean showDialog) {
		Category terms = termsToAccept();
		if (terms != null) {
			showAccountFragment(MobileAccountFragmentFactory.createAccountDetails(terms, MobileAccountDetailsFragment.MODE.ACCEPT_THEN_PURCHASE, clip));
			return;
		}
		mInApp = new MobileInApp();
		mInApp.load(clip, this);
	}

	public void requestPurchase(SkuGeneric sku) {
		Category terms = termsToAccept();
		if (terms != null) {
			showAccountFragment(MobileAccountFragmentFactory.createAccountDetails(terms, MobileAccountDetailsFragment.MODE.ACCEPT_THEN_PURCHASE, sku));
			return;
		}
		mInApp = new MobileInApp();
		mInApp.load(sku, this);
	}

	/**
	 * Loads the clip's data, then plays it when entitled, else asks for the purchase (channels
	 * that bill in the app) or the login.
	 */
	public void startVideo(final MovieClip clip, final boolean explicitResume, boolean animate) {
		mPlaybackListener = new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj result, Exception fatal) {
				if (isActivityDestroyed() || mPlaybackListener != this) {
					return;
				}
				mPlaybackListener = null;
				dismissProgress();
				MovieClip loaded = OmsObj.isApiSuccess(result) ? (MovieClip) result : clip;
				if (Channel.getInstance().hasEntitlement(loaded.getSkus(false))) {
					App.startVideo(AbstractMobileActivity.this, loaded, explicitResume, false);
				} else if (Channel.getInstance().getOptionInt("add_app_billing", 0) != 0) {
					requestPurchase(loaded, true);
				} else if (!Channel.getInstance().hasLoggedIn()) {
					focusOnUserAccount(loaded);
				} else {
					App.startVideo(AbstractMobileActivity.this, loaded, explicitResume, false);
				}
			}
		};
		showProgress(null, null);
		if (clip.isPlaylist() || clip.isLivePlayList() || clip.isEpisodic()) {
			clip.loadAdditionData(mPlaybackListener);
		} else {
			clip.loadVPos(mPlaybackListener);
		}
	}

	public void onContentChangeEvent(ContentChangeEvent event) {
	}

	@Override
	public void onCastStateChanged(int newState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mInApp == null || !mInApp.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
