/*
 * Describes one text-art style as public fields: thumbnail, label frame and font paths, an ad
 * flag, and settings for text, shadow, border and blur mask, plus label placement and alpha
 * values.
 */
package com.bs.tech.hsticker2.text;

import java.util.List;

public class ListTextArt {

    public String thumb_path;
    public String label_frame;
    public String font_path;
    public boolean watch_ads;
    public boolean is_label;
    public String description;
    public String name;
    /**
     * The shadow, text and border groups each pair a string list, a pattern string and an integer
     * gradient type.
     */
    public List<String> shadow_gradient;
    public String shadow_pattern;
    public int shadow_gradient_type;
    public int shadow_radius;
    public int shadow_x;
    public int shadow_y;
    public List<String> text_gradient;
    public String text_pattern;
    public int text_gradient_type;
    /**
     * The is_ flags sit beside the settings they relate to; this class does not link them or check
     * them.
     */
    public boolean is_shadow;
    public boolean is_blur_mask_filter;
    public int blur_mask_filter_radius;
    public String blur_mask_filter_color;
    public List<String> border_gradient;
    public String border_pattern;
    public int border_gradient_type;
    public int border_width;
    public boolean is_border;
    public int label_alpha;
    public int label_left;
    public int label_top;
    public int label_text_height;
    public int label_text_width;
    public int text_alpha;

}
