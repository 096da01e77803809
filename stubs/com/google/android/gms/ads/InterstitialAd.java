// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): a full-screen ad that is
// ready once loaded and, when shown, is counted and closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public String adUnitId;
    private AdListener listener;
    private boolean loaded;
    public int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    // isLoaded
    public boolean a() {
        return loaded;
    }

    // show: an ad is shown once, then closed
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shown++;
        listener.b();
    }
}
