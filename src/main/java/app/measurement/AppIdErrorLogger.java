/*
 * Reports an error event for an app. With no app id it can only log an error through the runtime
 * logger. Otherwise it posts an EventErrorTask carrying the id, "_err" and the bundle to the
 * measurement executor.
 */
package app.measurement;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;

public final class AppIdErrorLogger implements ErrorReporter {
    public final MeasurementApp measurement;

    public AppIdErrorLogger(MeasurementApp measurementApp) {
        this.measurement = measurementApp;
    }

    @Override
    public final void report(String appId, String name, Bundle bundle) {
        if (TextUtils.isEmpty(appId)) {
            MeasurementRuntime measurementRuntime = this.measurement.runtime;
            // The runtime may be null, and then the missing-id case is dropped without any log
            // line.
            if (measurementRuntime != null) {
                MeasurementLogger logger = measurementRuntime.getLogger();
                Objects.requireNonNull(logger);
                logger.error.logWithDetail("AppId not known when logging event", "_err");
            }
            return;
        }
        this.measurement.getExecutor().post(new EventErrorTask(this, appId, "_err", bundle));
    }
}
