/*
 * Callback that receives each logged event's origin, name, parameters and timestamp.
 */
package app.measurement;

import android.os.Bundle;

public interface EventListener {
    @base.ListenerMethod
    void onEvent(String origin, String name, Bundle params, long timestamp);
}
