package com.teltarix.firetv.tv;

import android.os.Bundle;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.roadblock.TVRoadblockFragment;

/**
 * The offer page (roadblock): the subscriptions on sale for the clip handed over, or for the app.
 */
public class TVRoadBlockActivity extends AbstractTVActivity {

	public static final String INTENT_ARGUMENT_TO_PURCHASE = "com.teltarix.firetv.tv.TO_PURCHASE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tv_roadblock);
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			MovieClip clip = getIntent().getParcelableExtra(INTENT_ARGUMENT_TO_PURCHASE);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.tv_primary_content_holder, TVRoadblockFragment.create(clip))
					.commit();
		}
	}
}
