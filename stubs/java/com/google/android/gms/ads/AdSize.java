package com.google.android.gms.ads;

import android.content.Context;

/* Stand-in for Google Mobile Ads (not served here): only the members the app calls. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner: the given width, and a height of about a sixth of it (50 dp at least). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 6));
    }

    /** An inline banner: the given width, and a height of about a sixth of it (50 dp at least). */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 6));
    }
}
