/*
 * Shows text-art choices for a TextSticker as a horizontal row of categories above a four-column
 * grid of art items, with a leading "None" entry. bindViews sets up both lists and calls
 * fetchCategories. fetchCategories uses MyApplication.categoriesTextArt when it is non-empty;
 * otherwise it loads categories off the main thread through BackgroundTask. applyCategories then
 * fills categories and arts. Both adapters read the fragment's own lists and indexes, which are
 * mutated in place, and updateSelectedArt must run after arts changes so the highlighted art
 * matches the sticker's current art. Taps are forwarded to the OnTextArtListener given to
 * setListener.
 */
package com.dallavan.vmaker21.fragment.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseFragment;
import data.AssetLoader;
import app.ui.helper.UiHelper;
import tasks.BackgroundTask;

import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import sticker.text.TextSticker;

public class TextArtFragment extends BaseFragment implements TextArtAdapter.ArtSelectListener {
    public static final String TAG = TextArtFragment.class.getSimpleName();

    public TextSticker textSticker;

    // Track which category item is selected. Index 0 is reserved for the "None" category.
    public int selectedCategoryIndex = 1;

    /**
     * Holds the loaded categories shifted by one, with a null at index 0 for the None entry;
     * CategoryAdapter reads this list directly.
     */
    public List<CategoriesTextArt> categories = new ArrayList<>();
    /**
     * Art items of the selected category; handed to TextArtAdapter in bindViews and always cleared
     * and refilled in place, never reassigned.
     */
    public List<ListTextArt> arts = new ArrayList<>();

    // index of the selected art
    public int selectedArtIndex = -1;

    public RecyclerView categoryRecycler;
    public RecyclerView artRecycler;
    public CategoryAdapter categoryAdapter;
    public TextArtAdapter artAdapter;

    /**
     * The sticker is kept only in a field, not in a Bundle, so it is null if the system recreates
     * the fragment through its no-arg constructor.
     */
    public static TextArtFragment newInstance(TextSticker textSticker) {
        TextArtFragment fragment = new TextArtFragment();
        fragment.textSticker = textSticker;
        return fragment;
    }

    @Override
    public void initViews(View view) {
        categoryRecycler = view.findViewById(R.id.rv_category);
        artRecycler = view.findViewById(R.id.rv_art);
    }

    public interface OnTextArtListener {
        void onNoneSelected(TextSticker textSticker);

        void onArtClicked(ListTextArt art, int position);

        void onArtChosen(ListTextArt listTextArt);
    }

