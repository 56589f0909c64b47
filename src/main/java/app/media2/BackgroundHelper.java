/*
 * Builds the lists of background choices shown for each category: solid colors parsed from a hex
 * palette, gradients from GradientColors, and numbered PNG files under the background download
 * folder. getBackgroundSets fixes which categories exist and their order, and buildCategoryMap
 * calls loadCategory for each of those names. loadCategory always puts a BG_NONE entry first. It
 * also clears the blurred-background cache folder, scales thumbnails, saves bitmaps as JPEG files,
 * and maps a category name to its thumbnail drawable.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.BackgroundSetModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.gradient.ColorOption;
import app.gradient.GradientColors;

public class BackgroundHelper {
    public static final String PREFIX_KEY = "h";
    public static final String EFFECT_CATEGORY = "Effect";
    public static final String FRUIT_CATEGORY = "Fruit";
    public static final String VALENTINE_CATEGORY = "Valentine";
    public static final String WOMENDAY_CATEGORY = "Womenday";
    public static final String IMAGE_CATEGORY = "Image";
    public static final String NEW_YEAR_CATEGORY = "New year";
    public static final String XMAS_CATEGORY = "Xmas";
    public static final String GRADIENT_CATEGORY = "Gradient";
    public static final String FLOWER_CATEGORY = "Flower";
    public static final String COLOR_CATEGORY = "Color";
    public static final String GALAXY_CATEGORY = "Galaxy";
    public static final String LOVE_CATEGORY = "Love";
    public static final String SKY_CATEGORY = "Sky";
    public static final String BIRTHDAY_CATEGORY = "Birthday";
    /**
     * Thirty six-digit hex colors, in the order colorBackgrounds turns them into models. An entry
     * that Color.parseColor rejects is skipped rather than stopping the list.
     */
    public static final String[] COLOR_PALETTE = {
            "#ffffff", "#0284fe", "#44bfc7", "#ffbf08", "#f93d4c", "#d696bb",
            "#669acc", "#12cf13", "#ff7e2a", "#e58586", "#7747fd", "#20cef3",
            "#67b869", "#d5a889", "#fe5da3", "#a795c9",
            "#ff0000", "#ff8000", "#ffff00", "#80ff00", "#00ff00", "#00ffff",
            "#307030", "#00ff80", "#c42323", "#0080ff", "#0000ff", "#8000ff",
            "#ff0080", "#0f0f5b"
    };
    public static AtomicBoolean loaded = new AtomicBoolean(false);
    // Deletes every file in the blurred-background folder.
    public static void clearCache(Context context) {
        File fileBg = new File(StorageUtils.getBgBlurDir(context));
        // Only files directly inside the folder are removed, and failed deletes are ignored; a
        // non-empty subfolder stays, since File.delete removes only empty folders. A missing
        // folder, or a plain file at that path, leaves everything as is, and the folder itself is
        // kept.
        if(fileBg.isDirectory()) {
            String[] children = fileBg.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(fileBg, children[i]).delete();
                }
            }
        }
    }
    /**
     * Keys are the set names from getBackgroundSets, so Color and Effect get no entry here because
     * they are not in that list, even though loadCategory handles them. Every category is built
     * eagerly. The HashMap keeps no order, so the display order comes from getBackgroundSets, not
     * from iterating this map.
     */
    public static Map<String, List<BackgroundModel>> buildCategoryMap(final Context context) {
        final Map<String, List<BackgroundModel>> map = new HashMap<>();
        List<BackgroundSetModel> bgSets = getBackgroundSets(context);
        for (final BackgroundSetModel bgSet : bgSets) {
            final String name = bgSet.getName();
            final List<BackgroundModel> bgModels = loadCategory(context, name);
            map.put(name, bgModels);
        }
        return map;
    }
    public static List<BackgroundModel> colorBackgrounds() {
        final List<BackgroundModel> models = new ArrayList<>();
        for (final String pal : COLOR_PALETTE) {
            try {
                // parseColor of a six-digit form sets alpha to 0xFF, so a is 1.0 for every palette
                // entry. For "#ffbf08" the shifts and masks give r = 255/255 = 1.0, g = 191/255 ≈
                // 0.749 and b = 8/255 ≈ 0.031.
                final int intColor = Color.parseColor(pal);
                final float a = ((intColor >> 24) & 0xFF) / 255.0f;
                final float r = ((intColor >> 16) & 0xFF) / 255.0f;
                final float g = ((intColor >> 8) & 0xFF) / 255.0f;
                final float b = (intColor & 0xFF) / 255.0f;
                models.add(new BackgroundModel(
                        BackgroundModel.BackgroundType.BG_COLOR.value, r, g, b, a, pal));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }
    public static List<BackgroundModel> gradientBackgrounds() {
        final List<BackgroundModel> models = new ArrayList<>();
        // Adds one BG_GRADIENT model per ColorOption, in the order GradientColors returns them.
        for (final ColorOption color : GradientColors.getGradients()) {
            models.add(new BackgroundModel(
                    BackgroundModel.BackgroundType.BG_GRADIENT.value, color));
        }
        return models;
    }
    public static List<BackgroundModel> imageBackgrounds(final Context context,
                                                         final String folder, final int count) {
        final List<BackgroundModel> models = new ArrayList<>();
        // Files are numbered from 1 to count inclusive, and a count of 0 or less yields an empty
        // list. With folder "sky" and count 9, the paths end in sky, a separator, then s1.png
        // through s9.png. Locale.ENGLISH keeps the number in ASCII digits whatever the device
        // locale, and no check is made that the files exist.
        for (int i = 1; i <= count; i++) {
            final String path =
                    StorageUtils.getBackgroundDownloadPath(context) + File.separator +
                            folder + File.separator + String.format(
                            Locale.ENGLISH, "s%d.png", i);
            models.add(new BackgroundModel(
                    BackgroundModel.BackgroundType.BG_IMAGE.value, path));
        }
        return models;
    }
    /**
     * Returns the twelve categories in the order added, each built with its display string
     * resource and a boolean flag. Color and Effect are not among them.
     */
    public static List<BackgroundSetModel> getBackgroundSets(final Context context) {
        final List<BackgroundSetModel> models = new ArrayList<>();
        models.add(new BackgroundSetModel(context, IMAGE_CATEGORY, R.string.bg_image, false));
        models.add(new BackgroundSetModel(context, GRADIENT_CATEGORY, R.string.bg_gradient, false));
        models.add(new BackgroundSetModel(context, VALENTINE_CATEGORY, R.string.bg_valentine, false));
        models.add(new BackgroundSetModel(context, WOMENDAY_CATEGORY, R.string.bg_womenday, true));
        models.add(new BackgroundSetModel(context, BIRTHDAY_CATEGORY, R.string.bg_birthday, true));
        models.add(new BackgroundSetModel(context, SKY_CATEGORY, R.string.bg_sky, false));
        models.add(new BackgroundSetModel(context, GALAXY_CATEGORY, R.string.bg_galaxy, false));
        models.add(new BackgroundSetModel(context, LOVE_CATEGORY, R.string.bg_love, true));
        models.add(new BackgroundSetModel(context, FLOWER_CATEGORY, R.string.bg_flower, false));
        models.add(new BackgroundSetModel(context, XMAS_CATEGORY, R.string.bg_xmas, true));
        models.add(new BackgroundSetModel(context, NEW_YEAR_CATEGORY, R.string.bg_new_yr, true));
        models.add(new BackgroundSetModel(context, FRUIT_CATEGORY, R.string.bg_fruit, false));
        return models;
    }
    public static Bitmap scaleThumbnail(final Bitmap orig) {
        final int w = orig.getWidth();
        final int h = orig.getHeight();
        // The thumbnail is always 100 pixels wide and keeps the source's proportions using integer
        // division, so a 400 by 300 bitmap becomes 100 by 75. A source width of 0 makes the
        // division throw ArithmeticException.
        final int SIZE = 100;
        return Bitmap.createScaledBitmap(
                orig, SIZE, (h * SIZE) / w, false);
    }
    public static List<BackgroundModel> loadCategory(final Context context, final String name) {
        final List<BackgroundModel> models = new ArrayList<>();
        // BG_NONE is always the first item, so every list has at least one entry, even for an
        // unknown name, and the real backgrounds start at index 1.
        models.add(new BackgroundModel(BackgroundModel.BackgroundType.BG_NONE.value));
        switch (name) {
            case COLOR_CATEGORY:
                models.addAll(colorBackgrounds());
                break;
            case GRADIENT_CATEGORY:
                models.addAll(gradientBackgrounds());
                break;
            // The Image category holds only one BG_IMAGE model, built with a boolean flag instead
            // of a file path.
            case IMAGE_CATEGORY:
                models.add(new BackgroundModel(BackgroundModel.BackgroundType.BG_IMAGE.value, true));
                break;
            case EFFECT_CATEGORY:
                // Folder names are the lower-cased category names, so New year's folder is "new
                // year", with its space. Files numbered above the count are never listed, and a
                // count higher than the files on disk gives paths to missing files.
                models.addAll(imageBackgrounds(context, EFFECT_CATEGORY.toLowerCase(), 7));
                break;
            case FRUIT_CATEGORY:
                models.addAll(imageBackgrounds(context, FRUIT_CATEGORY.toLowerCase(), 6));
                break;
            case XMAS_CATEGORY:
                models.addAll(imageBackgrounds(context, XMAS_CATEGORY.toLowerCase(), 9));
                break;
            case NEW_YEAR_CATEGORY:
                models.addAll(imageBackgrounds(context, NEW_YEAR_CATEGORY.toLowerCase(), 10));
                break;
            case LOVE_CATEGORY:
                models.addAll(imageBackgrounds(context, LOVE_CATEGORY.toLowerCase(), 10));
                break;
            case SKY_CATEGORY:
                models.addAll(imageBackgrounds(context, SKY_CATEGORY.toLowerCase(), 9));
                break;
            case GALAXY_CATEGORY:
                models.addAll(imageBackgrounds(context, GALAXY_CATEGORY.toLowerCase(), 7));
                break;
            case VALENTINE_CATEGORY:
                models.addAll(imageBackgrounds(context, VALENTINE_CATEGORY.toLowerCase(), 13));
                break;
            case WOMENDAY_CATEGORY:
                models.addAll(imageBackgrounds(context, WOMENDAY_CATEGORY.toLowerCase(), 13));
                break;
            case BIRTHDAY_CATEGORY:
                models.addAll(imageBackgrounds(context, BIRTHDAY_CATEGORY.toLowerCase(), 11));
                break;
            case FLOWER_CATEGORY:
                models.addAll(imageBackgrounds(context, FLOWER_CATEGORY.toLowerCase(), 10));
                break;
        }
        return models;
    }
    /**
     * Writes the bitmap as a JPEG at quality 100, replacing any existing file. The sync call
     * forces the data to the storage device before true is returned. Any exception, such as a
     * missing parent folder, is printed and gives false.
     */
    public static boolean saveBitmapAsJpeg(final Bitmap bmp, final String dstFile) {
        try (final FileOutputStream fos = new FileOutputStream(dstFile)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.getFD().sync();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns 0 for a name with no matching case, which includes Image and Color, while a null
     * name throws NullPointerException from the string switch. The Xmas category maps to the noel
     * thumbnail.
     */
    public static int getThumbResId(String bgPackName) {
        int thumbResId = 0;
        switch (bgPackName) {
            case BackgroundHelper.GALAXY_CATEGORY:
                thumbResId = R.drawable.background_thumb_galaxy;
                break;
            case BackgroundHelper.SKY_CATEGORY:
                thumbResId = R.drawable.background_thumb_sky;
                break;
            case BackgroundHelper.LOVE_CATEGORY:
                thumbResId = R.drawable.background_thumb_love;
                break;
            case BackgroundHelper.XMAS_CATEGORY:
                thumbResId = R.drawable.background_thumb_noel;
                break;
            case BackgroundHelper.WOMENDAY_CATEGORY:
                thumbResId = R.drawable.background_thumb_womenday;
                break;
            case BackgroundHelper.BIRTHDAY_CATEGORY:
                thumbResId = R.drawable.background_thumb_birthday;
                break;
            case BackgroundHelper.GRADIENT_CATEGORY:
                thumbResId = R.drawable.background_thumb_gradient;
                break;
            case BackgroundHelper.EFFECT_CATEGORY:
                thumbResId = R.drawable.background_thumb_effect;
                break;
            case BackgroundHelper.FLOWER_CATEGORY:
                thumbResId = R.drawable.background_thumb_flower;
                break;
            case BackgroundHelper.FRUIT_CATEGORY:
                thumbResId = R.drawable.background_thumb_fruit;
                break;
            case BackgroundHelper.VALENTINE_CATEGORY:
                thumbResId = R.drawable.background_thumb_valentine;
                break;
            case BackgroundHelper.NEW_YEAR_CATEGORY:
                thumbResId = R.drawable.background_thumb_new_year;
                break;
        }
        return thumbResId;
    }
}
