// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): ad events, overridden by the app.
package com.google.android.gms.ads;

public abstract class AdListener {
    // an ad event this stand-in never raises
    public void a() {
    }

    // the ad was closed
    public void b() {
    }
}
