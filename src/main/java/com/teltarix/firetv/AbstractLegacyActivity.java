package com.teltarix.firetv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;

import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.legacy.account.UserAccountActivity;
import com.teltarix.firetv.legacy.category.CategoryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the older leanback and tablet screens: a fragment host (R.id.container) beside the
 * navigation drawer of the top categories, over the channel logo. Keys go through
 * keyEventHandler first.
 */
public abstract class AbstractLegacyActivity extends AbstractInfiniteVideoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legacy);
		if (Channel.getInstance() != null) {
			final ContentSet categories = Channel.getInstance().getCategorySet(false);
			List<String> labels = new ArrayList<>();
			for (int i = 0; i < categories.count(); i++) {
				labels.add(((Category) categories.item(i)).getLabel());
			}
			ListView drawer = (ListView) findViewById(R.id.legacy_drawer);
			drawer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, labels));
			drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showCategory((Category) categories.item(position));
				}
			});
		}
	}

	/**
	 * Screens that never show the navigation drawer (the top categories) hide it.
	 */
	public void noDrawer(boolean noDrawer) {
		findViewById(R.id.legacy_drawer).setVisibility(noDrawer ? View.GONE : View.VISIBLE);
	}

	/**
	 * A category picked in the drawer: a grid category opens as a grid, any other on the category
	 * screen.
	 */
	protected void showCategory(Category category) {
		Intent intent = new Intent(this, category.isGridLayout() ? VerticalGridView.class : CategoryActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("show_ads", AppConsts.isShowChannelAds());
		startActivity(intent);
	}

	/**
	 * Shows the fatal error (whose OK finishes the activity) and returns true when the call failed.
	 */
	public boolean suicideIfError(Activity activity, OmsObj obj, Exception error) {
		if (OmsObj.isApiSuccess(obj)) {
			return false;
		}
		ErrorUtils.fatalError(activity, error != null ? error : new Exception(getString(R.string.general_error)));
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return keyEventHandler(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true when the key was handled; the default lets the window handle it.
	 */
	protected boolean keyEventHandler(KeyEvent event) {
		return false;
	}

	/**
	 * Keys for the content (D-pad, play): the focused views of the fragment take them.
	 */
	protected boolean contentKeyEventHandler(KeyEvent event) {
		return false;
	}

	/**
	 * Opens the account screen; after a login the account screen returns here.
	 */
	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin) {
		Intent intent = new Intent(this, UserAccountActivity.class);
		startActivity(intent);
	}
}
