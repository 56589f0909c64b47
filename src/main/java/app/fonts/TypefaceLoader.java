/*
 * Resolves a font family name to a Typeface and caches the results at two levels: plain typefaces
 * by family, and styled variants by family and style pair. getStyledTypeface is the entry point.
 * It checks the style cache, then calls loadTypeface, which tries the delegate's font, then the
 * delegate's asset path, then a file in the fonts folder. applyStyle then derives the bold or
 * italic variant. The asset manager comes from the View given as the drawable callback, so asset
 * loading needs that callback to be a View.
 */
package app.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.FontAssetDelegate;

import com.airbnb.lottie.model.MutablePair;

import com.airbnb.lottie.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typeface and any specified styles belonging to a font family.
 * Loaded typefaces are cached in a map to be reused.
 */
public class TypefaceLoader {
    /**
     * A single pair instance, refilled on every getStyledTypeface call and used as the lookup key.
     */
    public final MutablePair<String> familyKey = new MutablePair<>();
    public final Map<MutablePair<String>, Typeface> styledTypefaces = new HashMap<>();
    public final Map<String, Typeface> typefaceCache = new HashMap<>();
    public final AssetManager assets;
    @Nullable
    public FontAssetDelegate delegate;
    public String extension = ".ttf";

    public TypefaceLoader(Drawable.Callback callback, @Nullable FontAssetDelegate delegate) {
        this.delegate = delegate;

        // Without a View there is no Context, so assets stays null and asset-based loading has no
        // manager to read from.
        if (!(callback instanceof View)) {
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            assets = null;
            return;
        }

        Context context = ((View) callback).getContext();
        assets = context.getAssets();
    }

    public final Typeface loadTypeface(String fontFamily) {
        Typeface typeface = typefaceCache.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }

        typeface = null;
        if (delegate != null) {
            typeface = delegate.fetchFont(fontFamily);
        }

        // Runs only when the delegate returned no typeface; a null path from the delegate skips
        // this step.
        if (delegate != null && typeface == null) {
            String filename = delegate.getFontPath(fontFamily);
            if (filename != null) {
                typeface = Typeface.createFromAsset(assets, filename);
            }
        }

        // Fall back to the font file in the assets' fonts folder
        if (typeface == null) {
            String filename = "fonts/" + fontFamily + extension;
            typeface = Typeface.createFromAsset(assets, filename);
        }

        // Caches the result under the bare family name, so later calls return early at the cache
        // check above.
        typefaceCache.put(fontFamily, typeface);
        return typeface;
    }

    public Typeface getStyledTypeface(String fontFamily, String style) {
        familyKey.set(fontFamily, style);
        Typeface styledTypeface = styledTypefaces.get(familyKey);
        if (styledTypeface != null) {
            return styledTypeface;
        }
        Typeface typeface = loadTypeface(fontFamily);
        typeface = applyStyle(typeface, style);
        styledTypefaces.put(familyKey, typeface);
        return typeface;
    }

    public final Typeface applyStyle(Typeface typeface, String style) {
        int styleInt = Typeface.NORMAL;

        boolean containsItalic = style.contains("Italic");
        boolean containsBold = style.contains("Bold");

        if (containsItalic && containsBold) {
            styleInt = Typeface.BOLD_ITALIC;
        } else if (containsItalic) {
            styleInt = Typeface.ITALIC;
        } else if (containsBold) {
            styleInt = Typeface.BOLD;
        }

        // Example: the style "Bold Italic" maps to BOLD_ITALIC. If the base typeface already has
        // that style it is returned unchanged; otherwise a new variant is created from it.
        if (typeface.getStyle() == styleInt) {
            return typeface;
        }

        return Typeface.create(typeface, styleInt);
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDelegate(@Nullable FontAssetDelegate delegate) {
        this.delegate = delegate;
    }
}
