/*
 * Input error for a missing or wrongly pathed file, fixed code 21.
 */
package app.media.error;

public final class InputFileNotFoundException extends InputException {
    public InputFileNotFoundException() {
        super("Input file not found! Wrong file path or file does not exist!", 21);
    }
}
