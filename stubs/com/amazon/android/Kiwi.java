/*
 * Stand-in for the Amazon Appstore DRM hooks (Kiwi), which cannot be had here.
 * The licence check stays in force: its answer always refuses. onCreate shows, once per activity
 * and once its window is up, a dialog that cannot be cancelled; its OK finishes the activity.
 * The other hooks do nothing.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class Kiwi {

    private static final Map<Activity, Boolean> sChecked =
            Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());

    private Kiwi() {
    }

    public static void onCreate(final Activity activity, boolean checkLicense) {
        if (!checkLicense || sChecked.put(activity, Boolean.TRUE) != null) {
            return;
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle("Licence")
                        .setMessage("The licence of this app could not be verified.")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
