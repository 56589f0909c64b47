/*
 * Draws a marker by inflating a thumb layout into this RelativeLayout and keeping that thumb
 * child. Background changes are applied to the thumb as well, and the view consumes no touches.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bstech.slideshow.videomaker.R;

public class WhiteRulerView extends RelativeLayout {

    public View thumbView;
    public String TAG = "WhiteRulerView";

    public interface RulerScrollListener {
        void onScroll(int scrollX, int scrollY);
    }

    public WhiteRulerView(Context context) {
        this(context, null);
    }

    public WhiteRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing true attaches the inflated layout as a child of this view, so the findViewById
        // on the next line can find rlThumb.
        LayoutInflater.from(context).inflate(R.layout.view_thumb_white, this, true);
        thumbView = findViewById(R.id.rlThumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the touch as unhandled, so the gesture goes on to views under
        // this one. After a refused ACTION_DOWN, this view receives none of the rest of that
        // gesture.
        return false;
    }


    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The same resource is applied to this view and to the inflated thumb, so the two keep
        // matching.
        thumbView.setBackgroundResource(resid);
    }

}
