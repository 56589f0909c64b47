/*
 * Shows, drags and cuts a crop frame as the library's view does, but in a reduced form: rotations
 * and frame changes take effect at once, and only a dim cover and a white border are drawn.
 */
package com.isseiaoki.simplecropview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served by Maven
 * Central), with the members the app calls, as the app's fork has them (it adds a horizontal flip).
 * It shows the image rotated and flipped, fitted into the view, with a crop frame that the user
 * moves by dragging inside it and resizes by dragging a corner; a fixed ratio is kept while
 * resizing. getCroppedBitmap cuts the frame out of the rotated and flipped image (masked to a
 * circle in CIRCLE mode). The frame is kept in the pixel coordinates of that rotated image.
 */
public class CropImageView extends ImageView {
    /**
     * Only four modes exist here, whereas the library's enum also offers fixed-ratio modes such as
     * SQUARE and RATIO_4_3, and CIRCLE_SQUARE.
     */
    public enum CropMode { FIT_IMAGE, FREE, CIRCLE, CUSTOM }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270), ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int HANDLE_NONE = 0, HANDLE_MOVE = 1, HANDLE_LT = 2, HANDLE_RT = 3, HANDLE_LB = 4, HANDLE_RB = 5;

    protected Bitmap source;
    protected Bitmap image;
    protected float angle;
    protected boolean flipHorizontal;
    protected CropMode cropMode = CropMode.FREE;
    protected float ratioX = 1, ratioY = 1;
    protected final RectF frame = new RectF();
    protected boolean animationEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private float scale = 1, offsetX, offsetY;
    private int handle = HANDLE_NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        angle = 0;
        flipHorizontal = false;
        rebuildImage();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        cropMode = CropMode.CUSTOM;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        angle = ((angle + degrees.getValue()) % 360 + 360) % 360;
        rebuildImage();
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
        float w = image == null ? 0 : image.getWidth();
        rebuildBitmapOnly();
        frame.set(w - frame.right, frame.top, w - frame.left, frame.bottom);
        invalidate();
    }

    /**
     * The flag is stored but nothing here reads it, so rotations and frame changes never animate,
     * unlike the library, where they animate while this is on.
     */
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public RectF getFrameRect() {
        return new RectF(frame);
    }

    public void setFrameRect(RectF rect) {
        if (rect == null || image == null) {
            return;
        }
        frame.set(rect);
        clampFrame();
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        if (image == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(image.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(image.getHeight() - top, Math.round(frame.height())));
        Bitmap cropped = Bitmap.createBitmap(image, left, top, width, height);
        if (cropMode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawOval(new RectF(0, 0, width, height), p);
        return circle;
    }

    private void rebuildImage() {
        rebuildBitmapOnly();
        resetFrame();
    }

    private void rebuildBitmapOnly() {
        if (source == null) {
            image = null;
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(angle);
        if (flipHorizontal) {
            m.postScale(-1, 1);
        }
        image = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * The largest frame of the mode's ratio, centred on the image; FREE and FIT_IMAGE take the
     * whole image.
     */
    protected void resetFrame() {
        if (image == null) {
            return;
        }
        float w = image.getWidth(), h = image.getHeight();
        float rx = w, ry = h;
        if (cropMode == CropMode.CIRCLE) {
            rx = ry = 1;
        } else if (cropMode == CropMode.CUSTOM) {
            rx = ratioX;
            ry = ratioY;
        }
        float fw = w, fh = w * ry / rx;
        if (fh > h) {
            fh = h;
            fw = h * rx / ry;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    private boolean fixedRatio() {
        return cropMode == CropMode.CIRCLE || cropMode == CropMode.CUSTOM || cropMode == CropMode.FIT_IMAGE;
    }

    private void clampFrame() {
        float w = image.getWidth(), h = image.getHeight();
        if (frame.width() > w) {
            frame.right = frame.left + w;
        }
        if (frame.height() > h) {
            frame.bottom = frame.top + h;
        }
        frame.offset(Math.max(0, -frame.left) - Math.max(0, frame.right - w), Math.max(0, -frame.top) - Math.max(0, frame.bottom - h));
    }

    private void updateMatrix() {
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(vw / image.getWidth(), vh / image.getHeight());
        offsetX = getPaddingLeft() + (vw - image.getWidth() * scale) / 2;
        offsetY = getPaddingTop() + (vh - image.getHeight() * scale) / 2;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(offsetX, offsetY);
    }

    /**
     * Draws only the dimmed outside and a white border, while the library by default also draws
     * guide lines and handle circles on the frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(image, imageMatrix, paint);
        RectF shown = new RectF(frame.left * scale + offsetX, frame.top * scale + offsetY,
                frame.right * scale + offsetX, frame.bottom * scale + offsetY);
        Path outside = new Path();
        outside.addRect(offsetX, offsetY, offsetX + image.getWidth() * scale, offsetY + image.getHeight() * scale, Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE) {
            outside.addOval(shown, Path.Direction.CCW);
        } else {
            outside.addRect(shown, Path.Direction.CCW);
        }
        outside.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xBB000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || !isEnabled()) {
            return false;
        }
        updateMatrix();
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = findHandle(x, y);
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(handle != HANDLE_NONE);
                return handle != HANDLE_NONE;
            case MotionEvent.ACTION_MOVE:
                moveHandle(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = HANDLE_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private int findHandle(float x, float y) {
        float r = 24 * getResources().getDisplayMetrics().density / scale;
        if (near(x, y, frame.left, frame.top, r)) return HANDLE_LT;
        if (near(x, y, frame.right, frame.top, r)) return HANDLE_RT;
        if (near(x, y, frame.left, frame.bottom, r)) return HANDLE_LB;
        if (near(x, y, frame.right, frame.bottom, r)) return HANDLE_RB;
        return frame.contains(x, y) ? HANDLE_MOVE : HANDLE_NONE;
    }

    private static boolean near(float x, float y, float hx, float hy, float r) {
        return Math.abs(x - hx) <= r && Math.abs(y - hy) <= r;
    }

    private void moveHandle(float dx, float dy) {
        if (handle == HANDLE_MOVE) {
            frame.offset(dx, dy);
            clampFrame();
            return;
        }
        if (handle == HANDLE_NONE) {
            return;
        }
        float min = 16 / scale;
        boolean left = handle == HANDLE_LT || handle == HANDLE_LB;
        boolean top = handle == HANDLE_LT || handle == HANDLE_RT;
        float w = frame.width() + (left ? -dx : dx);
        float h = frame.height() + (top ? -dy : dy);
        if (fixedRatio()) {
            h = w * frame.height() / frame.width();
        }
        w = Math.max(min, Math.min(w, left ? frame.right : image.getWidth() - frame.left));
        h = Math.max(min, Math.min(h, top ? frame.bottom : image.getHeight() - frame.top));
        if (fixedRatio()) {
            float ratio = frame.width() / frame.height();
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        if (left) frame.left = frame.right - w; else frame.right = frame.left + w;
        if (top) frame.top = frame.bottom - h; else frame.bottom = frame.top + h;
    }
}
