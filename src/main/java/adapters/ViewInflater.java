/*
 * Inflates a layout using the LayoutInflater of the parent's context, taking the attach root
 * separately.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup
            root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutId, root, attachToRoot);
    }
}
