/*
 * Describes one font entry with a name, path, thumbnail, ad flag and asset flag.
 */
package com.bs.tech.hsticker2.text;

public class ListTextFont {

    public String font_name;
    public String font_path;
    public String thumb_path;
    /**
     * The constructor does not set these two, so they start as empty strings rather than null.
     */
    public String url_preview = "";
    public String url_download = "";
    public boolean watch_ads;
    public boolean isAssets;

    public ListTextFont(String font_name, String font_path, String thumb_path, boolean watch_ads, boolean isAssets) {
        this.font_name = font_name;
        this.font_path = font_path;
        this.thumb_path = thumb_path;
        this.watch_ads = watch_ads;
        this.isAssets = isAssets;
    }
}
