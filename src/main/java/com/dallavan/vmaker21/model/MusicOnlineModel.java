/*
 * Holds one entry from the online music listing, where vip starts as true.
 */
package com.dallavan.vmaker21.model;

public class MusicOnlineModel {
    public String name;
    public String title;
    public String thumbnail;
    public String localized;
    public long duration;
    public int prior;
    public boolean isDownloaded = false;
    public boolean vip = true;
}
