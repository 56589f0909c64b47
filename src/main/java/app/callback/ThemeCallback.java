/*
 * Single-method listener handed one ThemeModel when a theme is selected.
 */
package app.callback;

import com.dallavan.vmaker21.model.ThemeModel;

public interface ThemeCallback {
    void onThemeSelected(ThemeModel theme);
}
