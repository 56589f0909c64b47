/*
 * Pairs a native ad with a long timestamp, both mutable through setters, and declares a Callback
 * interface with two outcomes, ready or failed.
 */
package app.ads2;

public class TimedAd {

    public com.google.android.gms.ads.nativead.NativeAd ad;
    public long timestamp;

    public TimedAd(com.google.android.gms.ads.nativead.NativeAd ad, long timestamp) {
        this.ad = ad;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public com.google.android.gms.ads.nativead.NativeAd getAd() {
        return ad;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAd(com.google.android.gms.ads.nativead.NativeAd ad) {
        this.ad = ad;
    }

    /**
     * Neither method takes arguments, so implementers learn only which outcome happened.
     */
    public interface Callback {
        void onReady();
        void onFailed();
    }
}
