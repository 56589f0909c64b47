/*
 * Builds FILTER_COUNT items with ids 0 to 9, taking each name from the prefix for that index.
 */
package app.filtering;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.imageedit.FilterCatalog;

/**
 * The looks of the filter list, named by FilterCatalog's prefixes plus the given suffix.
 */
public class FilterItemList {
    public static final int FILTER_COUNT = 10;
    public final List<FilterItem> items = new ArrayList<>();

    public FilterItemList(Context context, int type, String suffix) {
        for (int i = 0; i < FILTER_COUNT; i++) {
            String prefix = FilterCatalog.getFilterPrefix(i);
            // Index 0 gets the bare prefix. Any other index gets prefix + (type + 1) + suffix; for
            // example type 0 with suffix "s" gives prefix + "1s".
            items.add(new FilterItem(i, i == 0 ? prefix : prefix + (type + 1) + suffix));
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object itemAt(int index) {
        return items.get(index);
    }
}
