package app.measurement;

import support.AdProvider;

public final class AdIdSupplier implements ValueSupplier {
    /**
     * Shared stateless instance that returns AdProvider.getAdId() unchanged.
     */
    public static final AdIdSupplier instance = new AdIdSupplier();

    @Override
    public final Object get() {
        // Touches Flags so that its class is initialized first.
        FlagContext context = Flags.context;
        return AdProvider.getAdId();
    }
}
