/*
 * Lets an ItemTouchHelper reorder rows by long press. getMovementFlags picks the drag directions
 * from gridMode or the layout manager and gives no swipe directions. onMove hands both rows'
 * binding-adapter positions to ItemTouchAdapter.onItemMove. onSelectedChanged and clearView tell
 * the adapter, and the row too when its holder implements ItemTouchHolder, that a drag has started
 * or ended.
 */
package touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag for reorderable lists. In a grid (gridMode true) rows move in four directions,
 * otherwise along the list's axis. Swiping is off.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    private final boolean gridMode;

    public DragCallback(ItemTouchAdapter adapter, boolean gridMode) {
        this.adapter = adapter;
        this.gridMode = gridMode;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come before the
        // orientation test; otherwise a horizontal grid would get only LEFT and RIGHT. With
        // gridMode false and a vertical LinearLayoutManager the result is UP and DOWN.
        if (gridMode || lm instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The second argument holds the swipe flags; 0 lets no direction swipe.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // ItemTouchHelper counts the move as done only when this returns true, so the adapter's
        // answer decides whether the dragged row swaps places.
        return adapter.onItemMove(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The end of a drag arrives as ACTION_STATE_IDLE with a null holder, so this branch runs
        // only when a row is picked up.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            adapter.onItemSelected(viewHolder.getBindingAdapterPosition());
            if (viewHolder instanceof ItemTouchHolder) {
                ((ItemTouchHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The default clearView runs first and resets the view's drag state; the holder's
        // onItemClear runs after it.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHolder) {
            ((ItemTouchHolder) viewHolder).onItemClear();
        }
    }
}
