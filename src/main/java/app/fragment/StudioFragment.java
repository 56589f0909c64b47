/*
 * Lists the user's saved videos in a three-column grid and handles selecting, deleting, sharing,
 * renaming and opening them. The list comes from the activity-scoped VideoViewModel. Each emission
 * is converted to VideoModel objects and copied into the shared videos list, and then the empty
 * state, the animation and the adapter are refreshed. VideoListAdapter owns select mode; this
 * fragment mirrors it in the header, the select-all bar and selectedVideos. Opening a video or its
 * options first asks for storage permission through PermissionHelper, and a delete removes the
 * file, the database row and the MediaStore entry for each selected path.
 */
package app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;

import app.player.PlayerLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.VideoListAdapter;

import app.ads.AdLoader2;
import app.ui.base.BaseFragment;
import app.callback.VideoListCallback;
import app.dialog.ConfirmDeleteSelectedDialog;
import app.dialog.DeleteVideoDialog;
import app.dialog.RenameVideoDialog;
import app.dialog.VideoOptionsSheet;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.MediaStoreUtils;
import app.ads2.BannerAd;
import app.videodb.VideoEntity;
import app.videodb.VideoViewModel;

import app.permission.PermissionHelper;

import io.reactivex.rxjava3.disposables.Disposable;

import app.decoration.GridSpacingDecoration;

public class StudioFragment extends BaseFragment implements View.OnClickListener, VideoListAdapter.OnVideoSelectionListener, VideoListCallback, ConfirmDeleteSelectedDialog.ConfirmSelectedListener, VideoOptionsSheet.VideoOptionsListener, VideoListAdapter.OnMoreClickListener, DeleteVideoDialog.DeleteVideoListener {
    public static final int REQUEST_CODE = 105;
    public RecyclerView studioRecycler;
    public LinearLayout selectAllLayout, selectAllMenu;
    public String tag = StudioFragment.class.getSimpleName();
    public TextViewRegular headerText;
    public VideoListAdapter studioAdapter;
    /**
     * Shared with the adapter and with the caller of newInstance; it is changed in place rather
     * than replaced, so the adapter keeps seeing the same list.
     */
    public List<VideoModel> videos;
    /**
     * Items picked in select mode, in the order they were picked; delete and share act only on
     * this list.
     */
    public List<VideoModel> selectedVideos;
    public ImageView selectAllCheck;
    public PermissionHelper permissionHelper;
    public Disposable subscription;
    /**
     * Filled in loadData; onVideoClick and onMoreClick read it, so they depend on loadData having
     * run first.
     */
    public String[] permissions;

