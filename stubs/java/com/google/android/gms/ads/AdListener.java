package com.google.android.gms.ads;

/* Stand-in for Google Mobile Ads (not served here): only the members the app calls. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
