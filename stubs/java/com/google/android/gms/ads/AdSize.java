// Stand-in for Google Mobile Ads (not served here): the members this app calls; it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked (in dp), 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
