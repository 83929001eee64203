/*
 * Stand-in for the AccessEnabler log helper (a pay-TV sign-in service, not served here).
 */
package com.adobe.adobepass.accessenabler.utils;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
