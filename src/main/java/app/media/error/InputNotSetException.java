/*
 * Input error for an input never set, fixed message and code 23.
 */
package app.media.error;

public final class InputNotSetException extends InputException {
    public InputNotSetException() {
        super("Input file not found! Please call fromFile() or fromPath() at first!", 23);
    }
}
