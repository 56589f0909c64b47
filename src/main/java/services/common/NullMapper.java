/*
 * Shared continuation that casts its input to Map and reads ServicesAvailability.versionCode. It
 * always returns an already-completed task with a null result.
 */
package services.common;

import java.util.Map;

import tasks.PendingTask;
import tasks.ResultContinuation;
import tasks.TaskFactory;

public final class NullMapper implements ResultContinuation {
    public static final NullMapper INSTANCE = new NullMapper();

    @Override
    public final PendingTask then(Object obj) {
        Map map = (Map) obj;
        int versionCode = ServicesAvailability.versionCode;
        return TaskFactory.completed(null);
    }
}
