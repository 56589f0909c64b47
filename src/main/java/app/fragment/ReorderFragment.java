/*
 * Lets the user review picked photos in a two-column grid, drag them into a new order, swap one
 * for another gallery pick, crop one or preview one, then hand the result back. newInstance sets
 * the caller's list and SelectionDoneListener on fields rather than in arguments, so a fragment
 * rebuilt by the system has neither. loadData fills outputModels with a copy of each input, and
 * every later edit targets outputModels. selectedPosition carries the tapped row from a click to
 * the gallery or crop callback that later writes into it.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adapters.ReorderAdapter;

import app.ads2.BannerAd;
import app.media2.AppConstants;
import app.media2.BitmapLoader;
import app.media2.GalleryLoader;
import app.media2.GlobalToast;
import app.ui.base.BaseFragment;

import touch.DragCallback;
import app.decoration.GridSpacingDecoration;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class ReorderFragment extends BaseFragment implements View.OnClickListener,
        ReorderAdapter.ReorderListener, GalleryFragment.PhotoPickListener, CropFragment.CropListener {
    /**
     * Set only by newInstance. onClick checks it for null before passing the list back.
     */
    public GalleryFragment.SelectionDoneListener listener;
    public RecyclerView recyclerView;
    /**
     * Working list shown by the adapter and returned on done. Drag, replace and crop edits all
     * land here, and the list object held in inputModels is only iterated.
     */
    public List<GalleryModel> outputModels = new ArrayList<>();
    public List<GalleryModel> inputModels = new ArrayList<>();
    public ReorderAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public final String tag = ReorderFragment.class.getSimpleName();
    /**
     * Row index recorded by onRemoveClick and onReplaceClick and read later by onCropped and
     * onPhotoPicked to know which row to overwrite.
     */
    public int selectedPosition;
    /**
     * Handle of the bitmap load started in onRemoveClick, kept so onDestroyView can stop it.
     */
    private Disposable loadDisposable;

    public static ReorderFragment newInstance(List<GalleryModel> models, GalleryFragment.SelectionDoneListener listener) {
        ReorderFragment fragment = new ReorderFragment();
        fragment.listener = listener;
        fragment.inputModels = models;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its listener and models: the screen closes.
        if (listener == null) {
            // POP_BACK_STACK_INCLUSIVE removes the back stack entry named by tag together with
            // everything above it.
            getParentFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_re_oder_photo, container, false);
    }

    @Override
    public void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.rv_reorder);
    }

    @Override
    public void initListeners(View contentView) {
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        contentView.findViewById(R.id.iv_done).setOnClickListener(this);
    }

    @Override
    public void loadData(View contentView) {
        // Each input goes through copy() before use, so the adapter and the drag, replace and crop
        // edits work on outputModels rather than on the objects the caller passed.
        for (GalleryModel inputModel : inputModels) {
            outputModels.add(inputModel.copy());
        }

        if (!MyApplication.isPurchased) {
            showBannerAd();
        }

        adapter = new ReorderAdapter(requireContext(), outputModels, this);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // ItemTouchHelper drives drag gestures on the grid through DragCallback, which is given
        // the adapter that owns outputModels.
        DragCallback callback = new DragCallback(adapter, true);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        int spacing = getResources().getDimensionPixelSize(R.dimen._8sdp);
        // The column count of 2 here matches the GridLayoutManager span count above; spacing is
        // the _8sdp dimension converted to pixels.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacing, false));
    }

    public final void showBannerAd() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(requireActivity());
        new BannerAd(builder).load();
    }

    public void hideBannerAd() {
        View adContainer = requireView().findViewById(R.id.fl_banner_ads);
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Only a load still in flight is disposed, and only then is the loading indicator cleared,
        // because otherwise onComplete or onError has already cleared it. Disposing keeps those
        // callbacks from calling requireActivity or opening the crop screen after the view is
        // gone.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            FragmentActivity activity = getActivity();
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setLoading(false);
            }
        }
        super.onDestroyView();
    }

    /**
     * Starts the crop flow for the tapped row. It checks that the file still exists, shows the
     * activity's loading indicator, decodes the bitmap at AppConstants preview size on an io
     * thread, and then opens CropFragment with it on the main thread.
     */
    @Override
    public void onRemoveClick(int position, GalleryModel model) {
        selectedPosition = position;
        //load bitmap async
        File file = new File(model.getPath());
        // A missing file stops here with a toast, before the loading indicator is turned on, so
        // nothing needs undoing.
        if (!file.exists()) {
            GlobalToast.showText(requireContext(), requireContext().getResources().getString(R.string.please_replace_photo_first));
            return;
        }

        FragmentActivity activity = requireActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setLoading(true);
        }

        // fromCallable emits one bitmap and then completes. A thrown exception or a null return
        // reaches onError instead, which clears the indicator and shows a toast.
        Observable.fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {

                        BitmapLoader loader = new BitmapLoader(requireContext());
                        Bitmap bitmap = loader.loadBitmap(model.getPath(), AppConstants.previewWidth, AppConstants.previewHeight);
                        return bitmap;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {

                    // Holds the single value from onNext until onComplete, which fires after it
                    // and opens the editor.
                    public Bitmap loadedBitmap;

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        loadDisposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull Bitmap value) {
                        this.loadedBitmap = value;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        FragmentActivity activity = requireActivity();
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).setLoading(false);
                        }
                        GlobalToast.showResText(requireContext(), R.string.error_photo);
                    }

                    @Override
                    public void onComplete() {
                        showMediaEditor(this.loadedBitmap);
                    }
                });
    }

    @Override
    public void onReplaceClick(int position, GalleryModel model) {
        this.selectedPosition = position;
        // Opens the gallery in pick mode with this fragment as PhotoPickListener; the picked model
        // comes back through onPhotoPicked.
        GalleryFragment photoPickFragment = GalleryFragment.newInstanceForPhotoPick(7, this);
        replaceFragmentWithAnimation(photoPickFragment, R.id.container_home);
    }

    /**
     * The crop screen gets an empty MediaModel, the decoded bitmap and this fragment as
     * CropListener, so the result returns through onCropped. The loading indicator turned on in
     * onRemoveClick is cleared here, after the transaction is requested.
     */
    public final void showMediaEditor(Bitmap bm) {
        MediaModel mediaModel = new MediaModel();
        int cropType = CropFragment.defaultCropType;
        CropFragment fragment = CropFragment.newInstance(
                mediaModel,
                bm,
                this,
                cropType
        );
        replaceFragmentWithAnimation(fragment, R.id.container_home);
        FragmentActivity activity = requireActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setLoading(false);
        }
    }

    @Override
    public void onPhotoPicked(GalleryModel model) {
        // Overwrites the fields of the existing row object in place instead of replacing it, so
        // the row keeps its position in outputModels and only that row is redrawn.
        GalleryModel outModel = this.outputModels.get(selectedPosition);
        outModel.setSelect(model.isSelected(GalleryLoader.galleryKeys));
        outModel.setDate(model.getDate());
        outModel.setDuration(model.getDuration());
        outModel.setFolderName(model.getFolderName());
        outModel.setPath(model.getPath());
        adapter.notifyItemChanged(selectedPosition);
    }

    @Override
    public void onEditClick(int position, GalleryModel model) {
        // Shown in reorder_container, unlike the gallery and crop screens, which go into
        // container_home.
        PhotoPreviewFragment fragment = PhotoPreviewFragment.newInstance(model.getPath());
        replaceFragmentWithAnimation(fragment, R.id.reorder_container);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_back) {
            // Back pops the activity's back stack without calling the listener, so edits in
            // outputModels are not reported.
            FragmentManager frManager = requireActivity().getSupportFragmentManager();
            frManager.popBackStack();
        } else if (vId == R.id.iv_done) {
            // Done reports outputModels, the edited copies, and does not close this screen itself.
            if (listener != null) {
                listener.onSelectionDone(outputModels);
            }
        }
    }

    @Override
    public void onCropped(MediaModel model) {
        // Only the path is taken from the crop result; the row's other fields stay as they were.
        GalleryModel galleryModel = outputModels.get(selectedPosition);
        galleryModel.setPath(model.getPath());
        adapter.notifyItemChanged(selectedPosition);

    }
}
