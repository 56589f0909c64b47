/*
 * Holds a group index with an x and y position and a duration, all plain ints.
 */
package app.model;

public class GroupPosition {
        public int groupIndex;
        public int posX;
        public int posY;
        public int duration;

        public GroupPosition(int grpIdx,int x, int y, int duration) {
            this.groupIndex = grpIdx;
            this.posX = x;
            this.posY = y;
            this.duration = duration;
        }
    }
