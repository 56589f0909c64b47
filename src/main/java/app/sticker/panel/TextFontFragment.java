/*
 * Shows the font panel for a text sticker: fontNames is rendered as a vertical list through
 * ArtCategoryAdapter. The sticker given to newInstance and a TextFontListener set with
 * withListener are kept in fields. The listener's callbacks cover font reset and choice,
 * alignment, bold, line spacing and letter spacing, each carrying the sticker they apply to.
 */
package app.sticker.panel;

import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.ArtCategoryAdapter;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class TextFontFragment extends BaseFragment {
    /**
     * The same list object is handed to the adapter in initViews.
     */
    public List<String> fontNames = new ArrayList<>();
    public RecyclerView recycler;
    public ArtCategoryAdapter fontAdapter;

    public TextSticker sticker;

    public static TextFontFragment newInstance(TextSticker sticker) {
        TextFontFragment fragment = new TextFontFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_font_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
    }

    /**
     * Must run after the view is inflated, because it looks up the recycler by id.
     */
    public final void initViews(View view) {
        recycler = view.findViewById(R.id.recycler_view);
        fontAdapter = new ArtCategoryAdapter(activity, fontNames, (clickedView, position) -> {});
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(fontAdapter);
    }


    /**
     * Stays null until withListener is called.
     */
    public TextFontListener listener = null;

    public interface TextFontListener {
        void onFontReset(TextSticker textSticker);

        void onFontSelected(TextSticker textSticker, int position);

        void onAlignmentChanged(TextSticker textSticker, Layout.Alignment alignment);

        void onBoldChanged(TextSticker textSticker, boolean isBold);

        /**
         * Takes a float multiplier rather than a pixel value.
         */
        void onLineSpacingChanged(TextSticker textSticker, float spacingMultiplier);

        void onLetterSpacingChanged(TextSticker textSticker, float letterSpacing);

    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public TextFontFragment withListener(TextFontListener listener) {
        this.listener = listener;
        return this;
    }


}
