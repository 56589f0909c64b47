/*
 * Shows a horizontal list of background choices and passes the user's pick to the hosting
 * VideoMakeActivity. The list is a BackgroundModel built with its no-argument constructor,
 * followed by the entries from BackgroundHelper.gradientBackgrounds(). When a row is chosen, a
 * BG_NONE model is handed to the activity as is, and any other model is first rendered to a bitmap
 * at export size. While the activity reports itself busy, a pick only shows a please-wait toast.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.activity.VideoMakeActivity;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import adapters.ColorTemAdapter;

import app.ui.base.BaseFragment;

import app.media2.AppConstants;
import app.media2.BackgroundHelper;
import app.media2.GlobalToast;

import app.gradient.GradientColors;

/**
 * The adapter calls onColorTemSelected through ColorTemListener, and every activity call casts
 * requireActivity() to VideoMakeActivity, so any other host throws ClassCastException.
 */
public class BackgroundPickerFragment extends BaseFragment implements ColorTemAdapter.ColorTemListener {

    public RecyclerView recyclerView;
    public ColorTemAdapter adapter;
    public List<BackgroundModel> backgrounds;
    public LinearLayoutManager layoutManager;

    @Override
    public void initViews(View view) {
        // loadData dereferences recyclerView, so it fails with a NullPointerException unless this
        // has run first.
        recyclerView = view.findViewById(R.id.rv_color);
    }

    @Override
    public void initListeners(View view) {

    }

    @Override
    public void loadData(View view) {
        // Position 0 holds this model and the gradients follow from position 1; with five
        // gradients the list has six rows.
        BackgroundModel bm = new BackgroundModel();
        List<BackgroundModel> gradientBgs = BackgroundHelper.gradientBackgrounds();
        backgrounds = new ArrayList<>();
        backgrounds.add(bm);
        backgrounds.addAll(gradientBgs);
        adapter = new ColorTemAdapter(requireContext(), backgrounds, this);

        // The list scrolls horizontally, and false keeps the first entry at the start edge.
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // ACTION_MASK drops the pointer-index bits, so 0x0105 (second finger, index 1)
                // masks to 5, ACTION_POINTER_DOWN. Returning true then lets the RecyclerView take
                // that event away from its rows.
                return (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN; //prevent multi touch
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }
        };
        // Each run of loadData adds another listener to the same view.
        recyclerView.addOnItemTouchListener(touchListener);
    }

    public static BackgroundPickerFragment newInstance() {
        return new BackgroundPickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_color_tem, container, false);
    }

    @Override
    public void onColorTemSelected(BackgroundModel data) {
        // The busy check comes first, so no bitmap is built and nothing is sent to the activity
        // while it is busy.
        if (isBusy()) {
            GlobalToast.showResText(requireContext(), R.string.please_wait);
            return;
        }

        if (data.getType() == BackgroundModel.BackgroundType.BG_NONE.value) {
            ((VideoMakeActivity) requireActivity()).changeBackgroundModel(data);
        } else {
            // The bitmap is sized AppConstants.exportWidth by exportHeight, so it matches the
            // export frame rather than this view.
            Bitmap b = GradientColors.createBitmap(data.getColorItem(), AppConstants.exportWidth, AppConstants.exportHeight);
            ((VideoMakeActivity) requireActivity()).changeBackground(b);
        }
    }


    @Override
    public boolean isBusy() {
        return ((VideoMakeActivity) requireActivity()).isBusy();
    }

}
