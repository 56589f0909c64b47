package com.google.android.gms.ads.rewarded;

/* Stand-in for Google Mobile Ads (not served here): the app reads nothing of a reward. */
public interface RewardItem {
}
