package com.teltarix.firetv.legacy.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltarix.firetv.R;

/**
 * The leanback details screen.
 */
public class FragmentDetailTV extends FragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.detail_main_land, container, false);
		setupPlayButtons(true);
		return mRoot;
	}
}
