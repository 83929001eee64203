package com.teltarix.firetv.legacy.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.inapp.GoogleInAppHandler;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;

import java.util.List;

/**
 * The player of the older leanback and tablet screens: plays App.getPlaylist() full screen. A
 * clip that needs a sign-in opens the account screen; one that needs a purchase offers its SKUs in
 * the store, and plays once bought.
 */
public class PlayerActivity extends AbstractLegacyActivity {

	private MediaController mController;
	private InAppHandler mInApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);
		if (App.getPlaylist() == null) {
			finish();
			return;
		}
		mController = new MediaController.MobileControllerAdapter(this, findViewById(R.id.player_root)) {
			@Override
			public void startLoginFlow(MovieClip clip) {
				PlayerActivity.this.focusOnUserAccount(clip);
				finish();
			}

			@Override
			public void doInApp() {
				buy(App.getPlaylist().getCurrentClip());
			}
		};
		mController.start();
	}

	private void buy(final MovieClip clip) {
		mInApp = InAppHandler.create(new InAppHandler.InAppHandlerListener() {
			@Override
			public void onInitialized() {
				mInApp.start(clip.getSkus(true));
			}

			@Override
			public void onSkuReadyForPurchase(PurchasableSku sku) {
				sku.purchaseSku();
			}

			@Override
			public void onSkuSelectionRequired(final List<PurchasableSku> skus) {
				String[] offers = new String[skus.size()];
				for (int i = 0; i < offers.length; i++) {
					offers[i] = skus.get(i).getTitle() + "  " + skus.get(i).getPrice();
				}
				new AlertDialog.Builder(PlayerActivity.this).setTitle(R.string.inapp_mobile_list_header)
						.setItems(offers, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								skus.get(which).purchaseSku();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						}).show();
			}

			@Override
			public void onPurchased() {
				mController.start();
			}

			@Override
			public void onError(boolean inBackground, String errorMsg) {
				ErrorUtils.displayError(PlayerActivity.this, null, errorMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		}, this, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!(mInApp instanceof GoogleInAppHandler && ((GoogleInAppHandler) mInApp).onPurchaseFinished(requestCode, resultCode, data))) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean keyEventHandler(KeyEvent event) {
		return mController != null && mController.contentKeyEventHandler(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mController != null) {
			mController.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mController != null) {
			mController.onResume();
		}
		if (mInApp != null) {
			mInApp.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mController != null) {
			mController.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		if (mController != null) {
			mController.onDestroyView();
		}
		if (mInApp != null) {
			mInApp.onDestroy();
		}
		super.onDestroy();
	}
}
