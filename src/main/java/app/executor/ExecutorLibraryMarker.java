package app.executor;

import f.x0_2;

/**
 * Marker interface.
 */
@x0_2(x0_2.a_2.LIBRARY_GROUP)
public interface ExecutorLibraryMarker {
}
