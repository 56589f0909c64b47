/*
 * Edits a text sticker's font, alignment, bold, italic and underline, and line and letter spacing.
 * It keeps local copies of these values and sends each user change to a TextStyleListener that
 * applies it. newInstance or setSticker copy the sticker's current style into the fields, and
 * initViews and the update*Selection methods show those fields as the icons' selected state and
 * the seek bar positions. Fonts come from StickerDataManager: loadFonts copies them when no load
 * is running, or else waits for the load-complete local broadcast and runs again.
 * updateFontSelection then finds the sticker's font by path and scrolls to it.
 */
package app.sticker.panel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout.Alignment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.tech.hsticker2.text.ListTextFont;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.FontAdapter;
import app.editor.ProgressTextHelper;
import app.textsticker.TextSticker;
import app.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import data.StickerDataManager;

public class TextStyleFragment extends BaseFragment {
    public RecyclerView fontRecyclerView;
    public FontAdapter fontAdapter;
    public TextSticker sticker;
    public SeekBar lineSpacingSeekBar;
    public SeekBar letterSpacingSeekBar;
    public TextView tvLineSpacing;
    public TextView tvLetterSpacing;
    public View alignLeftView;
    public View alignCenterView;
    public View alignRightView;
    public View styleNormalView;
    public View styleBoldView;
    public View styleItalicView;
    public View styleUnderlineView;
    public View icAlignLeft;
    public View icAlignCenter;
    public View icAlignRight;
    public View icStyleNormal;
    public View icStyleBold;
    public View icStyleItalic;
    public View icStyleUnderline;

