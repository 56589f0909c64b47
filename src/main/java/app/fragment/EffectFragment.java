/*
 * Lists the project's effects on a timeline view and keeps them in step with the hosting
 * PreviewActivity, which plays the video and applies or removes each effect by item id.
 * newInstance puts the effects and the duration in seconds into the arguments. loadData reads them
 * back and hands the list and a shared position to the timeline, so it must run after initViews.
 * Timeline scrolls pause playback, seek the activity and set the busy flag that blocks the
 * buttons. Add and replace open AddEffectFragment, which reports back through onEffectApplied.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.dallavan.vmaker21.custom.view.timelineview.MediaShowView;
import com.dallavan.vmaker21.custom.view.timelineview.VideoShowView;
import com.bstech.slideshow.videomaker.R;

import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public
class EffectFragment extends BaseFragment
    implements View.OnClickListener,
               MediaShowView.MediaShowClickListener,
               VideoShowView.EditItemListener,
               VideoShowView.ScrollViewListener, AddEffectFragment.EffectListener {

        public final String tag = EffectFragment.class.getSimpleName();

        /**
         * Play position, in the same units as the timeline's current time. The same AtomicLong is
         * handed to the timeline in loadData, so a value set here is also seen there. It is
         * created in loadData.
         */
        public
        AtomicLong currentPosition;
        /**
         * Project length in seconds. It is multiplied by 1,000,000 wherever it is compared with
         * effect times in microseconds.
         */
        public
        long totalDuration;
        /**
         * Effect picked on the timeline, or null; remove, replace and scrollToSelected act on it.
         */
        public
        BaseInfo selectedEffect;
        public static final
        String KEY_EFFECTS_LIST = "keys.list.effects";
        private static final
        String KEY_TOTAL_DURATION = "keys.total.duration";
        public VideoShowView timelineView;
        /**
         * List order gives the layer ids that onDurationChanged and removeSelectedEffect renumber
         * from 0. loadData replaces this list with the one from the arguments.
         */
        public List<BaseInfo> effects = new ArrayList<>();
        public TextView emptyView;
        /**
         * True while the timeline is being scrolled. It is created in loadData, so isBusy, setBusy
         * and onPause need loadData to have run first.
         */
        public AtomicBoolean busy;

        /**
         * Sets new duration for project
         * @param newDurationInSecs - video duration in seconds
         */
        public
        void onDurationChanged (long newDurationInSecs) {
                // Until initViews has found the timeline, nothing happens here, and the new
                // duration is not stored either.
                if (timelineView != null) {
                        totalDuration = newDurationInSecs;
                        if (getArguments() != null) getArguments().putLong(KEY_TOTAL_DURATION, newDurationInSecs);
                        timelineView.setFullTime(newDurationInSecs);
                        // Layer ids are handed out again in list order: 0, 1, 2 and so on.
                        long effectIndex = 0;
                        long newDurationInUs = newDurationInSecs * 1000000;
                        Iterator<BaseInfo> iterator = effects.iterator();
                        while (iterator.hasNext()) {
                                // Every entry must be an EffectInfo, or this cast throws.
                                EffectInfo effectInfo = ((EffectInfo) iterator.next ());
                                effectInfo.setLayerId(effectIndex++);
                                // Only effects whose offset lies past the new end, in
                                // microseconds, are trimmed or dropped.
                                if (effectInfo.getOffset() <= newDurationInUs) continue;
                                // Example: a new length of 8 s gives 8,000,000 us. An effect with
                                // in-point 3,000,000 and offset 9,000,000 has 5,000,000 left, so
                                // it stays and its offset becomes 8,000,000. With in-point
                                // 7,800,000 only 200,000 remain, under the 500,000 floor, so it is
                                // removed.
                                long newDuration = newDurationInUs - effectInfo.getInPoint();
                                /*delete effect */
                                if (newDuration < 500000) {
                                        PreviewActivity activity = (PreviewActivity) requireActivity();
                                        activity.removeEffect(effectInfo.getItemId());
                                        // Removing through the iterator keeps the loop valid. The
                                        // selection is also cleared when it pointed at this
                                        // effect.
                                        iterator.remove();
                                        if (effectInfo == selectedEffect) {
                                                setSelectedEffect(null);
                                                timelineView.setSelectInfo(null);
                                        }
                                        // Undoes the increment above, so the next effect takes
                                        // over the removed effect's layer id.
                                        effectIndex--;
                                } else {
                                        effectInfo.setOffset(newDurationInUs);
                                        effectInfo.setDuration(newDuration);
                                        ((PreviewActivity) requireActivity()).applyEffect(effectInfo);
                                }

                        }
                        // One rebuild covers all changes. The empty label shows once no effect is
                        // left.
                        timelineView.rebuildLayout();
                        if (effects.size () == 0) emptyView.setVisibility(View.VISIBLE);
                }
        }


        /**
         * Builds the fragment with the effects and the duration stored in its arguments, where
         * loadData reads them back.
         */
        public static EffectFragment newInstance(long totalDuration, ArrayList<BaseInfo> effectInfos) {
                EffectFragment fragment = new EffectFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList(KEY_EFFECTS_LIST, effectInfos);
                args.putLong(KEY_TOTAL_DURATION, totalDuration);
                fragment.setArguments(args);
                // The duration is kept in this field and in the arguments, next to the effects
                // list.
                fragment.totalDuration = totalDuration;
                return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
                return inflater.inflate(R.layout.fragment_effect, container, false);
        }

        @Override
        public
        void initViews(View v) {
                timelineView = v.findViewById(R.id.dw_timeline);
                emptyView = v.findViewById(R.id.tv_empty);
        }

        @Override
        public
        void initListeners(View v) {
                v.findViewById(R.id.btn_add_eff).setOnClickListener(this);
                v.findViewById(R.id.btn_remove_eff).setOnClickListener(this);
                v.findViewById(R.id.btn_replace_eff).setOnClickListener(this);
        }

        @Override
        public void loadData(View v) {
                Bundle bundle = getArguments();
                effects = bundle.getParcelableArrayList(KEY_EFFECTS_LIST);
                // Falls back to the field when the key is missing.
                totalDuration = bundle.getLong(KEY_TOTAL_DURATION, totalDuration);
                busy = new AtomicBoolean(false);
                currentPosition = new AtomicLong();
                timelineView.setOnMediaShowClick(this);
                timelineView.setOnEditItemListener(this);
                timelineView.setOnScrollViewListener(this);
                timelineView.setDataAndTime(effects, currentPosition);
                timelineView.setFullTime(totalDuration);

                // The rebuild is queued on the timeline's message queue rather than run inside
                // loadData.
                timelineView.post(this::refreshTimeline);

        }

        private void refreshTimeline () {
                timelineView.rebuildLayout();
        }

        @Override
        public
        void onPause () {
                // Clears the touch state and the busy flag, so a scroll cut short by a pause does
                // not leave the buttons blocked.
                timelineView.resetTouchState();
                busy.set(false);
                super.onPause();
        }

        @Override
        public
        void onScrollStart () {
                /* Stops video */
                PreviewActivity activity = (PreviewActivity) requireActivity();
                activity.pausePlaybackIfPlaying();
                /* Blocks the buttons while scrolling */
                busy.set(true);
        }

        @Override
        public
        void onScrolled (int dx, int dy) {
                PreviewActivity activity = (PreviewActivity) requireActivity();
                // Each scroll step seeks the activity to the timeline's time and stores that time
                // as the play position.
                activity.seekTo(timelineView.getCurrentTime());
                currentPosition.set(timelineView.getCurrentTime());
        }


        @Override
        public
        void onScrollEnd () {
                busy.set(false);
        }

        public
        boolean isBusy () {
                return busy.get();
        }

        public
        long getCurrentTime () {
                return timelineView.getCurrentTime();
        }

        public
        long getPlayPosition () {
                return currentPosition.get();
        }


        public
        void setBusy (boolean busy) {
                this.busy.set(busy);
        }

        @Override
        public
        void onItemMoved (BaseInfo effectInfo) {
                setSelectedEffect(effectInfo);
                // A move also re-selects the effect and has the activity re-add all effects to its
                // muxer.
                timelineView.setSelectInfo(selectedEffect);
                ((PreviewActivity) requireActivity()).addEffectsToMuxer();
        }

        @Override
        public
        void onItemSelected (BaseInfo effectInfo) {
                setSelectedEffect(effectInfo);
                timelineView.setSelectInfo(selectedEffect);
        }

        @Override
        public
        void onItemResized (BaseInfo effectInfo) {
                // Only a resize pushes the changed effect to the activity. A move calls
                // addEffectsToMuxer instead, and a plain selection notifies nothing.
                setSelectedEffect(effectInfo);
                timelineView.setSelectInfo(selectedEffect);
                ((PreviewActivity) requireActivity()).applyEffect((EffectInfo) effectInfo);
        }

        @Override
        public
        void onClick (View view) {
                // ClickGuard drops taps that come too quickly after the last one.
                if (ClickGuard.isDoubleClick()) return;

                // While the timeline is scrolling, the buttons do nothing. busy is set in
                // onScrollStart and cleared in onScrollEnd and onPause.
                if (busy.get()) return;

                // Asks the timeline's parents not to intercept touch events.
                timelineView.requestDisallowInterceptTouchEvent(true);
                int id = view.getId();

                if (id == R.id.btn_add_eff) {
                        addNewEffect();
                } else if (id == R.id.btn_remove_eff) {
                        removeSelectedEffect();
                } else if (id == R.id.btn_replace_eff) {
                        // Replace needs a selection. With one, the edit screen opens on that
                        // effect in EDIT_MODE; without one, a toast asks the user to pick an
                        // effect.
                        if (selectedEffect != null) {
                                ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
                                AddEffectFragment fragment = AddEffectFragment.newInstanceFromEffect(this,
                                        (EffectInfo) selectedEffect,
                                        AddEffectFragment.EDIT_MODE);
                                replaceFragmentWithAnimation(fragment, R.id.container_add_effect);

                        } else {
                                GlobalToast.showResText(requireContext(), R.string.choose_effect_to_replace);
                        }
                }

        }


        /**
         * Opens AddEffectFragment in ADD_MODE with a start time and the current effect count. For
         * a 10 s project and a position of 9,600,000 us, only 400,000 remain, which is under
         * 500,000, so the new effect starts at 0.
         */
        public
        void addNewEffect () {
                long currentPosition;
                // With no effects the stored play position is used; otherwise the timeline's
                // current time is used.
                if (effects.size() == 0) currentPosition = this.currentPosition.get();
                else currentPosition = timelineView.getCurrentTime();

                /* Starts at the beginning when less than half a second is left */
                if (( totalDuration * 1000000)-currentPosition < 500000) currentPosition = 0;

                // Stops playing
                PreviewActivity parent = ((PreviewActivity) requireActivity());
                parent.pausePlaybackIfPlaying();
                AddEffectFragment fragment = AddEffectFragment.newInstance(this, currentPosition, effects.size(), AddEffectFragment.ADD_MODE);
                replaceFragmentWithAnimation(fragment, R.id.container_add_effect);
        }

        /**
         * Moves both the stored position and the timeline.
         */
        public
        void seekTo (long time) {
                currentPosition.set(time);
                timelineView.seekTo(time);
        }

        @Override
        public
        void onEffectApplied (EffectInfo effectInfo, int mode) {
                // Any mode other than ADD_MODE counts as a replace of the current selection.
                if (mode == AddEffectFragment.ADD_MODE) addEffect(effectInfo);
                else {
                        replaceSelectedEffect(effectInfo);
                }
        }

        public final
        void addEffect (EffectInfo effectInfo) {
                // The empty label is hidden only when the list goes from empty to one effect.
                if (effects.size() == 0) emptyView.setVisibility(View.GONE);
                effects.add(effectInfo);
                timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_ADD);
        }

        public final
        void removeSelectedEffect () {
                if (selectedEffect != null) {
                        // Layer ids above the removed one move down by one, so layers 0, 1, 2 with
                        // 1 removed become 0, 1.
                        long toDelete = selectedEffect.getLayerId();
                        ((PreviewActivity) requireActivity()).removeEffect(selectedEffect.getItemId());
                        effects.remove(selectedEffect);
                        for (BaseInfo effect : effects) {
                                if (effect.getLayerId() > toDelete) effect.setLayerId(effect.getLayerId() - 1);
                        }
                        setSelectedEffect(null);
                        timelineView.setSelectInfo(selectedEffect);
                        timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_MOVE);
                        if (effects.size () == 0) emptyView.setVisibility(View.VISIBLE);
                } else {
                        GlobalToast.showResText(requireContext(), R.string.choose_effect_to_remove);
                }
        }

        /**
         * Copies only the effect code and title into the selected effect; its timing and layer
         * stay the same. A selection must exist, and onClick checks for one before opening edit
         * mode.
         */
        public final
        void replaceSelectedEffect (EffectInfo effectInfo) {
                ((EffectInfo) selectedEffect).setEffectCode(effectInfo.getEffectCode());
                ((EffectInfo) selectedEffect).setTitle(effectInfo.getTitle());
                timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_SELECT);
        }


        public
        void setSelectedEffect (BaseInfo selectedEffect) {
                this.selectedEffect = selectedEffect;
        }

        /**
         * Drops the selection; returns false when nothing was selected.
         */
        public
        boolean exitEditMode () {
                if (selectedEffect == null) return false;
                setSelectedEffect(null);
                timelineView.setSelectInfo(null);
                return true;
        }

        /**
         * Returns min plus a random fraction of (max - min), cut to an int. For min 2 and max 5
         * this gives 2, 3 or 4, never 5, because Math.random is always below 1.
         */
        public static
        int randomInRange (long min, long max) {
                return (int) (Math.random()*( max-min )+min);
        }

        /**
         * Scrolls the timeline to the selected effect's index in the list. Returns false when
         * nothing is selected.
         */
        public
        boolean scrollToSelected () {
                if (selectedEffect != null) {
                        timelineView.scrollToItem(effects.indexOf(selectedEffect));
                        return true;
                } else {
                        return false;
                }
        }


}
