/*
 * Hosts one category fragment in the base layout's container, with the logo hidden.
 */
package com.teltarix.firetv.legacy.category;

import android.os.Bundle;
import android.view.View;

import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.R;

/**
 * The main screen of the older leanback and tablet screens: the category screen.
 */
public class CategoryActivity extends AbstractLegacyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.logo).setVisibility(View.GONE);
		// The fragment is added only on first creation, because a recreated activity gets it back
		// and would otherwise hold two.
		if (savedInstanceState == null) {
			FragmentCategory fragment = new FragmentCategory();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.container, fragment, "Frgmt").commit();
		}
	}
}
