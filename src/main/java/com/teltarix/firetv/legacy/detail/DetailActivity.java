/*
 * Shows the detail screen for one movie clip by working out where the clip comes from and then
 * adding a detail fragment for it. onCreate first checks the intent for a deep-linked numeric id.
 * When the shared Channel exists, deepLink looks that id up remotely; when it does not, the app is
 * restarted and deep links back to the same id. Without an id, the clip comes from the intent or
 * the saved state, and createFragment adds a themed fragment under the tag "Frgmt" with the clip
 * in its arguments. A missing clip or a failed lookup shows an error dialog whose button finishes
 * the activity.
 */
package com.teltarix.firetv.legacy.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.DeepLinkUtils;

public class DetailActivity extends AbstractLegacyActivity {

	/**
	 * Clip on show, saved in onSaveInstanceState under the same key the fragment arguments use; it
	 * stays null until a deep-link lookup succeeds.
	 */
	private MovieClip clip = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Kiwi.onCreate(this, true);
		super.onCreate(savedInstanceState);
		noDrawer(true);
		// The code treats a return of -1 as "no deep-linked detail id in this intent".
		int video_id = DeepLinkUtils.checkForDeepLinkedDetailsVideoId(getIntent());

		if (video_id != -1) {
			Log.d(DetailActivity.class.getName(), "Detected deep linked video : " + video_id);
			if (Channel.getInstance() != null) {
				// A recreated activity keeps the detail fragment that it restored.
				if (getFragmentManager().findFragmentByTag("Frgmt") == null)
					deepLink(video_id);
			} else {
				Log.d(DetailActivity.class.getName(), "Channel was not initialized will restart application and deep link back to details");
				DeepLinkUtils.restartAndDeepLink(DetailActivity.this, video_id);
			}
		} else {
			MovieClip clip = DeepLinkUtils.checkForDeepLinkedVideo(getIntent(), savedInstanceState);
			if (clip != null) {
				this.clip = clip;

				// Without a Channel the clip cannot be shown, so the app restarts and comes back
				// to this clip's id.
				if (Channel.getInstance() == null) {
					DeepLinkUtils.restartAndDeepLink(DetailActivity.this, this.clip.getId());
				} else if (savedInstanceState == null) {
					createFragment(clip);
				}
			} else {
				displayMissingMovieError();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This can store null if the activity is saved before the asynchronous findMovie result
		// arrives.
		outState.putParcelable("com.teltarix.firetv.MovieClip", this.clip);
		super.onSaveInstanceState(outState);
	}

	private void createFragment(MovieClip clip) {

		FragmentBase fragment;

		// The leanback-like theme gets FragmentDetailTV and every other theme gets FragmentDetail,
		// both held as FragmentBase.
		if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike)
			fragment = new FragmentDetailTV();

		else {
			fragment = new FragmentDetail();
		}
		fragment.setArguments(new Bundle());
		fragment.getArguments().putParcelable("com.teltarix.firetv.MovieClip", clip);

		// commitAllowingStateLoss lets the add go through even when it runs from the asynchronous
		// findMovie callback after state has been saved; such a commit can be lost if the activity
		// is then recreated.
		getFragmentManager().beginTransaction().add(R.id.container, fragment, "Frgmt").commitAllowingStateLoss();
	}

	private void deepLink(int deepLinkId) {

		// The result arrives asynchronously; on success the clip is stored, its fragment added and
		// the deep-linked video reported with its source id, id and title.
		Channel.getInstance().findMovie(deepLinkId, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {

				if (OmsObj.isApiSuccess(obj)) {

					clip = (MovieClip) obj;
					createFragment(clip);
					Channel.getInstance().postDeeplinkedVideoInfo(clip.getSourceId(), clip.getId(), clip.getTitle());

				} else {
					displayMissingMovieError();
				}
			}
		});

	}

	@Override
	protected boolean keyEventHandler(KeyEvent event) {

		boolean handled = false;

		// Media play/pause and D-pad keys go to the content handler
		if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			// For these six key codes, contentKeyEventHandler alone decides whether the event
			// counts as handled; every other key goes to the superclass handler.
			handled = contentKeyEventHandler(event);
		} else {
			handled = super.keyEventHandler(event);
		}
		return handled;
	}

	@Override
	protected void handleAppUnInitialized(Bundle savedInstanceState) {
		// Left empty on purpose, since onCreate already restarts the app when the Channel is
		// missing.
		Log.d("Frgmt", "handleAppUnInitialized() : doing nothing : will be handled in onCreate()");

	}

	private void displayMissingMovieError() {
		ErrorUtils.displayError(this, null, getString(R.string.deep_link_error), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();

			}
		});

	}
}
