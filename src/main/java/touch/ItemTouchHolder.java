package touch;

/**
 * Row side of a drag: told when its row is picked up and when it is let go.
 */
public interface ItemTouchHolder {

    void onItemSelected();

    void onItemClear();
}
