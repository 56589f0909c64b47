package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/* Stand-in for Google Mobile Ads (not served here): only the members the app calls. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
