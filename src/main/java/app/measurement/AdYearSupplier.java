package app.measurement;

import support.AdProvider;

public final class AdYearSupplier implements ValueSupplier {
    /**
     * Shared stateless instance returning AdProvider.getAdYear() without conversion.
     */
    public static final AdYearSupplier instance = new AdYearSupplier();

    @Override
    public final Object get() {
        // Touches Flags so that its class is initialized first.
        FlagContext context = Flags.context;
        return AdProvider.getAdYear();
    }
}
