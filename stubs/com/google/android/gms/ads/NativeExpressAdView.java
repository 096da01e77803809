// Stand-in for Google Mobile Ads' NativeExpressAdView (com.google.android.gms.ads): a box like the banner's.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
