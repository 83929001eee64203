/*
 * Hosts the splash. Kiwi.onCreate runs before super.onCreate. On a fresh start, the activity adds
 * one splash fragment under the tag "Frgmt" into R.id.container: FragmentSplash for the old tablet
 * theme, FragmentSplashTV otherwise. It then makes the window fullscreen. After recreation, no
 * fragment is added here. The storage permission path adds the same fragment once the request is
 * answered or when permission is already held.
 */
package com.teltarix.firetv.common.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

// Splash screen activity.
public class SplashActivity extends AbstractLegacyActivity {
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
	/**
	 * True when onCreate received no saved state; each startSplashScreen call checks it so a
	 * recreated activity does not add a second fragment.
	 */
	private Boolean savedInstanceStateStatus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Kiwi.onCreate(this, true);
		super.onCreate(savedInstanceState);

		noDrawer(true);
		savedInstanceStateStatus = savedInstanceState == null;

		if (savedInstanceStateStatus) startSplashScreen();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Both branches use the tag "Frgmt", which FragmentBase's heartbeat error dialog looks up to
	 * sign out.
	 */
	private void startSplashScreen() {
		if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet && !App.useNewMobileLayout(this)) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new FragmentSplash(),
							"Frgmt")
					.commit();
		}
		else {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new FragmentSplashTV(),
							"Frgmt")
					.commit();
		}
	}

	/**
	 * With permission missing and a rationale due, the splash starts without a request. With no
	 * rationale due, the system request is made and the splash starts from
	 * onRequestPermissionsResult instead.
	 */
	private void requestPermission() {
		int permissionCheckExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheckExternalStorage != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (savedInstanceStateStatus) {
					startSplashScreen();
				}
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		}
		else {
			if (savedInstanceStateStatus) {
				startSplashScreen();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The splash starts whether the permission was granted or denied, since grantResults is
		// not checked.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				if (savedInstanceStateStatus) {
					startSplashScreen();
				}
			}
			break;
		}
	}
}
