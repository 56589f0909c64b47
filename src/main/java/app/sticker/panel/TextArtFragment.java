/*
 * Runs the text-art picker: a horizontal strip of categories above a four-column grid of the arts
 * in the selected category. Category data comes from StickerDataManager, either right away or
 * after a load-complete local broadcast, and is stored with a null placeholder at index 0 that
 * stands for "none". Tapping a category refills the shared arts list and re-highlights the art
 * that matches the current sticker. Tapping "none" or an art is reported to the TextArtListener
 * together with the sticker.
 */
package app.sticker.panel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.TextArtAdapter;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bstech.slideshow.videomaker.R;

import androidx.core.content.ContextCompat;

import data.StickerDataManager;

import java.util.ArrayList;
import java.util.List;

public class TextArtFragment extends BaseFragment implements TextArtAdapter.TextArtListener {
    /**
     * Position 0 is the null "none" placeholder added by setCategories, so index i of the loaded
     * data shows at position i + 1.
     */
    public List<CategoriesTextArt> categories = new ArrayList<>();
    /**
     * Adapter position of the highlighted category; the default 1 is the first real category once
     * setCategories has added the placeholder.
     */
    public int selectedCategory = 1;
    public RecyclerView categoryRecycler;
    public CategoryAdapter categoryAdapter;

    /**
     * Arts of the selected category, shown by artAdapter; it is refilled in place with clear and
     * addAll, never reassigned.
     */
    public List<ListTextArt> arts = new ArrayList<>();
    /**
     * Index into arts of the sticker's current art, or -1 when no entry matches; recomputed by
     * updateSelectedIndex.
     */
    public int selectedArtIndex = -1;
    public RecyclerView artRecycler;
    public TextArtAdapter artAdapter;

    public TextSticker sticker;

    /**
     * The sticker is set on the field directly rather than through arguments; chain withListener
     * to receive callbacks.
     */
    public static TextArtFragment newInstance(TextSticker sticker) {
        TextArtFragment fragment = new TextArtFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_art_2, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both views must exist before registerDataReceiver, because it may call setCategories
        // right away.
        viewCreated = true;
        initViews(view);
        registerDataReceiver();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in onViewCreated, so no broadcast reaches this fragment
        // after its views are gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
        super.onDestroyView();
    }

    public final void initViews(View view) {
        categoryRecycler = view.findViewById(R.id.rv_category);
        artRecycler = view.findViewById(R.id.rv_art);
        categoryAdapter = new CategoryAdapter();
        categoryRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setAdapter(categoryAdapter);

        artAdapter = new TextArtAdapter(activity, arts, selectedArtIndex);
        // Routes art taps from the grid to onArtSelected below.
        artAdapter.listener2 = this;
        artAdapter.useSlideAnimation(artRecycler);
        artRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        artRecycler.setAdapter(artAdapter);
    }

