/*
 * Collects the text for a text sticker in an editable field that shows a live character count.
 * newInstance seeds the text and the target sticker, and onViewCreated fills the field, attaches
 * the counter watcher and opens the keyboard. Done rejects empty text with a toast; otherwise it
 * closes the keyboard and passes the text and sticker to the listener. Cancel closes the keyboard
 * and reports the sticker back unchanged.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.BaseFragment;
import app.textsticker.TextSticker;
import app.imageedit.KeyboardUtils;
import app.imageedit.StringUtils;
import app.imageedit.ToastUtils;

import java.util.Locale;

public class TextInputFragment extends BaseFragment
        implements View.OnClickListener {
    public AppCompatEditText edittext;
    public TextView counterTextView;
    public String text;
    /**
     * The sticker being edited; it is passed back unchanged in both callbacks so the caller knows
     * which sticker the text belongs to.
     */
    public TextSticker textSticker;
    public InputListener listener = null;

    public interface InputListener {
        void onDone(String text, TextSticker textSticker);
        void onCancel(TextSticker textSticker);
    }

    public TextInputFragment setListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    public static TextInputFragment newInstance(
            String text, TextSticker textSticker
    ) {
        TextInputFragment fragment = new TextInputFragment();
        fragment.text = text;
        fragment.textSticker = textSticker;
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
                R.layout.fragment_input_text_sticker,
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
        bindViews       (view);
        bindButtons     (view);
    }

    /**
     * The field is overwritten with the current input even when the check below rejects it.
     */
    public final void submit() {
        text = getText();
        if (TextUtils.isEmpty(text)) {
            // The previous toast is cancelled first so repeated taps don't queue up several
            // toasts. The keyboard stays open so the user can keep typing.
            ToastUtils.cancel();
            ToastUtils.show(
                    activity,
                    R.string.empty_text
            );
            return;
        }
        KeyboardUtils.hideSoftInput(activity, edittext);

        if (listener != null) {
            listener.onDone(text, textSticker);
        }
    }

    /**
     * Copies the field's contents one character at a time into a new String; String.valueOf makes
     * a null Editable come out as the text "null".
     */
    public final String getText() {
        String text
                = String.valueOf(edittext.getText());
        StringBuilder
                builder  = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
        }
        return builder.toString();
    }

    public final String normalizeText(String txt) {
        return txt;
    }

    public final void bindButtons(View view) {
        view.findViewById(R.id.btn_cancel)
                .setOnClickListener(this);
        view.findViewById(R.id.btn_done)
                .setOnClickListener(this);
        // Clicks on the container reach onClick but match neither button, so they do nothing.
        view.findViewById(R.id.layout_container)
                .setOnClickListener(this);
    }

    public final void bindViews(View view) {
        edittext
                = view.findViewById(R.id.edit_text);
        counterTextView
                = view.findViewById(R.id.text_counter);
        if (!StringUtils.isEmpty(text)) {
            // The text is set before the watcher is attached, so updateCounter is called once by
            // hand to show the starting count.
            edittext.setText(text);
        }
        updateCounter();

        edittext.addTextChangedListener(
                new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after
            ) {}

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count
            ) {
                updateCounter();
            }

            @Override
            public void afterTextChanged(
                    Editable s
            ) {}
        });

        KeyboardUtils.showSoftInput(activity,
                edittext);
    }

    /**
     * Shows the current length against a fixed 300; for "Hello" it shows "5/300". Locale.US keeps
     * the digits ASCII, and a null Editable counts as 0.
     */
    public final void updateCounter() {
        int count = edittext.getText() != null
                ? edittext.getText().length() : 0;
        counterTextView.setText(
                String.format(
                        Locale.US,
                        "%d/%d",
                        count,
                        300
                )
        );
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id
                = v.getId();
        // Cancel returns early so it never reaches the submit path.
        if (id == R.id.btn_cancel) {
            KeyboardUtils.hideSoftInput(activity,
                    edittext);

            if (listener != null) {
                listener.onCancel(textSticker);
            }
            return;
        }
        if (id == R.id.btn_done) {
            submit();
        }
    }
}
