/*
 * Input error for an audio URL unusable as input, code 24.
 */
package app.media.error;

public final class InvalidAudioUrlException extends InputException {
    public InvalidAudioUrlException() {
        super("Invalid audio file URL. Could not use file as input audio!", 24);
    }
}
