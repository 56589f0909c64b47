/*
 * Presents a bottom-sheet rating prompt with five star views, an emotion image and rate and later
 * buttons, and reports the user's choice to a RateListener. onViewCreated stretches the window and
 * calls bindViews, which looks up the views, wires the click handlers and re-applies the stored
 * star count. Every star click goes through selectStar, which records the count in selectedStars
 * and updates the star states, the emotion image and the rate-text alpha together. onClick then
 * reads that stored count to decide which callback, if any, to fire.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.slideshow.videomaker.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class RateDialog extends BottomSheetDialogFragment {

    /**
     * The star count lives on the fragment rather than on the views, so a later bindViews call
     * restores it. 0 means no star has been chosen.
     */
    public final AtomicInteger selectedStars = new AtomicInteger(0);
    public TextView descriptionText;
    public TextView rateText;
    public View rateButton;
    public View laterButton;
    public ImageView emotionImage;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    /**
     * bindViews fills this list in star order, so index i holds star i+1. selectStar reads exactly
     * five entries.
     */
    public List<View> starViews = new ArrayList<>();
    /**
     * Passed only through newInstance and not stored in the arguments. When it is null, onClick
     * still dismisses but reports nothing.
     */
    public RateListener listener = null;

    public static RateDialog newInstance(RateListener listener) {
        RateDialog rateDialog = new RateDialog();
        rateDialog.listener = listener;
        return rateDialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

        }
        bindViews(view);
    }

    /**
     * Stars whose index is below numberStar are marked selected. For example, 3 selects indices 0
     * to 2 and clears 3 and 4, and 0 clears every star. A value above 5 selects all five and falls
     * through to the default emotion image.
     */
    public final void selectStar(int numberStar) {
        selectedStars.set(numberStar);
        for (int i = 0; i < 5; i++) {
            starViews.get(i).setSelected(i < numberStar);
        }
        updateEmotion(numberStar);
        updateRateText(numberStar);
    }

    public final void bindViews(View view) {
        descriptionText = view.findViewById(R.id.tv_description);
        rateText = view.findViewById(R.id.tv_rate);
        rateButton = view.findViewById(R.id.btn_rate);
        laterButton = view.findViewById(R.id.btn_later);
        emotionImage = view.findViewById(R.id.iv_emotion);
        star1 = view.findViewById(R.id.star_1);
        star2 = view.findViewById(R.id.star_2);
        star3 = view.findViewById(R.id.star_3);
        star4 = view.findViewById(R.id.star_4);
        star5 = view.findViewById(R.id.star_5);

        // Clearing first keeps the list at exactly five entries if bindViews runs again for a new
        // view.
        starViews.clear();
        starViews.addAll(Arrays.asList(star1, star2, star3, star4, star5));
        String html = String.format(Locale.US, "%s", getString(R.string.lib_rate_dialog_message));

        descriptionText.setText(html);

        star1.setOnClickListener(this::onStar1Clicked);
        star2.setOnClickListener(this::onStar2Clicked);
        star3.setOnClickListener(this::onStar3Clicked);
        star4.setOnClickListener(this::onStar4Clicked);
        star5.setOnClickListener(this::onStar5Clicked);

        rateButton.setOnClickListener(this::onClick);
        laterButton.setOnClickListener(this::onClick);
        // Brings a freshly bound view in line with the stored count. On the first show the count
        // is 0, which gives the neutral emotion image and a dimmed rate label.
        selectStar(selectedStars.get());
    }

    private void onStar1Clicked(View view) {
        selectStar(1);
    }

    private void onStar2Clicked(View view) {
        selectStar(2);
    }

    private void onStar3Clicked(View view) {
        selectStar(3);
    }

    private void onStar4Clicked(View view) {
        selectStar(4);
    }

    private void onStar5Clicked(View view) {
        selectStar(5);
    }

    /**
     * Later always dismisses and then calls onLater. Rate does nothing while no star is chosen.
     * Otherwise it dismisses and sends 4 or 5 stars to onRate and 1 to 3 stars to onFeedback, so a
     * 3-star rating goes to feedback.
     */
    @SuppressLint("NonConstantResourceId")
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_later:
                dismiss();
                if (listener != null) {
                    listener.onLater();
                }
                break;
            case R.id.btn_rate:
                if (selectedStars.get() == 0) {
                    break;
                }
                dismiss();
                if (listener != null) {
                    if (selectedStars.get() > 3) {
                        listener.onRate();
                    } else {
                        listener.onFeedback();
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate, container, false);
    }

    public final void updateEmotion(int numberStar) {
        switch (numberStar) {
            case 1:
                emotionImage.setImageResource(R.drawable.ic_emotion_1);
                break;
            case 2:
                emotionImage.setImageResource(R.drawable.ic_emotion_2);
                break;
            case 3:
                emotionImage.setImageResource(R.drawable.ic_emotion_3);
                break;
            case 4:
                emotionImage.setImageResource(R.drawable.ic_emotion_4);
                break;
            case 5:
                emotionImage.setImageResource(R.drawable.ic_emotion_5);
                break;
            default:
                emotionImage.setImageResource(R.drawable.ic_emotion_0);
                break;
        }
    }

    /**
     * The label text is the same for every count and only its alpha changes. It is 0.5 at zero
     * stars, which is the case where onClick ignores the Rate button, and fully opaque otherwise.
     */
    public final void updateRateText(int numberStar) {
        rateText.setText(R.string.send_rate);
        rateText.setAlpha(numberStar == 0 ? 0.5f : 1f);
    }

    /**
     * onClick calls at most one of these per button press, and always after dismiss().
     */
    public interface RateListener {
        void onLater();

        void onFeedback();

        void onRate();
    }
}
