/*
 * Base activity shared by the app's screens. Each lifecycle callback forwards to Kiwi before the
 * superclass. onCreate records the activity as App's current one, locks portrait on phones using
 * the new mobile layout (except the player screens), and restarts the app if Channel was never
 * initialized. onPause and onStop set a flag that lets onResume restart the app when the cache was
 * emptied while it was away. It also provides a login gate and a progress dialog matching the
 * theme.
 */
package com.teltarix.firetv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.teltarix.firetv.common.splash.SplashActivity;
import com.teltarix.firetv.legacy.player.PlayerActivity;
import com.teltarix.firetv.mobile.MobilePlayerActivity;
import com.skychnl.template.ui.misc.ProgressDialog;
import com.skychnl.template.ui.misc.ProgressDialogTV;
import com.skychnl.template.ui.misc.ProgressDialogTablet;

public abstract class AbstractInfiniteVideoActivity extends AppCompatActivity {		
	/**
	 * Receives an OmsObj, or null when called through the no-argument overload.
	 */
	abstract public void focusOnUserAccount(OmsObj launchAfterLogin);
	protected ProgressDialog mProgressDialog = null;
	private boolean isDestroyed = false;
	/**
	 * True between a pause or stop and the next resume. It is false on the first resume after
	 * creation, so the cache check is skipped then.
	 */
	private boolean mResumeFromPaused = false;
	
	protected void onCreate(Bundle savedInstanceState)
    {
		Kiwi.onCreate(this, true);
		super.onCreate(savedInstanceState);	
		// Set before the Channel check so App.getsCurrentActivity, used by the ADM handler to
		// start screens, points at the newest activity.
		App.setsCurrentActivity(this);
		if (App.useNewMobileLayout(this) && 
			!(this instanceof PlayerActivity) && 
			!(this instanceof MobilePlayerActivity) &&
			!App.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (Channel.getInstance() == null) {
			handleAppUnInitialized(savedInstanceState);	
		} else {
			App.setupLocale(this.getApplicationContext());
		}
		
    }
	
	@Override
	protected void onPause() {
		Kiwi.onPause(this);
		super.onPause();
		mResumeFromPaused = true;
	}
	
	@Override
	protected void onStop() {
		Kiwi.onStop(this);
		super.onStop();
		mResumeFromPaused = true;
	}
	
	@Override
	protected void onResume() {
		Kiwi.onResume(this);
		super.onResume();
		
		// The app restarts only when returning from pause or stop, the cache is empty, and the app
		// had been initialized.
		if (mResumeFromPaused && SystemUtils.isEmptyCache(this) && 
				App.isIsAppInitalized()) {
			App.restartApp();
		}
		mResumeFromPaused = false;
	}
	
	@Override
	protected void onDestroy() {
		Kiwi.onDestroy(this);
		super.onDestroy();
		isDestroyed = true;
	}
	
    /**
     * @return Whether or not the Activity has been destroyed
     */
    public boolean isActivityDestroyed() {
        return isDestroyed;
    }
    
    public void focusOnUserAccount() {
    	focusOnUserAccount(null);
    }
    
    // Helper method, return false and jump to login before do something
    public boolean checkDoLogin() 
    {
    	// Returns false and moves focus to the account screen only when the user is logged out,
    	// the old TV layout is active and the roadblock is on. True means the caller may proceed.
    	if (!Channel.getInstance().hasLoggedIn() &&
    		(!App.useNewTvLayout(this)) &&
    		(AppConsts.isShowRoadblock())) {
    		     focusOnUserAccount();
    		     return false;
    	}
    	return true;
    }
        
    // Shows a progress dialog matching the GUI theme
	public void showProgress(String title,String msg) {
		// The dialog is reused across calls, so the theme is chosen only when it is first created.
		if (mProgressDialog == null) {
			if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
				mProgressDialog = new ProgressDialogTV();				
			} else {
				mProgressDialog = new ProgressDialogTablet();
			}
		}
			mProgressDialog.show(this, title, msg);
	}
	
	public boolean isProgressShowing() {
		return ((mProgressDialog != null) && mProgressDialog.isShowing());
	}
	
	public void dismissProgress() {
		if (isProgressShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when it is not showing, so the next showProgress picks the theme again.
		mProgressDialog = null;
	}	
	
	protected void showHideMenuItem(int sysCatId, Menu menu, int menuID) {
		MenuItem menuItem = menu.findItem(menuID);
		Category cat = Channel.getInstance().getSystemCategory(sysCatId);
		if (cat == null) {
			menuItem.setVisible(false);
		} else {
			menuItem.setTitle(cat.getLabel());
			menuItem.setVisible(true);
		}
	}
	// Called when the activity starts while the app is not initialized
	protected void handleAppUnInitialized(Bundle savedInstanceState) {
		// Every screen except SplashActivity triggers a restart here.
		if (!(this instanceof SplashActivity)) {
			// In this scenario we'll restart the app
			Log.d(AbstractInfiniteVideoActivity.class.getName(), "Attempting to launch Application that was not initialized this =  " + this);
			App.restartApp();
		}
	}
	    
}
