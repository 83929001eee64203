package com.teltarix.firetv.mobile;

import android.os.Bundle;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;

/**
 * Remote playback on the cast device: the player (a cast player while a session is up) with the
 * clip's controls on the phone.
 */
public class MobileCastActivity extends AbstractMobileActivity {

	private MediaController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		if (App.getPlaylist() == null) {
			finish();
			return;
		}
		mController = new MediaController.MobileControllerAdapter(this, findViewById(R.id.player_root)) {
			@Override
			public void startLoginFlow(MovieClip clip) {
				MobileCastActivity.this.focusOnUserAccount(clip);
			}

			@Override
			public void doInApp() {
				requestPurchase(App.getPlaylist().getCurrentClip(), true);
			}
		};
		mController.start();
	}

	@Override
	protected void onDestroy() {
		if (mController != null) {
			mController.onDestroyView();
		}
		super.onDestroy();
	}
}
