package com.teltarix.firetv.mobile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.MediaController;
import com.teltarix.firetv.mobile.widgets.player.MobilePlayerOverlay;
import com.teltarix.firetv.mobile.widgets.player.MobileTrackSelectionDialog;

/**
 * The phone's full-screen player: plays App.getPlaylist() under the overlay's controls; the
 * toolbar offers the caption and audio tracks. A clip that needs a login or a purchase opens the
 * account screen or the store.
 */
public class MobilePlayerActivity extends AbstractMobileActivity {

	private MediaController mController;
	private MobileTrackSelectionDialog mTrackDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_mobile_player);
		if (App.getPlaylist() == null) {
			finish();
			return;
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(App.getPlaylist().getCurrentClip().getTitle());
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
		((MobilePlayerOverlay) findViewById(R.id.mobile_player_overlay)).init(mController, toolbar);
		mController.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.mobile_player_tracks, Menu.NONE, R.string.track_selection_dialog_caption_title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == R.id.mobile_player_tracks) {
			showTrackSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The caption and audio tracks of the clip now playing; nothing before it plays.
	 */
	private void showTrackSelection() {
		MediaPlayerManager manager = mController.getPlayerManager();
		if (manager == null || manager.getSubtitleController() == null) {
			return;
		}
		mTrackDialog = new MobileTrackSelectionDialog(this, manager.getSubtitleController(), manager.getAudioController(), null);
		mTrackDialog.show();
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
		if (mTrackDialog != null) {
			mTrackDialog.onDestroy();
		}
		if (mController != null) {
			mController.onDestroyView();
		}
		super.onDestroy();
	}
}
