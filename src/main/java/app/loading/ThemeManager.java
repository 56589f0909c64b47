/*
 * Shared registry of theme ids, colors per theme, colors grouped by name and theme, and fonts per
 * style. Writers fill the maps through the put methods. Readers look values up by the current
 * themeIndex or styleIndex, which setThemeIndex and setStyleIndex switch atomically. A lookup that
 * misses returns -1 or null instead of throwing.
 */
package app.loading;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ThemeManager {

    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_NONE = 0;

    public static volatile ThemeManager instance;
    public static final Object lock = new Object();
    public AtomicInteger themeIndex;
    public AtomicInteger styleIndex;
    /**
     * The constructor creates color maps only for themes 0 and 1.
     */
    public static final int THEME_COUNT = 2;

    /**
     * Written by type in putThemeId but read by the current theme index in getThemeId.
     */
    public final Map<Integer, Integer> themeIds;
    public final Map<Integer, Map<Integer, Integer>> colors;
    public final Map<Integer, Font> fonts;
    public final Map<String, Map<Integer, Integer>> namedColors;

    public ThemeManager() {
        themeIndex = new AtomicInteger(0);
        styleIndex = new AtomicInteger(0);
        themeIds = new HashMap<>();
        colors = new HashMap<>();
        fonts = new HashMap<>();
        for (int i = 0; i < THEME_COUNT; i++) {
            colors.put(i, new HashMap<>());
        }
        namedColors = new HashMap<>();
    }

    public class Font {
        public int fontId;
        public float fontSize;

        public Font(int fontId, float fontSize) {
            this.fontId = fontId;
            this.fontSize = fontSize;
        }
    }

    /**
     * Every call takes the lock, not just the first.
     */
    public static ThemeManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ThemeManager();
            }
            return instance;
        }
    }

    public void putThemeId(int type, int themeId) {
        themeIds.put(type, themeId);
    }

    public int getColor(int colorId) {
        int themeIndex = this.themeIndex.get();
        // Returns -1 when either the theme or the color is missing.
        if (colors.containsKey(themeIndex) && colors.get(themeIndex).containsKey(colorId)) {
            return colors.get(themeIndex).get(colorId);
        } else {
            return -1;
        }
    }

    /**
     * The first map given for a key is stored as passed. Later calls for that key merge into that
     * same object, so the caller's map changes too.
     */
    public void putNamedColors(int theme, String key, Map<Integer, Integer> colors) {

        key = formatKey(theme, key);
        if (namedColors.containsKey(key)) {
            namedColors.get(key).putAll(colors);
        } else {
            namedColors.put(key, colors);
        }
    }

    /**
     * Themes without a prepared map, meaning any theme except 0 and 1, are ignored.
     */
    public void putColors(int theme, Map<Integer, Integer> colors) {
        if (this.colors.containsKey(theme)) {
            this.colors.get(theme).putAll(colors);
        }
    }

    public int getNamedColor(String key, int colorId) {
        // The key is built from the current theme index, so the same name resolves differently per
        // theme.
        key = formatKey(themeIndex.get(), key);
        if (namedColors.containsKey(key)) {
            Map<Integer, Integer> colors = namedColors.get(key);
            if (colors.containsKey(colorId)) {
                return colors.get(colorId);
            }
        }

        return -1;
    }


    public final String formatKey(int theme, String key) {
        // Locale.US keeps the digits ASCII; the key "toolbar" with theme 1 gives "toolbar_1".
        return String.format(Locale.US, "%s_%d", key, theme);
    }

    public void putFont(int type, int fontId, float fontSize) {
        fonts.put(type, new Font(fontId, fontSize));
    }

    /**
     * Returns null when no font is registered for the current style index.
     */
    public Font getFont() {
        int styleIndex = this.styleIndex.get();
        if (fonts.containsKey(styleIndex)) {
            return fonts.get(styleIndex);
        } else {
            return null;
        }
    }

    public int getThemeId() {
        int themeIndex = this.themeIndex.get();
        if (themeIds.containsKey(themeIndex)) {
            return themeIds.get(themeIndex);
        } else {
            return -1;
        }
    }

    public int getThemeIndex() {
        return themeIndex.get();
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex.set(themeIndex);
    }

    public void setStyleIndex(int fontIndex) {
        this.styleIndex.set(fontIndex);
    }
}
