package com.teltarix.firetv.legacy.account;

import android.os.Bundle;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.R;

/**
 * The account screen of the older screens (login, logout).
 */
public class UserAccountActivity extends AbstractLegacyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		findViewById(R.id.logo).setVisibility(android.view.View.GONE);
		Category account = Channel.getInstance() != null ? Channel.getInstance().getSystemCategory(1) : null;
		TextView title = new TextView(this);
		title.setText(account != null ? account.getLabel() : getString(R.string.login_button));
		((android.view.ViewGroup) findViewById(R.id.container)).addView(title);
	}

	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin) {
	}
}
