/*
 * Lets the user pick photos from the device gallery in one of eight modes held in type, which the
 * factory methods set together with the listener or model each mode reports to. loadData builds
 * the lists and adapters and starts an RxJava load on an io thread; onGalleryLoaded fills
 * allItems, albumMap and displayedItems, and the selection handlers rely on those lists. The
 * static loading flag is shared by every instance and blocks clicks and back navigation until the
 * load ends. Selections are kept in selectedItems plus selectedPaths, and onNextClicked either
 * starts PreviewActivity, opens ReorderFragment, or renders a scene preview; the pick modes report
 * one photo and pop the back stack.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.SpeedyLinearLayoutManager;
import com.dallavan.vmaker21.custom.view.collage.view.CollageView;
import com.dallavan.vmaker21.custom.view.collage.view.svg.SVGItem;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.GridModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.dallavan.vmaker21.model.TemplateModel;
import com.bstech.slideshow.videomaker.R;

import adapters.GalleryAdapter;
import adapters.SelectedPictureAdapter;

import app.analytics.Analytics;

import androidx.annotation.Nullable;

import app.ads2.BannerAd;
import app.callback.GalleryCallback;
import app.dialog.GalleryAlbumDialog;
import app.media2.ClickGuard;
import app.media2.GalleryLoader;
import app.media2.GlobalToast;
import app.media2.PrefsHelper;
import app.media2.ScenePreviewGenerator;
import app.model.SelectableItem;
import app.ui.base.BaseFragment;
import app.videodb.VideoEntity;

import collage.SelectionCallback;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import app.decoration.GridSpacingDecoration;

import io.reactivex.rxjava3.disposables.Disposable;

import dw.nativemedia.DWNativeMediaMuxer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import svg.PathUtils;

import touch.DragCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for the toolbar and bottom buttons, the gallery grid's selection
 * listener, the selected strip's remove listener, the album dialog's listener, the sort menu's
 * listener, and the collage and preview-generator callbacks.
 */
public class GalleryFragment extends BaseFragment implements View.OnClickListener, GalleryCallback, GalleryAdapter.GalleryListener, SelectedPictureAdapter.OnPictureRemoveListener, GalleryAlbumDialog.GalleryAlbumListener, PopupMenu.OnMenuItemClickListener, SelectionCallback, ScenePreviewGenerator.PreviewListener {
    public final String TAG = GalleryFragment.class.getSimpleName();
    /**
     * Values of type. loadData, onPhotoSelected, removeSelectedItem, clearSelection and
     * onNextClicked each switch on it. MODE_SCENE_PREVIEW gets no case of its own in any of those
     * switches, so in that mode a selection only updates the lists and no view or listener reacts.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SCENE_PREVIEW = 1;
    public static final int MODE_SCENE = 2;
    public static final int MODE_PICK_CALLBACK = 3;
    public static final int MODE_TEMPLATE = 4;
    public static final int MODE_PREVIEW = 5;
    public static final int MODE_SCENE_TEMPLATE = 6;
    public static final int MODE_PICK_SINGLE = 7;

    /**
     * Used both as the default cap and as a marker: onNextClicked only demands that exactly
     * maxCount photos be chosen when maxCount was changed away from this value.
     */
    public static final int DEFAULT_MAX_COUNT = 50;

    // Properties
    public int type = MODE_DEFAULT;

    /**
     * Each of these is set only by the matching factory method and stays null otherwise; every
     * call site checks for null before calling, except that onPreviewSaved assumes sceneMode is
     * set whenever sceneAddListener is.
     */
    public SceneMode sceneMode;
    public SceneAddListener sceneAddListener;
    public SceneTemplateListener sceneTemplateListener;
    public GalleryItemPickListener galleryPickListener;
    public PhotoPickListener photoPickListener;
    public SelectionDoneListener templateListener;
    public GalleryLoadedListener galleryLoadedListener;

    /**
     * When present, these override maxCount in loadData for the default, template and preview
     * modes; templateModel wins if both are set.
     */
    public TemplateModel templateModel;
    public GridModel gridModel;

    /**
     * maxCount is also passed to GalleryAdapter.setMaxPhotos, so it must be final before the
     * adapter is created in loadData.
     */
    public int maxCount = DEFAULT_MAX_COUNT;
    public int minCount = 1;

    // Views
    public ImageView loadingImage;
    /**
     * Shown together with the avi_2 progress view while the fragment is leaving or waiting on a
     * listener; onStop hides both again.
     */
    public View overlayView;

    public TextView tvCount;
    public CollageView collageView;
    public TextView tvNameScene;
    public View loadCollageView;
    public TextView tvAllPic;
    public TextView tvHoldReorder;

    // Selected list
    public int sortOrder = 0;
    /**
     * Starts as the "all" string and is replaced by the chosen album's title; it is handed back to
     * the album dialog so the dialog can mark the current album.
     */
    public String currentAlbumName;
    /**
     * Null until onGalleryLoaded runs. removeSelectedItem returns early while it is null, and its
     * select flags are what the "all" album view shows.
     */
    public List<GalleryModel> allItems;
    /**
     * Cleared in place rather than replaced in loadData so the list instance given to both
     * adapters stays the one this class edits.
     */
    public List<GalleryModel> selectedItems;
    /**
     * In the default, template and preview modes this is reassigned to GalleryLoader.galleryKeys,
     * so clearing it here also clears the loader's set, and onBackClicked clearing galleryKeys
     * also clears it.
     */
    public Set<String> selectedPaths = new HashSet<>();
    /**
     * The backing list of galleryAdapter; album changes, sorting and loading all refill it in
     * place and then notify the adapter.
     */
    public List<GalleryModel> displayedItems;
    /**
     * Maps album title to its photos; onGalleryLoaded replaces it with
     * GalleryLoader.groupByBucket, and onAlbumSelected looks titles up in it.
     */
    public Map<String, List<GalleryModel>> albumMap = new HashMap<>();
    /**
     * Static, so it is shared by every instance of this fragment. It is set in loadData and
     * cleared in onGalleryLoaded, or when the load fails or is disposed.
     */
    public static boolean loading;

