/*
 * Stand-in for the AccessEnabler utilities (a pay-TV sign-in service, not served here).
 */
package com.adobe.adobepass.accessenabler.utils;

import android.util.Base64;

public final class Utils {

    private Utils() {
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
