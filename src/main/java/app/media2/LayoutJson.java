/*
 * Serialises media lists and grid layouts to JSON with Gson. The layouts are lists of
 * GroupPosition entries, each with an index, two grid dimensions and a duration. They are built
 * either randomly from GRID_SIZES until enough cells exist, or as nbView identical groups.
 */
package app.media2;

import app.model.GroupPosition;
import com.dallavan.vmaker21.model.MediaModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LayoutJson {
   /**
    * Each pair gives the two grid dimensions of one group shape; the product is its number of
    * cells.
    */
   public static final int[][] GRID_SIZES = {
       {1, 1}, {1, 2}, {1, 3}, {2, 1}, {2, 2}, {3, 1},
    };

    public static String toJson(List<MediaModel> mediaModels) {
        Gson json = new Gson();
        return json.toJson(mediaModels);
    }

    public static String randomLayoutJson(int nbView) {
        Gson json = new Gson();

        final Random r = new Random(System.currentTimeMillis());

        // Running count of cells across the groups chosen so far.
        int total = 0;
        int groupIndex = 0;
        List<GroupPosition> positions = new ArrayList<>();
        while (true) {
            int[] gridSize = GRID_SIZES[r.nextInt(GRID_SIZES.length)];
            // The base duration equals the cell count, and up to 3 more is added at random below.
            int duration = 1 * (gridSize[0] * gridSize[1]);   //time of group

            total += (gridSize[0] * gridSize[1]);

            GroupPosition group = new GroupPosition(groupIndex++, gridSize[0], gridSize[1], duration + (r.nextInt(4)));

            positions.add(group);

            // The check comes after adding a group, so even an nbView of 0 yields one group. The
            // total can also overshoot: for nbView 5, a 2 x 2 group (4) then a 1 x 3 group (3)
            // gives 7.
            if (total >= nbView) {
                break;
            }
        }

        return json.toJson(positions);
    }

    /**
     * Produces nbView groups of the same size and duration. An nbView of 0 or less yields "[]".
     */
    public static String uniformLayoutJson(int nbView, int gridSizeX, int gridSizeY, int duration) {
        Gson json = new Gson();
        List<GroupPosition> positions = new ArrayList<>();
        for (int groupIndex = 0; groupIndex < nbView; groupIndex++) {
            GroupPosition group = new GroupPosition(groupIndex, gridSizeX, gridSizeY, duration);
            positions.add(group);
        }

        return json.toJson(positions);
    }
}
