/*
 * Holds the online music listing: a URL prefix and the list of entries.
 */
package com.dallavan.vmaker21.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicOnlineModelRoot {
    public String url_prefix = "";
    public List<MusicOnlineModel> list = new ArrayList<>();

    /**
     * Sorts the list in place by descending prior. For example, entries with prior 5, 2 and 9 end
     * up ordered 9, 5, 2.
     */
    public void sortByPriority() {
        Collections.sort(list, new Comparator<MusicOnlineModel>() {
            @Override
            public int compare(MusicOnlineModel lhs, MusicOnlineModel rhs) {
                return rhs.prior - lhs.prior;
            }
        });
    }
}
