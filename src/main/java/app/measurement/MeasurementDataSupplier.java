package app.measurement;

import support.MeasurementDataProvider;

public final class MeasurementDataSupplier implements ValueSupplier {
    /**
     * Shared stateless instance whose get returns MeasurementDataProvider.getData() unchanged.
     */
    public static final MeasurementDataSupplier instance = new MeasurementDataSupplier();

    @Override
    public final Object get() {
        // Touches Flags so that its class is initialized first.
        FlagContext context = Flags.context;
        return MeasurementDataProvider.getData();
    }
}
