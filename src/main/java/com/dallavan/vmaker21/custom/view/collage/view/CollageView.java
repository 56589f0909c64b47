package com.dallavan.vmaker21.custom.view.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import com.dallavan.vmaker21.custom.view.collage.view.svg.SVGItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import collage.CollageItem;
import collage.CollageItemList;
import collage.SelectionCallback;

/**
 * Draws a scene layout: the cells of an SVGItem (one path per cell, in viewport units), scaled to
 * the largest rectangle of the viewport's shape centred in the view, each cell showing the photo
 * loaded for its index. Photos load off the main thread; when the last one of a setPhoto, setPhotos
 * or loadMedia call has arrived, the SelectionCallback is told.
 */
public class CollageView extends View implements LoadPhotoTask.LoadPhotoListener {
    public CollageItemList items;
    public SVGItem svgItem;
    public SelectionCallback selectionCallback;
    public final RectF collageRect = new RectF();
    /**
     * Photos by cell index, kept across layout changes.
     */
    public final Map<Integer, Bitmap> photos = new HashMap<>();
    public int pendingLoads;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new CollageItemList(this);
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setChangedLayout(SVGItem svgItem) {
        this.svgItem = svgItem;
    }

    public RectF getCollageViewRect() {
        return collageRect;
    }

    /**
     * Rebuilds the cells from the current layout and the view's size, and puts each cell's photo
     * back. Before the view has a size this happens at the first size change.
     */
    public void refreshLayout() {
        items.clear();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (svgItem == null || svgItem.pathData == null || width <= 0 || height <= 0
                || svgItem.viewportWidth <= 0 || svgItem.viewportHeight <= 0) {
            collageRect.setEmpty();
            invalidate();
            return;
        }
        float scale = Math.min(width / svgItem.viewportWidth, height / svgItem.viewportHeight);
        float left = getPaddingLeft() + (width - svgItem.viewportWidth * scale) / 2;
        float top = getPaddingTop() + (height - svgItem.viewportHeight * scale) / 2;
        collageRect.set(left, top, left + svgItem.viewportWidth * scale, top + svgItem.viewportHeight * scale);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(left, top);
        for (int i = 0; i < svgItem.pathData.size(); i++) {
            Path path = PathParser.createPathFromPathData(svgItem.pathData.get(i));
            path.transform(matrix);
            CollageItem item = new CollageItem(this, path);
            item.setBitmap(photos.get(i));
            items.add(item);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLayout();
    }

    public void setPhoto(int index, String path, int size) {
        ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        indexes.add(index);
        paths.add(path);
        loadMedia(indexes, paths, size);
    }

    public void setPhotos(ArrayList<Integer> indexes, ArrayList<String> paths, int size) {
        loadMedia(indexes, paths, size);
    }

    /**
     * Loads paths.get(i) into cell indexes.get(i), decoded at about size pixels.
     */
    public void loadMedia(ArrayList<Integer> indexes, ArrayList<String> paths, int size) {
        pendingLoads += indexes.size();
        if (indexes.isEmpty()) {
            post(this::notifyLoaded);
            return;
        }
        for (int i = 0; i < indexes.size(); i++) {
            new LoadPhotoTask(getContext(), indexes.get(i)).setListener(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths.get(i), size);
        }
    }

    @Override
    public void onPhotoLoaded(int index, Bitmap bitmap, boolean outOfMemory) {
        Bitmap old = photos.put(index, bitmap);
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        if (index < items.size()) {
            items.get(index).setBitmap(bitmap);
        }
        invalidate();
        pendingLoads--;
        if (pendingLoads <= 0) {
            pendingLoads = 0;
            notifyLoaded();
        }
    }

    private void notifyLoaded() {
        if (selectionCallback != null) {
            selectionCallback.onLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        items.drawItems(canvas);
    }

    public void release() {
        items.release();
        items.clear();
        for (Bitmap bitmap : photos.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        photos.clear();
    }
}
