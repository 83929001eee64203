/*
 * Stand-in for the Google Mobile Ads network extras (an ad service, not served here): the extra
 * key/values of a request, which are not kept as no ad is fetched.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
