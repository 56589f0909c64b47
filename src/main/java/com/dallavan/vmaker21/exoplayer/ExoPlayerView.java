/*
 * Sizes the video picture to its shape inside this frame. setPlayer moves the player's output and
 * its size listener from one player to the next. Each new video size sets videoAspectRatio and
 * asks for a new layout, and onMeasure then gives the SurfaceView an exact size that fits the
 * frame.
 */
package com.dallavan.vmaker21.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Shows the video of an ExoPlayer: a SurfaceView centred in this frame, sized to the video's aspect
 * ratio inside the frame once the player knows the video size.
 */
public class ExoPlayerView extends FrameLayout {
    public final SurfaceView surfaceView;
    public ExoPlayer player;
    /**
     * Display width over height of the video. It is 0 until a size arrives or when the height is
     * 0, and onMeasure then leaves the surface at the frame's full size.
     */
    public float videoAspectRatio;

    private final Player.Listener sizeListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            // pixelWidthHeightRatio corrects for non-square pixels. For example, 1920x1080 at
            // ratio 1 gives 1.777.
            videoAspectRatio = videoSize.height == 0 ? 0
                    : videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
            // Makes onMeasure run again with the new ratio.
            requestLayout();
        }
    };

    public ExoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public ExoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Moves the video output to this view; null detaches the current player.
     */
    public void setPlayer(@Nullable ExoPlayer player) {
        // Setting the same player again, or null twice, changes nothing and does not add the
        // listener a second time.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            // The old player must drop both the listener and the surface, or it would keep drawing
            // here and changing the ratio.
            this.player.removeListener(sizeListener);
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(sizeListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame and the surface are first measured at full size; below, only the surface is
        // measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        if (videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // If the frame is wider than the video, the width is cut; otherwise the height is. In a
        // 2000x1000 frame with ratio 1.777, the width becomes 1777. In a 1000x1000 frame, the
        // height becomes 562.
        if (width > height * videoAspectRatio) {
            width = (int) (height * videoAspectRatio);
        } else {
            height = (int) (width / videoAspectRatio);
        }
        // Exact specs keep the fitted size. The CENTER gravity in the layout params then centres
        // the surface in the frame.
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
