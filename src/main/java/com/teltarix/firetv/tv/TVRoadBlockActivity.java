package com.teltarix.firetv.tv;

import android.content.Intent;
import android.os.Bundle;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.inapp.GoogleInAppHandler;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.roadblock.TVRoadblockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer page (roadblock): the subscriptions on sale for the clip handed over, or for the app.
 * Subscribe buys the shown subscription through the store, Restore looks for one the store
 * already holds; once bought, the page closes and the clip plays.
 */
public class TVRoadBlockActivity extends AbstractTVActivity implements InAppHandler.InAppHandlerListener {

	public static final String INTENT_ARGUMENT_TO_PURCHASE = "com.teltarix.firetv.tv.TO_PURCHASE";

	private MovieClip mClip;
	private InAppHandler mHandler;
	private ArrayList<SkuGeneric> mSkus;
	private boolean mRestoring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tv_roadblock);
		super.onCreate(savedInstanceState);
		mClip = getIntent().getParcelableExtra(INTENT_ARGUMENT_TO_PURCHASE);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.tv_primary_content_holder, TVRoadblockFragment.create(mClip))
					.commit();
		}
	}

	/**
	 * Buys the subscription, or (restore) takes over one of the subscriptions that the store
	 * already holds for the user.
	 */
	public void purchase(ArrayList<SkuGeneric> skus, boolean restore) {
		if (mHandler != null) {
			mHandler.onDestroy();
		}
		mSkus = skus;
		mRestoring = restore;
		mHandler = InAppHandler.create(this, this, true);
	}

	@Override
	public void onInitialized() {
		showProgress(null, null);
		mHandler.start(mSkus);
	}

	@Override
	public void onSkuReadyForPurchase(final PurchasableSku sku) {
		if (mRestoring) {
			onError(false, getString(R.string.roadblock_nothing_to_restore));
		} else {
			sku.purchaseSku();
		}
	}

	@Override
	public void onSkuSelectionRequired(List<PurchasableSku> skus) {
		onSkuReadyForPurchase(skus.get(0));
	}

	@Override
	public void onPurchased() {
		dismissProgress();
		finish();
		if (mClip != null) {
			TvIntent.sendMovieClipSelected(this, mClip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
		}
	}

	@Override
	public void onError(boolean inBackground, String errorMsg) {
		dismissProgress();
		if (!inBackground && !isActivityDestroyed()) {
			ErrorUtils.displayError(this, null, errorMsg, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!(mHandler instanceof GoogleInAppHandler) || !((GoogleInAppHandler) mHandler).onPurchaseFinished(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHandler != null) {
			mHandler.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.onDestroy();
		}
		super.onDestroy();
	}
}
