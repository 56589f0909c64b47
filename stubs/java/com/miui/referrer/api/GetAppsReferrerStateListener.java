package com.miui.referrer.api;

/* Stand-in for Xiaomi's GetApps install-referrer library (not served), which AppsFlyer calls. */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
