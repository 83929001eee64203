package com.teltarix.firetv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.legacy.account.UserAccountActivity;
import com.teltarix.firetv.legacy.category.CategoryActivity;
import com.teltarix.firetv.legacy.search.SearchActivity;

/**
 * Base of the older leanback and tablet screens: a fragment host (R.id.container) under the
 * channel logo. Keys go through keyEventHandler first.
 */
public abstract class AbstractLegacyActivity extends AbstractInfiniteVideoActivity {

	private boolean mNoDrawer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legacy);
	}

	/**
	 * The navigation drawer of the older screens is the menu of the channel's top categories, with
	 * search and the account; screens that never want one say so.
	 */
	public void noDrawer(boolean noDrawer) {
		mNoDrawer = noDrawer;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ContentSet categories = Channel.getInstance() != null ? Channel.getInstance().getCategorySet(true) : null;
		for (int i = 0; !mNoDrawer && categories != null && i < categories.count(); i++) {
			Category category = (Category) categories.item(i);
			if (category.getCategoryType() <= 2) {
				menu.add(Menu.NONE, category.getId(), i, category.getLabel()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ContentSet categories = Channel.getInstance().getCategorySet(true);
		for (int i = 0; i < categories.count(); i++) {
			Category category = (Category) categories.item(i);
			if (category.getId() == item.getItemId()) {
				openCategory(category);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Account and search open their screens; a category with sub-categories opens the category
	 * screen with a row for each, any other its clips in the grid.
	 */
	protected void openCategory(Category category) {
		Intent intent;
		if (category.getCategoryType() == 1) {
			intent = new Intent(this, UserAccountActivity.class);
		} else if (category.getCategoryType() == 2) {
			intent = new Intent(this, SearchActivity.class);
		} else if (category.hasSubCategories(false, false) && !category.isGridLayout()) {
			intent = new Intent(this, CategoryActivity.class).putExtra("category", category);
		} else {
			intent = new Intent(this, VerticalGridView.class).putExtra("category", category)
					.putExtra("show_ads", AppConsts.isShowChannelAds());
		}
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
