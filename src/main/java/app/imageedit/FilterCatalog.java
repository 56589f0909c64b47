/*
 * Static helpers for the filter picker: they build the filter item list for a type, pick a colour
 * resource by position and map a numeric filter id to its label prefix.
 */
package app.imageedit;

import android.content.Context;

import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;

import app.filtering.FilterItem;
import app.filtering.FilterItemList;

public class FilterCatalog {
    /**
     * Copies each entry of a FilterItemList, built with an empty third argument, into a new list
     * by index and casts each one to FilterItem.
     */
    public static ArrayList<FilterItem> loadFilterList(Context context, int type) {
        ArrayList<FilterItem> arrayList = new ArrayList();
        FilterItemList filterList = new FilterItemList(context, type, "");
        int count = filterList.getCount();
        for (int i = 0; i < count; i++) {
            arrayList.add((FilterItem) filterList.itemAt(i));
        }
        return arrayList;
    }

    public static int getFilterColor(int i) {
        // Only 0 gets colorFilter_0; every other value, negative ones included, gets ori.
        return i != 0 ? R.color.ori : R.color.colorFilter_0;
    }

    public static String getFilterPrefix(int id) {
        // Ids 0 to 9 have fixed strings, and any other id gives an empty string.
        switch (id) {
            case 0:
                return "Original";
            case 1:
                return "SEA-";
            case 2:
                return "CLA-";
            case 3:
                return "SWE-";
            case 4:
                return "LOM";
            case 5:
                return "FIL-";
            case 6:
                return "FAD-";
            case 7:
                return "B&W-";
            case 8:
                return "VIN-";
            case 9:
                return "HAL-";
            default:
                return "";
        }
    }
}
