/*
 * Builds a new list on each call, holding six GridModel entries created with the values 1 through
 * 6, in that order.
 */
package app.media2;

import com.dallavan.vmaker21.model.GridModel;

import java.util.ArrayList;
import java.util.List;

public class GridItemFactory {

    public static List<GridModel> createGridItems() {
        List<GridModel> gridItems = new ArrayList<>();
        gridItems.add(new GridModel(1));
        gridItems.add(new GridModel(2));
        gridItems.add(new GridModel(3));
        gridItems.add(new GridModel(4));
        gridItems.add(new GridModel(5));
        gridItems.add(new GridModel(6));
        return gridItems;
    }

}
