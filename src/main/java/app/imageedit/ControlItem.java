package app.imageedit;

/**
 * One tool of the editor's control bar: the id the click is dispatched on, its label and icon.
 */
public class ControlItem<T> {
    public final int id;
    public final int titleRes;
    public final int iconRes;

    public ControlItem(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
