// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): an ad's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    // the standard 320x50 banner
    public static final AdSize g = new AdSize(320, 50);

    // width -1 means the full width of the parent
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // the height in pixels
    public int a(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
