package app.measurement;

import support.ConfigValueProvider;

public final class ConfigValueSupplier implements ValueSupplier {
    /**
     * Shared stateless instance whose get returns ConfigValueProvider.getValue() unchanged.
     */
    public static final ConfigValueSupplier instance = new ConfigValueSupplier();

    @Override
    public final Object get() {
        // Touches Flags so that its class is initialized first.
        FlagContext context = Flags.context;
        return ConfigValueProvider.getValue();
    }
}