    // Adapters
    public GalleryAdapter galleryAdapter;
    /**
     * Only created in the default, template and preview modes; in other modes it stays null and
     * the handlers for those modes never touch it.
     */
    public SelectedPictureAdapter selectedAdapter;

    // UI Components
    public TextView tvPlease;
    /**
     * rvPicture is the three-column grid of displayedItems; rvPictureSelected is the horizontal,
     * drag-reorderable strip of selectedItems.
     */
    public RecyclerView rvPicture, rvPictureSelected;
    public LinearLayoutManager horizontalLayoutManager;
    public ItemTouchHelper reorderHelper;
    /**
     * Disposed in onDestroy; its doOnDispose hook resets the static loading flag so a cancelled
     * load does not leave clicks blocked.
     */
    public Disposable loadDisposable;
    public PopupMenu sortPopupMenu;

    /**
     * Values of the KEY_RESULT_GALLERY extra that PreviewActivity returns; the other keys name the
     * exported video's fields in the same result intent.
     */
    public static final String EXPORT_DONE_ACTION = "export_done";
    public static final String EXPORT_HOME_ACTION = "export_home";
    public static final String KEY_RESULT_GALLERY = "key_result_gallery";
    public static final String KEY_RESULT_GALLERY_VIDEO_PATH = "key_result_gallery_video_path";
    public static final String KEY_RESULT_GALLERY_VIDEO_DURATION = "key_result_gallery_video_duration";
    public static final String KEY_RESULT_GALLERY_VIDEO_TITLE = "key_result_gallery_video_title";
    public static final String KEY_RESULT_GALLERY_VIDEO_ARTURI = "key_result_gallery_video_arturi";

