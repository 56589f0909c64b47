/*
 * Shows purchase plans as cards, each with a count or a forever icon, a unit label and a price.
 * The card at selectedPosition is drawn with the enabled background and colors, and the others
 * with the disabled ones. A tap only reports the plan and its position to the PlanSelectListener.
 * The highlight changes only when the caller sets selectedPosition and rebinds.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.model.PlanModel;
import com.bstech.slideshow.videomaker.R;

import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {
    public final String TAG = PlanAdapter.class.getSimpleName();
    public Context context;
    public List<PlanModel> plans;
    /**
     * -1 means no card is highlighted, because no position equals it.
     */
    public int selectedPosition = -1;

    public PlanSelectListener listener;

    public interface PlanSelectListener {
        void onPlanSelected(PlanModel plan, int position);
    }

    public PlanAdapter(Context context, List<PlanModel> plans, PlanSelectListener listener) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_premium_2_plan, parent, false);
        return new PlanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlanHolder holder, int position) {
        PlanModel plan = plans.get(position);
        // Unit 3 hides the count and shows the forever icon instead. INVISIBLE keeps the hidden
        // view's space, so cards of both kinds keep the same size.
        if (plan.getDateUnit() == 3) {
            holder.getForeverIcon().setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.INVISIBLE);
            holder.foreverIcon.setImageResource(position == selectedPosition ? R.drawable.ic_prm2_forever_enable : R.drawable.ic_prm2_forever_disable);
        } else {
            holder.getForeverIcon().setVisibility(View.INVISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.format(Locale.ENGLISH, "%s", plan.getCount()));
        }
        // The background and the three text colors all follow the same test. For example, with
        // selectedPosition 1, only card 1 gets the enabled background and the colorBgPrm2 text.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.bg_item_premium_2_plan_enable : R.drawable.bg_item_premium_2_plan_disable);
        holder.getUnitText().setTextColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.colorBgPrm2 : R.color.colorBluePrm2));
        holder.countText.setTextColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.colorBgPrm2 : R.color.colorBluePrm2));
        holder.priceText.setTextColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.colorBgPrm2 : R.color.colorBluePrm2));
        holder.priceText.setText(String.format(Locale.ENGLISH, "%s", plan.getPrice()));


        // Units 1, 2 and 3 pick the month, year and forever labels. Any other value leaves
        // unitText as it was from the row's previous binding.
        switch (plan.getDateUnit()) {
            case 1:
                holder.unitText.setText(context.getText(R.string.premium_2_month));
                break;

            case 2:
                holder.unitText.setText(context.getText(R.string.premium_2_year));
                break;

            case 3:
                holder.unitText.setText(context.getText(R.string.premium_2_forever));
                break;
        }

        // The lambda captures this bind's position and plan, but onPlanClick reports the holder's
        // current position instead.
        holder.itemView.setOnClickListener(v -> onPlanClick(position, plan, holder, v));

    }

    private void onPlanClick(int position, PlanModel plan, PlanHolder holder, View view) {
        // Clicking does not move the highlight. The listener is expected to call
        // setSelectedPosition and trigger a rebind.
        if (listener != null) {
            listener.onPlanSelected(plan, holder.getAbsoluteAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cards are shown.
        return plans != null ? plans.size() : 0;
    }

    public class PlanHolder extends RecyclerView.ViewHolder {
        public ImageView foreverIcon;
        public TextView countText, unitText, priceText;

        public PlanHolder(@NonNull View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tv_count_number);
            unitText = itemView.findViewById(R.id.tv_date_unit);
            priceText = itemView.findViewById(R.id.tv_price);
            foreverIcon = itemView.findViewById(R.id.iv_forever);
        }

        public ImageView getForeverIcon() {
            return foreverIcon;
        }

        public TextView getCountText() {
            return countText;
        }

        public TextView getUnitText() {
            return unitText;
        }

        public TextView getPriceText() {
            return priceText;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; redrawing the old and new cards is left to the caller's notify calls.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
