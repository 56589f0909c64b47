package app.media;

/**
 * Failure while reading or decoding a media input. errorCode tells the kind; the input errors of
 * app.media.error use 20 through 24.
 */
public class MediaProcessingException extends Exception {
    public final int errorCode;

    public MediaProcessingException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