    public OnTextArtListener listener = null;

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public TextArtFragment setListener(OnTextArtListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void initListeners(View view) {

    }

    @Override
    public void loadData(View view) {
        bindViews(view);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_art, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Callback when an art item is selected
    @Override
    public void onArtSelected(ListTextArt art, int position) {
        if (art == null) {
            return;
        }

        if (listener != null) {
            listener.onArtClicked(art, position);
        }
    }

    /**
     * Handle for the RxJava load started by loadCategories; each completion path disposes it once
     * categories are applied.
     */
    public io.reactivex.rxjava3.disposables.Disposable categoryLoadDisposable;

    /**
     * RxJava variant of fetchCategories with the same cache check: AssetLoader.loadCategories runs
     * on the io scheduler and onCategoriesLoaded runs on the main thread.
     */
    public final void loadCategories() {
        if (!MyApplication.categoriesTextArt.isEmpty()) {
            applyCategories(MyApplication.categoriesTextArt);
        } else {
            categoryLoadDisposable = Observable.fromCallable((Callable<List<CategoriesTextArt>>) () -> AssetLoader.loadCategories(TextArtFragment.this.getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCategoriesLoaded);
        }
    }

    /**
     * When the cache is empty, CategoriesCallable runs through BackgroundTask and onSuccess
     * applies the result; on failure nothing is applied, so the category row stays empty.
     */
    public final void fetchCategories() {
        if (!MyApplication.categoriesTextArt.isEmpty()) {
            applyCategories(MyApplication.categoriesTextArt);
            return;
        }

        BackgroundTask task = new BackgroundTask();
        task.execute(new CategoriesCallable(), new BackgroundTask.BackgroundTaskCallback<List<CategoriesTextArt>>() {
            @Override
            public void onSuccess(List<CategoriesTextArt> result) {
                applyCategories(result);
                if (categoryLoadDisposable != null && !categoryLoadDisposable.isDisposed()) {
                    categoryLoadDisposable.dispose();
                }
            }

            @Override
            public void onError(Exception exception) {
                // no-op
            }
        });
    }

    /**
     * Inner class so call() can reach the fragment's context for AssetLoader.
     */
    public class CategoriesCallable implements Callable<List<CategoriesTextArt>> {
        @Override
        public List<CategoriesTextArt> call() throws Exception {
            return AssetLoader.loadCategories(TextArtFragment.this.getContext());
        }
    }

    private void onCategoriesLoaded(List<CategoriesTextArt> categoryList) throws Exception {
        applyCategories(categoryList);
        if (categoryLoadDisposable != null && !categoryLoadDisposable.isDisposed()) {
            categoryLoadDisposable.dispose();
        }
    }

    /**
     * Relies on initViews having set categoryRecycler and artRecycler. The art adapter is built
     * with the current arts and selectedArtIndex; applyCategories later refills arts and pushes a
     * fresh selection.
     */
    public final void bindViews(View layoutView) {
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Four art thumbnails per row.
        artRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));

        categoryAdapter = new CategoryAdapter();
        categoryRecycler.setAdapter(categoryAdapter);
        artAdapter = new TextArtAdapter(getContext(), arts, selectedArtIndex);
        artAdapter.listener = this;

        artRecycler.setHasFixedSize(true);
        artRecycler.setAdapter(artAdapter);

        fetchCategories();
    }

    /**
     * Determine which art is selected based on textSticker's art.
     */
    public final void updateSelectedArt() {
        // Reset first so every early return leaves no selection.
        selectedArtIndex = -1;
        if (arts == null || arts.size() <= 0 || textSticker == null) {
            return;
        }

        ListTextArt listTextArt = textSticker.getArt();
        if (listTextArt == null) {
            return;
        }

        for (int i = 0; i < arts.size(); i++) {
            // Compares thumb_path case-insensitively rather than by object identity; the first
            // match wins.
            if (listTextArt.thumb_path.equalsIgnoreCase(arts.get(i).thumb_path)) {
                selectedArtIndex = i;
                break;
            }
        }
    }

    /**
     * Recomputes the selection for the new sticker and pushes it with true, whereas
     * applyCategories passes false.
     */
    public void setTextSticker(TextSticker textSticker) {
        this.textSticker = textSticker;
        updateSelectedArt();
        if (artAdapter != null) {
            artAdapter.setSelectedPosition(selectedArtIndex, true);
        }
    }

    /**
     * Example: a loaded list [A, B, C] becomes categories [null, A, B, C], and with
     * selectedCategoryIndex 1, arts gets A's list_text_art. A null or empty list is ignored, so
     * the current lists stay.
     */
    public final void applyCategories(List<CategoriesTextArt> categoryList) {
        if (categoryList == null || categoryList.size() == 0) {
            return;
        }

        categories.clear();
        categories.addAll(categoryList);

        // index 0 holds the "None" item
        categories.add(0, null);

        arts.clear();
        // Guards against a stored index beyond a shorter new list; in that case arts is left
        // empty.
        if (selectedCategoryIndex > 0 && selectedCategoryIndex < categories.size()) {
            // add all art in selected category to arts
            arts.addAll(categories.get(selectedCategoryIndex).list_text_art);
        }

        updateSelectedArt();
        if (artAdapter != null) {
            artAdapter.setSelectedPosition(selectedArtIndex, false);
            artAdapter.notifyDataSetChanged();
        }

        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Adapter for category selection
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.art_category_item, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int pos) {
            // categories.get(0) is null, so the None branch also runs for any loaded entry that is
            // null.
            final CategoriesTextArt item = categories.get(pos);
            if (item != null && pos > 0) {
                // Hide "None" button and show category label
                holder.noneButton.setVisibility(View.GONE);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(UiHelper.getTextStyleName(item.category_name));

                // Only the row equal to selectedCategoryIndex gets the pressed background.
                holder.label.setBackgroundResource(pos == selectedCategoryIndex ?
                        R.drawable.bg_tv_press : R.drawable.bg_tv_normal);
            } else {
                // Show "None" button and hide label for first item
                holder.noneButton.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.GONE);
            }

            // Set click callback to switch category selection and update arts list
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get clicked position
                    int pos = holder.getBindingAdapterPosition();
                    if (pos < 0) {
                        return;
                    }

                    // None (pos 0) never becomes the selected category, so the previous category
                    // keeps its highlight and its arts.
                    if (pos > 0 && pos < getItemCount()) {
                        // change selected category index
                        int oldIndex = selectedCategoryIndex;
                        selectedCategoryIndex = pos;

                        // refresh old item
                        if (oldIndex != pos) {
                            // Redraws the old row to remove its highlight; skipped when the same
                            // row is tapped again.
                            notifyItemChanged(oldIndex);
                        }
                        notifyItemChanged(pos);
                    }

                    // If "None" is selected, notify listener
                    if (pos == 0) {
                        if (listener != null) {
                            listener.onNoneSelected(textSticker);
                        }
                    } else {
                        // Update arts list from the selected category
                        arts.clear();
                        if (selectedCategoryIndex > 0 && selectedCategoryIndex < categories.size()) {
                            // add all art in selected category to arts
                            arts.addAll(categories.get(selectedCategoryIndex).list_text_art);
                        }
                    }
                    // With None, this still matches against the previous category's arts.
                    updateSelectedArt();
                    artRecycler.scrollToPosition(0);

                    if (artAdapter != null) {
                        // true is passed only for None; a category change also needs
                        // notifyDataSetChanged because arts was refilled in place.
                        artAdapter.setSelectedPosition(selectedArtIndex, pos == 0);
                        if (pos != 0) {
                            artAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Includes the None entry, so after applyCategories it is one more than the loaded
            // count, and 0 before.
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public View noneButton;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.tv_name);
                noneButton = itemView.findViewById(R.id.btn_none);
            }
        }
    }
}
