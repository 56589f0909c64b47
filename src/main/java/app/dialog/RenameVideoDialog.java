/*
 * Renames a stored video. The dialog reads the VideoModel from its arguments, fills an edit field
 * with the title cut at its first dot, and limits typing through a length filter followed by a
 * character filter. A text watcher keeps an "n/50" counter current. On save, the typed name plus
 * the MP4 extension is checked against files in the movies directory. The rename then goes through
 * VideoRepository, the home activity is told to refresh, and the model's title and path are
 * updated. loadData uses nameEdit, so setupViews must have run before it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import app.media2.AppConstants;
import app.media2.GlobalToast;
import app.media2.StorageUtils;
import app.media2.VideoRepository;
import app.ui.base.BaseBottomSheetDialog;

import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;

public class RenameVideoDialog extends BaseBottomSheetDialog implements View.OnClickListener {
    public final String     logTag   = RenameVideoDialog.class.getSimpleName();

    /**
     * newInstance stores the parcelable VideoModel under this key, and loadData reads it back.
     */
    public static String KEY_VIDEO_MODEL = "dw.keys.video.model";

    public        EditText        nameEdit;

    public        TextViewRegular charCountView;

    public        InputFilter     charFilter;

    /**
     * Feeds the LengthFilter. The counter text and filterInput use the literal 50, so all three
     * must change together.
     */
    public final int             maxLength = 50;

    public final InputFilter     lengthFilter = new InputFilter.LengthFilter(maxLength);

    public VideoModel videoModel;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rename_video;
    }

    public static RenameVideoDialog newInstance(VideoModel videoModel) {
        final Bundle args = new Bundle();
        final RenameVideoDialog fragment = new RenameVideoDialog();
        args.putParcelable(KEY_VIDEO_MODEL, videoModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews() {
        nameEdit = (EditText) findChildView(R.id.edt_new_name);
        charCountView = (TextViewRegular) findChildView(R.id.tv_char_count);
        nameEdit.addTextChangedListener(new TextWatcher() {
            public String strRes;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                strRes = getNameEdit(RenameVideoDialog.this).getText().toString();
            }

            @Override
            @SuppressLint({"SetTextI18n"})
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt from the field's full length on every change, so typing twelve
                // characters shows "12/50".
                getCharCountView(RenameVideoDialog.this).setText(nameEdit.getText().length() + "/" + 50);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setupListeners() {
        findChildView(R.id.edt_new_name).setOnClickListener(this);
        findChildView(R.id.btn_save).setOnClickListener(this);
        findChildView(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Flags the lifecycle callback as handled
        super.onResume();
        // Runs after super.onResume so the full-width, content-height layout applies to the window
        // the dialog is showing in.
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void loadData() {
        // Without arguments there is no model to rename, so the dialog closes.
        // dismissAllowingStateLoss can be used even after the host has saved its state.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        videoModel = (VideoModel) getArguments().getParcelable(KEY_VIDEO_MODEL);

        // Keeps only the text before the first dot, so "trip.final.mp4" becomes "trip". A title
        // with no dot is used whole.
        String videoName = videoModel.getTitle().split("\\.")[0];
        nameEdit.setText(videoName);

        // Filters run in array order, each receiving the previous one's output, so filterInput
        // sees source text the length filter has already trimmed.
        InputFilter dynamicFilter = charFilter = (source, start, end, dest, destStart, destEnd) -> filterInput(source, start, end, dest, destStart, destEnd);

        InputFilter[] filters = new InputFilter[]{
                lengthFilter,
                dynamicFilter
        };

        // setText ran before the filters were installed, so the initial name is not checked
        // against them.
        nameEdit.setFilters(filters);

        nameEdit.setSelectAllOnFocus(true);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hiển thị bàn phím
                    requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Plain text with suggestions turned off. requestFocus triggers the focus listener above,
        // and select-all-on-focus highlights the whole name.
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEdit.requestFocus();
    }

    // Allows only letters, digits, '_', '-' and spaces, and warns when the name reaches the length limit
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
        // One disallowed character rejects the whole inserted chunk, so pasting "a/b" inserts
        // nothing. Returning "" drops the chunk, while returning null keeps it.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.toString(c).equals("_") && !Character.toString(c).equals("-") && !Character.isSpaceChar(c)) {
                return "";
            }
        }

        // Kiểm tra xem tổng số ký tự sau khi nhập có vượt quá 50 không
        int remainingChars = maxLength - destStart;
        // dest is the current text and destStart the start of the range being replaced. With the
        // cursor at 50 or beyond, the warning is shown and the source is returned as it came from
        // the length filter.
        if (destStart >= 50) {
            GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters));
            return source;
        }

        // Trims to the room left after the cursor, not after the end of dest. For example, with
        // destStart 45 and a 9-character paste, remainingChars is 5 and only the first five
        // characters are kept.
        if (source.length() > remainingChars) {
            GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters));
            return source.toString().substring(0, remainingChars);
        }

        // Reached, for example, when a 50-character paste replaces a full 50-character name
        // starting at position 0. The earlier checks pass, so this one shows the warning and keeps
        // the source.
        if (source.length() >= dest.length() && dest.length() >= 50) {
            GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters));
            return source;
        }


        // This branch only warns. The method continues to return null, which leaves the length
        // filter's result in place.
        if (destStart == 0 && dest.length() >= 50 && nameEdit.getSelectionEnd() != 50) {
            GlobalToast.showText(requireContext(), requireContext().getString(R.string.limit_characters));
        }

        return null;
    }

    /**
     * The repository returns the file's new path, which becomes the model's path. requireActivity
     * is cast to HomeActivity, so the dialog must be hosted by that activity. onStudioUpdated is
     * called before the model's fields change.
     */
    public void renameVideo(String newName) {
        String newPath = VideoRepository.renameVideo(requireContext(), videoModel, newName);
        ((HomeActivity) requireActivity()).onStudioUpdated();
        videoModel.setTitle(newName);
        videoModel.setPath(newPath);
        Log.d(logTag, "renameVideo newPath = " + videoModel.getPath());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            return;
        }
        if (v.getId() == R.id.btn_save) {
            // Blank or whitespace-only names are refused with a toast. Any other name is used
            // untrimmed, so leading and trailing spaces are kept.
            if (this.nameEdit.getText().toString().trim().isEmpty()) {
                GlobalToast.showText(this.context, getString(R.string.can_not_empty));
            } else {
                String newName = this.nameEdit.getText().toString() + AppConstants.VideoFormat.MP4_TYPE.extension;
                String path = StorageUtils.getMoviesDir() + File.separator + newName;
                // The check looks only in StorageUtils' movies directory. Saving a name that
                // already exists there, including the video's current name, shows the duplicate
                // toast and keeps the dialog open.
                if (new File(path).exists()) {
                    GlobalToast.showText(this.context, getString(R.string.dup_name));
                    return;
                }
                renameVideo(newName);
                dismiss();
            }
        }
    }

    /**
     * The anonymous TextWatcher reaches the dialog's fields through these static accessors.
     */
    public static TextViewRegular getCharCountView(RenameVideoDialog renameVideoFragment) {
        return renameVideoFragment.charCountView;
    }

    public static EditText getNameEdit(RenameVideoDialog renameVideoFragment) {
        return renameVideoFragment.nameEdit;
    }

}
