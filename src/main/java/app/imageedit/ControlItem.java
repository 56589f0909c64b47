package app.imageedit;

/**
 * One tool of the photo editor's control bar: its id, label and icon.
 */
public class ControlItem<T> {
    public final T id;
    public final int nameResId;
    public final int iconResId;

    public ControlItem(T id, int nameResId, int iconResId) {
        this.id = id;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }
}
