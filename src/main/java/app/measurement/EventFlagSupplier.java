package app.measurement;

import support.EventFlagProvider;

public final class EventFlagSupplier implements ValueSupplier {
    /**
     * Shared stateless instance that returns EventFlagProvider.getValue(), which EventTask resets
     * after each event.
     */
    public static final EventFlagSupplier instance = new EventFlagSupplier();

    @Override
    public final Object get() {
        // Touches Flags so that its class is initialized first.
        FlagContext context = Flags.context;
        return EventFlagProvider.getValue();
    }
}
