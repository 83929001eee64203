package com.cisco.infinitevideo.commonlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.cisco.infinitevideo.commonlib.R;

import java.io.IOException;

/**
 * The error messages of the app: a dialog with OK, a fatal dialog that closes the screen, and a
 * short warning.
 */
public class ErrorUtils {

    private static final String TAG = "1mserror";

    /**
     * Shows the message in a dialog with an OK button; the listener, when given, hears OK and a
     * cancel (as BUTTON_NEGATIVE).
     */
    public static void displayError(Context context, String title, String message, final DialogInterface.OnClickListener listener) {
        Log.d(TAG, "error: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(R.string.str_OK), listener);
        if (title != null)
            builder.setTitle(title);
        if (listener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        builder.show();
    }

    /** An error the screen cannot go on after: its OK closes the activity. */
    public static void fatalError(final Activity activity, Exception e) {
        Log.e(TAG, "fatal error", e);
        if (activity == null || activity.isFinishing())
            return;
        displayError(activity, null, activity.getString(R.string.general_error_fatal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    /** A short warning that a request failed: a network error or the general one. */
    public static void postWarnError(Context context, Exception e) {
        Log.w(TAG, "warning", e);
        if (context != null)
            Toast.makeText(context, e instanceof IOException ? R.string.network_error : R.string.general_error, Toast.LENGTH_LONG).show();
    }
}
