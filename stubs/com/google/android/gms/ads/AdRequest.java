// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): a request for one ad.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        // build
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