    /**
     * Listens only for the load-complete action, which is the filter used in registerDataReceiver.
     */
    public BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored.
            if (context == null && intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "NOTIFICATION_LOAD_TEXT_DATA_COMPLETE":
                    // Unregistering first keeps a single registration, because
                    // registerDataReceiver registers again before it reads the now-loaded
                    // categories.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataReceiver);
                    registerDataReceiver();
                    break;
            }
        }
    };


    /**
     * Registers before checking the loading state, so a load that finishes between the check and
     * the return still reaches the receiver.
     */
    public final void registerDataReceiver() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(dataReceiver, new IntentFilter("NOTIFICATION_LOAD_TEXT_DATA_COMPLETE"));
        // Categories are applied here only once loading has finished; otherwise the receiver retries later
        if (StickerDataManager.getInstance().isLoading()) {
            return;
        }
        setCategories(StickerDataManager.getInstance().getCategories());
    }


    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        /**
         * Every row, the "none" row included, uses the same item layout; binding decides which
         * child view is visible.
         */
        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.art_category_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            CategoriesTextArt item = categories.get(position);
            // The first entry is the "none" item
            if (item == null || position <= 0) {
                holder.noneButton.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
                return;
            }
            holder.noneButton.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.category_name);
            // Only the row whose position equals selectedCategory gets the pressed background.
            holder.nameView.setBackgroundResource(selectedCategory == position ? R.drawable.bg_tv_press : R.drawable.bg_tv_normal);
            holder.nameView.setTextColor(selectedCategory == position ? ContextCompat.getColor(activity, dw.nativemedia.R.color.white) : ContextCompat.getColor(activity, dw.nativemedia.R.color.white));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nameView;
            public View noneButton;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                noneButton = itemView.findViewById(R.id.btn_none);
                itemView.setOnClickListener(this);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                // Returns a negative value while the row is not bound, for example during a
                // pending update; such taps are ignored.
                int newPosition = getBindingAdapterPosition();
                if (newPosition < 0) return;
                // Tapping "none" at position 0 leaves selectedCategory unchanged, so the last real
                // category stays highlighted. Example: selectedCategory 1 and a tap at 3 refresh
                // rows 1 and 3, then arts is refilled from categories.get(3).
                if (newPosition > 0 && newPosition < getItemCount()) {
                    int lastPosition = selectedCategory;
                    selectedCategory = newPosition;
                    if (lastPosition != newPosition) {
                        CategoryAdapter.this.notifyItemChanged(lastPosition);
                    }
                    CategoryAdapter.this.notifyItemChanged(newPosition);
                }

                // "None" only notifies the listener; arts keeps its current contents.
                if (newPosition == 0) {
                    if (listener != null) {
                        listener.onNoneSelected(sticker);
                    }
                } else {
                    arts.clear();
                    if (selectedCategory > 0 && selectedCategory < categories.size()) {
                        arts.addAll(categories.get(selectedCategory).list_text_art);
                    }
                }
                // Must run after arts is refilled, because it searches the new list for the
                // sticker's art.
                updateSelectedIndex();

                artRecycler.scrollToPosition(0);
                if (artAdapter != null) {
                    // The second argument is true only for the "none" tap; the slide animation
                    // runs only when a real category was chosen.
                    artAdapter.setSelectedPosition(selectedArtIndex, newPosition == 0);
                    if (newPosition != 0) {
                        artAdapter.runLayoutAnimation();
                    }
                }
            }

        }
    }

    /**
     * Matches by thumb_path, ignoring case. Example: arts with thumbs "a.png" and "B.png" and a
     * sticker art of "b.png" give index 1; no match, an empty list, or a null sticker or art leave
     * -1.
     */
    public final void updateSelectedIndex() {
        selectedArtIndex = -1;
        if (arts == null || arts.size() <= 0 || sticker == null) return;
        ListTextArt art = sticker.getTextArt();
        if (art == null) return;
        for (int i = 0; i < arts.size(); i++) {
            if (art.thumb_path.equalsIgnoreCase(arts.get(i).thumb_path)) {
                selectedArtIndex = i;
                break;
            }
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    public final void setCategories(List<CategoriesTextArt> categories) {
        // Null or empty input is ignored, so a failed or empty load keeps the categories already
        // shown.
        if (categories == null || categories.size() == 0) return;
        this.categories.clear();
        this.categories.addAll(categories);
        // Inserting the placeholder shifts every loaded category up by one. Example: three loaded
        // categories give a list of size 4, with selectedCategory 1 pointing at the first of them.
        this.categories.add(0, null);
        arts.clear();
        // Bounds check for a selectedCategory that was kept from earlier data and may exceed the
        // new size.
        if (selectedCategory > 0 && selectedCategory < this.categories.size()) {
            arts.addAll(this.categories.get(selectedCategory).list_text_art);
        }
        updateSelectedIndex();
        if (artAdapter != null) {
            // The highlight is reset before the full refresh, so the grid draws with the index
            // that matches the new arts.
            artAdapter.setSelectedPosition(selectedArtIndex, false);
            artAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onArtSelected(ListTextArt listTextArt, int position) {
        if (listTextArt == null) return;
        if (listener != null) {
            listener.onArtSelected(sticker, listTextArt, position);
        }
        if (selectedCategory >= 0 && selectedCategory < this.categories.size()) {
        }
    }

    /**
     * Swapping the sticker recomputes which art in the current category is highlighted, without
     * changing the category.
     */
    public void setSticker(TextSticker sticker) {
        this.sticker = sticker;
        updateSelectedIndex();
        if (artAdapter != null) {
            artAdapter.setSelectedPosition(selectedArtIndex, true);
        }
    }


    /**
     * Stays null until withListener is called; every callback checks for null first.
     */
    public TextArtListener listener = null;

    public interface TextArtListener {
        void onArtSelected(TextSticker textSticker, ListTextArt art, int position);

        void onNoneSelected(TextSticker textSticker);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public TextArtFragment withListener(TextArtListener listener) {
        this.listener = listener;
        return this;
    }

}
