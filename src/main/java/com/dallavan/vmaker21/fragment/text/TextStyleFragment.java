/*
 * Mirrors a TextSticker's alignment, typeface style, underline, all-caps, line spacing and letter
 * spacing in a panel of image buttons and two seek bars, and reports each user change to one
 * optional listener. State is copied from the sticker into fields by newInstance or setSticker,
 * and bindViews, run from loadData, wires the views and paints them from those fields. Selection
 * is shown only by alpha: 1 for active, 0.3 for inactive. Each click or drag updates a field,
 * refreshes the alphas, then notifies the listener. setSticker touches the views, so it needs
 * bindViews to have run first.
 */
package com.dallavan.vmaker21.fragment.text;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bstech.slideshow.videomaker.R;

import app.editor.ProgressTextHelper;
import app.ui.base.BaseFragment;
import sticker.text.TextSticker;

public class TextStyleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept in the sticker's units; the letter seek bar shows it times 100, so 0.25 appears as
     * progress 25.
     */
    public float letterSpacing;
    /**
     * The sticker's extra line spacing, shown on its seek bar truncated to an int, so 2.7 appears
     * as 2.
     */
    public float lineSpacing;
    public ImageView alignLeftButton;
    public ImageView alignCenterButton;
    public ImageView alignRightButton;
    public ImageView normalStyleButton;
    public ImageView boldButton;
    public ImageView italicButton;
    public ImageView underlineButton;
    /**
     * Defaults to left alignment, which is what a null sticker leaves in place.
     */
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    // Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC
    public int styleFlags = 0;
    public boolean underlined = false;
    public ImageView allCapsButton;
    public boolean allCaps = false;
    public SeekBar lineSpacingSeekBar;
    public SeekBar letterSpacingSeekBar;
    public TextView lineSpacingText;
    public TextView letterSpacingText;
    /**
     * When null, changes only update the panel and nothing is reported.
     */
    public TextStyleListener listener = null;
    public TextSticker textSticker;

    /**
     * Runs before any view exists, so it only fills fields; a null sticker keeps the defaults of
     * left alignment, normal style and zero spacing.
     */
    public static TextStyleFragment newInstance(TextSticker textSticker) {
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.textSticker = textSticker;
        if (textSticker != null) {
            fragment.styleFlags = textSticker.getTypefaceStyle();
            fragment.underlined = textSticker.isUnderline();
            fragment.allCaps = textSticker.isAllCaps();
            fragment.alignment = textSticker.getAlignment();
            fragment.lineSpacing = textSticker.getLineSpacingExtra();
            fragment.letterSpacing = textSticker.getLetterSpacing();
        }
        return fragment;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initListeners(View view) {

    }

    /**
     * initViews and initListeners are empty, so all view lookup and wiring happens here.
     */
    @Override
    public void loadData(View view) {
        bindViews(view);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_child_align, container, false);
    }

    @SuppressLint("SetTextI18n")
    public final void bindViews(View view) {
        alignLeftButton = view.findViewById(R.id.img_align_left);
        alignCenterButton = view.findViewById(R.id.img_align_center);
        alignRightButton = view.findViewById(R.id.img_align_right);

        normalStyleButton = view.findViewById(R.id.img_style_normal);
        boldButton = view.findViewById(R.id.img_style_bold);
        italicButton = view.findViewById(R.id.img_style_italic);
        underlineButton = view.findViewById(R.id.img_style_underline);
        allCapsButton = view.findViewById(R.id.img_style_all_caps);

        lineSpacingSeekBar = view.findViewById(R.id.seek_bar_line_spacing);
        letterSpacingSeekBar = view.findViewById(R.id.seek_bar_letter_spacing);
        lineSpacingText = view.findViewById(R.id.tv_line_spacing);
        letterSpacingText = view.findViewById(R.id.tv_letter_spacing);

        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        normalStyleButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        allCapsButton.setOnClickListener(this);
        // Caps letter spacing at 1.0, since progress 100 maps to 100 / 100.0. The line spacing bar
        // gets no max here.
        letterSpacingSeekBar.setMax(100);

        // The multiply before the cast matters: 0.37 * 100 truncates to 37, while casting first
        // would give 0.
        lineSpacingSeekBar.setProgress((int) lineSpacing);
        letterSpacingSeekBar.setProgress((int) (letterSpacing * 100));

        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) lineSpacing, "", lineSpacingText);
        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) (letterSpacing * 100), "", letterSpacingText);

        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard keeps programmatic setProgress calls, such as those in
                // setSticker, from being echoed back to the listener.
                if (fromUser) {
                    lineSpacing = progress;
                    ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) lineSpacing, "", lineSpacingText);
                    if (listener != null) {
                        listener.onLineSpacingChanged(lineSpacing);
                    }
                }
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Reverses the times-100 display, so progress 37 gives 0.37.
                    letterSpacing = progress / 100.0f;
                    letterSpacingText.setText(progress + "");
                    if (listener != null) {
                        listener.onLetterSpacingChanged(letterSpacing);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Starts the normal button lit; the update calls below then dim it if bold, italic or
        // underline is active.
        normalStyleButton.setAlpha(1f);
        updateAlignmentAlpha();
        updateBoldAlpha();
        updateItalicAlpha();
        updateUnderlineAlpha();
        updateAllCapsAlpha();
    }

    /**
     * Only the button matching the current alignment is lit; the other two are dimmed.
     */
    public final void updateAlignmentAlpha() {
        alignLeftButton.setAlpha(alignment == Layout.Alignment.ALIGN_NORMAL ? 1f : 0.3f);
        alignCenterButton.setAlpha(alignment == Layout.Alignment.ALIGN_CENTER ? 1f : 0.3f);
        alignRightButton.setAlpha(alignment == Layout.Alignment.ALIGN_OPPOSITE ? 1f : 0.3f);
    }

    public final void updateBoldAlpha() {
        // Bold is lit for BOLD and BOLD_ITALIC.
        boldButton.setAlpha(styleFlags == Typeface.BOLD || styleFlags == Typeface.BOLD_ITALIC ? 1f : 0.3f);
        // The normal button is derived from the other buttons' current alphas, not from the
        // fields, so italic and underline must already show their state. The calls run bold, then
        // italic, then underline, so the last one sees all three up to date. All caps never
        // affects the normal button.
        normalStyleButton.setAlpha(boldButton.getAlpha() == 1f || italicButton.getAlpha() == 1f || underlineButton.getAlpha() == 1f ? 0.3f : 1f);
    }

    @SuppressLint("SetTextI18n")
    public void setSticker(TextSticker textSticker) {
        if (textSticker == null)
            return;
        this.textSticker = textSticker;
        styleFlags = textSticker.getTypefaceStyle();
        alignment = this.textSticker.getAlignment();
        underlined = this.textSticker.isUnderline();
        allCaps = this.textSticker.isAllCaps();
        lineSpacing = this.textSticker.getLineSpacingExtra();
        letterSpacing = this.textSticker.getLetterSpacing();
        updateAlignmentAlpha();
        updateBoldAlpha();
        updateItalicAlpha();
        updateUnderlineAlpha();
        updateAllCapsAlpha();
        lineSpacingSeekBar.setProgress((int) lineSpacing);
        letterSpacingSeekBar.setProgress((int) (letterSpacing * 100));
        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) lineSpacing, "", lineSpacingText);
        ProgressTextHelper.appendAndSetText(new StringBuilder(), (int) (letterSpacing * 100), "", letterSpacingText);
    }

    public final void updateItalicAlpha() {
        // Italic is lit for ITALIC and BOLD_ITALIC; this then recomputes the normal button from
        // the three style buttons.
        italicButton.setAlpha(styleFlags == Typeface.ITALIC || styleFlags == Typeface.BOLD_ITALIC ? 1f : 0.3f);
        normalStyleButton.setAlpha(boldButton.getAlpha() == 1f || italicButton.getAlpha() == 1f || underlineButton.getAlpha() == 1f ? 0.3f : 1f);
    }

    /**
     * Lights only the normal button and dims every style toggle, matching the fields cleared by
     * the normal click.
     */
    public final void resetStyleAlpha() {
        normalStyleButton.setAlpha(1f);
        boldButton.setAlpha(0.3f);
        italicButton.setAlpha(0.3f);
        underlineButton.setAlpha(0.3f);
        allCapsButton.setAlpha(0.3f);
    }

    public final void updateUnderlineAlpha() {
        // Recomputes the normal button too, so turning underline off can relight it when neither
        // bold nor italic is active.
        underlineButton.setAlpha(underlined ? 1f : 0.3f);
        normalStyleButton.setAlpha(boldButton.getAlpha() == 1f || italicButton.getAlpha() == 1f || underlineButton.getAlpha() == 1f ? 0.3f : 1f);
    }

    public final void updateAllCapsAlpha() {
        // Touches only its own button, since all caps is left out of the normal button's rule.
        allCapsButton.setAlpha(allCaps ? 1f : 0.3f);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_align_left:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                updateAlignmentAlpha();
                if (listener != null) {
                    listener.onAlignmentChanged(alignment);
                }
                break;

            case R.id.img_align_center:
                alignment = Layout.Alignment.ALIGN_CENTER;
                updateAlignmentAlpha();
                if (listener != null) {
                    listener.onAlignmentChanged(alignment);
                }
                break;

            case R.id.img_align_right:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                updateAlignmentAlpha();
                if (listener != null) {
                    listener.onAlignmentChanged(alignment);
                }
                break;

            // Clears style, underline and all caps together with one onStyleReset callback instead
            // of three separate ones. Alignment and spacing are left as they are.
            case R.id.img_style_normal:
                styleFlags = 0;
                underlined = false;
                allCaps = false;
                resetStyleAlpha();
                if (listener != null) {
                    listener.onStyleReset();
                }
                break;

            case R.id.img_style_bold:
                // Toggles the bold part of the style: NORMAL goes to BOLD, ITALIC to BOLD_ITALIC,
                // and BOLD_ITALIC to ITALIC. BOLD, or any unexpected value, falls to NORMAL.
                if (styleFlags == Typeface.NORMAL) {
                    styleFlags = Typeface.BOLD;
                } else if (styleFlags == Typeface.ITALIC) {
                    styleFlags = Typeface.BOLD_ITALIC;
                } else if (styleFlags == Typeface.BOLD_ITALIC) {
                    styleFlags = Typeface.ITALIC;
                } else {
                    styleFlags = Typeface.NORMAL;
                }
                // Italic's state is unchanged by this click, so refreshing bold and the normal
                // button is enough.
                updateBoldAlpha();
                if (listener != null) {
                    // The listener receives the combined Typeface style int, not a separate bold
                    // flag.
                    listener.onStyleChanged(styleFlags);
                }
                break;

            case R.id.img_style_italic:
                // Mirrors the bold toggle on the italic part: NORMAL goes to ITALIC, BOLD to
                // BOLD_ITALIC, and BOLD_ITALIC to BOLD. ITALIC, or any other value, falls to
                // NORMAL.
                if (styleFlags == Typeface.NORMAL) {
                    styleFlags = Typeface.ITALIC;
                } else if (styleFlags == Typeface.BOLD) {
                    styleFlags = Typeface.BOLD_ITALIC;
                } else if (styleFlags == Typeface.BOLD_ITALIC) {
                    styleFlags = Typeface.BOLD;
                } else {
                    styleFlags = Typeface.NORMAL;
                }
                updateItalicAlpha();
                if (listener != null) {
                    listener.onStyleChanged(styleFlags);
                }
                break;

            case R.id.img_style_underline:
                // A plain flip; the listener gets the new value, and the normal button may dim or
                // relight.
                underlined = !underlined;
                updateUnderlineAlpha();
                if (listener != null) {
                    listener.onUnderlineChanged(underlined);
                }
                break;

            case R.id.img_style_all_caps:
                // A plain flip reported on its own, without touching the normal button.
                allCaps = !allCaps;
                updateAllCapsAlpha();
                if (listener != null) {
                    listener.onAllCapsChanged(allCaps);
                }
                break;
        }
    }

    /**
     * Returns this so it can be chained onto newInstance. Setting a new listener replaces the
     * previous one.
     */
    public TextStyleFragment setListener(TextStyleListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * One callback per control. Style changes arrive as a Typeface style int, and spacing arrives
     * in the sticker's units, not as seek bar progress.
     */
    public interface TextStyleListener {
        void onAlignmentChanged(Layout.Alignment alignment);

        void onStyleChanged(int style);

        void onStyleReset();

        void onUnderlineChanged(boolean underlined);

        void onAllCapsChanged(boolean allCaps);

        void onLineSpacingChanged(float lineSpacing);

        void onLetterSpacingChanged(float letterSpacing);
    }
}
