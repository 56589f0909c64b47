/*
 * Lets the user pick a video effect from a grid split into groups, previews each choice in
 * PreviewActivity and hands the final EffectInfo to an EffectListener. loadData builds two effect
 * groups from EffectDataProvider and shows the first group. It also creates the working
 * EffectInfo: a new one in ADD_MODE, or a clone of the edited effect otherwise. Tapping a group
 * name refills the grid, and tapping an effect writes its code and title into the working copy and
 * applies it to the activity at once. Apply passes the working copy to the listener. applyChanges
 * undoes the preview instead.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import adapters.EffectAdapter;
import adapters.EffectParentAdapter;

import app.ui.base.BaseFragment;

import app.decoration.GridSpacingDecoration;

import app.model.VideoEffect;

import app.media2.ClickGuard;
import app.media2.EffectDataProvider;
import app.media2.GlobalToast;

public class AddEffectFragment extends BaseFragment implements View.OnClickListener, EffectAdapter.EffectListener, EffectParentAdapter.EffectParentListener {

  public static final String TAG = AddEffectFragment.class.getSimpleName();

  public RecyclerView childRecycler, parentRecycler;
  public EffectParentAdapter parentAdapter;
  public LinearLayoutManager childLayoutManager;
  /**
   * In the same unit as getTotalDuration() multiplied by 1,000,000; it becomes the in point of a
   * new effect and the point the timeline scrolls to.
   */
  public long startPos;
  public long layerId;
  public GridLayoutManager gridLayoutManager;
  public EffectListener listener;
  public EffectInfo effectInfo;
  public int mType;
  public List<String> groupNames;
  public List<VideoEffect> effectsInGroup;
  /**
   * Static, so every instance shares it, and each loadData call replaces it: index 0 holds
   * provider group 1 and index 1 holds provider group 2.
   */
  public static List<List<VideoEffect>> effectGroups;
  public int spanCount = 4;
  /**
   * Null until an effect is tapped, or until loadData finds the original's match in edit mode;
   * Apply will not close while it is null.
   */
  public VideoEffect selectedEffect = null;
  public EffectInfo originalEffect;
  public EffectAdapter childAdapter;
  public ImageFilterView applyButton;

  /**
   * mType is compared with these values; when effectInfo is built only ADD_MODE is tested, so any
   * other value takes the clone branch.
   */
  public static int ADD_MODE = 0;
  public static int EDIT_MODE = 1;

  /**
   * originalEffect stays null here, and loadData reads it only when mType is not ADD_MODE.
   */
  public static AddEffectFragment newInstance(EffectListener mCallback, long startPos, long layerId, int mType) {
    AddEffectFragment fragment = new AddEffectFragment();
    fragment.listener = mCallback;
    fragment.startPos = startPos;
    fragment.layerId = layerId;
    fragment.mType = mType;
    return fragment;
  }

  /**
   * selectedEffect must be non-null, since its in point and layer are read at once; it is kept to
   * be cloned and to restore code and title in applyChanges.
   */
  public static AddEffectFragment newInstanceFromEffect(EffectListener listener, EffectInfo selectedEffect, int mType) {
    AddEffectFragment fragment = new AddEffectFragment();
    fragment.listener = listener;
    fragment.originalEffect = selectedEffect;
    fragment.startPos = selectedEffect.getInPoint();
    fragment.layerId = selectedEffect.getLayerId();
    fragment.mType = mType;
    return fragment;
  }

  @Override
  public void initViews(View view) {
    childRecycler = view.findViewById(R.id.rcv_effect_child);
    parentRecycler = view.findViewById(R.id.rcv_effect_parent);
    applyButton = view.findViewById(R.id.tv_apply);
  }

  @Override
  public void initListeners(View view) {
    view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    view.findViewById(R.id.tv_apply).setOnClickListener(this);
  }

  @Override
  public void loadData(View view) {
    ((PreviewActivity) requireActivity()).sendControlsMessage(true);
    groupNames = new ArrayList<>();
    groupNames.addAll(EffectDataProvider.getGroupNames(requireContext()));
    effectsInGroup = new ArrayList<>();
    effectGroups = new ArrayList<>();
    effectGroups.add(EffectDataProvider.getEffectsForGroup(1));
    effectGroups.add(EffectDataProvider.getEffectsForGroup(2));
    effectsInGroup.addAll(effectGroups.get(0));
    parentAdapter = new EffectParentAdapter(requireContext(), groupNames, this);
    // This horizontal manager lays out the group-name strip, not the effect grid.
    childLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
    parentRecycler.setLayoutManager(childLayoutManager);
    parentRecycler.setAdapter(parentAdapter);

    childAdapter = new EffectAdapter(requireContext(), effectsInGroup, this);
    gridLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
    childRecycler.setLayoutManager(gridLayoutManager);
    int verticalSpaceHeight = getResources().getDimensionPixelSize(R.dimen._6sdp);
    childRecycler.addItemDecoration(new GridSpacingDecoration(spanCount, verticalSpaceHeight, false));

    if (mType == EDIT_MODE) {
      // The match is by effect code. The grid position is restored only when the match is in the
      // first group, the one shown first. A match in the second group still becomes selectedEffect
      // and is highlighted once onParentSelected shows that group.
      VideoEffect effect = findEffectModel(originalEffect);
      if (effect != null) {
        setSelectedEffect(effect);
        int index = effectGroups.get(0).indexOf(selectedEffect);
        if (index != -1) {
          childAdapter.restoreSelectedPosition(index);
        }
      }
    }

    childRecycler.setAdapter(childAdapter);

    long start = startPos;
    // Default length is 3,000,000 capped by what is left: total 10 and startPos 8,500,000 give
    // remain 1,500,000, so duration 1,500,000 and offset 10,000,000.
    long remain = ((PreviewActivity) requireActivity()).getTotalDuration() * 1000000L - start;
    long duration = Math.min(3000000, remain);
    if (mType == ADD_MODE) {
      effectInfo = new EffectInfo("", duration, start);
      effectInfo.setOffset(start + duration);
      // The current time in milliseconds becomes the item id, which applyChanges uses to remove
      // the preview.
      effectInfo.setItemId(System.currentTimeMillis());
      effectInfo.setLayerId(layerId);
    } else {
      // Working on a clone leaves originalEffect with the old code and title for applyChanges; the
      // clone is given the original's item id.
      effectInfo = originalEffect.clone();
      effectInfo.setItemId(originalEffect.getItemId());
    }

    if (childAdapter.getSelectedPosition() != -1)
      childRecycler.scrollToPosition(childAdapter.getSelectedPosition());
  }


  /**
   * Scans both groups in order and returns the first effect with the same code, or null when none
   * has it.
   */
  public VideoEffect findEffectModel(EffectInfo info) {
    for (List<VideoEffect> group : effectGroups) {
      for (VideoEffect effect : group) {
        if (effect.getEffectCode() == info.getEffectCode())
          return effect;
      }
    }
    return null;
  }

  @Override
  public void onEffectSelected(VideoEffect effect, int pos) {
    // Each tap rewrites the same working effect rather than adding one. It then applies that
    // effect, pauses playback, seeks to one unit before the effect's end (offset - 1), starts
    // preview playback and scrolls the timeline.
    PreviewActivity activity = (PreviewActivity) requireActivity();
    childAdapter.setSelectedPosition(pos);
    setSelectedEffect(effect);

    effectInfo.setTitle(effect.getEffectName());
    effectInfo.setEffectCode(effect.getEffectCode());
    long duration = activity.getTotalDuration() * 1000000L;
    activity.clearPendingTimes();
    activity.applyEffect(effectInfo);
    activity.pausePlaybackIfPlaying();
    activity.seekTo(effectInfo.getOffset() - 1);
    activity.setPreviewPlaying(true);
    // The scroll target is a fraction of the whole video: startPos 2,000,000 with total 10 gives
    // 2,000,000 / 10,000,000 = 0.2.
    activity.scrollTimelineTo(startPos * 1.0f / duration);

  }


  /**
   * In ADD_MODE the previewed effect is removed by item id. Otherwise the working copy gets the
   * original code and title back and is applied again. With no selection in ADD_MODE nothing was
   * applied, so nothing is removed.
   */
  public void applyChanges() {
    if (selectedEffect != null) {
      if (mType == ADD_MODE)
        ((PreviewActivity) requireActivity()).removeEffect(effectInfo.getItemId());
      else {
        effectInfo.setEffectCode(originalEffect.getEffectCode());
        effectInfo.setTitle(originalEffect.getTitle());
        ((PreviewActivity) requireActivity()).applyEffect(effectInfo);
      }
    }
    ((PreviewActivity) requireActivity()).sendControlsMessage(false);
    requireActivity().getSupportFragmentManager().popBackStack();
  }

  /**
   * Also switches the apply icon between ic_check and ic_check_unavailable, so applyButton must
   * already be found.
   */
  public void setSelectedEffect(VideoEffect selectedEffect) {
    this.selectedEffect = selectedEffect;
    if (selectedEffect != null)
      applyButton.setImageResource(R.drawable.ic_check);
    else
      applyButton.setImageResource(R.drawable.ic_check_unavailable);
  }

  @Override
  public void onParentSelected(int position) {
    // Refilled in place and redrawn; indexOf gives -1 when the selected effect is in the other
    // group, and that -1 is passed on to the adapter unchanged.
    effectsInGroup.clear();
    effectsInGroup.addAll(effectGroups.get(position));
    childAdapter.restoreSelectedPosition(effectGroups.get(position).indexOf(selectedEffect));
    childAdapter.notifyDataSetChanged();
    gridLayoutManager.scrollToPositionWithOffset(0, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_add_effect, container, false);
  }

  @Override
  public void onClick(View view) {
    // A rapid second tap is dropped before playback is paused or anything else runs.
    if (ClickGuard.isDoubleClick()) {
      return;
    }

    ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
    int id = view.getId();
    if (id == R.id.tv_apply) {
      // Without a chosen effect a toast asks for one and the fragment stays open.
      if (selectedEffect != null) {
        if (listener != null) {
          listener.onEffectApplied(effectInfo, mType);
        }
        ((PreviewActivity) requireActivity()).sendControlsMessage(false);
        requireActivity().getSupportFragmentManager().popBackStack();
      } else {
        GlobalToast.showResText(requireContext(), R.string.choose_an_effect);
      }

    } else if (id == R.id.tv_cancel) {
      // Cancel goes through the activity's back handling rather than popping here.
      requireActivity().onBackPressed();
    }
  }

  /**
   * Mtype carries the mode given to the factory, ADD_MODE or EDIT_MODE.
   */
  public interface EffectListener {

    void onEffectApplied(EffectInfo currentEffect, int Mtype);

  }

}
