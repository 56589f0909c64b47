package app.ads2;

/**
 * Pairs an ad with a caller-supplied timestamp; both fields are mutable and unchecked.
 */
public class TimedAd {

    public df.a_2 ad;
    public long timestamp;

    public TimedAd(df.a_2 ad, long timestamp) {
        this.ad = ad;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public df.a_2 getAd() {
        return ad;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAd(df.a_2 ad) {
        this.ad = ad;
    }

    public interface Callback {
        void onReady();
        void onFailed();
    }
}
