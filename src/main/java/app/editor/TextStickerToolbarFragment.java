/*
 * Shows a row of sticker tools (keyboard, background, font, art, done) for one text sticker. Each
 * button click is passed to the listener together with the sticker currently held. setSticker
 * changes which sticker later clicks report, without rebuilding the view. When no listener is set,
 * clicks are ignored.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.BaseFragment;
import app.textsticker.TextSticker;

public class TextStickerToolbarFragment
        extends BaseFragment
        implements View.OnClickListener {
    /**
     * Can be null; the listener receives whatever value is held at click time.
     */
    public TextSticker sticker;
    public ToolListener listener
            = null;

    public interface ToolListener {
        void onFont(TextSticker sticker);
        void onDone(TextSticker sticker);
        void onBackground(TextSticker sticker);
        void onArt(TextSticker sticker);
        void onKeyboard(TextSticker sticker);
    }

    public TextStickerToolbarFragment setListener(ToolListener listener) {
        this.listener = listener;
        return this;
    }

    public static TextStickerToolbarFragment newInstance(
            TextSticker textSticker
    ) {
        TextStickerToolbarFragment fragment = new TextStickerToolbarFragment();
        fragment.sticker = textSticker;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup vg,
            @Nullable Bundle can
    ) {
        return inflater.inflate(
                R.layout.fragment_short_edit_text_sticker,
                vg,
                false
        );
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        viewCreated = true;
        bindButtons(view);
    }

    /**
     * Every button shares this fragment as its click handler, and onClick tells them apart by view
     * id.
     */
    public final void bindButtons(View view) {
        view.findViewById(R.id.btn_keyboard)
                .setOnClickListener(this);
        view.findViewById(R.id.btn_background)
                .setOnClickListener(this);
        view.findViewById(R.id.btn_font)
                .setOnClickListener(this);
        view.findViewById(R.id.btn_art)
                .setOnClickListener(this);
        view.findViewById(R.id.btn_done)
                .setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The listener is checked once, before the id is read; an id that matches none of the five
        // buttons does nothing.
        if (listener != null) {
            int id = v.getId();
            if (id == R.id.btn_keyboard) {
                listener.onKeyboard(sticker);
            } else if (id == R.id.btn_background) {
                listener.onBackground(sticker);
            } else if (id == R.id.btn_font) {
                listener.onFont(sticker);
            } else if (id == R.id.btn_art) {
                listener.onArt(sticker);
            } else if (id == R.id.btn_done) {
                listener.onDone(sticker);
            }
        }
    }

    /**
     * Only changes what later clicks pass to the listener; nothing in the view is redrawn.
     */
    public void setSticker(TextSticker textSticker) {
        this.sticker = textSticker;
    }
}
