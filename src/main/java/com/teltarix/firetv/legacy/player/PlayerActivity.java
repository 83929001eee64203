package com.teltarix.firetv.legacy.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.AbstractInfiniteVideoActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;
import com.teltarix.firetv.legacy.account.UserAccountActivity;

/**
 * The player of the older leanback and tablet screens: plays App.getPlaylist() full screen.
 */
public class PlayerActivity extends AbstractInfiniteVideoActivity {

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
				PlayerActivity.this.focusOnUserAccount(clip);
				finish();
			}

			@Override
			public void doInApp() {
				App.startDetail(PlayerActivity.this, App.getPlaylist().getCurrentClip());
				finish();
			}
		};
		mController.start();
	}

	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin) {
		startActivity(new Intent(this, UserAccountActivity.class));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return (mController != null && mController.contentKeyEventHandler(event)) || super.dispatchKeyEvent(event);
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
