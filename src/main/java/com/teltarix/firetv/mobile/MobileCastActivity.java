package com.teltarix.firetv.mobile;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastState;
import com.teltarix.firetv.R;

/**
 * Remote playback on the cast device: the player (a cast player while a session is up) with the
 * clip's controls on the phone. The screen closes when the session ends.
 */
public class MobileCastActivity extends MobilePlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup holder = (ViewGroup) findViewById(R.id.playerHolder);
		TextView playing = new TextView(this);
		playing.setText(R.string.mobile_cast_playing);
		playing.setTextColor(UIUtils.getCardTextColor());
		playing.setTextSize(20);
		holder.addView(playing, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	public void onCastStateChanged(int newState) {
		if (newState != CastState.CONNECTED) {
			finish();
		}
	}
}
