/*
 * Home screen that shows saved videos, a create-project button and a native ad slot. loadData
 * watches the activity-scoped VideoViewModel's live list and turns each entity into a VideoModel.
 * It refills allVideos with all of them and displayedVideos, the list the grid adapter draws, with
 * at most the first MAX_HOME_CLIPS. Opening a video, its options sheet or a new project first asks
 * PermissionHelper for storage permissions and shows a permission dialog when they are refused.
 * loadData uses views that initViews has found.
 */
package app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.UpgradeProActivity;
import com.dallavan.vmaker21.model.VideoModel;
import com.bstech.slideshow.videomaker.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.ads.AdLoader;
import app.ads.AdLoader2;
import app.ads2.AdManager;
import app.callback.VideoListCallback;
import app.dialog.DeleteVideoDialog;
import app.dialog.RenameVideoDialog;
import app.dialog.VideoOptionsSheet;
import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.ui.base.BaseFragment;
import app.videodb.VideoEntity;
import app.videodb.VideoViewModel;

import adapters.VideoListAdapter;

import app.player.PlayerLauncher;

import app.permission.PermissionHelper;

import app.decoration.GridSpacingDecoration;

import app.analytics.Analytics;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.disposables.Disposable;

public class HomeFragment extends BaseFragment implements
        View.OnClickListener,
        VideoListAdapter.OnVideoSelectionListener,
        VideoListCallback,
        VideoOptionsSheet.VideoOptionsListener,
        VideoListAdapter.OnMoreClickListener,
        DeleteVideoDialog.DeleteVideoListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request codes handed to the permission dialog: STORAGE on the new-project path, READ when
     * opening a video or its options.
     */
    public static final int REQUEST_CODE_STORAGE = 100;
    public static final int REQUEST_CODE_READ = 108;
    /**
     * Set in loadData according to the platform version.
     */
    public String[] permissions;
    /**
     * Most videos shown on the home grid. The rest are reached through the more button, which
     * opens StudioFragment with the full list.
     */
    public static final int MAX_HOME_CLIPS = 9;

    public VideoListAdapter videoAdapter;
    public TextView versionText, emptyText;
    public RecyclerView videoRecycler;
    /**
     * allVideos holds every loaded video and is what StudioFragment gets. displayedVideos is the
     * adapter's list and is cleared and refilled in place.
     */
    public List<VideoModel> allVideos, displayedVideos;
    public String tag = HomeFragment.class.getSimpleName();

    public PermissionHelper permissionHelper;

    public SwipeRefreshLayout swipeRefresh;


    /**
     * Disposed in onDestroyView when set.
     */
    public Disposable loadDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initViews(View v) {

        versionText = v.findViewById(R.id.tv_version_name);

        emptyText = v.findViewById(R.id.tv_no_video);

    }

    @Override
    public void initListeners(View v) {
        v.findViewById(R.id.iv_create_project).setOnClickListener(this);
        v.findViewById(R.id.tv_more_clips).setOnClickListener(this);
        v.findViewById(R.id.btn_gif_ads).setOnClickListener(this);
        v.findViewById(R.id.btn_uppro).setOnClickListener(this);


    }

    @Override
    public void loadData(View v) {
        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
        // The pull-to-refresh gesture is off. The widget is kept so that onVideoListLoaded can
        // stop a spinner that is running.
        swipeRefresh.setEnabled(false);
        allVideos = new ArrayList<>();
        displayedVideos = new ArrayList<>();
        // The XMAS theme gives the empty text a fixed color.
        if ( AppConfig.getTheme() == AppConfig.Mode.XMAS.value) {
            emptyText.setTextColor(Color.parseColor("#c9cacf"));
        }

        permissionHelper = new PermissionHelper(this);

        // Above Android 10 (API 29) only read access is requested. On 10 and below, write access
        // is requested as well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        videoRecycler = v.findViewById(R.id.home_rcv_album);
        videoRecycler.setVisibility(View.GONE);
        videoAdapter = new VideoListAdapter(requireContext(), displayedVideos, this, this, this);
        // Three-column grid, with a spacing decoration that matches the column count.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        videoRecycler.setLayoutManager(layoutManager);
        videoRecycler.setAdapter(videoAdapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen._6sdp);// spacing in pixels
        videoRecycler.addItemDecoration(new GridSpacingDecoration(3, spacing, false));
        VideoViewModel viewModel = new ViewModelProvider(requireActivity()).get(VideoViewModel.class);

        // The observer is bound to the view lifecycle, so updates stop once the view is destroyed.
        // Each emitted list goes through onVideosLoaded.
        viewModel.getLiveVideos().observe(getViewLifecycleOwner(), this::onVideosLoaded);

        versionText.setText(getAppVersionName());
        DialogUtils.prepare(requireActivity());

        // Non-premium users get the native ad. Premium users see the fixed image in its place
        // instead.
        if (!AdManager.isPremium(requireContext())) {
            loadNativeAd();
        } else {
            v.findViewById(R.id.shimmer_layout_container).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.iv_ads).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps each stored entity in a VideoModel, keeping the order, then passes the list on.
     */
    private void onVideosLoaded(List<VideoEntity> videoEntities) {
        List<VideoModel> videos = new ArrayList<>();

        for (VideoEntity entity : videoEntities) {
            videos.add(new VideoModel(entity));
        }

        onVideoListLoaded(videos);


    }

    @Override
    public void onVideoListLoaded(List<VideoModel> videos) {
        // Whether the list is non-empty decides whether the grid or the empty container shows.
        boolean isWorking = videos.size() != 0;
        if (swipeRefresh != null && swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
        allVideos.clear();
        displayedVideos.clear();
        allVideos.addAll(videos);
        if (isWorking) {
            requireView().findViewById(R.id.tv_more_clips).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.container_rcv_home).setVisibility(View.GONE);
            videoRecycler.setVisibility(View.VISIBLE);
            // Example: 12 videos fill displayedVideos with the first 9, and 5 videos fill it with
            // all 5. Exactly 9 takes the loop branch and also gives 9.
            if (allVideos.size() < MAX_HOME_CLIPS) {
                displayedVideos.addAll(allVideos);
            } else {
                for (int i = 0; i < MAX_HOME_CLIPS; ++i) {
                    displayedVideos.add(allVideos.get(i));
                }
            }

        } else {
            // With no videos, the empty container replaces the grid and the more button is hidden.
            requireView().findViewById(R.id.tv_more_clips).setVisibility(View.GONE);
            requireView().findViewById(R.id.container_rcv_home).setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
        }

        // The layout animation is scheduled before the adapter is notified, so the refreshed items
        // animate in.
        playListAnimation();
        videoAdapter.notifyDataSetChanged();


    }

    @Override
    public void onVideoSelected(VideoModel video) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Disposes loadDisposable if one was set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Disposable disposable = loadDisposable;
        if (disposable != null) disposable.dispose();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMoreClick(VideoModel v, VideoOptionsSheet.VideoOptionsListener listener) {
        // Requests the storage permissions and opens the options sheet only if they are granted.
        // The Disposable returned by subscribe is not kept, which is why the lint check is
        // suppressed.
        permissionHelper.request(permissions)
                .subscribe(isPermitted -> showExportDialog(v, listener, isPermitted));
    }

    /**
     * When permission is granted, the options sheet opens. When it is refused, a permission dialog
     * shows, and its button only dismisses it.
     */
    private void showExportDialog(VideoModel v, VideoOptionsSheet.VideoOptionsListener listener, Boolean isPermitted) throws Exception {
        if (isPermitted) {
            VideoOptionsSheet sheet = VideoOptionsSheet.newInstance(v, listener);
            sheet.show(requireActivity().getSupportFragmentManager(), VideoOptionsSheet.class.getSimpleName());
        } else {
            AdLoader2.showPermissionDialog(requireActivity(), -1, REQUEST_CODE_READ, (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }

    @Override
    public void onDeleteResult(Boolean isDeleted) {

    }

    @Override
    public void onRename(VideoModel v) {
        RenameVideoDialog dialog = RenameVideoDialog.newInstance(v);
        // The host context must be an AppCompatActivity for this cast to reach its fragment
        // manager.
        dialog.show(((AppCompatActivity) requireContext()).getSupportFragmentManager(), RenameVideoDialog.class.getSimpleName());
    }

    @Override
    public void onDelete(VideoModel v) {

        DeleteVideoDialog dialog = DeleteVideoDialog.newInstance(v, this);
        dialog.show(((AppCompatActivity) requireContext()).getSupportFragmentManager(), DeleteVideoDialog.class.getSimpleName());
    }

    /**
     * Reads versionName from PackageManager for this app's package. Falls back to "v1.0" when the
     * lookup throws NameNotFoundException.
     */
    public final String getAppVersionName() {
        String versionName;
        try {
            versionName = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "v1.0";
        }
        return versionName;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onVideoClick(VideoModel video) {
        // Same permission-then-act pattern as onMoreClick.
        permissionHelper.request(permissions)
                .subscribe(isPermitted -> openVideo(video, isPermitted));
    }

    /**
     * When permission is granted, launches the player with the video's path and title and then
     * applies a custom transition. Otherwise it shows the permission dialog.
     */
    private void openVideo(VideoModel video, Boolean isPermitted) throws Exception {
        if (isPermitted) {
            PlayerLauncher configuration = new PlayerLauncher(requireContext());
            configuration.setVideoPath(video.getPath());
            configuration.title = (video.getTitle());
            configuration.launch();
            requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
        } else {
            AdLoader2.showPermissionDialog(requireActivity(), -1, REQUEST_CODE_READ, (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }

    @Override
    public void onClick(View v) {

        if (ClickGuard.isDoubleClick()) return;

        switch (v.getId()) {
            case R.id.iv_create_project:
                permissionHelper.request(permissions)
                        .subscribe(isPermitted -> createNewProject(isPermitted));
                break;
            case R.id.tv_more_clips:
                // The more button passes the full list, not just the nine that are shown.
                StudioFragment fragment = StudioFragment.newInstance(allVideos);
                replaceFragmentWithAnimation(fragment, R.id.container_home);
                //If can show ads, display it
                MyApplication.showAdIfAllowed(requireActivity());
                break;

            case R.id.btn_uppro:
                Intent intent = new Intent(requireContext(), UpgradeProActivity.class);
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
                break;

            case R.id.btn_gif_ads:
                MyApplication.showAdIfAllowed(requireActivity());
                break;

        }
    }

    /**
     * When permission is granted, opens GalleryFragment with 0, shows an ad only when AppConfig
     * allows it, and logs the event. Otherwise it shows the permission dialog with
     * REQUEST_CODE_STORAGE.
     */
    private void createNewProject(Boolean isPermitted) throws Exception {
        if (isPermitted) {
            replaceFragmentWithAnimation(GalleryFragment.newInstance(0), R.id.container_home);

            //If can show ads, display it
            if (AppConfig.shouldShowAds()) MyApplication.showAdIfAllowed(requireActivity());
            Analytics.logEvent("vmaker_create_clip");

        } else {
            AdLoader2.showPermissionDialog(requireActivity(), -1, REQUEST_CODE_STORAGE, (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }

    /**
     * Lets other code push a list directly, through the same path that view model updates take.
     */
    public void setVideos(List<VideoModel> videos) {
        this.onVideoListLoaded(videos);
    }

    /**
     * Acts only when MyApplication.isPurchased is set: it shows the fixed image and hides the ad
     * slot. Otherwise the views are left as they are.
     */
    public void showPremiumState(){


        if (MyApplication.isPurchased) {
            requireView().findViewById(R.id.iv_ads).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.shimmer_layout_container).setVisibility(View.INVISIBLE);
        }
    }

    public void loadNativeAd() {
        final ShimmerFrameLayout shimmerLayout = requireView().findViewById(R.id.shimmer_layout);
        final FrameLayout shimmerContainer = requireView().findViewById(R.id.shimmer_layout_container);
        // The shimmer placeholder runs until the ad loads or fails.
        shimmerLayout.showShimmer(true);

        /* Only loads the native ad when not purchased */
        if (!MyApplication.isPurchased) {
            AdLoader.NativeAdLoaderBuilder builder = new AdLoader.NativeAdLoaderBuilder(getContext());
            builder.adUnitId = getString(R.string.admob_native_ad);
            builder.layoutId = R.layout.layout_native_ads_home;
            builder.container = shimmerContainer;
            final AdLoader adLoader = builder.build();
            adLoader.setListener(new AdLoader.OnNativeAdListener() {
                @Override
                public void onAdLoaded() {
                    // Both callbacks return early when isAdded() is false, leaving the views untouched.
                    if (!isAdded()) return;
                    // On success the shimmer stops, the ad container shows and the fixed image is
                    // hidden.
                    shimmerLayout.hideShimmer();
                    shimmerContainer.setVisibility(View.VISIBLE);
                    requireView().findViewById(R.id.iv_ads).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdFailed(int error) {
                    if (!isAdded()) return;
                    // On failure the whole ad slot is removed and the fixed image shows in its
                    // place.
                    shimmerLayout.hideShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    shimmerContainer.setVisibility(View.GONE);
                    requireView().findViewById(R.id.iv_ads).setVisibility(View.VISIBLE);
                }
            });

            adLoader.load();
        } else {
            // Same premium layout that loadData sets when AdManager reports premium.
            requireView().findViewById(R.id.shimmer_layout_container).setVisibility(View.INVISIBLE);
            requireView().findViewById(R.id.iv_ads).setVisibility(View.VISIBLE);
        }
    }

    public final void playListAnimation() {
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_slide_top);

        videoRecycler.setLayoutAnimation(controller);
        videoRecycler.scheduleLayoutAnimation();
    }

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Each of these static helpers matches the DialogInterface click-listener signature and only
     * dismisses the dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissStorageDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    public static void dismissPermissionDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }


    /**
     * The gesture is disabled in loadData, and this callback is left empty.
     */
    @Override
    public void onRefresh() {
    }


}
