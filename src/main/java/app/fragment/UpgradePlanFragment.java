/*
 * Shows a plan picker with three cards, for 3, 6 and 12 months, and a scrolling feature strip.
 * Picking a card moves the MotionLayout to that plan's state, gives that card the border
 * background, and enlarges and colours its three labels while dimming the rest. loadData starts on
 * the 12-month plan. The strip is an endless list that a Handler loop scrolls 2 px per post, from
 * onResume until onStop. Touching the strip pauses the loop on press and restarts it on release.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class UpgradePlanFragment extends BaseFragment {

    public MotionLayout motionLayout;
    public RecyclerView featureList;

    public LottieAnimationView crownAnimation;

    public TextView label3M;
    public TextView name3Months;
    public TextView price3M;

    public TextView label6M;
    public TextView name6Months;
    public TextView price6M;

    public TextView label12M;
    public TextView name12Months;
    public TextView price12M;

    public View card3M;
    public View card6M;
    public View card12M;

    public TextView monthlyLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_pro_3, container, false);
    }

    @Override
    public void initViews(View mainView) {
        this.motionLayout = mainView.findViewById(R.id.motion_layout);
        featureList = mainView.findViewById(R.id.recycler_view);

        this.monthlyLabel = mainView.findViewById(R.id.tv_plan_1_month);

        this.card3M = mainView.findViewById(R.id.plan_3M);
        this.card6M = mainView.findViewById(R.id.plan_6M);
        this.card12M = mainView.findViewById(R.id.plan_12M);

        label3M = mainView.findViewById(R.id.tv_3M);
        name3Months = mainView.findViewById(R.id.tv_3Months);
        price3M = mainView.findViewById(R.id.tv_3M_price);

        label6M = mainView.findViewById(R.id.tv_6M);
        name6Months = mainView.findViewById(R.id.tv_6Months);
        price6M = mainView.findViewById(R.id.tv_6M_price);

        label12M = mainView.findViewById(R.id.tv_12M);
        name12Months = mainView.findViewById(R.id.tv_12Months);
        price12M = mainView.findViewById(R.id.tv_12M_price);

        crownAnimation = mainView.findViewById(R.id.vip_crow);
    }

    /**
     * Each select method sets all nine labels and all three backgrounds, so exactly one card looks
     * chosen. The view argument is not used.
     */
    private void select3Months(View v) {
        // The second argument is the transition duration in milliseconds.
        motionLayout.transitionToState(R.id.select_plan_3M, 300);
        card3M.setBackgroundResource(R.drawable.border_plan);
        card6M.setBackgroundResource(R.drawable.bg_plan);
        card12M.setBackgroundResource(R.drawable.bg_plan);

        styleLabel(label3M, true);
        styleLabel(name3Months, true);
        styleLabel(price3M, true);

        styleLabel(label6M, false);
        styleLabel(name6Months, false);
        styleLabel(price6M, false);

        styleLabel(label12M, false);
        styleLabel(name12Months, false);
        styleLabel(price12M, false);

    }

    private void select6Months(View v) {
        motionLayout.transitionToState(R.id.select_plan_6M, 300);
        card3M.setBackgroundResource(R.drawable.bg_plan);
        card6M.setBackgroundResource(R.drawable.border_plan);
        card12M.setBackgroundResource(R.drawable.bg_plan);

        styleLabel(label3M, false);
        styleLabel(name3Months, false);
        styleLabel(price3M, false);

        styleLabel(label6M, true);
        styleLabel(name6Months, true);
        styleLabel(price6M, true);

        styleLabel(label12M, false);
        styleLabel(name12Months, false);
        styleLabel(price12M, false);
    }

    private void select12Months(View v) {
        motionLayout.transitionToState(R.id.select_plan_12M, 300);
        card3M.setBackgroundResource(R.drawable.bg_plan);
        card6M.setBackgroundResource(R.drawable.bg_plan);
        card12M.setBackgroundResource(R.drawable.border_plan);

        styleLabel(label3M, false);
        styleLabel(name3Months, false);
        styleLabel(price3M, false);

        styleLabel(label6M, false);
        styleLabel(name6Months, false);
        styleLabel(price6M, false);

        styleLabel(label12M, true);
        styleLabel(name12Months, true);
        styleLabel(price12M, true);
    }

    @Override
    public void initListeners(View mainView) {
        this.card3M.setOnClickListener(v -> select3Months(v));
        this.card6M.setOnClickListener(v->select6Months(v));
        this.card12M.setOnClickListener(v -> select12Months(v));

        motionLayout.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void loadData(View mainView) {
        // Initial state is the 12-month plan. Only card12M's background is set, so the other two
        // keep the layout's default.
        this.motionLayout.transitionToState(R.id.select_plan_12M, 300);
        this.card12M.setBackgroundResource(R.drawable.border_plan);
        styleLabel(label3M, false);
        styleLabel(name3Months, false);
        styleLabel(price3M, false);

        styleLabel(label6M, false);
        styleLabel(name6Months, false);
        styleLabel(price6M, false);

        styleLabel(label12M, true);
        styleLabel(name12Months, true);
        styleLabel(price12M, true);


        PremiumAdapter adapter = new PremiumAdapter();
        featureList.setAdapter(adapter);

        // pause the auto scroll while the list is touched
        featureList.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollHandler.removeCallbacks(autoScrollRunnable);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                startAutoScroll();
            }
            // Returning false lets the RecyclerView still handle the touch, so manual scrolling
            // keeps working.
            return false;
        });
        // The underline flag is ORed in, keeping the label's existing paint flags.
        monthlyLabel.setPaintFlags(monthlyLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    public static UpgradePlanFragment newInstance() {
        return new UpgradePlanFragment();
    }


    /**
     * Accent colour marks the selected plan and black_30 the others. The three plan labels switch
     * between 30 and 24 ssp, the rest between 18 and 14 ssp. Sizes are set in pixels because
     * getDimensionPixelOffset already returns pixels.
     */
    public final void styleLabel(TextView label, boolean selected) {
        label.setTextColor(ContextCompat.getColor(requireContext(), selected ? R.color.colorAccent : R.color.black_30));

        if (label.getId() == R.id.tv_3M || label.getId() == R.id.tv_6M || label.getId() == R.id.tv_12M) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(selected ? R.dimen._30ssp : R.dimen._24ssp));
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(selected ? R.dimen._18ssp : R.dimen._14ssp));
        }
    }

    @Override
    public void onDestroy() {
        // Stops a running crown animation before the fragment is destroyed.
        if (this.crownAnimation.isAnimating()) {
            crownAnimation.cancelAnimation();
        }
        super.onDestroy();
    }

    /**
     * No-argument Handler: it posts to the looper of the thread that creates the fragment.
     */
    public final Handler scrollHandler = new Handler();
    /**
     * Reposts itself with no delay, so it scrolls once per message loop turn until the callbacks
     * are removed or featureList is null.
     */
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (featureList != null) {
                featureList.scrollBy(2, 0); // Cuộn ngang 2px mỗi lần
                scrollHandler.postDelayed(this, 0);
            }
        }
    };

    public void startAutoScroll() {
        // Removing first keeps repeated calls from starting a second loop, which would double the
        // scroll speed.
        scrollHandler.removeCallbacks(autoScrollRunnable);
        scrollHandler.postDelayed(autoScrollRunnable, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the loop started in onResume. removeCallbacks clears every pending post of this
        // runnable.
        scrollHandler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Feeds the strip with three image and text pairs repeated without end. Both arrays must stay
     * the same length, since one index reads both.
     */
    public static class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.PremiumViewHolder> {


        public final int[] imageIds = {
                R.drawable.image_1,
                R.drawable.image_2,
                R.drawable.image_3
        };

        public final int[] textIds = {
                R.string.export_video_fhd,
                R.string.no_ads_interrupting,
                R.string.unlock_all_templates
        };


        @NonNull
        @Override
        public PremiumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium, parent, false);
            return new PremiumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PremiumViewHolder holder, int position) {
            // Wraps any position onto the three pairs. For example, position 7 gives index 1,
            // which is image_2 with no_ads_interrupting.
            int dataIndex = position % imageIds.length;


            holder.imageView.setImageResource(imageIds[dataIndex]);
            holder.textView.setText(textIds[dataIndex]);
        }

        // endless list, items repeat
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Holds the image and text views found in item_premium.
         */
        public static class PremiumViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;

            public PremiumViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                textView = itemView.findViewById(R.id.text_view);
            }
        }
    }


}
