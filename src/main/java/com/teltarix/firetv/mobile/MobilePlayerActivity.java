package com.teltarix.firetv.mobile;

import android.os.Bundle;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;

/**
 * The phone's full-screen player: plays App.getPlaylist(); a clip that needs a login or a
 * purchase opens the account screen or the store.
 */
public class MobilePlayerActivity extends AbstractMobileActivity {

	private MediaController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);
		if (App.getPlaylist() == null) {
			finish();
			return;
		}
		mController = new MediaController.MobileControllerAdapter(this, findViewById(R.id.player_root)) {
			@Override
			public void startLoginFlow(MovieClip clip) {
				MobilePlayerActivity.this.focusOnUserAccount(clip);
			}

			@Override
			public void doInApp() {
				requestPurchase(App.getPlaylist().getCurrentClip(), true);
			}
		};
		mController.start();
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
		super.onDestroy();
	}
}
