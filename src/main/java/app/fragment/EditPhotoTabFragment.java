/*
 * Lets the user manage a scene's photos in a horizontal list: reorder by drag, replace from the
 * gallery, crop or edit, and pick a transition for the selected photo. photos feeds the adapter
 * and mirrors sceneMode's media list. currentMedia and currentPositon mark the selection that the
 * crop, replace and transition callbacks act on. Each change is pushed to EditSceneActivity. A
 * drag starts in onPhotoDeselected, which records draggingIndex and locks the tabs, and ends in
 * onPhotoSelected, which moves the item and resets the index to -1. Saved edits are finished later
 * by PhotoChangeHandler, which is paused and resumed with the fragment.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PhotoEditAdapter;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentHandler;

import touch.DragCallback;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.EditSceneActivity;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;

import app.editor2.EditImageFragment;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observer;

import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.media2.StorageUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class EditPhotoTabFragment extends BaseFragment implements PhotoEditAdapter.PhotoActionListener, GalleryFragment.GalleryItemPickListener, View.OnClickListener, CropFragment.CropListener, TransitionFragment.TransitionListener, EditImageFragment.EditImageCallback {

    public RecyclerView rvPhoto;

    // index of the photo being dragged, -1 while no drag is in progress
    public AtomicInteger draggingIndex = new AtomicInteger(-1);


    /**
     * Built in loadData around photos. Change notifications go through this object.
     */
    public PhotoEditAdapter adapter;
    /**
     * Scene read from the arguments. Reorders, replacements and setMediaList write back into its
     * media list.
     */
    public SceneMode sceneMode;

    public static String KEY_SCENE_MODE = "Key.Scene.Mode";


    /**
     * Same list instance the adapter was given in loadData. setMediaList clears and refills it
     * rather than assigning a new list, so the adapter keeps seeing it.
     */
    public List<MediaModel> photos = new ArrayList<>();

    public ItemTouchHelper dragHelper;

    public final String TAG = EditPhotoTabFragment.class.getSimpleName();

    public static EditPhotoTabFragment newInstance(SceneMode sceneMode) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SCENE_MODE, sceneMode);
        EditPhotoTabFragment fragment = new EditPhotoTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_photo_tab, container, false);
    }

    /**
     * Set by updatePlaceholderState when any photo still uses the blank image path.
     */
    public AtomicBoolean hasPlaceholder = new AtomicBoolean(false);


    @Override
    public void onPhotoSelected(int pos) {
        // Dropping on the starting slot moves nothing. Tabs are still unlocked and the drag index
        // reset below.
        if (draggingIndex.get() != pos) {
            // Transition indexes are saved by slot before the move, so they stay with positions
            // rather than following the photo.
            List<Integer> transitionIndx = new ArrayList<>();
            for (MediaModel mediaModel : photos) {
                transitionIndx.add(mediaModel.getTransitionIndx());
            }
            // A copy is taken before removal so the moved entry can be inserted at the drop slot.
            MediaModel m = photos.get(draggingIndex.get()).copy();
            // The cast makes this call remove(int index). Passing the Integer itself would call
            // remove(Object) and look for an equal element instead.
            photos.remove((int) draggingIndex.get());
            photos.add(pos, m);
            int i = 0;
            List<MediaModel> mediaModels = new ArrayList<>();
            for (MediaModel mediaModel : photos) {
                mediaModel.setImgIndx(i);
                // Example: A,B,C with transitions t0,t1,t2, and A dragged to slot 2. The list
                // becomes B,C,A, with B getting t0, C t1 and A t2.
                mediaModel.setTransitionIndx(transitionIndx.get(photos.indexOf(mediaModel)));
                mediaModels.add(mediaModel.copy());
                i++;
            }
            // sceneMode receives copies, while photos keeps the moved instances.
            sceneMode.setMediaModels(mediaModels);
            adapter.setSelectedPosition(pos);
            // The dropped photo becomes the current one. If it is a blank placeholder, this also
            // opens the gallery.
            onPhotoClick(photos.get(pos), pos);
            adapter.notifyDataSetChanged();
            ((EditSceneActivity) requireActivity()).updateSceneMedia(mediaModels);
        }
        ((EditSceneActivity) requireActivity()).setTabTouchEnabled(true);
        draggingIndex.set(-1);
    }

    @Override
    public void loadData(View mainView) {
        // Handler created here and used by onImageSaved, onPause, onResume and onDestroy.
        messageHandler = new PhotoChangeHandler();
        // The arguments are read without a null check, so the fragment must come from newInstance.
        sceneMode = getArguments().getParcelable(KEY_SCENE_MODE);
        // With no media, photos stays empty and currentMedia stays null. The crop and transition
        // buttons then only show a toast.
        if (sceneMode.getMediaModels() != null && sceneMode.getMediaModels().size() > 0) {
            photos = new ArrayList<>();
            photos.addAll(sceneMode.getMediaModels());
            currentMedia = photos.get(0);
        }

        adapter = new PhotoEditAdapter(requireContext(), photos, this);
        LinearLayoutManager llm = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rvPhoto.setLayoutManager(llm);
        DragCallback dragCallback = new DragCallback(adapter, false);
        dragHelper = new ItemTouchHelper(dragCallback);
        // With one photo the drag helper is never attached, so reordering stays off.
        if (photos.size() > 1) {
            updatePlaceholderState();
        }
        rvPhoto.setAdapter(adapter);
    }

    @Override
    public void initViews(View mainView) {
        rvPhoto = mainView.findViewById(R.id.rv_photo);
    }

    @Override
    public void initListeners(View mainView) {
        mainView.findViewById(R.id.btn_crop).setOnClickListener(this);
        mainView.findViewById(R.id.btn_replace).setOnClickListener(this);
        mainView.findViewById(R.id.btn_transition).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped on a double click, while the activity is loading, or during a drag.
        if (ClickGuard.isDoubleClick()) {
            return;
        }

        if (((EditSceneActivity) requireActivity()).isLoading()) {
            return;
        }

        if (this.isDragging()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_crop) {
            // Crop needs a selected photo whose file exists on disk and which is not the blank
            // placeholder image.
            if (currentMedia != null && new File(currentMedia.getPath()).exists() && !currentMedia.getPath().equals(StorageUtils.getBlankImagePath(requireContext()))) {
                // Opens the editor straight away rather than through loadBitmapAndEdit. The edited
                // image returns through onImageSaved.
                openEditFragment(null);
                MyApplication.showAdIfAllowed(requireActivity());
            } else {
                GlobalToast.showText(getContext(), getString(R.string.please_replace_photo_first));
            }

        } else if (id == R.id.btn_replace) {
            ((EditSceneActivity) requireActivity()).pausePlayback();
            // The picked image comes back through onGalleryItemChosen.
            replaceFragmentWithAnimation(GalleryFragment.newInstanceForGalleryPick(3, this), R.id.container_edit_scene);
            MyApplication.showAdIfAllowed(requireActivity());

        } else if (id == R.id.btn_transition) {
            // Transition is refused only when nothing is selected or the selection is the blank
            // image. File existence is not checked here.
            if (currentMedia == null || currentMedia.getPath().equals(StorageUtils.getBlankImagePath(requireContext()))) {
                GlobalToast.showText(getContext(), getString(R.string.please_replace_photo_first));
            } else {
                replaceFragmentWithAnimation(TransitionFragment.newInstance(currentMedia, sceneMode, this), R.id.container_menu_edit_scene);
            }
        }
    }

    /**
     * Selected photo that crop, edit and transition act on. It is null until loadData finds media
     * or a photo is clicked.
     */
    public MediaModel currentMedia;

    /**
     * Pauses playback and raises the loading flag. It then builds a bitmap on the io scheduler
     * and, on the main thread at completion, opens the editor, which clears the flag.
     */
    public final void loadBitmapAndEdit(MediaModel mediaModel, Context context) {
        ((EditSceneActivity) requireActivity()).pausePlayback();
        ((EditSceneActivity) requireActivity()).setLoading(true);
        Observable
                .fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        return Bitmap.createBitmap(1, 1, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    public Bitmap bm;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Bitmap bitmap) {
                        bm = bitmap;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        openEditFragment(bm);
                    }
                });
    }


    /**
     * Index of the selected photo in photos. The crop, save, gallery, transition and handler paths
     * all write to this slot.
     */
    public int currentPositon = 0;

    @Override
    public void onPhotoClick(MediaModel mediaModel, int position) {
        currentMedia = mediaModel;
        currentPositon = position;
        // Tapping a blank placeholder goes straight to the gallery so it can be filled.
        if (mediaModel.getPath().equals(StorageUtils.getBlankImagePath(requireContext()))) {
            replaceFragmentWithAnimation(GalleryFragment.newInstanceForGalleryPick(3, this), R.id.container_edit_scene);
        }
    }

    public PhotoChangeHandler messageHandler;

    @Override
    public void onCropped(MediaModel mediaModel) {
        // The whole item is replaced in photos, but only the path is copied into sceneMode's
        // entry.
        photos.set(currentPositon, mediaModel);
        sceneMode.getMediaModels().get(currentPositon).setPath(mediaModel.getPath());
        ((EditSceneActivity) requireActivity()).replacePhoto(currentPositon, mediaModel.getPath());
        adapter.notifyItemChanged(currentPositon);
    }

    /**
     * Clears the loading flag raised by loadBitmapAndEdit. The bitmap argument is not passed on to
     * the editor.
     */
    public void openEditFragment(Bitmap bitmap) {
        ((EditSceneActivity) requireActivity()).setLoading(false);
        EditImageFragment editFragment = EditImageFragment.newInstance(currentMedia, 0);
        editFragment.withListener(this);
        replaceFragmentWithAnimation(editFragment, R.id.container_edit_scene);
    }

    @Override
    public void onImageSaved(MediaModel mediaModel) {
        // The lists are updated at once. Popping the editor, notifying the activity and refreshing
        // the row are left to the handler 100 ms later.
        photos.set(currentPositon, mediaModel);
        sceneMode.getMediaModels().get(currentPositon).setPath(mediaModel.getPath());
        Message message = messageHandler.createMessage(PhotoChangeHandler.MSG_PHOTO_REPLACED);
        message.obj = mediaModel;
        messageHandler.sendMessageDelayed(message, 100L);
    }

    @Override
    public void onTransitionSelected(int transitionIndex, boolean isAllScene, boolean isSelectAll) {
        ((EditSceneActivity) requireActivity()).applyTransition(transitionIndex, currentPositon, isAllScene, isSelectAll);
    }

    @Override
    public void onApplyClicked() {
        ((EditSceneActivity) requireActivity()).restoreMediaModels();
    }

    @Override
    public void onClose() {
        ((EditSceneActivity) requireActivity()).cancelPhotoTransition(-1);
    }

    @Override
    public void onExitRequested() {
        // Pops the top back stack entry, closing whatever the last replace put on screen.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSceneUnchecked() {
        ((EditSceneActivity) requireActivity()).cancelPhotoTransition(currentPositon);
    }

    @Override
    public void onGalleryItemChosen(GalleryModel galleryModel) {
        String path = galleryModel.getPath();
        // The path is changed on the existing items in both lists, not by swapping in the chosen
        // model.
        photos.get(currentPositon).setPath(path);
        sceneMode.getMediaModels().get(currentPositon).setPath(path);
        ((EditSceneActivity) requireActivity()).replacePhoto(currentPositon, path);
        adapter.notifyItemChanged(currentPositon);
        // Filling the last placeholder here can attach the drag helper again.
        updatePlaceholderState();
    }


    /**
     * Items are copied into photos, and sceneMode's list is refilled with those same copies.
     */
    public void setMediaList(List<MediaModel> items) {
        photos.clear();
        for (MediaModel mediaModel : items) {
            photos.add(mediaModel.copy());
        }
        sceneMode.getMediaModels().clear();
        sceneMode.getMediaModels().addAll(photos);
        // The selection is kept when still in range, otherwise it moves to the first photo. For
        // example, index 4 with 3 new items becomes 0.
        if (currentPositon >= items.size()) {
            currentMedia = sceneMode.getMediaModels().get(0);
            adapter.setSelectedPosition(0);
            currentPositon = 0;
        } else {
            currentMedia = sceneMode.getMediaModels().get(currentPositon);
        }
        adapter.notifyDataSetChanged();
        updatePlaceholderState();
    }

    // dragging is disabled for a single photo or while a blank placeholder remains
    public final void updatePlaceholderState() {
        // A single photo cannot be reordered, so the helper is detached and the placeholder flag
        // is left unchanged.
        if (photos.size() == 1) {
            dragHelper.attachToRecyclerView(null);
            return;
        }
        // The local flag drives the loop. The field is set true on a match and cleared only when
        // no placeholder was found.
        boolean hasPlaceholder = false;
        for (MediaModel item : photos) {
            if (item.getPath().equals(StorageUtils.getBlankImagePath(requireContext()))) {
                this.hasPlaceholder.set(true);
                hasPlaceholder = true;
                break;
            }
        }
        if (!hasPlaceholder) {
            this.hasPlaceholder.set(false);
        }
        if (this.hasPlaceholder.get()) {
            dragHelper.attachToRecyclerView(null);
        } else {
            dragHelper.attachToRecyclerView(rvPhoto);
        }
    }


    /**
     * True between onPhotoDeselected and onPhotoSelected.
     */
    public boolean isDragging() {
        return draggingIndex.get() != -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resume in onResume.
        messageHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is attached again on every onResume, because onDestroy clears it.
        messageHandler.setFragment(this);
        messageHandler.resume();
    }

    @Override
    public void onPhotoDeselected(int pos) {
        // Start of a drag: the index is stored, playback paused and tabs locked until
        // onPhotoSelected runs.
        draggingIndex.set(pos);
        EditSceneActivity activity = (EditSceneActivity) requireActivity();
        activity.pausePlayback();
        activity.setTabTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, dispatch finds no fragment and drops queued messages.
        messageHandler.setFragment(null);
    }

    /**
     * Puts the current photos instances back into sceneMode's list, replacing its contents.
     */
    public void saveSceneMedia() {
        sceneMode.getMediaModels().clear();
        sceneMode.getMediaModels().addAll(photos);
    }

    /**
     * An inner class, so besides the fragment from getFragment it reads the outer fragment's
     * currentPositon and adapter directly.
     */
    public class PhotoChangeHandler extends FragmentHandler {
        public static final int MSG_PHOTO_PENDING = 2999;
        public static final int MSG_PHOTO_REPLACED = 1999;

        public PhotoChangeHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public PhotoChangeHandler() {
        }

        @Override
        public List<Integer> getIds() {
            // Both ids are reported to the base class, though dispatch acts only on
            // MSG_PHOTO_REPLACED.
            return List.of(MSG_PHOTO_REPLACED, MSG_PHOTO_PENDING);
        }

        @Override
        public void dispatch(Message msg) {
            // Null once the fragment is destroyed, and the message is then ignored.
            EditPhotoTabFragment f = (EditPhotoTabFragment) getFragment();
            if (f == null) {
                return;
            }
            // message queued by the handler base, with the id in arg1
            if (msg.what == 4609089) {
                switch (msg.arg1) {
                    case MSG_PHOTO_REPLACED: {
                        // Closes the editor first, then sends the saved path to the activity and
                        // refreshes the row at currentPositon.
                        f.requireActivity().getSupportFragmentManager().popBackStack();
                        ((EditSceneActivity) f.requireActivity()).replacePhoto(currentPositon, ((MediaModel) msg.obj).getPath());
                        adapter.notifyItemChanged(currentPositon);
                        break;
                    }
                }
            }
        }
    }
}
