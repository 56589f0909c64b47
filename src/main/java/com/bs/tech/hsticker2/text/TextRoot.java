/*
 * Wraps a single TextInfo under the text_info field.
 */
package com.bs.tech.hsticker2.text;

public class TextRoot {
    public TextInfo text_info;
}
