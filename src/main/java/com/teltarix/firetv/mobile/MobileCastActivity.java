package com.teltarix.firetv.mobile;

import android.os.Bundle;

import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.R;

/**
 * Remote playback on the cast device, with the clip's controls on the phone.
 */
public class MobileCastActivity extends AbstractMobileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
	}
}
