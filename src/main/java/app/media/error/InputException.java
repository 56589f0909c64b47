/*
 * Groups input-file media errors; passes message and code straight to MediaProcessingException.
 */
package app.media.error;

import app.media.MediaProcessingException;

public class InputException extends MediaProcessingException {
    public InputException(String message, int errorCode) {
        super(message, errorCode);
    }
}
