/*
 * RecyclerView view holder that carries a typed item and a reference to its adapter. It asks the
 * adapter for the start and end positions that match the value of F(). Both getters return -1 when
 * the adapter is unset or F() returns -1.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import f.f1_2;
import f.m0;

public class ItemViewHolder<C> extends RecyclerView.ViewHolder {

    public C item;
    /**
     * Must be assigned before getStartPosition and getEndPosition can return anything but -1.
     */
    public ItemAdapter adapter; // set from adapter

    public ItemViewHolder(@m0 View v) {
        super(v);
    }

    @f1_2
    public C getItem() {
        return item;
    }

    @f1_2
    public int getStartPosition() {
        int p = F();
        if (adapter != null && p != -1) {
            return adapter.getStartPosition(p);
        }
        return -1;
    }

    @f1_2
    public int getEndPosition() {
        int p = F();
        if (adapter != null && p != -1) {
            return adapter.getEndPosition(p);
        }
        return -1;
    }
}
