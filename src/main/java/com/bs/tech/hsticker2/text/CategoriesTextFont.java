package com.bs.tech.hsticker2.text;

import java.util.List;

/**
 * Font category holding its fonts; both lists and strings start null.
 */
public class CategoriesTextFont {

    public int category_id;
    public String category_name;
    public int category_priority;
    public List<ListTextFont> list_text_font;

}
