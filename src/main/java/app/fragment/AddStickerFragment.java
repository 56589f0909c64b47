/*
 * Lets the user pick a sticker from sets shown in a horizontal strip and a grid, then commits it
 * to PreviewActivity and reports it to a StickerListener. loadData fills the grid from provider
 * group 1 and builds the working StickerInfo: new in add mode, or a clone of the edited sticker
 * otherwise. Choosing a set refills the grid from group position + 1. An empty set shows a
 * download overlay instead of the grid. Tapping a sticker sets its path on the working copy,
 * applies it, closes the fragment and notifies the listener in one step. Cancel reports a removal
 * or the untouched original instead.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.custom.view.timelineview.StickerInfo;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import adapters.StickerAdapter;
import adapters.StickerSetAdapter;

import app.ui.base.BaseFragment;

import app.media2.ClickGuard;
import app.media2.EffectDataProvider;
import app.media2.GlobalToast;

public class AddStickerFragment extends BaseFragment implements View.OnClickListener, StickerSetAdapter.OnStickerSetSelectedListener, StickerAdapter.StickerListener {
  public RecyclerView stickerRecycler, parentRecycler;
  public StickerAdapter stickerAdapter;
  public StickerSetAdapter parentAdapter;
  public List<String> stickers;
  public GridLayoutManager gridLayoutManager;
  /**
   * Built at the end of loadData; tapping a sticker writes its path here before it is applied and
   * passed on.
   */
  public StickerInfo stickerInfo;
  /**
   * Only its null check matters to Apply; onStickerSelected stores a clone taken before the new
   * path is set.
   */
  public StickerInfo selectedSticker;
  public int spanCount = 5;
  public TextView applyButton;
  public List<String> groupNames;
  public long startPos;
  public long layerId;
  /**
   * newInstance leaves this at the default 0, the value ADD_MODE starts with.
   */
  public int mode;
  public StickerInfo originalSticker;
  public StickerListener listener;

  public static int ADD_MODE = 0;
  public static int EDIT_MODE = 1;
  public static final String TAG = AddStickerFragment.class.getSimpleName();

  /**
   * Takes layerId before startPos and does not set mode.
   */
  public static AddStickerFragment newInstance(StickerListener mCallback, long layerId, long startPos) {
    AddStickerFragment fragment = new AddStickerFragment();
    fragment.listener = mCallback;
    fragment.layerId = layerId;
    fragment.startPos = startPos;
    return fragment;
  }

  /**
   * originalSticker must really be a StickerInfo or the cast throws ClassCastException; its in
   * point and layer become startPos and layerId.
   */
  public static AddStickerFragment newInstanceFromSticker(StickerListener listener, BaseInfo originalSticker, int mType) {
    AddStickerFragment fragment = new AddStickerFragment();
    fragment.originalSticker = (StickerInfo) originalSticker;
    fragment.listener = listener;
    fragment.startPos = originalSticker.getInPoint();
    fragment.layerId = originalSticker.getLayerId();
    fragment.mode = mType;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_add_sticker, container, false);
  }

  @Override
  public void initViews(View view) {
    parentRecycler = view.findViewById(R.id.rv_sticker_parent);
    stickerRecycler = view.findViewById(R.id.rcv_sticker_list);
    applyButton = view.findViewById(R.id.tv_apply);
  }

  @Override
  public void initListeners(View view) {
    view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    view.findViewById(R.id.tv_apply).setOnClickListener(this);
    view.findViewById(R.id.btn_download_sticker).setOnClickListener(this);
  }

  @Override
  public void loadData(View view) {
    ((PreviewActivity) requireActivity()).sendControlsMessage(true);

    groupNames = new ArrayList<>();
    groupNames.addAll(EffectDataProvider.getStickerGroupNames());
    stickers = new ArrayList<>();
    // Matches strip position 0, because onStickerSetSelected maps position p to group p + 1.
    stickers.addAll(EffectDataProvider.getStickersForGroup(1));

    parentAdapter = new StickerSetAdapter(requireContext(), groupNames, this);
    LinearLayoutManager llm = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
    parentRecycler.setLayoutManager(llm);
    parentRecycler.setAdapter(parentAdapter);

    stickerAdapter = new StickerAdapter(requireContext(), stickers);
    gridLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
    stickerAdapter.setStickerListener(this);
    stickerRecycler.setLayoutManager(gridLayoutManager);

    stickerRecycler.setAdapter(stickerAdapter);

    long start = startPos;
    // Same rule as effects: 3,000,000 capped by what remains. For example, total 5 and startPos
    // 4,000,000 leave 1,000,000, so the sticker runs from 4,000,000 to 5,000,000.
    long remain = ((PreviewActivity) requireActivity()).getTotalDuration() * 1000000L - start;
    long dur = Math.min(3000000, remain);
    if (mode == ADD_MODE) {
      stickerInfo = new StickerInfo("", dur, start, "");
      stickerInfo.setOffset(start + dur);
      stickerInfo.setItemId(System.currentTimeMillis());
      stickerInfo.setLayerId(layerId);
    } else {
      stickerInfo = originalSticker.clone();
      stickerInfo.setItemId(originalSticker.getItemId());
    }
    // Has to follow filling stickers, since the overlay choice depends on its size.
    updateDownloadOverlay();

  }

  /**
   * Uses requireView, so it only works while the fragment has a view; otherwise it throws
   * IllegalStateException.
   */
  public final void updateDownloadOverlay() {
    if (stickers.size() == 0) {
      requireView().findViewById(R.id.sticker_download_overlay).setVisibility(View.VISIBLE);
      stickerRecycler.setVisibility(View.GONE);
    } else {
      requireView().findViewById(R.id.sticker_download_overlay).setVisibility(View.GONE);
      stickerRecycler.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only the apply text colour reflects the selection: ori when set, text_gray when null.
   */
  public void setSelectedSticker(StickerInfo sticker) {
    selectedSticker = sticker;
    if (selectedSticker != null)
      applyButton.setTextColor(getResources().getColor(R.color.ori));
    else
      applyButton.setTextColor(getResources().getColor(R.color.text_gray));

  }

  @Override
  public void onStickerSetSelected(String path, int position) {
    // Position 2 loads group 3. The grid selection is cleared with -1 because positions from the
    // old set no longer apply, then the grid returns to the top.
    stickers.clear();
    stickers.addAll(EffectDataProvider.getStickersForGroup(position + 1));
    stickerAdapter.setSelectedPosition(-1);
    stickerAdapter.notifyDataSetChanged();
    gridLayoutManager.scrollToPositionWithOffset(0, 0);
    updateDownloadOverlay();
  }

  @Override
  public void onStickerSelected(String sticker, int position) {
    PreviewActivity activity = (PreviewActivity) requireActivity();
    // Selection commits immediately: path set, sticker applied, controls released, fragment
    // popped, then the listener receives the working sticker and mode.
    setSelectedSticker(stickerInfo.clone());
    stickerInfo.setPath(sticker);

    activity.getTotalDuration();
    activity.applyStickerToFragment(stickerInfo);
    activity.sendControlsMessage(false);
    requireActivity().getSupportFragmentManager().popBackStack();
    if (listener != null)
      listener.onStickerApplied(stickerInfo, mode);
  }


  /**
   * Cancel path: the listener gets onStickerRemoved with the working sticker in ADD_MODE, or
   * onStickerChanged with the unchanged originalSticker otherwise.
   */
  public void closeWithResult() {
    ((PreviewActivity) requireActivity()).sendControlsMessage(false);
    requireActivity().getSupportFragmentManager().popBackStack();
    if (listener != null) {
      if (mode == ADD_MODE)
        listener.onStickerRemoved(stickerInfo);
      else
        listener.onStickerChanged(originalSticker);
    }
  }

  @Override
  public void onClick(View view) {
    if (ClickGuard.isDoubleClick()) {
      return;
    }
    ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
    int id = view.getId();
    // Only swaps the overlay for the sticker grid; nothing is fetched here.
    if (id == R.id.btn_download_sticker) {
        requireView().findViewById(R.id.sticker_download_overlay).setVisibility(View.GONE);
        requireView().findViewById(R.id.rcv_sticker_list).setVisibility(View.VISIBLE);
    } else if (id == R.id.tv_apply) {
      // Needs a selection, otherwise a toast asks for a sticker and the fragment stays.
      if (selectedSticker != null) {
        if (listener != null) {
          listener.onStickerApplied(stickerInfo, mode);
        }
        requireActivity().getSupportFragmentManager().popBackStack();
      } else {
        GlobalToast.showResText(requireContext(), R.string.choose_an_sticker);
      }

    } else if (id == R.id.tv_cancel) {
      closeWithResult();
    }
  }

  /**
   * Returns the working object itself, so a caller's changes affect what is later applied.
   */
  public StickerInfo getStickerInfo() {
    return stickerInfo;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * onStickerApplied reports the committed sticker; the other two come from closeWithResult on
   * cancel.
   */
  public interface StickerListener {

    void onStickerChanged(StickerInfo stickerInfo);

    void onStickerApplied(StickerInfo originalSticker, int mode);

    void onStickerRemoved(StickerInfo originalSticker);
  }
}
