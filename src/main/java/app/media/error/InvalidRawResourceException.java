/*
 * Input error for a raw resource unusable as audio input, code 22.
 */
package app.media.error;

public final class InvalidRawResourceException extends InputException {
    public InvalidRawResourceException() {
        super("Invalid raw resource. Could not use file as input audio!", 22);
    }
}
