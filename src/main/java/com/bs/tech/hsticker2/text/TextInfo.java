/*
 * Holds the font categories and the art categories as two lists.
 */
package com.bs.tech.hsticker2.text;

import java.util.List;

public class TextInfo {
    public List<CategoriesTextFont> categories_text_font;
    public List<CategoriesTextArt> categories_text_art;

}
