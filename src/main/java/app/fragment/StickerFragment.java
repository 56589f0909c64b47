/*
 * Manages image stickers and text stickers laid over a video preview. Each sticker is a timeline
 * item (a BaseInfo in stickerInfos) and a drawn sticker (a BaseSticker on the StickerView), and
 * the two are linked through stickerMap. Timeline callbacks (move, resize, select, scroll) copy in
 * and out times onto the drawn sticker and keep lastPosition in step with the playhead. Buttons
 * open add, text-input, animation and edit menus, and those menus report back through the listener
 * methods here. Most text-style callbacks fetch the view's current sticker as a TextSticker,
 * change one property and redraw. bindStickerView must run before any sticker handling, and
 * loadData must run before handlers that read stickerMap, isBusy or lastPosition.
 */
package app.fragment;

import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.StickerView;
import com.bs.tech.hsticker2.ZoomIconEvent;
import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.ListTextArt;
import com.bs.tech.hsticker2.text.ListTextFont;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.custom.view.timelineview.MediaShowView;
import com.dallavan.vmaker21.custom.view.timelineview.StickerInfo;
import com.dallavan.vmaker21.custom.view.timelineview.TextStickerInfo;
import com.dallavan.vmaker21.custom.view.timelineview.VideoShowView;
import com.dallavan.vmaker21.fragment.text.TextToolFragment;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.base.BaseFragment;
import adapters.PreviewPagerAdapter;
import app.media2.ClickGuard;
import app.media2.GlobalToast;
import data.ColorCatalog;
import com.bs.tech.hsticker2.DeleteIconEvent;
import com.bs.tech.hsticker2.DrawableSticker;
import com.bs.tech.hsticker2.FlipIconEvent;
import com.bs.tech.hsticker2.StickerIcon;
import sticker.text.TextSticker;
import textinput.InputTextFragment;
import androidx.core.content.ContextCompat;

/**
 * Implements the callback interfaces of the timeline, the sticker view and each child menu, so
 * those views and fragments call back into this one object.
 */
public class StickerFragment extends BaseFragment implements  View.OnClickListener, MediaShowView.MediaShowClickListener, StickerAnimationFragment.StickerAnimationListener, VideoShowView.EditItemListener, AddStickerFragment.StickerListener, VideoShowView.BlockTouchingCallback, TextToolFragment.TextEditListener, InputTextFragment.InputTextListener, VideoShowView.ScrollViewListener, StickerView.TimeLineCallBack {
    /**
     * Bundle key under which newInstance stores the parcelable list of BaseInfo items and loadData
     * reads it back.
     */
    public static  final String STICKER_LIST_KEY      = "keys.list.sticker";
    public final String TAG = StickerFragment.class.getSimpleName();
    public TextView            emptyView;
    public StickerView         stickerView;
    public VideoShowView       timelineView;
    /**
     * Timeline items in list order; an item's index here is what scrollToItem receives, and
     * changes are followed by onEditStateChanged or rebuildLayout so the timeline redraws.
     */
    public List<BaseInfo>      stickerInfos         = new ArrayList<>();
    /**
     * Links each timeline item to its drawn sticker; lookups depend on BaseInfo's equals and
     * hashCode as with any HashMap key, and a missing entry returns null, which the callers check.
     */
    public HashMap<BaseInfo, BaseSticker>        stickerMap;
    /**
     * Timeline item currently selected, or null; the edit, animation and remove buttons refuse to
     * act while it is null.
     */
    public BaseInfo            selectedInfo;

    /**
     * When true, seekTo ignores outside seeks; the object also serves as the monitor shared by
     * seekTo and setTimelineLock.
     */
    public AtomicBoolean       timelineLocked;
    /**
     * Last known playhead time, updated on scroll and seek; it sets the start of a new sticker
     * when the list is empty and decides whether a sticker is visible now.
     */
    public AtomicLong          lastPosition;
    /**
     * Shortest length a sticker may keep; with times in the same units as duration times
     * 1,000,000, 300000 is three tenths of one duration unit.
     */
    public static long         MIN_STICKER_DURATION = 300000L;

    /**
     * True while the timeline is being scrolled; onClick ignores taps while it is set, and onPause
     * clears it.
     */
    public AtomicBoolean       isBusy;
    /**
     * Built in initStickerListener; every setIcons call in this class passes delete, resize and
     * flip.
     */
    public StickerIcon         deleteIcon, flipIcon, resizeIcon, editIcon;
    /**
     * Whole-video length; multiplied by 1,000,000 to compare it with item times, for example 10
     * becomes 10,000,000.
     */
    public long duration;
    public String              pendingText = "";
    public int                pendingMode = 0;