    /**
     * The list is kept by reference, not copied. onVideoListLoaded clears and refills this same
     * instance, so the caller's list changes too.
     */
    public static StudioFragment newInstance(List<VideoModel> videos) {
        Bundle args = new Bundle();
        StudioFragment fragment = new StudioFragment();
        fragment.videos = videos;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_studio, container, false);
        return v;
    }

    @Override
    public void initViews(View view) {
        selectAllLayout = view.findViewById(R.id.ll_select_all);
        selectAllMenu = view.findViewById(R.id.ll_menu_select_all);
        selectAllCheck = view.findViewById(R.id.iv_select_all_check);
        headerText = view.findViewById(R.id.tv_myClip);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_select_multiple).setOnClickListener(this);
        view.findViewById(R.id.ll_select_all).setOnClickListener(this);
        view.findViewById(R.id.ll_btn_delete_bottom_menu).setOnClickListener(this);
        view.findViewById(R.id.ll_btn_share_bottom_menu).setOnClickListener(this);
    }

    @Override
    public void onVideoListLoaded(List<VideoModel> videos) {
        // Without a list from newInstance there is nothing to refill, so every update is ignored.
        if (this.videos == null) return;
        this.videos.clear();
        this.videos.addAll(videos);
        // The empty-state check runs before the adapter is notified, so with an empty list select
        // mode is already off when the grid redraws.
        updateEmptyState();
        playLayoutAnimation();
        studioAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(View v) {
        permissionHelper = new PermissionHelper(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        selectedVideos = new ArrayList<>();
        studioRecycler = v.findViewById(R.id.studio_rcv_album);
        // The animation is set before the adapter is attached, so the first items animate in as
        // well.
        playLayoutAnimation();
        studioAdapter = new VideoListAdapter(requireContext(), videos, this, this, this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(v.getContext(), 3);
        studioRecycler.setLayoutManager(mLayoutManager);
        studioRecycler.setAdapter(studioAdapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen._6sdp);
        // The span count here must match the GridLayoutManager's 3 columns, or the spacing is
        // computed for the wrong number of columns.
        studioRecycler.addItemDecoration(new GridSpacingDecoration(3, spacing, false));

        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed;
        // the view model is scoped to the activity and so outlives this fragment's view.
        new ViewModelProvider(requireActivity()).get(VideoViewModel.class).getLiveVideos().observe(getViewLifecycleOwner(), videos -> {
            onVideosLoaded(videos);
        });
        // The banner is loaded only when nothing has been purchased.
        if (!MyApplication.isPurchased) {
            loadBannerAd();
        }
    }

    private void onVideosLoaded(List<VideoEntity> videos) {
        // Each emission is wrapped into new VideoModel objects; model objects from earlier
        // emissions are not reused.
        List<VideoModel> videoModels = new ArrayList<>();
        for (VideoEntity video : videos) {
            videoModels.add(new VideoModel(video));
        }
        onVideoListLoaded(videoModels);
    }

    @Override
    public void onResume() {
        // marks the lifecycle callback as handled
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // marks the lifecycle callback as handled
        super.onDestroy();
        if (subscription != null)
            subscription.dispose();
    }

    public final void deleteSelected() {
        // Each selected video is removed in three places: the file on disk, the database row
        // matched by its path and the MediaStore entry.
        if (selectedVideos.size() > 0) {
            for (VideoModel video : selectedVideos) {
                new File(video.getPath()).delete();
                VideoRoomDatabase.getInstance(requireContext()).videoDao().deleteByPath(video.getPath());
                MediaStoreUtils.deleteVideoByPath(requireContext(), video.getPath());
            }
            // The same objects are then dropped from the shared list and HomeActivity is told the
            // studio changed; the host must be a HomeActivity, or the cast throws.
            this.videos.removeAll(selectedVideos);
            selectedVideos.clear();
            ((HomeActivity) requireActivity()).onStudioUpdated();
        } else {
            GlobalToast.showText(requireContext(), requireContext().getString(R.string.have_note_selected_item));
        }
        // Select mode stays on while videos remain and turns off once the list is empty: deleting
        // 2 of 5 keeps it with 3 shown, and deleting all 5 leaves it. This also runs after the
        // no-selection toast.
        updateSelectMode(requireView(), this.videos.size() != 0);
    }


    public final void updateSelectMode(View view, boolean selectMode) {
        // Changes only this fragment's header, menus and selection; callers set the adapter's own
        // select mode.
        if (!selectMode) {
            ((ImageView) view.findViewById(R.id.iv_select_multiple)).setImageResource(R.drawable.ic_select_all);
            headerText.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.GONE);
            selectAllMenu.setVisibility(View.GONE);
            // Leaving select mode drops the current selection, so a later delete or share starts
            // from nothing.
            selectedVideos.clear();
            selectAllCheck.setSelected(false);
        } else {
            headerText.setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.iv_select_multiple)).setImageResource(R.drawable.ic_cancel_select);
            selectAllLayout.setVisibility(View.VISIBLE);
            selectAllMenu.setVisibility(View.VISIBLE);
        }
    }

    public final void loadBannerAd() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(requireActivity());
        BannerAd bannerAd = new BannerAd(builder);
        bannerAd.load();
    }

    /**
     * Compares only the counts: with 3 videos and 3 selected, the check is set and true is
     * returned. An empty list with an empty selection also returns true.
     */
    public final Boolean updateSelectAllState() {
        if (videos == null || selectedVideos == null) {
            selectAllCheck.setSelected(false);
            return false;
        } else {
            if (videos.size() == selectedVideos.size()) {
                selectAllCheck.setSelected(true);
                return true;
            } else {
                selectAllCheck.setSelected(false);
                return false;
            }
        }
    }

    /**
     * Returns true when the back press was used to leave select mode, so the caller should not
     * also navigate back.
     */
    public boolean handleBackPress() {
        boolean selectMode = studioAdapter.isSelectMode();
        if (selectMode) {
            toggleSelectMode(getView());
            return true;
        }
        return false;
    }

    /**
     * Button callback for the permission dialog opened from openVideoEditor; it only dismisses the
     * dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onRename(VideoModel videoModel) {
        RenameVideoDialog dialog = RenameVideoDialog.newInstance(videoModel);
        dialog.show(((AppCompatActivity) requireContext()).getSupportFragmentManager(), RenameVideoDialog.class.getSimpleName());
    }

    /**
     * The adapter's mode is flipped first, so updateSelectMode and the redraw both read the new
     * value.
     */
    public final void toggleSelectMode(View v) {
        studioAdapter.setSelectMode(!studioAdapter.isSelectMode());
        updateSelectMode(v, studioAdapter.isSelectMode());
        studioAdapter.notifyDataSetChanged();
    }

    public final void toggleSelectAll() {
        if (videos == null) return;
        if (!isAdded()) return;
        // Inverts the all-selected state: with 2 of 5 selected the check returns false, so all 5
        // become selected; with 5 of 5 it returns true, so everything is cleared.
        boolean currentState = !updateSelectAllState();
        studioAdapter.selectAllItems(currentState);
        // Clearing before addAll keeps selectedVideos free of duplicates.
        selectedVideos.clear();
        if (currentState) {
            selectedVideos.addAll(videos);
            selectAllCheck.setSelected(true);
        } else {
            selectAllCheck.setSelected(false);
        }
        studioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_multiple:
                toggleSelectMode(v);
                break;
            case R.id.ll_select_all:
                toggleSelectAll();
                break;
            case R.id.ll_btn_delete_bottom_menu:
                // Deleting needs storage permission and at least one selection, and a failure of
                // either shows the same toast; the confirm dialog reports back through onConfirm.
                if (BaseFragment.hasStoragePermissions(requireContext())) {
                    if (selectedVideos.size() > 0) {
                        ConfirmDeleteSelectedDialog dialog = ConfirmDeleteSelectedDialog.newInstance(this);
                        dialog.show(((AppCompatActivity) requireContext()).getSupportFragmentManager(), ConfirmDeleteSelectedDialog.class.getSimpleName());
                    } else {
                        GlobalToast.showText(requireContext(), requireContext().getString(R.string.have_note_selected_item));
                    }
                } else {
                    GlobalToast.showText(requireContext(), requireContext().getString(R.string.have_note_selected_item));
                }
                break;
            case R.id.ll_btn_share_bottom_menu:
                shareSelectedVideos();
                break;
            case R.id.iv_back:
                // Hands the click to the activity's back handling, so it behaves like the system
                // back button; the host must be a HomeActivity.
                HomeActivity a = (HomeActivity) requireActivity();
                a.onBackPressed();
                break;
        }
    }

    /**
     * Button callback for the permission dialog opened from openVideoDialog; it only dismisses the
     * dialog.
     */
    public static void dismissDialog2(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public final void updateEmptyState() {
        if (videos == null) return;
        // With no videos, the selection and select mode are reset and the select button is hidden;
        // container_rcv_studio is visible only in this case.
        if (videos.size() == 0) {
            studioAdapter.selectAllItems(false);
            selectedVideos.clear();
            selectAllCheck.setSelected(false);
            requireView().findViewById(R.id.iv_select_multiple).setVisibility(View.GONE);
            studioAdapter.setSelectMode(false);
            updateSelectMode(requireView(), studioAdapter.isSelectMode());
            requireView().findViewById(R.id.container_rcv_studio).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById(R.id.iv_select_multiple).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.container_rcv_studio).setVisibility(View.GONE);
        }
    }

    public final void playLayoutAnimation() {
        // Reloads the slide animation each time; it runs on the first load and on every list
        // update.
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_slide_top);
        studioRecycler.setLayoutAnimation(animationController);
        studioRecycler.scheduleLayoutAnimation();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onVideoClick(VideoModel videoModel) {
        // Permission is requested on every tap, and its result decides between opening the player
        // and showing the permission dialog.
        permissionHelper.request(permissions).subscribe(granted -> openVideoEditor(videoModel, granted));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMoreClick(VideoModel videoModel, VideoOptionsSheet.VideoOptionsListener listener) {
        // The listener supplied by the adapter is passed on to the options sheet unchanged.
        permissionHelper.request(permissions).subscribe(granted -> openVideoDialog(videoModel, listener, granted));
    }

    public final void shareSelectedVideos() {
        ArrayList<File> files = new ArrayList<>();
        // Shares the files at the selected paths; with nothing selected, only a toast is shown.
        if (selectedVideos.size() > 0) {
            for (VideoModel video : selectedVideos) {
                files.add(new File(video.getPath()));
            }
            MediaShareUtil.shareFiles(files, requireContext());
        } else {
            GlobalToast.showText(requireContext(), requireContext().getString(R.string.have_note_selected_item));
        }
    }

    private void openVideoDialog(VideoModel videoModel, VideoOptionsSheet.VideoOptionsListener listener, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            VideoOptionsSheet.newInstance(videoModel, listener).show(requireActivity().getSupportFragmentManager(), VideoOptionsSheet.class.getSimpleName());
        } else {
            AdLoader2.showPermissionDialog(requireActivity(), -1, REQUEST_CODE, StudioFragment::dismissDialog2);
        }
    }

    private void openVideoEditor(VideoModel videoModel, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            PlayerLauncher launcher = new PlayerLauncher(requireContext());
            launcher.setVideoPath(videoModel.getPath());
            launcher.title = videoModel.getTitle();
            launcher.launch();
            // The custom transition is applied right after the launch, so it animates the switch
            // to the player.
            requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
        } else {
            AdLoader2.showPermissionDialog(requireActivity(), -1, REQUEST_CODE, StudioFragment::dismissDialog);
        }
    }

    public void updateVideos(List<VideoModel> videos) {
        // Entry point for pushing a list in from outside; it goes through the same refill path as
        // the live data.
        onVideoListLoaded(videos);
    }

    @Override
    public void onVideoSelected(VideoModel videoModel) {
        // The model's isSelected flag decides whether it joins or leaves the selection; the
        // select-all check is then recomputed from the counts.
        if (videoModel.isSelected()) {
            selectedVideos.add(videoModel);
        } else {
            selectedVideos.remove(videoModel);
        }
        updateSelectAllState();
    }

    @Override
    public void onDelete(VideoModel videoModel) {
        DeleteVideoDialog dialog = DeleteVideoDialog.newInstance(videoModel, this);
        dialog.show(((AppCompatActivity) requireContext()).getSupportFragmentManager(), DeleteVideoDialog.class.getSimpleName());
    }

    @Override
    public void onConfirm() {
        deleteSelected();
    }

    @Override
    public void onDeleteResult(Boolean isSuccess) {

    }
}
