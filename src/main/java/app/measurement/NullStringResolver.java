/*
 * StringResolver that ignores both inputs and returns null, exposed as a static instance.
 */
package app.measurement;

public final class NullStringResolver implements StringResolver {
    public static final NullStringResolver instance = new NullStringResolver();

    @Override
    public final String resolve(String first, String second) {
        return null;
    }
}
