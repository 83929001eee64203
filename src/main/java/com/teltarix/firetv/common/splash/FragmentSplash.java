package com.teltarix.firetv.common.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltarix.firetv.R;

// Splash fragment of the older tablet screens: the channel logo under the progress dialog.
public class FragmentSplash extends FragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRoot must be set before super.onCreateView, which may launch the next screen at once.
		mRoot = inflater.inflate(R.layout.splash_tablet, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
