/*
 * Shows a two-column staggered grid of layout items built by GridItemFactory. Tapping an item asks
 * for storage permission. When it is granted, GalleryFragment opens in grid mode inside
 * container_home; a refusal shows a permission dialog instead. Locked items go through
 * RewardAdsDialog and a rewarded ad, and the item's reward flag is cleared and the grid redrawn
 * only if a reward was earned before the ad closed. A promotional banner is shown or hidden
 * depending on MyApplication.isPurchased.
 */
package app.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.GridModel;
import com.bstech.slideshow.videomaker.R;

import java.util.List;

import adapters.GridAdapter;

import app.analytics.Analytics;

import app.ads.AdLoader2;
import app.ads2.AdManager;
import app.ads2.BaseAd;
import app.dialog.RewardAdsDialog;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.GridItemFactory;
import app.ui.base.BaseFragment;

import app.permission.PermissionHelper;

public class GridFragment extends BaseFragment implements GridAdapter.OnGridListener, RewardAdsDialog.RewardAdsListener, BaseAd.AdListener {
    public static final int REQUEST_CODE = 101;
    public final String tag = GridFragment.class.getSimpleName();
    public RecyclerView gridRecycler;
    public GridAdapter gridAdapter;
    public GridModel selectedModel;
    public int selectedPosition;
    /**
     * Set by onRewardEarned and read in onAdClosed; it is reset when each ad starts and after each
     * close, so one reward cannot carry over into the next ad.
     */
    public boolean adPending = false;
    public PermissionHelper permissionHelper;

    public static GridFragment newInstance() {
        Bundle args = new Bundle();
        GridFragment fragment = new GridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid, container, false);
        return v;
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public void initListeners(View v) {
        // A banner tap calls AdLoader2.openAppPage with a fixed package name and logs the click
        // under its own analytics event.
        v.findViewById(R.id.iv_banner_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdLoader2.openAppPage(requireContext(), "com.photo.maker.photoeditor.photocollage");
                Analytics.logEvent("click_photo_collage_ads");
            }
        });
        refreshBanner();
    }

    @Override
    public void loadData(View v) {
        // Created here because onGridItemClick relies on it for every permission request.
        permissionHelper = new PermissionHelper(this);
        gridRecycler = v.findViewById(R.id.grid_rcv);
        List<GridModel> items = GridItemFactory.createGridItems();
        gridAdapter = new GridAdapter(requireContext(), items, this);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        gridRecycler.setLayoutManager(staggeredGridLayoutManager);
        gridRecycler.setAdapter(gridAdapter);
    }

    @Override
    public void onWatchAdsClick(GridModel gridModel, int position) {
        // The chosen model is kept so that onAdClosed can update it after the ad has finished.
        selectedPosition = position;
        selectedModel = gridModel;
        RewardAdsDialog d = RewardAdsDialog.newInstance(gridModel);
        d.setRewardListener(this);
        // Not cancelable, so the dialog closes only through its own callbacks (onWatchAds,
        // onBuyVip, onCancel).
        d.setCancelable(false);
        d.show(requireActivity().getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
    }

    @Override
    public void onBuyVip() {
        if(!isAdded())return;
        DialogUtils.showVipDialog(requireActivity());
    }

    public void refreshBanner() {
        if (MyApplication.isPurchased) {
            // Hiding is posted through runOnUiThread, while showing the banner is done directly.
            requireActivity().runOnUiThread(() -> {
                hideBanner();
            });
        } else {
            View ivBannerCollage = requireView().findViewById(R.id.iv_banner_collage);
            ivBannerCollage.setVisibility(View.VISIBLE);
        }
    }

    private void hideBanner() {
        View ivBannerCollage = requireView().findViewById(R.id.iv_banner_collage);
        ivBannerCollage.setVisibility(View.GONE);
    }

    private void handleGridPermission(GridModel model,Boolean granted) throws Exception {
        // On a grant, the gallery opens for this grid model with the fixed argument 5, and
        // MyApplication.showAdIfAllowed then gets its chance to run.
        if(granted){
            GalleryFragment f = GalleryFragment.newInstanceForGrid(5,model);
            addFragment(f, R.id.container_home);
            MyApplication.showAdIfAllowed(requireActivity());
        }
        else{
            // The shared permission dialog gets -1 and REQUEST_CODE (101); its button callback
            // only dismisses it.
            AdLoader2.showPermissionDialog(requireActivity(),-1,REQUEST_CODE,GridFragment::dismissDialog);
        }
    }
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onGridItemClick(GridModel gridModel) {
        String[] permissions;
        // On API levels above Q only read access is requested; up to Q, write access is requested
        // as well.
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
        // The permission result arrives asynchronously, so the analytics event is logged without
        // waiting for it.
        permissionHelper.request(permissions).subscribe(granted -> handleGridPermission(gridModel,granted));
        Analytics.logEvent("vmaker_use_grid");
    }

    public void refreshAdapter() {
        gridAdapter.notifyDataSetChanged();
    }
    @Override
    public void onCancel() {

    }

    @Override
    public void onWatchAds() {
        adPending=false;
        // A false return means no rewarded ad could be shown, so the user sees a toast and the
        // flow ends as a cancel.
        if(!AdManager.getInstance().showRewardedAd(requireActivity(),this)){
            GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
            onCancel();
        };
    }

    @Override
    public void onAdLoaded(Object adObject) {

    }

    @Override
    public void onAdImpression(Object adObject) {

    }

    @Override
    public void onAdFailedToLoad(Object adObject, int errorCode) {}

    @Override
    public void onAdFailedToShow(String errorMessage) {
        GlobalToast.showText(requireContext(), getString(R.string.ads_load_fail));
        onCancel();
    }

    @Override
    public void onRewardEarned() {
        // Only records the reward; the item is updated in onAdClosed, after the ad has gone away.
        adPending=true;
    }

    @Override
    public void onAdClosed(Object adObject) {
        // If a reward arrived before the close, selectedModel's reward flag is cleared and the
        // grid is redrawn; a close without a reward is treated as a cancel.
        if(adPending){
            if(selectedModel!=null){
                selectedModel.setReward(false);
                refreshAdapter();
            }
        }
        else{
            onCancel();
        }
        adPending=false;
    }
}
