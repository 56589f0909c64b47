/*
 * Fetches the app instance id from the measurement service and hands it to a waiting thread
 * through a shared AtomicReference. All work runs while holding that reference's monitor, and
 * every exit path calls notify on it. A waiter therefore wakes whether consent is denied, the
 * service is absent, the remote call fails or another error is rethrown. With consent granted and
 * a service present, the remote call runs. A non-null id is then cached in identity and prefs
 * before the connection is dropped.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzq;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class AppInstanceIdTask implements Runnable {
    public final AtomicReference resultRef;
    public final MeasurementConnection owner;
    public final zzq request;

    public AppInstanceIdTask(MeasurementConnection measurementConnection, AtomicReference atomicReference, zzq request) {
        this.owner = measurementConnection;
        this.resultRef = atomicReference;
        this.request = request;
    }

    @Override
    public final void run() {
        // notify needs the monitor held; without this block each notify call would throw
        // IllegalMonitorStateException.
        synchronized (this.resultRef) {
            try {
                // Without analytics storage consent, the cached id is cleared in identity and
                // prefs, and null is published to the waiter.
                if (!this.owner.runtime.getPrefs().getConsent().isGranted(BitmapSaver.ANALYTICS_STORAGE)) {
                    MeasurementLogger logger = this.owner.runtime.getLogger();
                    Objects.requireNonNull(logger);
                    logger.info.log("Analytics storage consent denied; will not get app instance id");
                    this.owner.runtime.getIdentity().setAppInstanceId(null);
                    this.owner.runtime.getPrefs().appInstanceIdStore.store(null);
                    this.resultRef.set(null);
                    this.resultRef.notify();
                    return;
                }
                MeasurementService measurementService = this.owner.service;
                // With no service, the reference is not set, so the waiter sees whatever value it
                // already held.
                if (measurementService == null) {
                    MeasurementLogger logger2 = this.owner.runtime.getLogger();
                    Objects.requireNonNull(logger2);
                    logger2.error.log("Failed to get app instance id");
                    this.resultRef.notify();
                    return;
                }
                Preconditions.checkNotNull(this.request);
                this.resultRef.set(measurementService.getAppInstanceId(this.request));
                String appInstanceId = (String) this.resultRef.get();
                // A null reply leaves the stored ids untouched, but the connection is still
                // dropped below.
                if (appInstanceId != null) {
                    this.owner.runtime.getIdentity().setAppInstanceId(appInstanceId);
                    this.owner.runtime.getPrefs().appInstanceIdStore.store(appInstanceId);
                }
                this.owner.disconnect();
                this.resultRef.notify();
            } catch (RemoteException e) {
                MeasurementLogger logger3 = this.owner.runtime.getLogger();
                Objects.requireNonNull(logger3);
                logger3.error.logWithDetail("Failed to get app instance id", e);
                this.resultRef.notify();
            } catch (Throwable error) {
                this.resultRef.notify();
                throw error;
            }
        }
    }
}
