/*
 * Stand-in for a Google Mobile Ads request (an ad service, not served here).
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    /** The request went through but no ad was there to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<AdMobExtras> mExtras;

    private AdRequest(List<AdMobExtras> extras) {
        mExtras = extras;
    }

    public static final class Builder {

        private final List<AdMobExtras> mExtras = new ArrayList<>();

        public Builder addNetworkExtras(AdMobExtras extras) {
            mExtras.add(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(mExtras));
        }
    }
}
