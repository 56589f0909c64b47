/*
 * Declares an empty interface whose use is restricted to its own library.
 */
package app.fonts;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface FontDelegate {
}
