package com.bs.tech.hsticker2.text;

import java.util.List;

public class CategoriesTextArt {

    public String category_name;
    public String category_folder;
    /**
     * Orders categories, but nothing in these classes sorts by it.
     */
    public int category_priority;
    /**
     * Null until assigned; nothing here creates the list.
     */
    public List<ListTextArt> list_text_art;
}
