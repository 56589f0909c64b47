/*
 * Subscription upgrade screen that lists purchasable plans in a horizontally snapping carousel,
 * badges the selected plan and starts the purchase through BillingManager. loadPlans builds one
 * plan for each subscription offer that has a pricing phase, adds one entry for the VIP item and
 * sorts the list. loadData wires the adapter, snapping and selection so that whichever card
 * settles in the center becomes selected. updatePurchasedState switches to a purchased panel
 * showing a start date. A countdown driven by CountDownTimer and SkipTimerHandler shows a skip
 * label that later gives way to the close button. The handler reaches the fragment only between
 * onResume and onDestroyView.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ProductDetails;
import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.PlanModel;
import com.bstech.slideshow.videomaker.R;
import com.google.gson.Gson;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import adapters.PlanAdapter;
import androidx.core.content.ContextCompat;
import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.media2.PausableHandler;
import app.ui.base.BaseFragment;
import app.util.BillingManager;

public class PremiumUpgradeFragment extends BaseFragment
                implements View.OnClickListener, PlanAdapter.PlanSelectListener {
    /**
     * Index of the plan to center when the carousel first lays out.
     */
    public int selectedIndex = 0;

    /**
     * Starts true, and isSkipPending reports its negation. The countdown's finish and
     * updateSkipState both set it back to true.
     */
    public AtomicBoolean skipFinished = new AtomicBoolean(true);
    public Animation expandInAnim;
    public Animation expandOutAnim;
    public LottieAnimationView continueAnim;
    public LottieAnimationView purchasedAnim;
    public String className = PremiumUpgradeFragment.class.getSimpleName();
    public RecyclerView plansRecycler;
    public SnapHelper snapHelper;
    public List<PlanModel> plans;
    public PlanAdapter planAdapter;
    public TextView titleText;
    public  LinearLayoutManager layoutManager;
    public  TextView trialDesText;
    public  TextView skipText;
    /**
     * Number of free days inserted into the trial description.
     */
    public  int freeDays = 7;
    public  TextView startVipDesText;
    public  TextView endVipTitleText;
    public  TextView endVipDesText;
    public  TextView bestValueText;
    public  ImageView bestValueBg;
    public  ImageView endVipIcon;
    /**
     * Details of the one-time VIP item; purchasePlan launches it for plans whose date unit is 3.
     */
    public  SkuDetails vipSkuDetails;

    @SuppressLint({"ResourceType", "HandlerLeak", "NotifyDataSetChanged"})
    @Override
    public void initViews(View view) {
        plansRecycler = view.findViewById(R.id.rcv_plan);
        bestValueText = view.findViewById(R.id.tv_best_value);
        bestValueBg = view.findViewById(R.id.iv_bg_best_value);
        titleText = view.findViewById(R.id.tv_title);
        trialDesText = view.findViewById(R.id.tv_trial_des);
        continueAnim = view.findViewById(R.id.ltv_continue);
        purchasedAnim = view.findViewById(R.id.ltv_purchased);
        startVipDesText = view.findViewById(R.id.tv_start_vip_des);
        endVipDesText = view.findViewById(R.id.tv_end_vip_des);
        endVipTitleText = view.findViewById(R.id.tv_end_vip_title);
        endVipIcon = view.findViewById(R.id.iv_end_vip);
        skipText = view.findViewById(R.id.tv_skip);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.btn_buy_vip).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void loadData(View view) {
        // Plans must exist before the adapter is built from the list.
        loadPlans();
        expandInAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.expand_in);
        expandInAnim.setInterpolator(new LinearInterpolator());
        expandOutAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.expand_out);
        expandOutAnim.setInterpolator(new LinearInterpolator());
        planAdapter = new PlanAdapter(requireContext(), plans, this);
        plansRecycler.setAdapter(planAdapter);
        layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        plansRecycler.setLayoutManager(layoutManager);
        snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        snapHelper.attachToRecyclerView(plansRecycler);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Padding of half the screen width on each side lets even the first and last cards snap to
        // the center. With clipToPadding off, neighbouring cards still draw inside that padding.
        int horizontalPadding = displayMetrics.widthPixels / 2;
        plansRecycler.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        plansRecycler.setClipToPadding(false);
        plansRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (plans.size() == 0) {
                    return;
                }
                // findSnapView returns the child closest to the snap point, which the
                // LinearSnapHelper places at the center.
                View snapView = snapHelper.findSnapView(layoutManager);
                int position = layoutManager.getPosition(snapView);
                PlanAdapter.PlanHolder holder = (PlanAdapter.PlanHolder) plansRecycler.findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    holder.itemView.callOnClick();
                }
            }
        });
        // The jump brings the selected card into the layout. The posted call runs after layout,
        // when findViewByPosition can find the card, and nudges it onto the snap position.
        plansRecycler.scrollToPosition(selectedIndex);
        plansRecycler.post(() -> scrollToSelected());

        // The gradient spans the width of a fixed sample string measured with the title's paint,
        // running diagonally down to the text size and ending in the blue colour.
        float measureText = titleText.getPaint().measureText("Tianjin, China");
        Shader linearGradient = new LinearGradient(0.0F, 0.0F, measureText, titleText.getTextSize(),
                new int[] {ContextCompat.getColor(requireContext(), R.color.colorVioPrm2),
                        ContextCompat.getColor(requireContext(),R.color.colorVioPrm2),
                        ContextCompat.getColor(requireContext(), R.color.colorVioPrm2),
                        ContextCompat.getColor(requireContext(), R.color.colorBluePrm2)}, null, Shader.TileMode.CLAMP);
        titleText.getPaint().setShader(linearGradient);

        String defaultText = requireContext().getString(R.string.premium_2_free_days, String.valueOf(freeDays));
        // The span runs from the last space to the end, so only the final word, with its leading
        // space, is coloured and bolded.
        int start = defaultText.lastIndexOf(" ");
        int end = defaultText.length();
        SpannableString ss = new SpannableString(defaultText);
        ss.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorFreePrm2)),
                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        trialDesText.setText(ss);
        updatePurchasedState(MyApplication.isPurchased);
        // The first plan is selected up front so the badge reflects it before any scroll.
        if (plans.size() > 0) {
            selectPlan(plans.get(0), 0);
        }
    }

    private void scrollToSelected() {
        scrollToPosition(snapHelper, selectedIndex, false);
    }

    /**
     * Scrolls by the distance the snap helper computes for a position, either smoothly or at once.
     * Nothing happens when the item is not laid out or the distance is zero on both axes. The zero
     * case also keeps a settled carousel still when a selection comes back through onPlanSelected.
     */
    public final void scrollToPosition(SnapHelper snapHelper, int position,
                                  boolean smooth) {
        RecyclerView.LayoutManager lm = layoutManager;
        View targetView = lm.findViewByPosition(position);
        if(targetView == null) return;
        int[] distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView);
        if (distances == null) {
            return;
        }
        if (distances[0] == 0 && distances[1] == 0) {
            return;
        }
        if (smooth) {
            if (plansRecycler == null) return;
            plansRecycler.smoothScrollBy(distances[0], distances[1]);
        } else {
            if (plansRecycler == null) return;
            plansRecycler.scrollBy(distances[0], distances[1]);
        }
    }

    public static PremiumUpgradeFragment newInstance() {
        return new PremiumUpgradeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_pro_2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler regains its fragment reference here; dispatch drops every message while that
        // reference is null.
        skipHandler.setFragment(this);
        skipHandler.resume();
    }

    @Override
    public void onDestroyView() {
        // View and Lottie animations are stopped while the views still exist. After super, the
        // handler loses its fragment, so late countdown messages are dropped.
        if (isAdded()) {
            expandInAnim.cancel();
            expandOutAnim.cancel();
            if (continueAnim.isAnimating()) {
                continueAnim.cancelAnimation();
            }
            if (purchasedAnim.isAnimating()) {
                purchasedAnim.cancelAnimation();
            }
        }
        super.onDestroyView();
        skipHandler.setFragment(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        skipHandler.pause();
    }

    /**
     * Rebuilds plans from scratch. With no subscription details it shows a toast, hides the
     * current-plan view and leaves the list empty. If the VIP item is missing, the subscription
     * entries stay unsorted. The method needs the fragment's view, because it changes
     * view_current_plan.
     */
    public final void loadPlans() {
        plans = new ArrayList();
        List<ProductDetails> productDetails = BillingManager.getInstance().getSubsProductDetails();
        if (productDetails == null || productDetails.size() == 0) {
            GlobalToast.showResText(requireContext(), R.string.error_connect_ggplay);
            requireView().findViewById(R.id.view_current_plan).setVisibility(View.INVISIBLE);
            return;
        }
        requireView().findViewById(R.id.view_current_plan).setVisibility(View.VISIBLE);
        for (ProductDetails productDetail : productDetails) {
            if (productDetail.getSubscriptionOfferDetails() != null) {
                Gson gson = new Gson();
                gson.toJson(BillingManager.getInstance().getSubsProductDetails());
                for (int j = 0; j < productDetail.getSubscriptionOfferDetails().size(); j++) {
                    // Each offer with at least one pricing phase becomes one plan. Its first phase
                    // supplies the period and formatted price, and j is kept as the offer index
                    // that purchasePlan passes back.
                    ProductDetails.SubscriptionOfferDetails offerDetails = (ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(j);
                    List<ProductDetails.PricingPhase> pricingPhaseDetailsList = offerDetails.getPricingPhases().getPricingPhaseList();
                    if (pricingPhaseDetailsList.size() > 0) {
                        ProductDetails.PricingPhase item = pricingPhaseDetailsList.get(0);
                        String period = item.getBillingPeriod();
                        String price = item.getFormattedPrice();
                        int dateUnit = 2;
                        // the period looks like "P1M"; the unit letter and the count pick the plan type
                        char c = period.charAt(2);
                        // A 'Y' unit gives 3 and any other unit besides 'M' gives 0. For months, a
                        // count of 6 gives 1, 1 gives 0, 3 gives 5, and any other count keeps 2.
                        // For example, "P6M" has 'M' at index 2 and '6' at index 1, so it maps to
                        // 1. A two-digit count such as "P12M" has '2' at index 2 and so maps to 0.
                        if (c != 'M') {
                            if (c == 'Y') {
                                dateUnit = 3;
                            } else {
                                dateUnit = 0;
                            }
                        } else if (period.charAt(1) == '6') {
                            dateUnit = 1;
                        } else if (period.charAt(1) == '1') {
                            dateUnit = 0;
                        } else if (period.charAt(1) == '3') {
                            dateUnit = 5;
                        }
                        PlanModel planModel = new PlanModel(period, price, dateUnit, productDetail, j);
                        plans.add(planModel);
                    }
                }
            }
        }
        vipSkuDetails = BillingManager.getInstance().findSkuDetails( "com.iap.vip_member");
        if (vipSkuDetails == null) {
            GlobalToast.showResText(requireContext(), R.string.error_connect_ggplay);
            return;
        }
        // The VIP item joins the list as one more plan priced from its SKU. The whole list is then
        // ordered by PlanModel.sortByBestValue, so list positions do not follow product order.
        plans.add(new PlanModel("", 3, vipSkuDetails.getPrice(), 4, null, -1));
        PlanModel.sortByBestValue(plans);
    }

    @Override
    public void onPlanSelected(PlanModel plan, int position) {
        // The card is scrolled to the snap position first, and then the plan is read back from
        // plans by position rather than taken from the argument.
        scrollToPosition(snapHelper, position, true);
        final PlanModel currentPlan = plans.get(position);
        selectPlan(currentPlan, position);
    }

    /**
     * Returns early when the position is already selected, so the badge animation does not
     * restart. Otherwise both rows are redrawn. The badge shows the best-value label for best
     * value 1 and the most-popular label for 0. For any other value it collapses and hides, but
     * only if it was visible.
     */
    public final void selectPlan(PlanModel plan, int position) {
        if (position == planAdapter.getSelectedPosition()) {
            return;
        }
        int oldPosition = planAdapter.getSelectedPosition();
        planAdapter.setSelectedPosition(position);
        planAdapter.notifyItemChanged(oldPosition);
        planAdapter.notifyItemChanged(position);
        plan.getDateUnit();

        if (plan.getBestValue() == 1) {
            bestValueBg.setVisibility(View.VISIBLE);
            // Cancelling first makes the shared animation restart from its beginning on both
            // views.
            expandInAnim.cancel();
            bestValueBg.startAnimation(expandInAnim);
            bestValueText.setText(R.string.premium_2_best_value_2);
            bestValueText.startAnimation(expandInAnim);
        } else if (plan.getBestValue() == 0) {
            bestValueBg.setVisibility(View.VISIBLE);
            expandInAnim.cancel();
            bestValueBg.startAnimation(expandInAnim);
            bestValueText.setText(R.string.premium_2_most_popular);
            bestValueText.startAnimation(expandInAnim);
        } else if (bestValueBg.getVisibility() == View.VISIBLE) {
            expandOutAnim.cancel();
            bestValueBg.startAnimation(expandOutAnim);
            bestValueText.startAnimation(expandOutAnim);
            bestValueBg.setVisibility(View.INVISIBLE);
        }
    }


    public void updatePurchasedState(boolean result) {
        // Does nothing once the fragment is detached, since the method reads the view and
        // resources.
        if (!isAdded()) {
            return;
        }

        if (result) {
            requireView().findViewById(R.id.view_purchased).setVisibility(View.VISIBLE);
            purchasedAnim.playAnimation();
            titleText.setText(R.string.premium_2_purchased_title);
            // The start date comes from the first subscription purchase whose products include the
            // id checked below. If none is found, the current time is shown instead.
            long purchaseTime = 0;

            List<Purchase> purchaseList = BillingManager.getInstance().getSubsPurchases();
            for (Purchase purchase : purchaseList) {
                if (purchase.getProducts().contains("com.iap.sub_12moth")) {
                    purchaseTime = purchase.getPurchaseTime();
                    break;
                }
            }
            if (purchaseTime == 0) {
                purchaseTime = System.currentTimeMillis();
            }
            // Formatted as day, short month name and four-digit year in the default locale.
            String time = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(purchaseTime));
            startVipDesText.setText(time);
            // When MyApplication.loadState equals 2, the end row reads as lasting forever;
            // otherwise the end rows are hidden.
            if (MyApplication.loadState == 2) {
                endVipDesText.setVisibility(View.GONE);
                endVipTitleText.setText(getString(R.string.premium_2_end_pro_forever));
                endVipIcon.setImageResource(R.drawable.ic_prm2_start_vip);
            } else {
                for (PlanModel plan : plans) {
                }
                endVipDesText.setVisibility(View.INVISIBLE);
                endVipTitleText.setVisibility(View.INVISIBLE);

                endVipIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            requireView().findViewById(R.id.view_purchased).setVisibility(View.GONE);
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // ClickGuard drops rapid repeated taps.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                requireActivity().onBackPressed();
                break;

            case R.id.btn_buy_vip:
                // Buying with no plans loaded shows the store connection error instead.
                if (plans.size() == 0) {
                    GlobalToast.showResText(requireContext(), R.string.error_connect_ggplay);
                    return;
                }
                purchasePlan();
                break;
        }
    }

    /**
     * Buys the plan at the adapter's selected position. Date unit 3 goes through the one-time SKU
     * flow with vipSkuDetails. Every other unit goes through the offer flow, using the product
     * details and offer index stored by loadPlans.
     */
    public final void purchasePlan() {
        final PlanModel selectedPlan = plans.get(planAdapter.getSelectedPosition());
        if (selectedPlan.getDateUnit() == 3) {
            BillingManager.getInstance()
                    .launchSkuPurchase(requireActivity(), vipSkuDetails);
        } else {
            BillingManager.getInstance()
                    .launchOfferPurchase(requireActivity(),
                            selectedPlan.getProductDetails(),
                            selectedPlan.getIndexOffer());
        }
    }

    public boolean isSkipPending() {
        return !skipFinished.get();
    }

    /**
     * Created once with the fragment; onResume and onDestroyView attach and detach the fragment it
     * dispatches to.
     */
    public @SuppressLint("HandlerLeak") SkipTimerHandler skipHandler = new SkipTimerHandler();
    /**
     * Length of the skip countdown in milliseconds.
     */
    public static long skipDuration = 3000;

    /**
     * Carries countdown steps from the timer to the views. Each message has what set to WHAT and
     * its kind in arg1. MSG_UPDATE_TIME redraws the skip label with the seconds in arg2, and
     * MSG_COMPLETED swaps the skip label for the close button.
     */
    public class SkipTimerHandler extends PausableHandler {
        public static final int WHAT = 4609089;
        public static final int MSG_UPDATE_TIME = 1;
        public static final int MSG_COMPLETED = 2;
        /**
         * Delay in milliseconds before each countdown message is delivered.
         */
        public static final int DELAY = 100;

        public PremiumUpgradeFragment fragment;

        public SkipTimerHandler() {
        }

        @Override
        public boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            // Messages arriving with no fragment attached, or with any other what code, are
            // ignored.
            if (fragment == null) return;
            if (msg.what != WHAT) return;
            switch (msg.arg1) {
                case MSG_UPDATE_TIME:
                    skipText.setText(String.format(Locale.ENGLISH,
                            "%s (%d)", requireContext().getString(R.string.skip_prm_2),
                            msg.arg2));
                    break;
                case MSG_COMPLETED:
                    fragment.requireView().findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                    fragment.requireView().findViewById(R.id.tv_skip).setVisibility(View.GONE);
                    break;
            }
        }

        public void setFragment(PremiumUpgradeFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Shows the full count at once, then runs a timer 100 ms longer than skipDuration that ticks
     * every 900 ms. With the default 3000, the label starts at 3, and the first tick reports 3100
     * / 1000 = 3. Each tick and the finish are posted through the handler with DELAY, and the
     * finish also marks the skip as done.
     */
    private void startSkipCountdown() {

        skipText.setText(String.format(Locale.ENGLISH, "%s (%d)",
                requireContext().getString(R.string.skip_prm_2),
                skipDuration / 1000));
        new CountDownTimer(skipDuration + 100, 900) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipHandler.sendMessageDelayed(
                        skipHandler.obtainMessage(SkipTimerHandler.WHAT,
                                SkipTimerHandler.MSG_UPDATE_TIME, (int) (millisUntilFinished / 1000)),
                        SkipTimerHandler.DELAY);
            }

            @Override
            public void onFinish() {
                skipHandler.sendMessageDelayed(
                        skipHandler.obtainMessage(SkipTimerHandler.WHAT,
                                SkipTimerHandler.MSG_COMPLETED, 12),
                        SkipTimerHandler.DELAY);
                skipFinished.set(true);
            }
        }.start();
    }

    public final void updateSkipState() {
        // A purchased user or an empty plan list gets the close button at once, and skipFinished
        // true makes isSkipPending report false.
        if (MyApplication.isPurchased
                || plans.size() == 0) {
            skipFinished.set(true);
            requireView().findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.tv_skip).setVisibility(View.GONE);
        } else {
            requireView().findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);

            // Otherwise the countdown starts in a call posted on the title view, which runs after
            // the current pass on the main thread.
            titleText.post(() -> {
                startSkipCountdown();
            });
        }
    }
}