    public Alignment alignment = Alignment.ALIGN_NORMAL;
    /**
     * Holds one of Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC; the bold and italic buttons step
     * between these values in onStyleClick.
     */
    public int styleFlags = Typeface.NORMAL;
    public boolean underline = false;
    public boolean allCaps = false;
    /**
     * Shown on its seek bar as a whole number; the (int) cast drops any fraction, so 4.7 shows as
     * 4.
     */
    public float lineSpacing;
    /**
     * Stored as a fraction, with seek bar progress equal to value times 100, so 0.25 becomes
     * progress 25.
     */
    public float letterSpacing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_child_align_2, container, false);
    }

    public interface TextStyleListener {
        void selectFont(TextSticker sticker, ListTextFont item, int position);

        void setUnderline(TextSticker sticker, boolean underline);

        void setAlignment(TextSticker sticker, Alignment alignment);

        void setLineSpacing(TextSticker sticker, float spacing);

        void setLetterSpacing(TextSticker sticker, float spacing);

        void resetStyle(TextSticker sticker);

        void setStyle(TextSticker sticker, int style);
    }

    public List<ListTextFont> fontItems = new ArrayList<>();
    /**
     * Index 0 is also the fallback when the sticker's font path matches no item.
     */
    public int selectedFontIndex = 0;
    /**
     * Registered in loadFonts and removed in onDestroyView; on the load-complete action it reruns
     * loadFonts once the manager holds fonts.
     */
    public BroadcastReceiver dataLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null && intent == null) return;
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "NOTIFICATION_LOAD_TEXT_DATA_COMPLETE":
                    loadFonts();
                    break;
            }
        }
    };

    /**
     * Highlights the tapped row, then passes the item at that position, so position must be within
     * fontItems.
     */
    private void onFontItemClicked(View v, int position) {
        if (fontAdapter != null) {
            fontAdapter.setSelectedPosition(position);
        }
        if (listener != null) {
            listener.selectFont(sticker, fontItems.get(position), position);
        }
    }

    public TextStyleListener listener = null;

    /**
     * Copies the sticker's style before any view exists, so initViews can set the controls from
     * the fields.
     */
    public static TextStyleFragment newInstance(TextSticker sticker) {
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.sticker = sticker;
        if (sticker != null) {
            fragment.styleFlags = sticker.getFontStyle();
            fragment.underline = sticker.isUnderline();
            fragment.allCaps = sticker.isAllCaps();
            fragment.alignment = sticker.getAlignment();
            fragment.lineSpacing = sticker.getLineSpacingExtra();
            fragment.letterSpacing = sticker.getLetterSpacing();
        }
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
        // The font list is set up before loadFonts so the fonts land in an adapter that already
        // holds fontItems.
        initFontList(view);
        loadFonts();
    }

    @Override
    public void onDestroyView() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataLoadReceiver);
        super.onDestroyView();
    }

    public final void initFontList(View view) {
        fontRecyclerView = view.findViewById(R.id.rv_font);
        // The adapter receives fontItems itself, and loadFonts later clears and refills that list
        // in place.
        fontAdapter = new FontAdapter(activity, fontItems, selectedFontIndex,
                this::onFontItemClicked);
        fontRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        fontAdapter.setAnimationResId(R.anim.fly_up);
        fontAdapter.enableAnimations(fontRecyclerView, fontRecyclerView.getLayoutManager());
        fontRecyclerView.setAdapter(fontAdapter);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateFontSelection() {
        // With no sticker, the current selection and scroll position stay as they are.
        if (sticker == null) return;

        selectedFontIndex = 0;
        String currentFontPath = sticker.getFontPath();

        for (int i = 0; i < fontItems.size(); i++) {
            // An empty or null sticker path never matches, so index 0 stays selected; a path equal
            // to item 3's font_path selects 3.
            if (!TextUtils.isEmpty(currentFontPath)
                    && fontItems.get(i).font_path != null
                    && fontItems.get(i).font_path.equals(currentFontPath)) {
                selectedFontIndex = i;
                break;
            }
        }

        if (fontAdapter != null) {
            fontAdapter.setSelectedPosition(selectedFontIndex, false);
            // A full refresh, since loadFonts may have replaced every item.
            fontAdapter.notifyDataSetChanged();
        }
        scrollToSelectedFont();
    }

    @SuppressLint("SetTextI18n")
    public final void initViews(View view) {
        alignLeftView = view.findViewById(R.id.text_align_left);
        alignCenterView = view.findViewById(R.id.text_align_center);
        alignRightView = view.findViewById(R.id.text_align_right);
        styleNormalView = view.findViewById(R.id.text_style_normal);
        styleBoldView = view.findViewById(R.id.text_style_bold);
        styleItalicView = view.findViewById(R.id.text_style_italic);
        styleUnderlineView = view.findViewById(R.id.text_style_underline);

        icAlignLeft = view.findViewById(R.id.ic_text_align_left);
        icAlignCenter = view.findViewById(R.id.ic_text_align_center);
        icAlignRight = view.findViewById(R.id.ic_text_align_right);
        icStyleNormal = view.findViewById(R.id.ic_text_style_normal);
        icStyleBold = view.findViewById(R.id.ic_text_style_bold);
        icStyleItalic = view.findViewById(R.id.ic_text_style_italic);
        icStyleUnderline = view.findViewById(R.id.ic_text_style_underline);

        lineSpacingSeekBar = view.findViewById(R.id.seek_bar_line_spacing);
        letterSpacingSeekBar = view.findViewById(R.id.seek_bar_letter_spacing);
        tvLineSpacing = view.findViewById(R.id.tv_line_spacing);
        tvLetterSpacing = view.findViewById(R.id.tv_letter_spacing);

        alignLeftView.setOnClickListener(v -> {
            onAlignClick(v);
        });
        alignCenterView.setOnClickListener(v -> {
            onAlignClick(v);
        });
        alignRightView.setOnClickListener(v -> {
            onAlignClick(v);
        });

        styleNormalView.setOnClickListener(v -> {
            onStyleClick(v);
        });
        styleBoldView.setOnClickListener(v -> {
            onStyleClick(v);
        });
        styleItalicView.setOnClickListener(v -> {
            onStyleClick(v);
        });
        styleUnderlineView.setOnClickListener(v -> {
            onStyleClick(v);
        });

        // one step of progress = 0.01 letter spacing
        letterSpacingSeekBar.setMax(100);

        // Both bars are set from the fields copied in newInstance; letter spacing 0.4 puts the bar
        // at 40.
        lineSpacingSeekBar.setProgress((int) lineSpacing);
        letterSpacingSeekBar.setProgress((int) (letterSpacing * 100f));
        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) lineSpacing, "", tvLineSpacing);
        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) (letterSpacing * 100f), "", tvLetterSpacing);

        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Each progress step is one unit of line spacing, with no scaling, unlike
                    // letter spacing.
                    lineSpacing = progress;
                    ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) lineSpacing, "", tvLineSpacing);
                    if (listener != null)
                        listener.setLineSpacing(sticker, lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 37 becomes letter spacing 0.37, and the label shows the raw
                    // progress.
                    letterSpacing = progress / 100f;
                    tvLetterSpacing.setText("" + progress);
                    if (listener != null)
                        listener.setLetterSpacing(sticker, letterSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The normal icon is never marked selected; it only works as a reset button.
        icStyleNormal.setSelected(false);
        updateAlignmentSelection();
        updateBoldSelection();
        updateItalicSelection();
        updateUnderlineSelection();
    }

    public final void loadFonts() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataLoadReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(dataLoadReceiver, new IntentFilter("NOTIFICATION_LOAD_TEXT_DATA_COMPLETE"));
        if (StickerDataManager.getInstance().isLoading()) return;
        fontItems.clear();
        fontItems.addAll(StickerDataManager.getInstance().getFonts());
        updateFontSelection();
    }

    public final void scrollToSelectedFont() {
        if (fontRecyclerView != null && selectedFontIndex >= 0 && selectedFontIndex < fontItems.size()) {
            fontRecyclerView.scrollToPosition(selectedFontIndex);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final void onAlignClick(View view) {
        // One handler serves all three alignment buttons, chosen by view id; each case sets the
        // field, refreshes the icons and then notifies.
        switch (view.getId()) {
            case R.id.text_align_left -> {
                alignment = Alignment.ALIGN_NORMAL;
                updateAlignmentSelection();
                if (listener != null) {
                    listener.setAlignment(sticker, alignment);
                }
            }
            case R.id.text_align_center -> {
                alignment = Alignment.ALIGN_CENTER;
                updateAlignmentSelection();
                if (listener != null) {
                    listener.setAlignment(sticker, alignment);
                }
            }
            case R.id.text_align_right -> {
                // ALIGN_OPPOSITE is the trailing edge, which is the right side for left-to-right
                // text.
                alignment = Alignment.ALIGN_OPPOSITE;
                updateAlignmentSelection();
                if (listener != null) {
                    listener.setAlignment(sticker, alignment);
                }
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final void onStyleClick(View view) {
        switch (view.getId()) {
            case R.id.text_style_normal -> {
                // Clears bold, italic, underline and caps in one step and sends resetStyle instead
                // of separate setStyle and setUnderline calls; alignment and spacing are kept.
                styleFlags = Typeface.NORMAL;
                underline = false;
                allCaps = false;
                clearStyleSelection();
                if (listener != null) {
                    listener.resetStyle(sticker);
                }
            }
            case R.id.text_style_bold -> {
                // Toggles the bold bit and keeps italic: NORMAL to BOLD, ITALIC to BOLD_ITALIC,
                // BOLD_ITALIC to ITALIC, and BOLD, through default, back to NORMAL.
                switch (styleFlags) {
                    case Typeface.NORMAL -> styleFlags = Typeface.BOLD;
                    case Typeface.ITALIC -> styleFlags = Typeface.BOLD_ITALIC;
                    case Typeface.BOLD_ITALIC -> styleFlags = Typeface.ITALIC;
                    default -> styleFlags = Typeface.NORMAL;
                }
                // Only the bold icon is refreshed, because the italic bit does not change in this
                // step.
                updateBoldSelection();
                if (listener != null) {
                    listener.setStyle(sticker, styleFlags);
                }
            }
            case R.id.text_style_italic -> {
                // Toggles the italic bit and keeps bold: NORMAL to ITALIC, BOLD to BOLD_ITALIC,
                // BOLD_ITALIC to BOLD, and ITALIC, through default, back to NORMAL.
                switch (styleFlags) {
                    case Typeface.NORMAL -> styleFlags = Typeface.ITALIC;
                    case Typeface.BOLD -> styleFlags = Typeface.BOLD_ITALIC;
                    case Typeface.BOLD_ITALIC -> styleFlags = Typeface.BOLD;
                    default -> styleFlags = Typeface.NORMAL;
                }
                updateItalicSelection();
                if (listener != null) {
                    listener.setStyle(sticker, styleFlags);
                }
            }
            case R.id.text_style_underline -> {
                // Underline is tracked apart from styleFlags and is sent through its own listener
                // call.
                underline = !underline;
                updateUnderlineSelection();
                if (listener == null) return;
                listener.setUnderline(sticker, underline);
            }
        }
    }

    /**
     * Leaves the alignment icons and the normal icon as they are.
     */
    public final void clearStyleSelection() {
        icStyleBold.setSelected(false);
        icStyleItalic.setSelected(false);
        icStyleUnderline.setSelected(false);
    }

    /**
     * For each of the three values used here, exactly one alignment icon is selected.
     */
    public final void updateAlignmentSelection() {
        icAlignLeft.setSelected(alignment == Alignment.ALIGN_NORMAL);
        icAlignCenter.setSelected(alignment == Alignment.ALIGN_CENTER);
        icAlignRight.setSelected(alignment == Alignment.ALIGN_OPPOSITE);
    }

    public final void updateBoldSelection() {
        icStyleBold.setSelected(styleFlags == Typeface.BOLD || styleFlags == Typeface.BOLD_ITALIC);
    }

    public final void updateItalicSelection() {
        icStyleItalic.setSelected(styleFlags == Typeface.ITALIC || styleFlags == Typeface.BOLD_ITALIC);
    }

    public final void updateUnderlineSelection() {
        icStyleUnderline.setSelected(underline);
    }

    @SuppressLint("SetTextI18n")
    public void setSticker(TextSticker sticker) {
        if (sticker == null) return;
        this.sticker = sticker;

        styleFlags = this.sticker.getFontStyle();
        alignment = this.sticker.getAlignment();
        underline = this.sticker.isUnderline();
        allCaps = this.sticker.isAllCaps();
        lineSpacing = this.sticker.getLineSpacingExtra();
        letterSpacing = this.sticker.getLetterSpacing();

        updateAlignmentSelection();
        updateBoldSelection();
        updateItalicSelection();
        updateUnderlineSelection();

        lineSpacingSeekBar.setProgress((int) lineSpacing);
        letterSpacingSeekBar.setProgress((int) (letterSpacing * 100f));
        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) lineSpacing, "", tvLineSpacing);
        tvLetterSpacing.setText("" + (int) (letterSpacing * 100f));
        // The font is updated last; it needs fontItems, and it also scrolls the list to the
        // sticker's font.
        updateFontSelection();
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public TextStyleFragment setListener(TextStyleListener listener) {
        this.listener = listener;
        return this;
    }
}
