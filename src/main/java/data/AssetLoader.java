package data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.CategoriesTextFont;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bs.tech.hsticker2.text.ListTextFont;
import com.bs.tech.hsticker2.text.TextFormat;
import com.bs.tech.hsticker2.text.TextRoot;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the text catalogue (assets/text/text_info.json: fonts and text arts) and the fonts and
 * images it names. Paths in the catalogue are relative to text/font and text/art/&lt;folder&gt;;
 * the lists returned hold full asset paths.
 */
public class AssetLoader {
    public static final String TEXT_INFO = "text/text_info.json";
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /**
     * The catalogue, or null when it is missing or unreadable.
     */
    public static TextRoot loadTextRoot(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(TEXT_INFO), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, TextRoot.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The text-art categories by descending priority, with their paths resolved.
     */
    public static List<CategoriesTextArt> loadCategories(Context context) {
        TextRoot root = loadTextRoot(context);
        List<CategoriesTextArt> categories = new ArrayList<>();
        if (root == null || root.text_info == null || root.text_info.categories_text_art == null) return categories;
        for (CategoriesTextArt category : root.text_info.categories_text_art) {
            if (category.list_text_art == null) category.list_text_art = new ArrayList<>();
            for (ListTextArt art : category.list_text_art) {
                String folder = category.category_folder;
                art.thumb_path = TextFormat.formatArtThumbPath(context, folder, art.thumb_path);
                art.label_frame = TextFormat.formatArtPath(context, folder, art.label_frame);
                art.text_pattern = TextFormat.formatArtPath(context, folder, art.text_pattern);
                art.border_pattern = TextFormat.formatArtPath(context, folder, art.border_pattern);
                art.shadow_pattern = TextFormat.formatArtPath(context, folder, art.shadow_pattern);
                art.font_path = TextFormat.formatFontPath(context, art.font_path);
            }
            categories.add(category);
        }
        Collections.sort(categories, (a, b) -> Integer.compare(b.category_priority, a.category_priority));
        return categories;
    }

    /**
     * Every font of every category, in catalogue order; an entry with no file is the system font.
     */
    public static List<ListTextFont> getFonts(Context context) {
        TextRoot root = loadTextRoot(context);
        List<ListTextFont> fonts = new ArrayList<>();
        if (root == null || root.text_info == null || root.text_info.categories_text_font == null) return fonts;
        for (CategoriesTextFont category : root.text_info.categories_text_font) {
            if (category.list_text_font == null) continue;
            for (ListTextFont font : category.list_text_font) {
                font.font_path = TextFormat.formatFontPath(context, font.font_path);
                font.isAssets = true;
                fonts.add(font);
            }
        }
        return fonts;
    }

    /**
     * The font at the path (an asset path when isAsset, else a file) in the given Typeface style.
     * An empty path gives the system font; a font that cannot be read gives null.
     */
    public static Typeface loadTypeface(Context context, boolean isAsset, String path, int style) {
        if (TextUtils.isEmpty(path)) return Typeface.defaultFromStyle(style);
        Typeface base;
        synchronized (TYPEFACES) {
            base = TYPEFACES.get(path);
            if (base == null) {
                try {
                    base = isAsset ? Typeface.createFromAsset(context.getAssets(), path) : Typeface.createFromFile(path);
                } catch (RuntimeException e) {
                    return null;
                }
                TYPEFACES.put(path, base);
            }
        }
        return Typeface.create(base, style);
    }

    /**
     * An image from the assets, or null when it is missing or unreadable.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) return null;
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
