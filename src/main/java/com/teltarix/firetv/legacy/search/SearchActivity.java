package com.teltarix.firetv.legacy.search;

import android.os.Bundle;
import android.widget.TextView;

import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.R;

/**
 * The search screen of the older screens; the extra "query" starts a search.
 */
public class SearchActivity extends AbstractLegacyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		findViewById(R.id.logo).setVisibility(android.view.View.GONE);
		TextView query = new TextView(this);
		query.setText(getIntent().getStringExtra("query"));
		((android.view.ViewGroup) findViewById(R.id.container)).addView(query);
	}
}
