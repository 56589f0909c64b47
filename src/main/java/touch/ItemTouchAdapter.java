package touch;

/**
 * Adapter side of a drag: DragCallback reports each move, swipe and selected row to it.
 */
public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    default void onItemDismiss(int position) {
    }

    default void onItemSelected(int position) {
    }
}
