/*
 * Holds the text-sticker lists, which start empty. loadData makes the colour, font and text-art
 * lists on a new thread. It then swaps in all three on the main thread and broadcasts
 * ACTION_LOAD_COMPLETE, so panels can read the getters after the broadcast.
 */
package data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.ListTextFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the text-sticker catalogues (colours, fonts, text-art categories). loadData reads
 * them off the main thread and then broadcasts NOTIFICATION_LOAD_TEXT_DATA_COMPLETE locally; the
 * panels reload their lists when they get it.
 */
public class StickerDataManager {
    public static final String ACTION_LOAD_COMPLETE = "NOTIFICATION_LOAD_TEXT_DATA_COMPLETE";
    private static final StickerDataManager INSTANCE = new StickerDataManager();

    /**
     * This is volatile because loadData's caller reads it while the main thread clears it.
     */
    private volatile boolean loading = false;
    private List<ColorItem> colors = new ArrayList<>();
    private List<ListTextFont> fonts = new ArrayList<>();
    private List<CategoriesTextArt> categories = new ArrayList<>();

    public static StickerDataManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoading() {
        return loading;
    }

    public List<ColorItem> getColors() {
        return colors;
    }

    /**
     * Returns the same list as getColors.
     */
    public List<ColorItem> getColorItems() {
        return colors;
    }

    public List<ListTextFont> getFonts() {
        return fonts;
    }

    public List<CategoriesTextArt> getCategories() {
        return categories;
    }

    public void loadData(Context context) {
        // A call during a running load returns at once; the running load's broadcast serves that
        // caller too.
        if (loading) return;
        loading = true;
        // The thread keeps only the application context, not the caller's.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<ColorItem> c = ColorCatalog.getColors();
            List<ListTextFont> f = AssetLoader.getFonts(app);
            List<CategoriesTextArt> a = AssetLoader.loadCategories(app);
            // The three lists are replaced rather than changed, so a list a caller got earlier
            // stays as it was, and main-thread readers see all three set together.
            main.post(() -> {
                colors = c;
                fonts = f;
                categories = a;
                loading = false;
                // loading is already false when receivers run, so they see the new lists and
                // isLoading returns false.
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ACTION_LOAD_COMPLETE));
            });
        }).start();
    }
}