    /**
     * The duration goes into the field, not the bundle, so only this instance gets it;
     * onDurationChanged can change it later.
     */
    public static StickerFragment newInstance(long duration, ArrayList<BaseInfo> listSticker) {

        Bundle args = new Bundle();

        StickerFragment fragment = new StickerFragment();
        args.putParcelableArrayList(STICKER_LIST_KEY,listSticker);
        fragment.setArguments(args);
        fragment.duration = duration;
        return fragment;
    }

    /**
     * A null colour item is ignored here, whereas the shadow, fill and border handlers treat null
     * as clearing that property.
     */
    @Override
    public void onTextGradientSelected(ColorItem t, int position) {
        if (t == null) return;
        if (stickerView == null) return;
        // The cast expects the current sticker to be a TextSticker, as it is while the text tool
        // is open; any other sticker type would throw ClassCastException.
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setTextGradient(t, position);
        stickerView.invalidate();
    }
    @Override
    public void onAllCapsToggled(boolean isTextAllCaps) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setAllCaps(isTextAllCaps);
        stickerView.invalidate();
    }

    /**
     * ADD_MODE appends the item to the timeline; any other mode only swaps the selected sticker's
     * image path. Both paths then undo the lock and single-select state that onClick set before
     * opening the menu.
     */
    @Override
    public void onStickerApplied(StickerInfo info, int mType) {
        if(mType == AddEffectFragment.ADD_MODE) {
            addSticker(info);
        } else {
            replaceSticker(info);
        }
        stickerView.setCanMultiSelect(true);
        stickerView.setLocked(false);
    }

    @Override
    public void initViews(View v) {
        timelineView = v.findViewById(R.id.timeline_sticker);
        emptyView    = v.findViewById(R.id.tv_empty);
    }

    /**
     * Closes the input screen first, then either creates a new text sticker or updates the text of
     * an existing one while keeping its center fixed.
     */
    @Override
    public void onTextConfirmed(TextStickerInfo textStickerInfoNew, int type) {
        ((PreviewActivity)requireActivity()).sendControlsMessage(false);
        requireActivity().getSupportFragmentManager().popBackStack();
        // A null title ends the flow after the editing flag is cleared and popBackStack is called.
        if (textStickerInfoNew.getTitle() == null) {
            return;
        }
        // For MODE_EDIT a new sticker is built. Its layer id is the current sticker count, which
        // puts it on top, and its end is inPoint plus duration, e.g. inPoint 2,000,000 and
        // duration 3,000,000 give offset and endTime 5,000,000.
        if(type == InputTextFragment.MODE_EDIT){
            textStickerInfoNew.setLayerId(stickerView.getStickerCount());
            TextSticker sticker = new TextSticker(requireContext(), stickerView.getWidth(), textStickerInfoNew.getTitle());
            long inPoint = textStickerInfoNew.getInPoint();
            textStickerInfoNew.setOffset(textStickerInfoNew.getDuration()+inPoint);
            long startPoint = textStickerInfoNew.getInPoint();
            textStickerInfoNew.setOffset(textStickerInfoNew.getDuration()+startPoint);
            sticker.startTime = textStickerInfoNew.getInPoint();
            sticker.endTime = textStickerInfoNew.getOffset();
            sticker.setText(textStickerInfoNew.getTitle());
            sticker.setTextGradient(ColorCatalog.getDefaultColor(), 0);
            sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
            sticker.rebuildLayout();
            sticker.tag = textStickerInfoNew;
            // The sticker goes into the view and the map before addSticker appends the item, and
            // the view stays locked in single-select while the text tool opened by showTextEditor
            // is in use.
            stickerView.addSticker(sticker);
            stickerMap.put(textStickerInfoNew, sticker);
            stickerView.setLocked(true);
            stickerView.setCanMultiSelect(false);
            addSticker(textStickerInfoNew);
            showTextEditor(sticker);
        }else{
            // Changing the text resizes the sticker, which moves its center, so the center is read
            // before and after and the matrix is shifted back by the difference. For example, a
            // center that moves from (200,100) to (240,100) is translated by (-40,0).
            TextSticker sticker = (TextSticker) stickerMap.get(textStickerInfoNew);
            PointF pointF_dep = sticker.getCenterPoint();
            sticker.setText(textStickerInfoNew.getTitle());
            sticker.setTag(textStickerInfoNew);
            PointF pointF_center = sticker.getCenterPoint();
            final float translateX = pointF_dep.x - pointF_center.x;
            final float translateY = pointF_dep.y - pointF_center.y;
            sticker.getMatrix().postTranslate(translateX, translateY);
            stickerView.invalidate();
            timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_SELECT);
        }

    }

    /**
     * All five buttons go to onClick, which switches on the view id.
     */
    @Override
    public void initListeners(View v) {
        v.findViewById(R.id.btn_add_sticker).setOnClickListener(this);
        v.findViewById(R.id.btn_add_text).setOnClickListener(this);
        v.findViewById(R.id.btn_edit_sticker).setOnClickListener(this);
        v.findViewById(R.id.btn_animation_sticker).setOnClickListener(this);
        v.findViewById(R.id.btn_remove_sticker).setOnClickListener(this);
    }
    /**
     * Pauses playback once a scroll starts; compareAndSet only flips busy from false to true, so
     * repeated starts are harmless.
     */
    @Override
    public void onScrollStart() {
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        isBusy.compareAndSet(false, true);
    }

    /**
     * A null art resets the sticker; otherwise the art is applied, and the layout is rebuilt in
     * both cases so width and height match the new content.
     */
    @Override
    public void onArtSelected(ListTextArt textArt, int position) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        // Read before the change so that removing a label art also triggers the re-centering
        // below.
        boolean wasLabel = currentSticker.getArt() != null && currentSticker.getArt().is_label;
        currentSticker.getWidth();
        currentSticker.getHeight();

        if (textArt == null) {
            currentSticker.reset();

        } else {
            currentSticker.applyArt(textArt);
        }
        currentSticker.rebuildLayout();

        // Only label arts are re-centered. Any that are wider than half the view are scaled down
        // to that half, e.g. a view 1000 wide and a label 800 wide give scale 500/800 = 0.625.
        if ((textArt != null && textArt.is_label) || wasLabel) {
            // chiều rộng mới sau hàm rebuildLayout
            float newWidth = currentSticker.getWidth();
            if (newWidth > stickerView.getWidth() * 0.5f) {
                float scale = stickerView.getWidth() * 0.5f / newWidth;
                stickerView.centerAndScaleSticker(currentSticker, scale);
            } else {
                stickerView.centerSticker(currentSticker);
            }
        }
        stickerView.invalidate();

        // Keeps the open text tool's controls in step with the sticker's new state.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        if (fragment != null && fragment.isAdded() && fragment instanceof TextToolFragment) {
            ((TextToolFragment) fragment).updateTextSticker(currentSticker, false);
        }
    }

    /**
     * Uses timelineView, which initViews sets. The lastPosition object is handed to the timeline
     * with the data, and the full time comes from the activity.
     */
    @Override
    public void loadData(View v) {

        stickerInfos   = getArguments().getParcelableArrayList(STICKER_LIST_KEY);
        timelineLocked = new AtomicBoolean(false);
        stickerMap     = new HashMap<>();
        isBusy         = new AtomicBoolean(false);
        lastPosition   = new AtomicLong(0);

        timelineView.setOnMediaShowClick(this);
        timelineView.setOnEditItemListener(this);
        timelineView.setOnScrollViewListener(this);
        timelineView.setDataAndTime(stickerInfos, lastPosition);
        timelineView.setFullTime(((PreviewActivity)requireActivity()).getTotalDuration());
        timelineView.setBlocktouchingCallBack(this);

        // Posted to the UI thread's queue so the rebuild runs on a later pass rather than during
        // this call.
        timelineView.post(() -> StickerFragment.this.refreshTimeline());
    }

    @Override
    public void onFontSelected(ListTextFont item) {
        if (item == null) return;
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setFont(item.font_path, item.isAssets);
        stickerView.invalidate();
    }

    /**
     * Hides the empty message only when the first item arrives, then appends and tells the
     * timeline an item was added.
     */
    public void addSticker(BaseInfo info) {
         if (stickerInfos.size() == 0) {
             emptyView.setVisibility(View.GONE);
         }
         stickerInfos.add(info);
         timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_ADD);
    }

    /**
     * When the current sticker is already a DrawableSticker, only its bitmap is swapped, which
     * keeps its position, size and times. Otherwise a new sticker is created from the info's
     * times, tagged with the info and registered in the map.
     */
    public void applyStickerDrawable(StickerInfo info) {
        stickerView.setLocked(false);
        BaseSticker currentSticker = stickerView.getCurrentSticker();
        BitmapDrawable d = new BitmapDrawable(getResources(), PreviewActivity.loadAssetBitmap(requireContext(),info.getPath()));
        DrawableSticker drawableSticker;
        if (currentSticker instanceof DrawableSticker) {
            drawableSticker = ((DrawableSticker) currentSticker);
            drawableSticker.setDrawable(d);
        }else{
            drawableSticker = new DrawableSticker(d, requireContext());
            drawableSticker.tag = info;

            // thu nhỏ một nửa quanh tâm nếu sticker vừa trong khung
            if (drawableSticker.getWidth() < stickerView.getWidth() && drawableSticker.getHeight() < stickerView.getHeight()) {
                // Sizes are halved with a shift, so the sticker shrinks by half about its own
                // center, e.g. a 400x300 sticker becomes 200x150 about (200,150).
                drawableSticker.matrix.postScale(0.5f, 0.5f, drawableSticker.getWidth() >> 1, drawableSticker.getHeight() >> 1);
            }
            drawableSticker.startTime = info.getInPoint();
            drawableSticker.endTime = info.getOffset();
            stickerView.addSticker(drawableSticker);
            stickerMap.put(info,drawableSticker);
            stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
        }

        stickerView.setShowIcons(true);
        stickerView.setHandlingSticker(drawableSticker);
    }

    /**
     * Same as addSticker but leaves the empty message alone.
     */
    public void addStickerToTimeline(BaseInfo info) {
        stickerInfos.add(info);
        timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_ADD);
    }

    /**
     * Copies the resized in and out points onto the drawn sticker, selects it, and seeks playback
     * to the timeline's time so the preview shows the new bounds.
     */
    @Override
    public void onItemResized(BaseInfo info) {
        BaseSticker sticker = stickerMap.get(info);
        if (sticker == null) return;
        sticker.setStartTime(info.getInPoint());
        sticker.setEndTime(info.getOffset());
        stickerView.setHandlingSticker(sticker);
        ((PreviewActivity)requireActivity()).seekTo(timelineView.getCurrentTime());
    }

    @Override
    public void onPause() {
        // Clears timeline touch, busy flag and sticker touching state before the super call.
        timelineView.resetTouchState();
        // Without these resets, onClick would keep ignoring taps after the fragment resumes,
        // because it checks both isBusy and stickerView.isTouching.
        isBusy.set(false);
        if (stickerView != null) {
            stickerView.setTouching(false);
            stickerView.invalidate();
        }
        super.onPause();
    }

    /**
     * Creates the four corner icons with their events and installs the sticker-view listener; only
     * selection, touch end and delete carry logic.
     */
    public final void initStickerListener(){
        deleteIcon = new StickerIcon(requireContext(), ContextCompat.getDrawable(requireContext(), dw.nativemedia.R.drawable.icon_delete2), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        resizeIcon = new StickerIcon(requireContext(), ContextCompat.getDrawable(requireContext(), dw.nativemedia.R.drawable.icon_resize2), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());

        flipIcon  = new StickerIcon(requireContext(), ContextCompat.getDrawable(requireContext(), dw.nativemedia.R.drawable.icon_flip2),  1);
        flipIcon.setIconEvent(new FlipIconEvent());

        editIcon = new StickerIcon(requireContext(), ContextCompat.getDrawable(requireContext(), dw.nativemedia.R.drawable.icon_edit2),  2);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDragFinished(@NonNull BaseSticker s) {

            }
            @Override
            public void onStickerFlipped(@NonNull BaseSticker s) {

            }
            @Override
            public void onStickerDoubleTapped(@NonNull BaseSticker s) {

            }
            @Override
            public void onStickerAdded(@NonNull BaseSticker s) {

            }

            @Override
            public void onStickerAction(@NonNull BaseSticker s, int handlingAction) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull BaseSticker s) {

            }

            @Override
            public void onStickerSelected(@NonNull BaseSticker s, boolean byTouch) {
               Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
                // While the add, animation or text menu is open, selection changes from the view
                // are ignored so the open menu keeps its sticker.
                if (fragment instanceof AddStickerFragment ||  fragment instanceof StickerAnimationFragment ||fragment instanceof TextToolFragment) return;
                onStickerTouched(s, byTouch);
            }

            @Override
            public void onTouchFinished() {
                // After a gesture, the timeline scrolls back to the selected item's index in
                // stickerInfos.
                if (selectedInfo != null) {
                    timelineView.scrollToItem(stickerInfos.indexOf(selectedInfo));
                }
            }
            @Override
            public void onStickerDeleted(@NonNull BaseSticker s, int action) {
                // Drops the selected item from the list and map first; the existing note below
                // covers closing an open menu.
                if (selectedInfo != null) removeCurrentSticker();
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
                // When one of those menus is open, multi-select is restored and popBackStack is called on
                // getSupportFragmentManager().
                if (fragment instanceof AddStickerFragment ||  fragment instanceof StickerAnimationFragment || fragment instanceof TextToolFragment) {
                    stickerView.setCanMultiSelect(true);
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Undoes the menu's lock, clears the handled sticker and refreshes the view for lastPosition.
     */
    @Override
    public void onStickerRemoved(StickerInfo info) {
        stickerView.setCanMultiSelect(true);
        stickerView.setLocked(false);
        stickerView.setHandlingSticker(null);
        stickerView.updateStickersAt(getLastPosition());
    }

    /**
     * Only MODE_EDIT undoes the lock and single-select state; other types leave the view as it is.
     */
    @Override
    public void onTextCancelled(int type) {
        if(type == InputTextFragment.MODE_EDIT){
            stickerView.setLocked(false);
            stickerView.setCanMultiSelect(true);
        }
    }
    /**
     * Returns true and scrolls to the selection when there is one, otherwise false with no effect.
     */
    public boolean selectCurrentInfo() {
        if (selectedInfo != null) {
            timelineView.scrollToItem(stickerInfos.indexOf(selectedInfo));
            return true;
        }
        return false;
    }

    @Override
    public void onShadowYChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setShadowY(progress);
        stickerView.invalidate();

    }

    /**
     * Runs after the view selects a sticker. It unlocks the view, brings the sticker to the top
     * layer, sets its icons and, for a touch, scrolls the timeline to its item.
     */
    public final void onStickerTouched(BaseSticker sticker, boolean byTouch) {
        if (stickerView == null) return;
        stickerView.setLocked(false);
        stickerView.setCanMultiSelect(true);
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        // With the add menu open for a different sticker, the touch is ignored so that menu keeps
        // editing its own sticker.
        if (fragment instanceof AddStickerFragment && ((AddStickerFragment) fragment).getStickerInfo() != sticker.getTag()) return;

        int currentFocusedIndex = stickerView.getCurrentStickerPosition();
        BaseSticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        ((PreviewActivity)requireActivity()).pausePlaybackIfPlaying();
        // The playhead is read from the fragment the activity holds at STICKER_MENU, not from this
        // instance's field.
        long lastPosition = ((StickerFragment) ((PreviewActivity)requireActivity()).getFragmentAt(PreviewPagerAdapter.STICKER_MENU)).getLastPosition();
        // Sticker không hiển thị tại thời điểm hiện tại
        if (currentSticker.getStartTime() > lastPosition || currentSticker.getEndTime() < lastPosition)
            return;

        // Moves the focused sticker to the top by swapping it with the last index, e.g. with 5
        // stickers index 1 swaps with 4; index 4 or -1 is left alone.
        if (currentFocusedIndex >= 0 && currentFocusedIndex < stickerView.getStickersList().size() - 1) {
            stickerView.swapLayers(currentFocusedIndex, stickerView.getStickersList().size() - 1);
        }
        if (currentSticker instanceof DrawableSticker) {
            stickerView.setShowIcons(true);
            stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
        } else if (currentSticker instanceof TextSticker) {
            stickerView.setShowIcons(true);
            stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
        }

        // Only a touch that picks a different item, compared by item id, scrolls the timeline;
        // selecting the same item again does not.
        if (byTouch && (selectedInfo == null || selectedInfo.getItemId() != ((BaseInfo) sticker.getTag()).getItemId())) {
            timelineView.scrollToItem(stickerInfos.indexOf(((BaseInfo) sticker.getTag())));
        }
    }

    @Override
    public void onShadowXChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setShadowX(progress);
        stickerView.invalidate();

    }

    /**
     * Updates only the list, the map and the layer ids; the drawn sticker is not removed here,
     * because this is reached from the view's delete callback.
     */
    public final void removeCurrentSticker() {
        if (selectedInfo == null) return;
        long rmlayerId = selectedInfo.getLayerId();
        stickerMap.remove(selectedInfo);
        stickerInfos.remove(selectedInfo);


        // Layer ids stay dense, e.g. ids 0,1,2,3 with 1 removed become 0,1,2.
        for (BaseInfo info : stickerInfos) {
            if (info.getLayerId() > rmlayerId ) {
                info.setLayerId(info.getLayerId() - 1);
            }
        }
        setSelectedInfo(null);
        timelineView.setSelectInfo(selectedInfo);
        timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_MOVE);
        if (stickerInfos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        ((PreviewActivity)requireActivity()).sendControlsMessage(false);
    }

    @Override
    public void onBorderWidthChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setBorderWidth(progress);
        stickerView.invalidate();
    }

    /**
     * Expects selectedInfo to be a StickerInfo; only the path changes, and times and layer stay as
     * they were.
     */
    public void replaceSticker(StickerInfo newSticKerInfo) {
        ((StickerInfo) selectedInfo).setPath(newSticKerInfo.getPath());
        timelineView.onEditStateChanged(VideoShowView.EDIT_STATE_SELECT);
    }

    @Override
    public void onOpacityChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setAlpha(progress);
        stickerView.invalidate();
    }

    /**
     * Synchronizes on the same object as seekTo, so a seek cannot run between its lock check and
     * its seek.
     */
    public void setTimelineLock(Boolean isLock) {
        synchronized (timelineLocked) {
            timelineLocked.set(isLock);
        }
    }
    /**
     * Must run before sticker handling because it creates the icons and the operation listener
     * that other methods rely on.
     */
    public void bindStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
        initStickerListener();
        this.stickerView.setTimeLineCallBack(this);

    }

    @Override
    public void onShadowRadiusChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setShadowRadius(progress);
        stickerView.invalidate();
    }

    /**
     * Hands the text tool the sticker and the selected item cast to TextStickerInfo, so the
     * selection must be text, and turns multi-select off while the tool is open.
     */
    public final void showTextEditor(TextSticker sticker) {
        stickerView.prepareTextEditing();
        ((PreviewActivity)requireActivity()).sendControlsMessage(true);
        stickerView.setShowIcons(true);
        stickerView.setCanMultiSelect(false);
        replaceFragmentWithAnimation(TextToolFragment.newInstance(1, sticker, (TextStickerInfo) selectedInfo, this), R.id.container_preview_menu);
    }

    @Override
    public void onBackgroundOpacityChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setFillAlpha(progress);
        stickerView.invalidate();
    }

    /**
     * Trims items that run past the new end. Layer ids are renumbered 0..n-1 in list order; a
     * removed item takes back its id.
     */
    public void onDurationChanged(long duration) {
        if (timelineView == null) return;
        this.duration = duration;
        timelineView.setFullTime(duration);
        Iterator<BaseInfo> iterator = stickerInfos.iterator();
        long newEndPoint = duration * 1000000L;
        long localLayerId = 0;
        while (iterator.hasNext()) {
            BaseInfo info = iterator.next();
            BaseSticker sticker = stickerMap.get(info);
            info.setLayerId(localLayerId);
            localLayerId += 1;
            // Example with duration 10: the end is 10,000,000. An item from 9,800,000 to
            // 11,000,000 would keep 200,000, which is under 300,000, so it is removed. One from
            // 9,000,000 is cut to end at 10,000,000 with duration 1,000,000.
            if (info.getOffset() > newEndPoint) {
                long newDuration = newEndPoint - info.getInPoint();
                if (newDuration < MIN_STICKER_DURATION) {

                    stickerView.remove(sticker);
                    iterator.remove();
                    localLayerId -= 1;
                } else {
                    if (sticker != null) {
                        sticker.setEndTime(newEndPoint);
                    }
                    info.setOffset(newEndPoint);
                    info.setDuration(newDuration);
                }
            }

        }
        timelineView.rebuildLayout();

        if (stickerInfos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the moved item, copies its new times onto the sticker and seeks the preview to the
     * timeline's time.
     */
    @Override
    public void onItemMoved(BaseInfo baseInfo) {
        setSelectedInfo(baseInfo);
        BaseSticker sticker = stickerMap.get(baseInfo);
        if (sticker == null) return;
        sticker.setStartTime(baseInfo.getInPoint());
        sticker.setEndTime(baseInfo.getOffset());
        stickerView.setHandlingSticker(sticker);
        ((PreviewActivity)requireActivity()).seekTo(timelineView.getCurrentTime());
    }

    /**
     * A null item clears the view's handled sticker; otherwise the mapped sticker becomes the
     * handled one.
     */
    @Override
    public void onItemSelected(BaseInfo baseInfo){
        setSelectedInfo(baseInfo);
        timelineView.setSelectInfo(selectedInfo);
        if (baseInfo != null) {
            BaseSticker sticker = stickerMap.get(baseInfo);
            stickerView.setHandlingSticker(sticker);
        } else if (stickerView != null) {
            stickerView.setHandlingSticker(null);
        }
    }
    /**
     * Ignored while locked; lastPosition takes the time the timeline reports after seeking, not
     * the argument.
     */
    public void seekTo(long time) {
        synchronized (timelineLocked) {
            if (timelineLocked.get()) return;
            timelineView.seekTo(time);
            lastPosition.set(timelineView.getCurrentTime());
        }
    }

    /**
     * Undoes the menu's lock and refreshes the view for lastPosition after an edit.
     */
    @Override
    public void onStickerChanged(StickerInfo oldStickerInfo) {
        stickerView.setCanMultiSelect(true);
        stickerView.setLocked(false);

        stickerView.updateStickersAt(getLastPosition());
    }

    /**
     * A null item clears the shadow; otherwise the gradient at the given position is applied.
     */
    @Override
    public void onShadowColorSelected(ColorItem item, int position) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (item == null) {
            currentSticker.clearShadow();
        } else {
            currentSticker.setShadowGradient(item, position);
        }
        stickerView.invalidate();
    }


    /**
     * Taps are dropped on a double click, during a timeline scroll or during a sticker gesture, in
     * that order.
     */
    @Override
    public void onClick(View v) {
        if (ClickGuard.isDoubleClick()) return;
        if (isBusy.get()) return;
        if (stickerView.isTouching()) return;

        timelineView.requestDisallowInterceptTouchEvent(true);
        switch (v.getId()) {
            case R.id.btn_add_sticker:

                // With no stickers yet the cached lastPosition is used; otherwise the live
                // timeline time.
                long currentTime = 0;
                if (stickerInfos.size() == 0) {
                    currentTime = lastPosition.get();
                } else {
                    currentTime = timelineView.getCurrentTime();
                }
                // If less than the minimum remains before the end, the new sticker starts at 0,
                // e.g. end 10,000,000 and current 9,800,000 leave 200,000, so it starts at 0.
                if (duration * 1000000L - currentTime < MIN_STICKER_DURATION) currentTime = 0;
                if (selectedInfo != null) {
                    timelineView.scrollToItem(stickerInfos.indexOf(selectedInfo));
                }
                stickerView.setCanMultiSelect(false);
                stickerView.setLocked(true);
                ((PreviewActivity)requireActivity()).pausePlaybackIfPlaying();
                // The current item count is passed along with the start time.
                replaceFragmentWithAnimation(AddStickerFragment.newInstance(this, stickerInfos.size(), currentTime), R.id.container_preview_menu);
                break;

            case R.id.btn_add_text:
                currentTime = 0;
                if (stickerInfos.size() == 0) {
                    currentTime = lastPosition.get();
                } else {
                    currentTime = timelineView.getCurrentTime();
                }
                if (duration * 1000000L - currentTime < MIN_STICKER_DURATION) currentTime = 0;
                ((PreviewActivity)requireActivity()).pausePlaybackIfPlaying();
                if (selectedInfo != null) {
                    timelineView.scrollToItem(stickerInfos.indexOf(selectedInfo));
                }
                stickerView.setCanMultiSelect(false);
                stickerView.setLocked(true);

                // Text input opens in the full preview container, not the menu container used by
                // the other menus.
                replaceFragmentWithAnimation(InputTextFragment.ofText("", null, currentTime).setListener(this), R.id.container_preview);
                break;
            case R.id.btn_animation_sticker:
                // Needs both a selected item and a current sticker on the view, otherwise a toast
                // is shown.
                if (selectedInfo == null || stickerView.getCurrentSticker() == null) {
                    GlobalToast.showResText(requireContext(), R.string.choose_sticker_to_edit);
                    return;
                }
                ((PreviewActivity)requireActivity()).pausePlaybackIfPlaying();
                stickerView.setCanMultiSelect(false);
                replaceFragmentWithAnimation(StickerAnimationFragment.newInstance(stickerView.getCurrentSticker(), this), R.id.container_preview_menu);
                break;
            case R.id.btn_edit_sticker:
                ((PreviewActivity)requireActivity()).pausePlaybackIfPlaying();

                if (selectedInfo == null || stickerView.getCurrentSticker() == null) {
                    GlobalToast.showResText(requireContext(), R.string.choose_sticker_to_edit);
                    return;
                }
                ((PreviewActivity)requireActivity()).pausePlaybackIfPlaying();
                stickerView.setCanMultiSelect(false);
                BaseSticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof DrawableSticker) {
                    replaceFragmentWithAnimation(AddStickerFragment.newInstanceFromSticker(this, selectedInfo, AddStickerFragment.EDIT_MODE), R.id.container_preview_menu);
                } else if (sticker instanceof TextSticker) {
                    showTextEditor((TextSticker)sticker);
                }
                // If the sticker is visible at lastPosition nothing more happens; otherwise the
                // timeline scrolls to the sticker's midpoint.
                if (sticker.getEndTime() >= lastPosition.get() && sticker.getStartTime() <= lastPosition.get()) {
                    return;
                }
                long startTime = sticker.getStartTime();
                // Midpoint rounded half up, e.g. start 2,000,000 and end 5,000,000 give 3,500,000,
                // which is then turned into pixels.
                double goalTime = Math.ceil((sticker.getEndTime() + startTime)/2.0f - 0.5);
                int posToScroll = (int) (timelineView.getPixelPerMicroSecs() * goalTime);
                timelineView.scrollTimeline(posToScroll, timelineView.getScrollY());
                break;
            case R.id.btn_remove_sticker:
                if (selectedInfo == null || stickerView.getCurrentSticker() == null) {
                    GlobalToast.showResText(requireContext(), R.string.choose_sticker_to_remove);
                    return;
                }
                // Removal goes through the view, whose delete listener updates the list and map
                // via onStickerDeleted.
                stickerView.removeCurrentSticker();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTypefaceStyleChanged(int progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setTypefaceStyle(progress);
        stickerView.invalidate();
    }

    /**
     * A null colour resets the fill; otherwise the fill gradient is set.
     */
    @Override
    public void onBackgroundColorSelected(ColorItem t, int position) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (t == null) {
            currentSticker.resetFill();
        } else {
            currentSticker.setFillGradient(t, position);
        }
        stickerView.invalidate();
    }

    /**
     * A null colour clears the border; otherwise the border gradient is set.
     */
    @Override
    public void onBorderGradientSelected(ColorItem t, int position) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (t == null) {
            currentSticker.clearBorder();
        } else {
            currentSticker.setBorderGradient(t, position);
        }
        stickerView.invalidate();
    }

    /**
     * The value is passed as the first spacing argument, with the second fixed at 1.
     */
    @Override
    public void onLineSpacingChanged(float style) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setLineSpacing(style, 1f);
        stickerView.invalidate();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    /**
     * Clears busy only if it was set, the counterpart of onScrollStart.
     */
    @Override
    public void onScrollEnd() {
        isBusy.compareAndSet(true, false);
    }

    /**
     * Restores multi-select, which was turned off before the animation menu opened.
     */
    @Override
    public void onAnimationApplied() {
        stickerView.setCanMultiSelect(true);
    }

    /**
     * Restores multi-select, which was turned off before the edit menu opened.
     */
    @Override
    public void onEditAccepted() {
        stickerView.setCanMultiSelect(true);
    }

    @Override
    public void onUnderlineToggled(boolean underline) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setUnderline(underline);
        stickerView.invalidate();
    }

    /**
     * Opens the text input for the existing item in the full preview container so its text can be
     * retyped; the result comes back through onTextConfirmed.
     */
    @Override
    public void onKeyboardClicked(TextSticker currentSticker, TextStickerInfo stickerInfo) {
        if (currentSticker == null) return;
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        if (fragment != null && fragment.isAdded()) {
            boolean isTextTool = fragment instanceof TextToolFragment;
        }

        InputTextFragment mInputTextFragment = InputTextFragment.ofSticker(stickerInfo).setListener(this);
        replaceFragment(mInputTextFragment, R.id.container_preview);
    }

    /**
     * Asks the sticker to reset its style and redraws.
     */
    @Override
    public void onTextStyleReset() {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.resetStyle();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setAlignment(alignment);
        stickerView.invalidate();
    }

    @Override
    public void onLetterSpacingChanged(float progress) {
        if (stickerView == null) return;
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        currentSticker.setLetterSpacing(progress);
        stickerView.invalidate();
    }

    /**
     * Posted from loadData.
     */
    private void refreshTimeline() {
        timelineView.rebuildLayout();
    }

    /**
     * Cached playhead; use getCurrentTime for the timeline's live value.
     */
    public long getLastPosition() {
        return lastPosition.get();
    }

    public long getCurrentTime() {
        return timelineView.getCurrentTime();
    }
    /**
     * Caches the timeline's time on every scroll step and passes it to the activity's playback
     * display.
     */
    @Override
    public void onScrolled(int scrollX, int scrollY) {
        lastPosition.set(timelineView.getCurrentTime());
        ((PreviewActivity)requireActivity()).updatePlaybackTime(lastPosition.get());
    }

    /**
     * The timeline blocks its own touches while a sticker gesture is in progress.
     */
    @Override
    public boolean isTouchBlocked() {
        return stickerView.isTouching();
    }

    /**
     * Resets the sticker and sets the default text colour; a sticker that had a label art is
     * re-centered, and the open text tool is refreshed.
     */
    @Override
    public void onStyleReset() {
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        boolean wasLabel = currentSticker.getArt() != null && currentSticker.getArt().is_label;
        currentSticker.reset();
        currentSticker.setTextGradient(ColorCatalog.getDefaultColor(), 0);

        if (wasLabel) {
            stickerView.centerSticker(currentSticker);
        }

        stickerView.invalidate();

        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        if (fragment != null && fragment.isAdded() && fragment instanceof TextToolFragment) {
            ((TextToolFragment) fragment).updateTextSticker(currentSticker, false);
        }
    }

    public void onTimelineEmpty() {
    }

    public void setSelectedInfo(BaseInfo selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    /**
     * Drops the selection; returns false when nothing was selected.
     */
    public boolean exitEditMode() {
        // Clears the selection on this fragment and on the timeline; the view's handled sticker is
        // left as it is.
        if (selectedInfo == null) return false;
        setSelectedInfo(null);
        timelineView.setSelectInfo(null);
        return true;
    }

    /**
     * Reports the scroll flag that onScrollStart and onScrollEnd keep.
     */
    @Override
    public boolean isBusy() {
        return isBusy.get();
    }
}
