package app.measurement;

import support.AdProvider;

public final class AdByteSupplier implements ValueSupplier {
    /**
     * Shared stateless instance returning the provider's byte value boxed as Integer.
     */
    public static final AdByteSupplier instance = new AdByteSupplier();

    @Override
    public final Object get() {
        // Touches Flags so that its class is initialized first.
        FlagContext context = Flags.context;
        // The int cast drops any fraction or high-order bits before boxing.
        return Integer.valueOf((int) AdProvider.getAdBytes());
    }
}
