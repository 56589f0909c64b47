/*
 * Shows a vertical list of fonts read from app assets, highlights the one whose path matches the
 * current text sticker's font, and reports taps to a listener. loadData calls setupRecycler, which
 * builds the adapter over the fonts list and then starts loadFonts. The list is read on an io
 * thread and handed to onFontsLoaded on the main thread, which refills fonts in place, recomputes
 * selectedFont and refreshes the adapter. updateSticker repeats the match for another sticker
 * without reloading. Adapter taps arrive at onFontSelected and go on to the FontSelectListener.
 */
package com.dallavan.vmaker21.fragment.text;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ListTextFont;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ui.base.BaseFragment;
import data.AssetLoader;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import sticker.text.TextSticker;

public class FontListFragment extends BaseFragment implements TextFontAdapter.OnFontSelectedListener {
    public static final String TAG = FontListFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public TextFontAdapter fontAdapter;
    public List<ListTextFont> fonts = new ArrayList<>();
    public Disposable fontsDisposable;
    public int selectedFont = 0;
    public TextSticker textSticker;
    /// INFO: callback communication
    public FontListFragment.FontSelectListener listener = null;

    /**
     * The sticker is kept in a plain field rather than in the arguments Bundle.
     */
    public static FontListFragment newInstance(TextSticker textSticker) {
        FontListFragment fragment = new FontListFragment();
        fragment.textSticker = textSticker;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_font, container, false);
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void initListeners(View view) {

    }

    /**
     * Returns at once when the fragment has no context. Any subscription still running is disposed
     * first, so repeated calls such as reload leave only the newest load to deliver. The
     * background callable captures the application context instead of the fragment's own.
     */
    @SuppressLint("CheckResult")
    public final void loadFonts() {
        final Context context = getContext();
        if (context == null) return;
        final Context appContext = context.getApplicationContext();
        if (fontsDisposable != null && !fontsDisposable.isDisposed()) fontsDisposable.dispose();
        fontsDisposable = Observable.fromCallable(new Callable<List<ListTextFont>>() {
            @Override
            public List<ListTextFont> call() {
                return AssetLoader.getFonts(appContext);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onFontsLoaded,
                throwable -> Log.e(TAG, "Failed to load fonts", throwable));
    }

    /**
     * Order matters here: findSelectedFont searches fonts, so it must run after the list is
     * refilled, and the scroll bounds check needs the new size too. fonts is cleared and refilled
     * rather than reassigned, so an adapter holding the same list instance sees the new entries
     * after notifyDataSetChanged.
     */
    private void onFontsLoaded(List<ListTextFont> list) throws Exception {
        fonts.clear();
        fonts.addAll(list);
        findSelectedFont();
        if (fontAdapter != null) fontAdapter.updateSelection(selectedFont, false);
        if (fontAdapter != null) fontAdapter.notifyDataSetChanged();
        scrollToSelected();
        if (fontsDisposable != null && !fontsDisposable.isDisposed()) fontsDisposable.dispose();
    }
    /**
     * Before any fonts arrive the list is empty, so index 0 fails 0 < 0 and nothing scrolls.
     */
    public final void scrollToSelected() {
        if (recyclerView != null && selectedFont >= 0 && selectedFont < fonts.size())
            recyclerView.scrollToPosition(selectedFont);
    }

    /**
     * Needs recyclerView from initViews, or setLayoutManager throws. Loading starts only after the
     * adapter exists, so onFontsLoaded finds it non-null.
     */
    public final void setupRecycler(View view) {
        fontAdapter = new TextFontAdapter(requireContext(), fonts, selectedFont);
        fontAdapter.fontListener = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(fontAdapter);
        loadFonts();
    }

    @Override
    public void loadData(View view) {
        setupRecycler(view);
    }


    public void updateSticker(TextSticker sticker) {
        this.textSticker = sticker;
        findSelectedFont();
        if (fontAdapter != null) fontAdapter.updateSelection(selectedFont, true);
        scrollToSelected();
    }

    /**
     * A null sticker leaves selectedFont as it was. Otherwise it falls back to 0 and the first
     * matching path wins: paths [a, b, b] with sticker path b give 1. An empty or null sticker
     * path skips every row and leaves 0.
     */
    public final void findSelectedFont() {
        if (textSticker == null) {
            return;
        }
        selectedFont = 0;
        String currentPath = textSticker.getFontPath();
        for (int i = 0; i < fonts.size(); i++) {
            if (TextUtils.isEmpty(currentPath)) continue;
            if (fonts.get(i).font_path == null) continue;
            if (fonts.get(i).font_path.equals(currentPath)) {
                selectedFont = i;
                return;
            }
        }
    }

    public FontListFragment setListener(FontListFragment.FontSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The adapter's position is not passed on, and a null font is dropped.
     */
    @Override
    public void onFontSelected(ListTextFont font, int position) {
        if (font == null) return;
        if (listener != null) listener.onFontSelected(font);
    }

    // Lifecycle override that only makes the required super call
    @Override
    public void onStart() {
        super.onStart();
    }

    public void reload() {
        loadFonts();
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view goes away stops a late result from touching the RecyclerView
        // of the destroyed layout.
        if (fontsDisposable != null && !fontsDisposable.isDisposed()) fontsDisposable.dispose();
        super.onDestroyView();
    }

    public interface FontSelectListener {
        void onFontSelected(ListTextFont font);
    }
}
