/*
 * Runs one event through EventProcessor as a Runnable. It prepares the event, then processes it
 * with the stored index and timestamp, and then resets EventFlagProvider. Only when the
 * synchronous event handling flag is enabled does it call pushPreviousEvent with the event and the
 * stored previous event.
 */
package app.measurement;

import java.util.Objects;

import support.EventFlagProvider;

public final class EventTask implements Runnable {
    public final ExitDialogFragment event;
    public final boolean isSynchronous;
    public final int index;
    public final ExitDialogFragment previousEvent;
    public final EventProcessor owner;
    public final long timestamp;

    public EventTask(EventProcessor eventProcessor, ExitDialogFragment exitDialogFragment, int index, long timestamp, boolean isSynchronous, ExitDialogFragment previousEvent) {
        this.owner = eventProcessor;
        this.event = exitDialogFragment;
        this.index = index;
        this.timestamp = timestamp;
        this.isSynchronous = isSynchronous;
        this.previousEvent = previousEvent;
    }

    @Override
    public final void run() {
        this.owner.prepareEvent(this.event);
        // The fifth argument is always false here, and isSynchronous is passed as the sixth.
        EventProcessor.processEvent(this.owner, this.event, this.index, this.timestamp, false, this.isSynchronous);
        EventFlagProvider.reset();
        MeasurementRuntime measurementRuntime = this.owner.runtime;
        Objects.requireNonNull(measurementRuntime);
        // The flag is checked after processing, so the previous event is pushed only once the
        // current one is done.
        if (measurementRuntime.config.isEnabled(null, Flags.SYNCHRONOUS_EVENT_HANDLING)) {
            EventProcessor.pushPreviousEvent(this.owner, this.event, this.previousEvent);
        }
    }
}
