package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.dallavan.vmaker21.MyApplication;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdCache;
import app.ads2.AdManager;
import app.ads2.BaseAd;
import app.media2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTest {

    private static final String KEY = "Lose.Weight.KEY_PURCHASED_PRODUCT";
    private Activity activity;
    private BillingManager billing;
    private final List<String> acknowledged = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.isPurchased = false;
        billing = new BillingManager();
        billing.init(activity);
        // As HomeActivity.setupData joins them: the result is stored, kept in
        // MyApplication.isPurchased, and turns ads off (emptying the cache) or on.
        billing.setPurchaseQueryListener(purchased -> {
            PrefsHelper.putBoolean2(activity, KEY, purchased);
            MyApplication.isPurchased = purchased;
            if (purchased) {
                AdManager.disableAds(activity);
                AdCache.getInstance().clear();
            } else {
                AdManager.enableAds(activity);
            }
        });
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Test
    public void nothingBoughtLeavesTheAppUnpaidAndAdsOn() throws Exception {
        boolean[] vip = {false};
        billing.setIapListener(() -> vip[0] = true);
        billing.startConnection();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isConnected());
        assertFalse(billing.hasActivePurchase());
        assertTrue(billing.getSubsProductDetails().isEmpty());
        assertEquals(null, billing.findSkuDetails(BillingManager.SKU_VIP_MEMBER));

        // A purchase attempt ends unpaid.
        billing.launchSkuPurchase(activity, new SkuDetails("{\"productId\":\"com.iap.vip_member\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vip[0]);
        assertFalse(PrefsHelper.getBoolean(activity, KEY));
        assertFalse(MyApplication.isPurchased);
        assertFalse(BaseAd.isAdsDisabled(activity));
    }

    @Test
    public void aPurchaseTurnsAdsOffEmptiesTheCacheAndIsStored() throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"com.iap.vip_member\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "sig");
        billing.billingClient = new BillingClient() {
            @Override
            public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
                listener.onQueryPurchasesResponse(ok(), "inapp".equals(productType)
                        ? Collections.singletonList(purchase) : new ArrayList<>());
            }

            @Override
            public BillingResult launchBillingFlow(Activity a, BillingFlowParams params) {
                billing.purchaseUpdateListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
                return ok();
            }

            @Override
            public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                acknowledged.add(params.getPurchaseToken());
            }
        };
        AdCache.getInstance().addAd(new NativeAd());
        boolean[] vip = {false};
        billing.setIapListener(() -> vip[0] = true);

        billing.startConnection();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.hasActivePurchase());
        assertEquals(MyApplication.ACTION_SECOND, MyApplication.loadState);
        assertTrue(MyApplication.isPurchased);
        assertTrue(PrefsHelper.getBoolean(activity, KEY));
        assertTrue(BaseAd.isAdsDisabled(activity));
        assertTrue(AdCache.getInstance().isEmpty());
        assertTrue(acknowledged.contains("token-1"));

        PrefsHelper.putBoolean2(activity, KEY, false);
        billing.launchSkuPurchase(activity, new SkuDetails("{\"productId\":\"com.iap.vip_member\"}"));
        assertTrue(vip[0]);
        assertTrue(PrefsHelper.getBoolean(activity, KEY));
    }
}
