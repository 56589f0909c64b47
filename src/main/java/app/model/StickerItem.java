/*
 * Describes a sticker either by a thumbnail path or by a resource id, with a uri string and a
 * count alongside. uri starts empty rather than null, and the resource-id constructor sets
 * thumbPath to empty. These strings are therefore non-null unless null is passed in.
 */
package app.model;

public class StickerItem {
    public String thumbPath;
    public int resourceId;
    public String uri ="";
    public int stickerCount=0;
    public StickerItem(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public StickerItem(int id) {
        this.thumbPath ="";
        this.resourceId = id;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getUri() {
        return uri;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
