package com.miui.referrer.api;

/* Stand-in for Xiaomi's GetApps install-referrer library (not served), which AppsFlyer calls. */
public class GetAppsReferrerDetails {
    /**
     * Every getter here returns null or zero, while the library's getters return the values the
     * GetApps service reported.
     */
    public String getInstallReferrer() {
        return null;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0;
    }

    public String getInstallVersion() {
        return null;
    }
}
