/*
 * Input error for a file that could not be opened, code 20.
 */
package app.media.error;

public final class InputOpenException extends InputException {
    public InputOpenException() {
        super("Could not open input file!", 20);
    }
}
