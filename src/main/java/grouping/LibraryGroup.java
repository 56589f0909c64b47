/*
 * An empty marker interface, restricted by RestrictTo to its library group.
 */
package grouping;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LibraryGroup {
}
