/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): an ad that never
 * loads, so show() has nothing to show and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void loadAd(AdRequest adRequest) {
    }

    public final void setAdListener(AdListener adListener) {
    }

    public final void show() {
    }
}
