/*
 * Shows an editor for a text sticker's title, capped at 500 characters with a live counter, and
 * reports the result to an InputTextListener. A factory sets the initial text, sticker, start
 * position and mode. loadData then builds the edit field and, when no sticker was passed, creates
 * one starting at startPos. Accept validates the input and hands the same sticker object, with its
 * new title, to the listener. Cancel reports the mode, clears the host's text-input flag and pops
 * the back stack. The host activity must be a PreviewActivity, since loadData, cancelEdit and
 * onClick cast to it.
 */
package textinput;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.ui.base.BaseFragment;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.TextStickerInfo;
import com.bstech.slideshow.videomaker.R;

public class InputTextFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mode values passed back through InputTextListener so the caller can tell the two kinds of
     * launch apart.
     */
    public static int MODE_EDIT = 0;
    public static int MODE_ADD = 1;
    public TextStickerInfo stickerInfo;
    public final int MAX_LENGTH = 500;
    public int mode;
    public EditText et;
    public TextView tvCurrentChars;
    public String text = "";
    public InputTextListener myListener;
    /**
     * Start of the sticker on the timeline, in the same units as the duration arithmetic in
     * loadData (duration seconds times 1,000,000).
     */
    public long startPos;

    /**
     * Takes the sticker's own title and in-point and marks the launch as MODE_ADD; because
     * stickerInfo is set, loadData will not create a new sticker.
     */
    public static InputTextFragment ofSticker(TextStickerInfo stickerInfo) {
        InputTextFragment f = new InputTextFragment();
        f.text = stickerInfo.getTitle();
        f.stickerInfo = stickerInfo;
        f.startPos = stickerInfo.getInPoint();
        f.mode = MODE_ADD;
        return f;
    }

    /**
     * stickerInfo may be null here, in which case loadData makes a fresh sticker at startPos; the
     * launch is marked MODE_EDIT.
     */
    public static InputTextFragment ofText(String text, TextStickerInfo stickerInfo, long startPos) {
        InputTextFragment f = new InputTextFragment();
        f.text = text;
        f.stickerInfo = stickerInfo;
        f.startPos = startPos;
        f.mode = MODE_EDIT;
        return f;
    }

    @Override
    public void initListeners(View v) {
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.btn_accept).setOnClickListener(this);
    }

    @Override
    public void loadData(View v) {
        setupEditText(v);
        long inPoint = this.startPos;
        // The default length is the time left before the end, capped at 3,000,000. For a 10 s
        // duration and startPos 8,500,000 that is min(3,000,000, 1,500,000) = 1,500,000.
        long size = Math.min(3000000L, ((PreviewActivity) requireActivity()).getDurationSeconds() * 1000000L - inPoint);
        ((PreviewActivity) requireActivity()).setTextInputShowing(true);

        if (stickerInfo == null) {
            stickerInfo = new TextStickerInfo("", size, inPoint);
            // The offset is the end point, startPos plus length, and the item id is the current
            // clock time in milliseconds.
            stickerInfo.setOffset(inPoint + size);
            stickerInfo.setItemId(System.currentTimeMillis());
        }
    }

    /**
     * Refuses null, empty or whitespace-only input with a toast and keeps the fragment open.
     * Unlike cancelEdit, it neither pops the back stack nor clears the host's text-input flag.
     */
    public void confirmText() {

        if (et == null) {
            GlobalToast.showText(getContext(), getString(R.string.error_photo));
            return;
        }
        if (et.getText() == null) {
            GlobalToast.showText(getContext(), getString(R.string.error_photo));
            return;
        }
        if (et.getText().length() == 0) {
            GlobalToast.showText(getContext(), getString(R.string.empty_text));
            return;
        }
        // Trimming drops leading and trailing spaces from the saved title.
        String textEdit = et.getText().toString().trim();
        if (textEdit.equals("")) {
            GlobalToast.showText(getContext(), getContext().getString(R.string.text_invalid));
        } else {
            // The title is written only after the blank check, so refused whitespace-only input
            // leaves the sticker's title as it was.
            stickerInfo.setTitle(textEdit);
            if (myListener != null) {
                myListener.onTextConfirmed(stickerInfo, mode);
            }
        }
    }

    /**
     * The listener hears about the cancel before the host flag is cleared and the fragment is
     * popped.
     */
    public void cancelEdit() {
        if (myListener != null) {
            myListener.onTextCancelled(mode);
        }
        ((PreviewActivity) requireActivity()).setTextInputShowing(false);
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Reads tvCurrentChars, so initViews must already have run; a null counter view would throw
     * when the count is first written.
     */
    public final void setupEditText(View v) {
        // Android runs the filters in array order and feeds each non-null result to the next, so
        // filter1 sees text already trimmed by the LengthFilter.
        InputFilter filter = new InputFilter.LengthFilter(MAX_LENGTH);
        InputFilter filter1 = new InputFilter() {
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {
                // At or past position 500, the limit toast is shown and the source is returned as
                // given.
                if (dstart >= MAX_LENGTH) {
                    GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters_text));
                    return src; // tao duoc nhieu ki tu
                }
                // Keeps only what fits before position 500: dstart 498 with 5 incoming characters
                // gives 5 > 2, so the first 2 are kept.
                if (src.length() > MAX_LENGTH - dstart) {
                    GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters_text));
                    return (src.toString()).substring(0, MAX_LENGTH - dstart);
                }
                if (src.length() >= dst.length() && dst.length() >= MAX_LENGTH) {
                    GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters_text));
                    return src;  // thay the tu vi tri trung hien tai
                } else {
                    // An insert at the very start of a full field, with the cursor not at the end,
                    // shows the toast, yet null still accepts the text as it arrived.
                    if (dstart == 0 && dst.length() >= MAX_LENGTH && et.getSelectionEnd() != MAX_LENGTH) {
                        GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters_text));
                    }
                    return null;
                }
            }
        };
        et = v.findViewById(R.id.edit_text);
        KeyboardUtils.showKeyboard(getContext(), et);
        et.setFilters(new InputFilter[]{filter, filter1});
        if (this.text != null && !this.text.equals("")) {
            et.setText(this.text);
        }
        // The counter starts from whatever text setText placed in the field.
        tvCurrentChars.setText(et.getText().length() + " / " + MAX_LENGTH);
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The count is read from the field itself, so it shows the length after the
                // filters have run.
                tvCurrentChars.setText(et.getText()
                        .length() + " / " + MAX_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onStop() {
        // Hides the keyboard whenever the fragment stops, not only on accept or cancel.
        KeyboardUtils.hideKeyboard(getContext(), et);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // A second tap within ClickGuard's window is ignored entirely, so the host is not notified
        // twice.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        ((PreviewActivity) requireActivity()).onInputButtonClick();
        // By this point the host has been told of the click, for both buttons.
        switch (view.getId()) {
            case R.id.btn_cancel:
                cancelEdit();
                break;
            case R.id.btn_accept:
                confirmText();
                break;
        }
    }

    @Override
    public void initViews(View v) {
        tvCurrentChars = v.findViewById(R.id.tv_current_chars);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text, container, false);
    }

    public void dismiss() {
        cancelEdit();
    }

    /**
     * Returns this so it can be chained onto ofSticker or ofText.
     */
    public InputTextFragment setListener(InputTextListener listener) {
        this.myListener = listener;
        return this;
    }

    /**
     * The mode passed back is the one set by the factory that built the fragment.
     */
    public interface InputTextListener {
        void onTextConfirmed(TextStickerInfo stickerInfo, int mode);

        void onTextCancelled(int mode);

    }
}
