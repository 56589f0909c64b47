/*
 * Keeps the cells of a photo collage as a list and forwards display settings (stroke, sign width,
 * roundness, margin) and lifecycle calls to every item. Touches go through handleTouch, which
 * hit-tests from the last item to the first, because drawItems paints in index order and the last
 * item lies on top. It then selects that item and passes the event to it. selectedIndex is set by
 * every hit test, including to -1 on a miss, and clearSelection and setSelectedIndex also change
 * it. The list also swaps bitmaps between cells, fits a cell's path to a rotation and reports
 * which cells still have no bitmap.
 */
package collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dallavan.vmaker21.custom.view.collage.view.CollageView;

import java.util.ArrayList;
import java.util.Iterator;

import svg.PathUtils;

public class CollageItemList extends ArrayList<CollageItem> {
    public static final String TAG = CollageItemList.class.getSimpleName();
    public Context context;
    public CollageView collageView;
    public float maxWidth;
    public int selectedIndex;
    public int touchedIndex;

    public void setStrokeWidth(final float widthStroke) {
        final Iterator<CollageItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next().setStrokeWidth(widthStroke);
        }
    }

    public void setSignWidthAddition(final float widthSignAddition) {
        final Iterator<CollageItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next().setSignWidthAddition(widthSignAddition);
        }
    }

    /**
     * Only the bitmaps move; each item keeps its path and position. After the swap the destination
     * cell is marked selected.
     */
    public void swapItems(final int srcIdx, final int dstIdx) {
        final CollageItem srcItem = this.get(srcIdx);
        final CollageItem dstItem = this.get(dstIdx);
        final Bitmap bitmap = dstItem.getBitmap();
        dstItem.setBitmap(srcItem.getBitmap());
        srcItem.setBitmap(bitmap);
        srcItem.refresh();
        dstItem.refresh();
        srcItem.setSelected(false);
        dstItem.setSelected(true);
    }

    public boolean clearSelection() {
        // The bounds checks make this a no-op returning false when nothing is selected or the
        // stored index is stale.
        if (!this.isEmpty() && this.selectedIndex != -1 && this.selectedIndex < this.size()) {
            this.get(this.selectedIndex).setSelected(false);
            this.selectedIndex = -1;
            return true;
        }
        return false;
    }

    public float getFirstItemX() {
        if (this.isEmpty()) {
            return 0.0f;
        }
        return this.get(0).getX();
    }

    public float getFirstItemY() {
        if (this.isEmpty()) {
            return 0.0f;
        }
        return this.get(0).getY();
    }

    // Returns the topmost item under the touch point and remembers it as selected, or -1.
    public int findTouchedIndex(final MotionEvent motionEvent) {
        int i;
        // If the loop finds no item, it ends with i at -1, which is both stored and returned.
        for (i = this.size() - 1; i >= 0; --i) {
            if (this.get(i).getBounds().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                break;
            }
        }
        this.selectedIndex = i;
        return i;
    }

    // Scales the item's path so it still fits its bounds once rotated, then rotates it.
    public void fitPathToRotation(final float degrees, final CollageItem collageItem) {
        final Path path = collageItem.getPath();
        final Matrix matrix = new Matrix();
        final RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        final float width = rectF.width();
        final float height = rectF.height();
        final double radians = Math.toRadians(Math.abs(degrees));
        float scale;
        // The scale is w / (h·sin θ + w·cos θ), using the shorter side as w, so the rotated shape
        // fits its original width. For a 100 by 100 path at 45°, 100 / (70.7 + 70.7) gives about
        // 0.707; at 0° it gives 1.
        if (width <= height) {
            final float cos = (float) Math.cos(radians);
            scale = width * width / (((float) Math.tan(radians) * height + width) * cos) / width;
        }
        else {
            final float cos = (float) Math.cos(radians);
            scale = height * height / (((float) Math.tan(radians) * width + height) * cos) / height;
        }
        // Scaling and rotating about the same centre keep the path centred where it was.
        matrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());
        matrix.postRotate(degrees, rectF.centerX(), rectF.centerY());
        path.transform(matrix);
    }

    public void drawItems(final Canvas canvas) {
        for (int i = 0; i < this.size(); ++i) {
            final CollageItem collageItem = this.get(i);
            if (collageItem != null) {
                // Saving and restoring around each item keeps one item's clip or drawing state
                // from affecting the next.
                canvas.save();
                canvas.clipRect(this.collageView.getCollageViewRect());
                collageItem.draw(canvas);
                canvas.restore();
            }
        }
    }

    public boolean handleTouch(final MotionEvent motionEvent) {
        final int touchedIndex = this.findTouchedIndex(motionEvent);
        if (touchedIndex == -1) {
            return false;
        }
        CollageItem collageItem = this.get(touchedIndex);
        if (collageItem != null) {
            selectItem(touchedIndex);
            return collageItem.onTouch(motionEvent);
        }

        return false;
    }

    public void release() {
        final Iterator<CollageItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next().release();
        }
    }

    public void applyMargin(final float floatValue) {
        for (final CollageItem collageItem : this) {
            // Insets a copy of the path, so the item's own path stays unchanged while its margin
            // path is replaced.
            collageItem.setMarginPath(PathUtils.insetPath(new Path(collageItem.getPath()), floatValue));
        }
    }

    public void setRoundness(final float roundnessValue) {
        final Iterator<CollageItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next().setRoundness(roundnessValue);
        }
    }

    public void setCollageView(final CollageView collageView) {
        this.collageView = collageView;
        // Each item gets the same view, so items later added to the list still need their own
        // setCollageView call.
        this.context = this.collageView.getContext();
        final Iterator<CollageItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next().setCollageView(collageView);
        }
    }

    // Selects the given item and deselects the first other item that was selected.
    public final void selectItem(final int curIdx) {
        this.get(curIdx).setSelected(true);
        for (int i = 0; i<this.size(); i++){
            if (i != curIdx){
                if (this.get(i).isSelected()){
                    this.get(i).setSelected(false);
                    break;
                }
            }
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public float getMaxWidth() {
        return this.maxWidth;
    }

    public int getTouchedIndex() {
        return this.touchedIndex;
    }

    /**
     * Uses two passes, one to size the array and one to fill it. Example: bitmaps [a, null, b,
     * null] give [1, 3]; a full list gives an empty array.
     */
    public int[] getEmptyIndices() {
        int n = 0;
        for (int i = 0; i < this.size(); ++i) {
            if (this.get(i).getBitmap() == null) {
                ++n;
            }
        }
        final int[] array = new int[n];
        if (n > 0) {
            int n2 = 0;
            for (int j = 0; j < this.size(); ++j) {
                if (this.get(j).getBitmap() == null) {
                    array[n2] = j;
                    ++n2;
                }
            }
        }
        return array;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMaxWidth(final float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setTouchedIndex(final int touchedIndex) {
        this.touchedIndex = touchedIndex;
    }

    /**
     * Both indices start at -1, meaning no selection and no touch; collageView must be non-null
     * because its context is read right away.
     */
    public CollageItemList(final CollageView collageView) {
        this.selectedIndex = -1;
        this.touchedIndex = -1;
        this.collageView = collageView;
        this.context = collageView.getContext();
    }
}
