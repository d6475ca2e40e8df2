// Stand-in for Google Mobile Ads (play-services-ads, not served on the registry): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    // An anchored adaptive banner spans the given width (the view's width); its height is a plain 50 dp strip.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored here; Google's adaptive size derives height from width.
        return new AdSize(50);
    }
}
