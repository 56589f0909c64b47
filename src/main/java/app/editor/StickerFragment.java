/*
 * Loads sticker sequences on a background executor, then shows sticker group titles in a
 * horizontal list and the selected group's stickers in a 4-column grid. onViewCreated first binds
 * both adapters to the titles and selectedStickers lists, then wires the close button, then starts
 * loading. When loading succeeds, the titles are refilled and the first group is selected in code.
 * Both lists are cleared and refilled in place so the adapters holding them see the new contents
 * after a notify call. Tapping a sticker sends its path string to the StickerListener.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;

import adapters.StickerSetAdapter;
import app.adapter.StickerAdapter;
import app.edit.model.FrameSequence;
import app.imageedit.BackgroundExecutor;
import app.imageedit.StorageUtils;
import app.media2.EffectDataProvider;
import io.reactivex.rxjava3.disposables.Disposable;
import app.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerFragment extends BaseFragment {

    public final List<FrameSequence> stickers = new ArrayList<>();
    public Disposable disposable;
    public RecyclerView stickerTitleList;
    public RecyclerView stickerGrid;
    public StickerAdapter stickerAdapter;
    /**
     * Shared with StickerAdapter and cleared and refilled in place, so it must never be reassigned
     * or the adapter would keep showing the old list.
     */
    public final List<String> selectedStickers = new ArrayList<>();
    public StickerSetAdapter titleAdapter;
    /**
     * Shared with StickerSetAdapter in the same way, and it stays empty until loadStickers
     * succeeds.
     */
    public final List<String> titles = new ArrayList<>();

    public final StickerSetAdapter.OnStickerSetSelectedListener titleClickListener = new StickerSetAdapter.OnStickerSetSelectedListener() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onStickerSetSelected(String packName, int position) {
            selectedStickers.clear();
            // Group numbers start at 1 while list positions start at 0, so tab 0 loads group 1.
            selectedStickers.addAll(EffectDataProvider.getStickersForGroup(position + 1));
            // Scrolls back to the top so a new group is not shown at the previous group's scroll
            // offset.
            stickerGrid.scrollToPosition(0);
            if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            }
        }
    };

    public final StickerAdapter.StickerListener itemClickListener = new StickerAdapter.StickerListener() {
        @Override
        public void onStickerSelected(int position) {
            if (StickerFragment.this.listener != null) {
                // The position indexes the current group's list, so the reported path belongs to
                // the group on screen.
                StickerFragment.this.listener.onStickerSelected(selectedStickers.get(position));
            }
        }
    };
    @Nullable
    public StickerListener listener = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_sticker, container, false);
    }

    @Override
    public void onDestroyView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        initViews(view);
        bindButtons(view);
        loadStickers();
    }

    public StickerFragment setListener(@Nullable StickerListener listener) {
        this.listener = listener;
        return this;
    }

    public final void initViews(View view) {
        stickerTitleList = view.findViewById(R.id.rv_sticker_title);
        stickerGrid = view.findViewById(R.id.rv_container);

        titleAdapter = new StickerSetAdapter(activity, titles, titleClickListener);
        stickerTitleList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        stickerTitleList.setAdapter(titleAdapter);

        stickerAdapter = new StickerAdapter(activity, selectedStickers);
        stickerAdapter.setOnStickerClickListener(itemClickListener);
        // The grid shows four stickers per row.
        stickerGrid.setLayoutManager(new GridLayoutManager(activity, 4));
        stickerGrid.setAdapter(stickerAdapter);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void loadStickers() {
        // A new executor is created for each call, and its callback refills the shared lists.
        new BackgroundExecutor().execute(new StickerLoader(), new BackgroundExecutor.Callback<List<FrameSequence>>() {
            @Override
            public void onSuccess(List<FrameSequence> data) {
                stickers.clear();
                stickers.addAll(data);
                titles.clear();
                titles.addAll(EffectDataProvider.getStickerGroupNames());
                if (titleAdapter != null) {
                    titleAdapter.notifyDataSetChanged();
                }
                // Selects the first group so the grid fills once loading ends. The pack name
                // argument is ignored by this listener, so an empty string is passed.
                titleClickListener.onStickerSetSelected("", 0);
            }

            @Override
            public void onError(Exception exception) {
                // Only logs the failure, which leaves the titles and grid empty.
                Log.e("StickerFragment", "Failed to load stickers", exception);
            }
        });
    }

    public class StickerLoader implements Callable<List<FrameSequence>> {

        @Override
        public List<FrameSequence> call() throws Exception {
            // Runs on the background executor and reads storage using the fragment's activity.
            return StorageUtils.getStickers(StickerFragment.this.activity);
        }
    }

    public interface StickerListener {
        void onStickerSelected(String path);

        void onClose();
    }

    // =========================UI==============================

    private void onCloseClicked(View button) {
        if (listener != null) {
            listener.onClose();
        }
    }

    public final void bindButtons(View rootView) {
        // The close button only forwards to the listener, and nothing happens if no listener is
        // set.
        rootView.findViewById(R.id.btn_close).setOnClickListener(view -> onCloseClicked(view));
    }

}
