package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/* Stand-in for Google Mobile Ads (not served here): only the members the app calls. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
