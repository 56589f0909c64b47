/*
 * Lets the user choose an export quality: 1080p, 720p or normal, plus a separate 1080p entry shown
 * to users who have not purchased. Taps on 1080, 720 and normal only change selectedQuality and
 * move the check mark through updateCheckBoxes. Save passes the current choice to the listener
 * through applyQualitySelection and then dismisses. The VIP entry skips Save and reports at once.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.Analytics;
import app.ui.base.BaseBottomSheetDialog;

public class QualityDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    public interface QualityListener {
        void onQuality1080();

        void onQuality1080Vip();

        void onQualityNormal();

        void onQuality720();
    }

    public QualityListener listener;

    public ImageView check1080;
    public ImageView check720;
    public ImageView checkNormal;
    /**
     * Internal codes stored in selectedQuality and tested by the two switch statements. They are
     * only compared with each other.
     */
    public final int QUALITY_1080 = 0;
    public final int QUALITY_1080_VIP = 3;
    public final int QUALITY_720 = 1;
    public final int QUALITY_NORMAL = 2;
    /**
     * Defaults to 720, so tapping Save with no other tap reports onQuality720. updateCheckBoxes is
     * not called during setup, so the first check images are whatever the layout shows.
     */
    public int selectedQuality = QUALITY_720;

    public static QualityDialog newInstance() {
        Bundle args = new Bundle();
        QualityDialog fragment = new QualityDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_quality;
    }

    @Override
    public void setupViews() {
        check1080 = (ImageView) findChildView(R.id.iv_check_box_1080);
        check720 = (ImageView) findChildView(R.id.iv_check_box_720);
        checkNormal = (ImageView) findChildView(R.id.iv_check_box_normal);
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.btn_high_quality_1080).setOnClickListener(this);
        findChildView(R.id.btn_high_quality_1080_vip).setOnClickListener(this);
        findChildView(R.id.btn_high_720).setOnClickListener(this);
        findChildView(R.id.btn_normal).setOnClickListener(this);
        findChildView(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Only one 1080 button is visible at a time. INVISIBLE rather than GONE keeps the hidden
        // button's space in the layout.
        if (MyApplication.isPurchased) {
            findChildView(R.id.btn_high_quality_1080).setVisibility(View.VISIBLE);
            findChildView(R.id.btn_high_quality_1080_vip).setVisibility(View.INVISIBLE);
        } else {
            findChildView(R.id.btn_high_quality_1080).setVisibility(View.INVISIBLE);
            findChildView(R.id.btn_high_quality_1080_vip).setVisibility(View.VISIBLE);
        }
    }

    public final void applyQualitySelection() {
        // Maps the stored code to one listener callback. A value outside the four codes calls
        // nothing.
        switch (selectedQuality) {
            case QUALITY_1080:
                // With no listener set, each case does nothing, and the click paths below still
                // call dismiss().
                if (listener != null) listener.onQuality1080();
                break;
            case QUALITY_720:
                if (listener != null) listener.onQuality720();
                break;
            case QUALITY_NORMAL:
                if (listener != null) listener.onQualityNormal();
                break;
            case QUALITY_1080_VIP:
                if (listener != null) listener.onQuality1080Vip();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Logged on every call, after super.onViewCreated.
        Analytics.logEvent("vmaker_on_dialog_show");
    }

    /**
     * The VIP code has no case here, so it would leave every box unchecked, but the VIP tap does
     * not call this method.
     */
    public final void updateCheckBoxes() {
        // Reset all checkboxes to unchecked
        check1080.setImageResource(R.drawable.ic_check_box_un);
        check720.setImageResource(R.drawable.ic_check_box_un);
        checkNormal.setImageResource(R.drawable.ic_check_box_un);

        // Set selected quality checkbox
        switch (selectedQuality) {
            case QUALITY_1080:
                check1080.setImageResource(R.drawable.ic_check_box_sl);
                break;
            case QUALITY_720:
                check720.setImageResource(R.drawable.ic_check_box_sl);
                break;
            case QUALITY_NORMAL:
                checkNormal.setImageResource(R.drawable.ic_check_box_sl);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_high_quality_1080_vip:
                selectedQuality = QUALITY_1080_VIP;
                // Applied at once and followed by dismiss(), skipping Save. selectedQuality then stays
                // VIP.
                applyQualitySelection();
                dismiss();
                break;
            case R.id.btn_high_quality_1080:
                // Choosing a quality only updates the stored code and the check marks. Nothing
                // reaches the listener until Save.
                selectedQuality = QUALITY_1080;
                updateCheckBoxes();
                break;
            case R.id.btn_high_720:
                selectedQuality = QUALITY_720;
                updateCheckBoxes();
                break;
            case R.id.btn_normal:
                selectedQuality = QUALITY_NORMAL;
                updateCheckBoxes();
                break;
            case R.id.btn_save:
                // Save reports whatever selectedQuality holds, including the 720 default.
                applyQualitySelection();
                dismiss();
                break;
        }
    }

    /**
     * Set after newInstance. The listener is not in the arguments Bundle, so it is not saved with
     * them.
     */
    public void setQualityListener(QualityListener dialogQualityOnListener) {
        this.listener = dialogQualityOnListener;
    }
}
