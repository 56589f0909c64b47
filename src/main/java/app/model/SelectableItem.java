/*
 * Represents one entry in a selectable list: an icon path, a count, a thumbnail id, a title and
 * whether it is selected. The full constructor takes all five values. The empty constructor sets
 * each one explicitly to null strings, zero numbers and not selected. Every field is public and
 * also has a getter and setter.
 */
package app.model;

public class SelectableItem {
    public String iconPath;
    public int total;
    public long thumbId;
    public String title;
    public boolean selected;

    /**
     * The path argument is stored as iconPath.
     */
    public SelectableItem(String path, int total, long thumbId, String title, boolean selected) {
        this.iconPath = path;
        this.total = total;
        this.thumbId = thumbId;
        this.title = title;
        this.selected = selected;
    }

    public SelectableItem() {
        this.iconPath = null;
        this.total = 0;
        this.thumbId = 0;
        this.title = null;
        this.selected = false;
    }

    public String getIconPath() {
        return iconPath;
    }

    public long getThumbId() {
        return thumbId;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setThumbId(long thumbId) {
        this.thumbId = thumbId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
