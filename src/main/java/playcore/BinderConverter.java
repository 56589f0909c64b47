package playcore;

import android.os.IBinder;

/**
 * Used on connection to turn the raw binder into the typed service interface.
 */
public interface BinderConverter<T> {

  /**
   * Casts an IBinder into an object that implements the related interface.
   *
   * @param localBinder binder of the Service we want to bind.
   * @return localBinder instance casted into T.
   */
  T asInterface(IBinder localBinder);
}
