/*
 * Stand-in for the Google Mobile Ads network extras (an ad service, not served here): extra
 * key/values sent with a request.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }
}