    public static final String KEY_RESULT_GALLERY_VIDEO_SIZE = "key_result_gallery_video_size";

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires. Only RESULT_OK is handled: the extras are read
     * into a VideoEntity with duration defaulting to 0, then the action decides whether the host
     * HomeActivity is only told the studio changed or the gallery is also popped off the back
     * stack.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            String action = result.getData().getStringExtra(KEY_RESULT_GALLERY);
            VideoEntity videoEntity = new VideoEntity(
                    result.getData().getStringExtra(KEY_RESULT_GALLERY_VIDEO_TITLE),
                    result.getData().getStringExtra(KEY_RESULT_GALLERY_VIDEO_PATH),
                    result.getData().getStringExtra(KEY_RESULT_GALLERY_VIDEO_ARTURI),
                    result.getData().getIntExtra(KEY_RESULT_GALLERY_VIDEO_DURATION,0));
            // Any action other than the two constants falls through without effect.
            switch (action) {
                case EXPORT_DONE_ACTION:
                    ((HomeActivity) requireActivity()).onStudioUpdated();
                    break;
                case EXPORT_HOME_ACTION:
                    ((HomeActivity) requireActivity()).onStudioUpdated();
                    requireActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    });

    /**
     * Plain factory used when no model or listener is needed; all of these factories set fields
     * directly rather than through arguments.
     */
    public static GalleryFragment newInstance(int type) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        return fragment;
    }

    /**
     * The grid's cell count later rounds maxCount in loadData.
     */
    public static GalleryFragment newInstanceForGrid(int type, GridModel gridModel) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.gridModel = gridModel;
        return fragment;
    }

    /**
     * sceneMode supplies the SVG frame, the slot count and the media slots that selections fill;
     * sceneAddListener receives the finished scene in onPreviewSaved.
     */
    public static GalleryFragment newInstanceForScene(int type, SceneMode sceneMode, SceneAddListener sceneAddListener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.sceneMode = sceneMode;
        fragment.sceneAddListener = sceneAddListener;
        return fragment;
    }

    /**
     * templateModel's getMaxPic becomes maxCount, and the listener is passed on to ReorderFragment
     * when Next is pressed.
     */
    public static GalleryFragment newInstanceForTemplate(int type, TemplateModel templateModel, SelectionDoneListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.templateModel = templateModel;
        fragment.templateListener = listener;
        return fragment;
    }

    /**
     * Same as the template factory, but galleryLoadedListener.onLoaded is also called from
     * onViewCreated.
     */
    public static GalleryFragment newInstanceForTemplateLoaded(int type, TemplateModel templateModel, SelectionDoneListener listener, GalleryLoadedListener onGalleryViewLoaded) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.templateModel = templateModel;
        fragment.templateListener = listener;
        fragment.galleryLoadedListener = onGalleryViewLoaded;
        return fragment;
    }

    /**
     * The listener gets each picked photo immediately from onPhotoSelected, without the fragment
     * closing.
     */
    public static GalleryFragment newInstanceForSceneTemplate(int type, SceneTemplateListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.sceneTemplateListener = listener;
        return fragment;
    }

    /**
     * Used with MODE_PICK_CALLBACK; the listener gets the chosen photo just before the fragment
     * pops itself.
     */
    public static GalleryFragment newInstanceForGalleryPick(int type, GalleryItemPickListener onGalleryListener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.galleryPickListener = onGalleryListener;
        return fragment;
    }

    /**
     * Used with MODE_PICK_SINGLE; the listener gets the chosen photo just before the fragment pops
     * itself.
     */
    public static GalleryFragment newInstanceForPhotoPick(int type, PhotoPickListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.type = type;
        fragment.photoPickListener = listener;
        return fragment;
    }

    /**
     * Opens fileName from the app's assets, parses it with PathUtils.parseSvg and closes the
     * stream after parsing; IO and XML parse errors are thrown to the caller, which in scene mode
     * only logs them.
     */
    public static SVGItem loadSvgFromAssets(Context context, String fileName) throws IOException, XmlPullParserException {
        InputStream inputStream = context.getAssets().open(fileName);
        SVGItem svgItem = PathUtils.parseSvg(inputStream);
        inputStream.close();
        return svgItem;
    }

    /**
     * Looks up every view the other methods use, so it must run before loadData, onGalleryLoaded
     * or any handler touches these fields.
     */
    @Override
    public void initViews(View view) {
        rvPicture = view.findViewById(R.id.rv_picture);
        rvPictureSelected = view.findViewById(R.id.rv_picture_selected);
        loadingImage = view.findViewById(R.id.avi);
        overlayView = view.findViewById(R.id.view_overlay);
        tvPlease = view.findViewById(R.id.tv_please);
        tvCount = view.findViewById(R.id.tv_count);

        collageView = view.findViewById(R.id.collage_view_scene);
        loadCollageView = view.findViewById(R.id.load_collage_view);
        tvNameScene = view.findViewById(R.id.tv_name_scene);
        tvAllPic = view.findViewById(R.id.tv_all_pic);
        tvHoldReorder = view.findViewById(R.id.tv_hold_reorder);

        // The cast needs ic_coffee to be an animation-list drawable; the animation is stopped
        // visually by hiding loadingImage once the gallery is loaded.
        loadingImage.setBackgroundResource(R.drawable.ic_coffee);
        ((AnimationDrawable) loadingImage.getBackground()).start();
    }

    /**
     * All five controls are routed through onClick, which applies the loading and double-click
     * guards before dispatching.
     */
    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.tv_next).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_all_pic).setOnClickListener(this);
        view.findViewById(R.id.iv_sort).setOnClickListener(this);
    }

    /**
     * Resets the selection lists, configures the views for the current mode, sets maxCount, builds
     * the grid adapter and then starts the asynchronous image load whose result arrives in
     * onGalleryLoaded.
     */
    @Override
    public void loadData(View rootView) {
        // GalleryLoader's lists are prepared before getImages and groupByBucket are used later in
        // this load.
        GalleryLoader.initLists();
        // Set before the load starts so onClick and onBackClicked refuse input until
        // onGalleryLoaded, the error handler or disposal clears it.
        loading = true;

        // The banner is loaded only for users who have not purchased; onResume hides its container
        // if a purchase happens later.
        if (!MyApplication.isPurchased) {
            loadBannerAd();
        }

        // Both lists are reused when present because a later reload must keep the instances the
        // adapters already hold.
        if (selectedItems != null) {
            selectedItems.clear();
        } else {
            selectedItems = new ArrayList<>();
        }
        if (displayedItems != null) {
            displayedItems.clear();
        } else {
            displayedItems = new ArrayList<>();
        }

        // Must match the "all" title check in onAlbumSelected so choosing "all" restores the full
        // list.
        currentAlbumName = getString(R.string.all);

        switch (type) {
            case MODE_DEFAULT:
            case MODE_TEMPLATE:
            case MODE_PREVIEW:
                // From here on selectedPaths and GalleryLoader.galleryKeys are one set, so
                // selections are visible to GalleryLoader as well.
                selectedPaths = GalleryLoader.galleryKeys;

                maxCount = DEFAULT_MAX_COUNT;
                updateSelectedCount(0);

                tvCount.setVisibility(View.VISIBLE);
                rvPictureSelected.setVisibility(View.VISIBLE);
                tvHoldReorder.setVisibility(View.VISIBLE);
                collageView.setVisibility(View.GONE);
                tvNameScene.setVisibility(View.GONE);

                // Selected Picture RecyclerView
                selectedAdapter = new SelectedPictureAdapter(requireContext(), selectedItems, this);
                horizontalLayoutManager = new SpeedyLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                rvPictureSelected.setLayoutManager(horizontalLayoutManager);
                rvPictureSelected.setAdapter(selectedAdapter);

                // Lets the user drag photos inside the selected strip; DragCallback moves items
                // through selectedAdapter.
                DragCallback dragCallback = new DragCallback(selectedAdapter, false);
                reorderHelper = new ItemTouchHelper(dragCallback);
                reorderHelper.attachToRecyclerView(rvPictureSelected);
                // templateModel is checked first, so with both models set the grid's cap is
                // ignored.
                if (templateModel != null) {
                    minCount = 1;
                    maxCount = templateModel.getMaxPic();
                } else if (gridModel != null) {
                    minCount = 1;

                    // Rounds the default cap down to a whole number of grids: with 4 cells, 50 / 4
                    // = 12 and 12 * 4 = 48; with 5 cells it stays 50. getCellCount must be
                    // non-zero here.
                    int cellCount = gridModel.getCellCount();
                    maxCount = (DEFAULT_MAX_COUNT / gridModel.getCellCount()) * cellCount;
                }
                break;
            // Keeps the layout as inflated and maxCount at the default.
            case MODE_SCENE_PREVIEW:
                break;
            // Replaces the selected strip with the collage: the scene's SVG frame is loaded and
            // applied, slots that already hold photos are redrawn, and maxCount becomes the
            // scene's photo count.
            case MODE_SCENE:
                tvCount.setVisibility(View.GONE);
                rvPictureSelected.setVisibility(View.GONE);
                collageView.setVisibility(View.VISIBLE);
                tvNameScene.setVisibility(View.VISIBLE);
                tvHoldReorder.setVisibility(View.GONE);
                if (sceneMode != null) {
                    try {
                        SVGItem svgItem = loadSvgFromAssets(requireContext(), sceneMode.getPathFrame());
                        collageView.setChangedLayout(svgItem);
                        collageView.refreshLayout();
                        // Existing media paths are drawn only after the frame layout is set and
                        // refreshed, because slot indexes refer to that layout.
                        showCollageMedia(sceneMode.getMediaModels());
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    // The name and maxCount are set even when the frame failed to load.
                    tvNameScene.setText(sceneMode.getName());
                    maxCount = sceneMode.getCountPhotos();
                }
                break;

            // The three pick modes hide the bottom menu and the delete button because one tap ends
            // the selection; maxCount stays at the default.
            case MODE_SCENE_TEMPLATE:
                rootView.findViewById(R.id.menu_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
                break;

            case MODE_PICK_SINGLE:
                rootView.findViewById(R.id.menu_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
                break;

            case MODE_PICK_CALLBACK:
                rootView.findViewById(R.id.menu_bottom).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
                break;
        }

        // In template mode Next starts greyed out; onPhotoSelected activates it once maxCount is
        // reached and removeSelectedItem greys it again.
        if (type == MODE_TEMPLATE) {
            rootView.findViewById(R.id.tv_next).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_next_gallery_disable));
        }

        // sortOrder is only a cached copy of the stored preference; the sorting itself goes
        // through GalleryModel's natural ordering. onResume compares the two to re-sort after the
        // preference changes elsewhere.
        sortOrder = PrefsHelper.getInt2(requireContext(), "com.dallavan.KEY_SORT_BY");
        // The adapter shares displayedItems, selectedItems and selectedPaths with this fragment,
        // so changes made here only need a notify call.
        galleryAdapter = new GalleryAdapter(requireContext(), displayedItems, selectedItems, this, selectedPaths);
        galleryAdapter.setMaxPhotos(maxCount);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        rvPicture.setLayoutManager(gridLayoutManager);
        rvPicture.setAdapter(galleryAdapter);

        // spanCount must match the GridLayoutManager's three columns for the spacing to line up.
        int spanCount = 3;
        int spacing = getResources().getDimensionPixelSize(R.dimen._6sdp);
        boolean includeEdge = false;
        rvPicture.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));

        // Start time for the load-duration bucket logged in onGalleryLoaded.
        long startTime = System.currentTimeMillis();
        // getImages runs on an io thread and its result is delivered on the main thread.
        // requireActivity is called on the io thread, so a detached fragment makes the callable
        // throw and the error handler runs. Both the error handler and disposal reset loading;
        // success resets it inside onGalleryLoaded.
        loadDisposable = Observable.fromCallable((Callable<List<GalleryModel>>) () -> GalleryLoader.getImages(requireActivity())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnDispose(() -> loading = false).subscribe((galleryModels) -> {
            onGalleryLoadedTimed(startTime, galleryModels);
        }, throwable -> {
            loading = false;
            throwable.printStackTrace();
        });

        // tvCount is written in every mode, even where it is hidden.
        updateSelectedCount(0);
    }

    /**
     * Rebuilds displayedItems for the chosen album. "All" copies allItems whose flags are already
     * kept current; any other title copies that album's list after re-deriving each photo's select
     * flag by path against selectedItems, then sorts by GalleryModel's natural ordering. A title
     * missing from albumMap leaves the grid empty.
     */
    @Override
    public void onAlbumSelected(SelectableItem albumItem) {
        currentAlbumName = albumItem.getTitle();
        if (albumItem.getTitle().equals(getString(R.string.all))) {
            displayedItems.clear();
            displayedItems.addAll(allItems);
            tvAllPic.setText(getString(R.string.all_picture));
        } else {
            displayedItems.clear();

            List<GalleryModel> albumContent = albumMap.get(albumItem.getTitle());
            if (selectedItems != null) {
                if (albumContent != null) {
                    for (GalleryModel itemGallery : albumContent) {
                        itemGallery.setSelect(false);
                        for (GalleryModel selectedItem : selectedItems) {
                            // Comparison is by path only, so a photo selected from another album
                            // shows as selected here as well.
                            if (selectedItem.getPath().equals(itemGallery.getPath())) {
                                itemGallery.setSelect(true);
                                break;
                            }
                        }
                    }
                }
            }
            if (albumContent != null) {
                displayedItems.addAll(albumContent);
            }

            Collections.sort(displayedItems);
            tvAllPic.setText(albumItem.getTitle());
        }
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every mode stops the pending load. Scene, pick-callback and scene-template modes then
        // only release the collage. The other modes clear GalleryLoader's cache.
        if (loadDisposable != null) {
            // Disposing also runs doOnDispose, which clears the static loading flag shared with
            // other instances.
            loadDisposable.dispose();
        }
        if (type != MODE_SCENE && type != MODE_PICK_CALLBACK && type != MODE_SCENE_TEMPLATE) {
            GalleryLoader.clearCache();
        } else if (collageView != null) {
            collageView.release();
        }
    }

    /**
     * Draws one photo into slot idPhoto. The adapter stays in loading state until onLoaded.
     */
    public void setScenePhoto(int idPhoto, String pathPhoto) {
        if (galleryAdapter != null) {
            galleryAdapter.setLoading(true);
        }
        loadCollageView.setVisibility(View.VISIBLE);
        collageView.setPhoto(idPhoto, pathPhoto, 400);
        // The callback is set on every draw so the collage's completion reaches onLoaded in this
        // fragment.
        collageView.setSelectionCallback(this);
    }

    /**
     * Sends only slots whose path is non-null and keeps each slot's list index as its photo id, so
     * gaps are preserved: paths [a, null, c] give ids [0, 2] and paths [a, c]. Empty-string paths
     * are not filtered, which is how clearSelection's "" values reach every slot.
     */
    public void showCollageMedia(List<MediaModel> mediaModels) {
        int size = mediaModels.size();
        ArrayList<Integer> idPhotos = new ArrayList<>();
        ArrayList<String> pathPhotos = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String pathFile = mediaModels.get(i).getPath();
            if (pathFile != null) {
                idPhotos.add(i);
                pathPhotos.add(pathFile);
            }
        }
        if (galleryAdapter != null) {
            galleryAdapter.setLoading(true);
        }
        loadCollageView.setVisibility(View.VISIBLE);
        collageView.setPhotos(idPhotos, pathPhotos, 400);
        collageView.setSelectionCallback(this);
    }

    /**
     * Ends the loading state started by setScenePhoto or showCollageMedia, which is what
     * onNextClicked checks in scene mode.
     */
    @Override
    public void onLoaded() {
        if (galleryAdapter != null) {
            galleryAdapter.setLoading(false);
        }
        loadCollageView.setVisibility(View.GONE);
    }

    /**
     * Hides the progress view and overlay that onNextClicked or the scene-template pick showed, so
     * they are gone when the user returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        requireView().findViewById(R.id.avi_2).setVisibility(View.GONE);
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the photo to both selection collections, then reacts by mode: strip modes refresh the
     * count and strip, scene mode fills the first empty slot, scene-template reports the photo,
     * and the pick modes report it and close. Finally the matching allItems entry is flagged so
     * the "all" album shows it selected.
     */
    @Override
    public void onPhotoSelected(GalleryModel galleryModel) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.add(galleryModel);
        selectedPaths.add(galleryModel.getPath());

        // Uses >= so the template's Next button turns active on the photo that reaches maxCount,
        // for example the 48th of 48.
        if (selectedItems.size() >= maxCount) {
            if (type == MODE_TEMPLATE) {
                requireView().findViewById(R.id.tv_next).setBackgroundResource(R.drawable.bg_bgradient_save);
            }
        }

        switch (type) {
            case MODE_DEFAULT:
            case MODE_PREVIEW:
                updateSelectedCount(selectedItems.size());
                selectedAdapter.notifyDataSetChanged();
                // Scrolls the strip to the photo just appended at the end.
                rvPictureSelected.smoothScrollToPosition(selectedItems.size() - 1);
                break;
            case MODE_SCENE:
                if (sceneMode != null) {
                    List<MediaModel> mediaModels = sceneMode.getMediaModels();
                    for (int i = 0; i < mediaModels.size(); i++) {
                        // Only slots holding "" count as empty; if every slot is filled, the photo
                        // stays in selectedItems but is not drawn.
                        if (mediaModels.get(i).getPath().equals("")) {
                            mediaModels.get(i).setPath(galleryModel.getPath());
                            setScenePhoto(i, galleryModel.getPath());
                            break;
                        }
                    }
                }
                break;
            case MODE_SCENE_TEMPLATE:
                requireView().findViewById(R.id.avi_2).setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                if (sceneTemplateListener != null) {
                    sceneTemplateListener.onTemplateItemChosen(galleryModel);
                }
                break;

            case MODE_TEMPLATE:
                updateSelectedCount(selectedItems.size());
                selectedAdapter.notifyDataSetChanged();
                rvPictureSelected.smoothScrollToPosition(selectedItems.size() - 1);
                break;

            case MODE_PICK_SINGLE:
                if (photoPickListener != null) {
                    photoPickListener.onPhotoPicked(galleryModel);
                }

                // The pick is reported to the listener before requireActivity().getSupportFragmentManager().popBackStack() is called.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;

            case MODE_PICK_CALLBACK:
                if (galleryPickListener != null) {
                    galleryPickListener.onGalleryItemChosen(galleryModel);
                }

                requireActivity().getSupportFragmentManager().popBackStack();
                break;
        }

        // Update allItems
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getPath().equals(galleryModel.getPath())) {
                if (allItems.get(i).getId() == galleryModel.getId()) {
                    allItems.get(i).setSelect(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onPhotoDeselected(GalleryModel galleryModel) {
        // Passes false because the grid itself reported this change, so no grid notification is
        // sent for the cell.
        removeSelectedItem(galleryModel, false);
    }

    @Override
    public void onPictureRemoveClick(GalleryModel imageData, int position) {
        // Passes true because the removal came from the strip, so the grid cell must be refreshed
        // here.
        removeSelectedItem(imageData, true);
    }

    /**
     * Undoes a selection: clears the flag in allItems and displayedItems, removes the first
     * selected entry with the same path from selectedItems and selectedPaths, greys the template
     * Next button if below maxCount, and updates the strip or empties the scene slot. Nothing
     * happens before the gallery has loaded.
     */
    public final void removeSelectedItem(GalleryModel removedItem, boolean fromSelectedRV) {
        if (allItems == null) {
            return;
        }

        // Remove from all Items
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getPath().equals(removedItem.getPath())) {
                if (allItems.get(i).getId() == removedItem.getId()) {
                    allItems.get(i).setSelect(false);
                    break;
                }
            }
        }

        // Update adapter
        for (int i = 0; i < displayedItems.size(); i++) {
            if (displayedItems.get(i).getPath().equals(removedItem.getPath())) {
                if (displayedItems.get(i).getId() == removedItem.getId()) {
                    displayedItems.get(i).setSelect(false);
                    if (fromSelectedRV) {
                        galleryAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }

        // Breaking right after remove keeps the for-each loop from advancing over the modified
        // list, which would throw ConcurrentModificationException.
        for (GalleryModel itemGallery : selectedItems) {
            if (itemGallery.getPath().equals(removedItem.getPath())) {
                selectedPaths.remove(itemGallery.getPath());
                selectedItems.remove(itemGallery);
                break;
            }
        }

        if (selectedItems.size() < maxCount) {
            if (type == MODE_TEMPLATE) {
                requireView().findViewById(R.id.tv_next).setBackground(getResources().getDrawable(R.drawable.bg_next_gallery_disable));
            }
        }

        switch (type) {
            case MODE_DEFAULT:
            case MODE_PREVIEW:
                updateSelectedCount(selectedItems.size());
                selectedAdapter.notifyDataSetChanged();
                break;
            case MODE_SCENE:
                if (sceneMode != null) {
                    List<MediaModel> mediaModels = sceneMode.getMediaModels();
                    for (int i = 0; i < mediaModels.size(); i++) {
                        MediaModel model = mediaModels.get(i);
                        // The slot is marked empty with "" so onPhotoSelected can fill it again,
                        // and it is redrawn with that empty path.
                        if (model.getPath().equals(removedItem.getPath())) {
                            model.setPath("");
                            setScenePhoto(i, mediaModels.get(i).getPath());
                            break;
                        }
                    }
                }
                break;

            case MODE_TEMPLATE:
                updateSelectedCount(selectedItems.size());
                selectedAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Unselects everything. allItems flags are always reset; displayed flags, the two selection
     * collections and the template Next button only when something was selected. The mode switch
     * then always runs, so the count resets to 0 or, in scene mode, every slot is set to "" and
     * redrawn.
     */
    public final void clearSelection() {
        if (allItems != null) {
            for (int i = 0; i < allItems.size(); i++) {
                allItems.get(i).setSelect(false);
            }
        }
        if (displayedItems != null && selectedItems != null) {
            if (selectedItems.size() > 0) {
                for (GalleryModel item : displayedItems) {
                    item.setSelect(false);
                }
                galleryAdapter.notifyDataSetChanged();

                selectedItems.clear();
                // In the default, template and preview modes this also empties
                // GalleryLoader.galleryKeys, since it is the same set.
                selectedPaths.clear();

                if (type == MODE_TEMPLATE) {
                    requireView().findViewById(R.id.tv_next).setBackgroundResource(R.drawable.bg_next_gallery_disable);
                }
            }
        }

        switch (type) {
            case MODE_DEFAULT:
            case MODE_PREVIEW:
            case MODE_TEMPLATE:
                if (selectedAdapter != null) {
                    selectedAdapter.notifyDataSetChanged();
                }
                updateSelectedCount(0);
                break;
            case MODE_SCENE:
                if (sceneMode != null) {
                    List<MediaModel> mediaModels = sceneMode.getMediaModels();
                    for (int i = 0; i < mediaModels.size(); i++) {
                        mediaModels.get(i).setPath("");
                    }
                    showCollageMedia(mediaModels);
                }
                break;
        }
    }

    /**
     * Checks the count for the mode and moves on. Default and template need at least minCount and,
     * when maxCount differs from the default, exactly maxCount: a 4-cell grid gives 48, so 47
     * selected shows the toast. Preview only checks minCount. Scene needs maxCount photos and a
     * finished collage. Other modes do nothing.
     */
    public final void onNextClicked() {
        switch (type) {
            case MODE_DEFAULT:
                if (selectedItems.size() < minCount) {
                    GlobalToast.showText(requireContext(), getString(R.string.need_choose_more_picutre));
                    return;
                }
                if (maxCount != DEFAULT_MAX_COUNT) {
                    if (selectedItems.size() < maxCount) {
                        GlobalToast.showText(requireContext(), getString(R.string.need_choose_more_picutre));
                        return;
                    }
                }

                // The progress view and overlay stay up until onStop hides them.
                requireView().findViewById(R.id.avi_2).setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                Intent intent = new Intent(requireActivity(), PreviewActivity.class);
                // The cast holds because selectedItems is always created as an ArrayList in this
                // class; the photos travel to PreviewActivity as parcels.
                intent.putParcelableArrayListExtra("com.dallavan.KEY_PUT_PHOTOS", (ArrayList<? extends Parcelable>) selectedItems);

                // Launched through resultLauncher so the export result comes back to its callback.
                resultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
                break;
            case MODE_SCENE:
                if (selectedItems.size() < maxCount) {
                    GlobalToast.showText(requireContext(), getString(R.string.need_choose_more_picutre));
                    return;
                }
                // setScenePhoto and showCollageMedia keep the adapter in loading state until
                // onLoaded, so no preview is generated while the collage is still drawing.
                if (galleryAdapter.isLoading()) {
                    GlobalToast.showText(requireContext(), getString(R.string.please_wait));
                    return;
                }
                requireView().findViewById(R.id.avi_2).setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                // Renders the collage into a preview; the result comes back through
                // onPreviewSaved.
                ScenePreviewGenerator.generatePreview(requireContext(), collageView, sceneMode, this);
                break;

            case MODE_TEMPLATE:
                if (selectedItems.size() < minCount) {
                    GlobalToast.showText(requireContext(), getString(R.string.need_choose_more_picutre));
                    return;
                }
                if (maxCount != DEFAULT_MAX_COUNT) {
                    if (selectedItems.size() < maxCount) {
                        GlobalToast.showText(requireContext(), getString(R.string.need_choose_more_picutre));
                        return;
                    }
                }
                if (templateListener != null) {
                    // Nothing happens if no templateListener was given.
                    replaceFragmentWithAnimation(ReorderFragment.newInstance(selectedItems, templateListener), R.id.container_home);
                }
                break;

            case MODE_PREVIEW:
                if (selectedItems.size() < minCount) {
                    GlobalToast.showText(requireContext(), getString(R.string.need_choose_more_picutre));
                    return;
                }

                requireView().findViewById(R.id.avi_2).setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                Intent intentPreview = new Intent(requireActivity(), PreviewActivity.class);
                intentPreview.putParcelableArrayListExtra("com.dallavan.KEY_PUT_PHOTOS", (ArrayList<? extends Parcelable>) selectedItems);
                // gridModel is sent as well and is null when the fragment was not made with
                // newInstanceForGrid.
                intentPreview.putExtra("com.dallavan.KEY_PUT_GRID_TYPE", gridModel);
                resultLauncher.launch(intentPreview);
                requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
                break;
        }
    }

    /**
     * Uses requireView, so it only works once the view exists, which loadData relies on.
     */
    public final void loadBannerAd() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(requireActivity());
        BannerAd bannerAd = new BannerAd(builder);
        bannerAd.load();
    }

    public void hideBannerAd() {
        requireView().findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
    }


    // Inherit from ScenePreviewGenerator interface
    @Override
    public void onPreviewsComplete(List<String> previewPaths) {
    }

    /**
     * Closes the gallery if still attached, then, when a scene listener exists, stores the preview
     * as the scene's thumbnail, gives every media slot a transition index from randomTransIndex
     * using its grid X and Y, and hands the scene to the listener.
     */
    @Override
    public void onPreviewSaved(String previewPath, int positionScene) {
        if (isAdded()) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        if (sceneAddListener != null) {
            sceneMode.setPathThumbnail(previewPath);
            List<MediaModel> mediaModels = sceneMode.getMediaModels();
            for (MediaModel mediaModel : mediaModels) {
                mediaModel.setTransitionIndx(DWNativeMediaMuxer.randomTransIndex(mediaModel.getGridX(), mediaModel.getGridY()));
            }
            sceneAddListener.onSceneChosen(sceneMode);
        }
    }

    /**
     * Leaving is refused while the image load runs; otherwise the fragment pops and the shared
     * GalleryLoader.galleryKeys set is cleared so the next gallery starts with no selection.
     */
    public void onBackClicked() {
        if (!isAdded()) {
            return;
        }

        if (loading) {
            GlobalToast.showResText(requireContext(), R.string.please_wait);
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
            GalleryLoader.galleryKeys.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sorts both lists only when the stored sort preference no longer matches the cached
        // sortOrder.
        if (PrefsHelper.getInt2(requireContext(), "com.dallavan.KEY_SORT_BY") != sortOrder) {
            Collections.sort(displayedItems);
            Collections.sort(allItems);
            galleryAdapter.notifyDataSetChanged();
        }

        // Covers a purchase made while the fragment was paused, which loadData could not know
        // about.
        if (MyApplication.isPurchased && getView() != null) {
            getView().findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the chosen order, updates the cached copy, and re-sorts both lists with
     * GalleryModel's natural ordering. Returning false reports the click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.btn_date_ascen) {
            // 1 selects date ascending and 0 date descending; these are the values read back
            // through PrefsHelper in loadData and onResume.
            PrefsHelper.putInt2(requireContext(), "com.dallavan.KEY_SORT_BY", 1);
            sortOrder = 1;
        } else if (item.getItemId() == R.id.btn_date_descen) {
            PrefsHelper.putInt2(requireContext(), "com.dallavan.KEY_SORT_BY", 0);
            sortOrder = 0;
        }
        Collections.sort(displayedItems);
        Collections.sort(allItems);
        galleryAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Every time the view is created, the scene-template, scene and gallery-loaded listeners that
     * were set are notified in that order.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (sceneTemplateListener != null) {
            sceneTemplateListener.onTemplateDismissed();
        }

        if (sceneAddListener != null) {
            sceneAddListener.onSceneDismissed();
        }

        if (galleryLoadedListener != null) {
            galleryLoadedListener.onLoaded();
        }
    }

    /**
     * Default and preview modes show only the count; the other modes show count over maxCount, for
     * example 3 selected of 48 gives "3/48". The text is parsed as HTML so the number is drawn in
     * the accent color.
     */
    public final void updateSelectedCount(int selectedCount) {
        String countHtml;
        if (type == MODE_DEFAULT || type == MODE_PREVIEW) {
            countHtml = getString(R.string.selected) + " <font color=#fe5700>" + selectedCount + " " + getString(R.string.images);
        } else {
            countHtml = getString(R.string.selected) + " <font color=#fe5700>" + selectedCount + "/" + maxCount + "</font>  " + getString(R.string.images);
        }

        Spanned span = Html.fromHtml(countHtml);
        tvCount.setText(span);
    }

    /**
     * A new popup is built on each call, anchored to the given view, with its clicks routed to
     * onMenuItemClick.
     */
    public final void showSortMenu(View view) {
        sortPopupMenu = new PopupMenu(requireContext(), view, 0);
        sortPopupMenu.getMenuInflater().inflate(R.menu.menu_item_sort, sortPopupMenu.getMenu());
        sortPopupMenu.setOnMenuItemClickListener(this);
        sortPopupMenu.show();
    }

    /**
     * Elapsed time from the start of loadData to delivery, for example 4200 ms, which
     * onGalleryLoaded logs in the "gt_3000ms" bucket.
     */
    private void onGalleryLoadedTimed(long startTime, List<GalleryModel> it) throws Exception {
        long endTime = System.currentTimeMillis();
        long timeLoad = endTime - startTime;
        onGalleryLoaded(it, timeLoad);
    }

    // Called once the gallery images have been loaded
    @Override
    public void onGalleryLoaded(List<GalleryModel> imageModels, long timeLoad) {
        // Cleared first so the buttons work again from this point on.
        loading = false;
        if (allItems == null) {
            allItems = new ArrayList<>();
        } else {
            allItems.clear();
        }
        allItems.addAll(imageModels);

        if (albumMap != null) {
            albumMap.clear();
        } else {
            albumMap = new HashMap<>();
        }
        // The cleared map is replaced outright by GalleryLoader.groupByBucket, built from the
        // lists GalleryLoader filled during getImages.
        albumMap = GalleryLoader.groupByBucket();

        if (displayedItems != null) {
            displayedItems.clear();
        } else {
            displayedItems = new ArrayList<>();
        }

        loadingImage.setVisibility(View.GONE);
        tvPlease.setVisibility(View.GONE);
        loadingImage.clearAnimation();

        displayedItems.addAll(imageModels);
        galleryAdapter.notifyDataSetChanged();

        // With no images the grid is hidden and the no-image view is shown instead.
        if (displayedItems.size() == 0) {
            rvPicture.setVisibility(View.GONE);
            requireView().findViewById(R.id.no_image_avi).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById(R.id.no_image_avi).setVisibility(View.GONE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("total_image", "n_" + imageModels.size());

        // Buckets are strict: 2500 images log "gt_2000image" and exactly 2000 log
        // "lt_gt_2000image".
        if (imageModels.size() > 4000) {
            bundle.putString("total_image_compare", "gt_4000image");
        } else if (imageModels.size() > 2000) {
            bundle.putString("total_image_compare", "gt_2000image");
        } else {
            bundle.putString("total_image_compare", "lt_gt_2000image");
        }

        // Same strict buckets: exactly 5000 ms logs "gt_3000ms".
        if (timeLoad > 8000) {
            bundle.putString("time_load_ms", "gt_8000ms");
        } else if (timeLoad > 5000) {
            bundle.putString("time_load_ms", "gt_5000ms");
        } else if (timeLoad > 3000) {
            bundle.putString("time_load_ms", "gt_3000ms");
        } else {
            bundle.putString("time_load_ms", "lt_3000ms");
        }

        Analytics.logEvent("on_select_photos", bundle);
    }

    /**
     * Every button is ignored while the static loading flag is set and on rapid double taps, then
     * dispatched by id.
     */
    @Override
    public void onClick(View view) {
        if (loading) {
            GlobalToast.showText(requireContext(), getString(R.string.please_wait));
            return;
        }

        if (ClickGuard.isDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_next:
                onNextClicked();
                break;
            case R.id.iv_back:
                onBackClicked();
                break;
            case R.id.iv_delete:
                clearSelection();
                break;
            case R.id.btn_all_pic:
                // The album dialog is not offered when the current view has no photos; its choice
                // comes back through onAlbumSelected.
                if (displayedItems.size() == 0) {
                    GlobalToast.showResText(requireContext(), R.string.no_photos);
                    return;
                }
                GalleryAlbumDialog.newInstance(this, currentAlbumName, albumMap, allItems).show(getChildFragmentManager(), GalleryAlbumDialog.class.getSimpleName());
                break;
            case R.id.iv_sort:
                ImageView ivSort = requireView().findViewById(R.id.iv_sort);
                showSortMenu(ivSort);
                break;
        }
    }

    /**
     * Static, so it reports whether any instance of this fragment is still loading.
     */
    public static boolean isLoading() {
        return loading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    /**
     * onSceneDismissed is called from onViewCreated and onSceneChosen from onPreviewSaved with the
     * finished scene.
     */
    public interface SceneAddListener {
        void onSceneDismissed();
        void onSceneChosen(SceneMode sceneMode);
    }

    /**
     * Passed on unchanged to ReorderFragment, which receives the selected photos.
     */
    public interface SelectionDoneListener {
        void onSelectionDone(List<GalleryModel> selectedGalleries);
    }

    /**
     * onTemplateDismissed is called from onViewCreated and onTemplateItemChosen on each photo
     * picked in scene-template mode.
     */
    public interface SceneTemplateListener {
        void onTemplateDismissed();
        void onTemplateItemChosen(GalleryModel galleryModel);
    }

    /**
     * Receives the one photo chosen in MODE_PICK_CALLBACK before the fragment pops.
     */
    public interface GalleryItemPickListener {
        void onGalleryItemChosen(GalleryModel galleryModel);
    }

    /**
     * Receives the one photo chosen in MODE_PICK_SINGLE before the fragment pops.
     */
    public interface PhotoPickListener {
        void onPhotoPicked(GalleryModel galleryModel);
    }

    /**
     * Called from onViewCreated each time the fragment's view is created.
     */
    public interface GalleryLoadedListener {
        void onLoaded();
    }
}
