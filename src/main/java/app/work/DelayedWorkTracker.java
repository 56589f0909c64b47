package app.work;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.workruntime.Logger;
import app.workruntime.RunnableScheduler;

import java.util.HashMap;
import java.util.Map;

import tagdao.WorkSpec;

/**
 * Hands {@link WorkSpec}s to a {@link Scheduler} once their next run time has come.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DelayedWorkTracker {

    public static final String TAG = Logger.tagFor("DelayedWorkTracker");

    public final Scheduler workScheduler;
    public final RunnableScheduler alarmScheduler;

    public final Map<String, Runnable> runnables;

    /**
     * @param scheduler {@link Scheduler} to perform scheduling when the delay has passed
     * @param runnableScheduler Utility that runs the delayed scheduling
     */
    public DelayedWorkTracker(
            @NonNull Scheduler scheduler,
            @NonNull RunnableScheduler runnableScheduler) {
        this.workScheduler = scheduler;
        this.alarmScheduler = runnableScheduler;
        runnables = new HashMap<>();
    }

    /**
     * Schedules the work at its next run time, replacing any pending run for the same id.
     */
    public void schedule(@NonNull final WorkSpec workSpec) {
        // Only one run may be pending per id: removing and cancelling the old one first means
        // rescheduling the same work replaces it instead of running it twice.
        Runnable runnable = runnables.remove(workSpec.id);
        if (runnable != null) {
            alarmScheduler.cancel(runnable);
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().log(
                        TAG,
                        "Scheduling work " + workSpec.id);
                workScheduler.schedule(workSpec);
            }
        };
        // cancel(String) finds the pending run through this map, so the entry must be in place
        // before the run is handed over.
        runnables.put(workSpec.id, runnable);

        long now = System.currentTimeMillis();
        // Delay in milliseconds until the next run, e.g. next run 10000 and now 7000 gives 3000.
        // It is negative when the run time has already passed.
        long delay = workSpec.getNextRunTime() - now;
        alarmScheduler.schedule(delay, runnable);
    }

    /**
     * Cancels previously scheduled work with the given identifier.
     */
    public void cancel(@NonNull String workSpecId) {
        Runnable runnable = runnables.remove(workSpecId);
        if (runnable != null) {
            alarmScheduler.cancel(runnable);
        }
    }
}
