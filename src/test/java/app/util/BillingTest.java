/*
 * Robolectric tests of the path from a store client through BillingManager to the app's paid flag,
 * the stored purchase key, the ad switch and the ad cache. Each test starts from a fresh process
 * with BillingManager.instance cleared and the ad cache empty, so a manager planted in that field
 * before the home screen opens is the one the screens use. The first test leaves the real manager
 * in place and checks the unpaid state and the buy button's error with no product. The second
 * replaces the client inside init and checks a purchase picked up on start and a new one from the
 * upgrade screen's payment button.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.HomeActivity;
import com.dallavan.vmaker21.activity.UpgradeProActivity;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdCache;
import app.ads2.BaseAd;
import app.fragment.PremiumUpgradeFragment;
import app.media2.PrefsHelper;
import config.AppConfig;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BillingTest {

    /**
     * Preference key for the purchase flag; the tests read it and, in the second test, reset it
     * through PrefsHelper.
     */
    private static final String KEY = "Lose.Weight.KEY_PURCHASED_PRODUCT";
    /**
     * Tokens that the fake client's acknowledgePurchase receives; JUnit builds a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<String> acknowledged = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // Clearing the field means no manager, and no fake client, carries over from an earlier
        // test in the same JVM.
        BillingManager.instance = null;
        // Starts the cache empty, so the second test's emptiness check can only pass if the
        // purchase removed the one ad it adds.
        AdCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        // The store the test made is gone with this test's process, and so is the remote setting it chose.
        BillingManager.instance = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * A BillingResult with response code OK, the only result the fake client in the second test
     * ever reports.
     */
    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** From the home screen's upgrade button to the upgrade screen. */
    private UpgradeProActivity upgradeFromHome(HomeActivity home) {
        // Robolectric records started activities without running them, so the intent is taken from
        // the home activity's shadow and checked to name the upgrade screen.
        AppDriver.tap(home.findViewById(R.id.btn_uppro));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UpgradeProActivity.class.getName(), next.getComponent().getClassName());
        // Builds the upgrade activity from that same intent and takes it through its lifecycle
        // with setup(), so it sees whatever extras home put on it.
        UpgradeProActivity upgrade = Robolectric.buildActivity(UpgradeProActivity.class, next).setup().get();
        AppDriver.idle(500);
        return upgrade;
    }

    /** A finger's tap on the middle of the button, which the window hands to whatever lies there. */
    private static void press(View button) {
        // Start and end are the same centre point; for a 200 by 100 button both are (100, 50), so
        // the gesture acts as a tap delivered through touch dispatch rather than a direct
        // performClick.
        AppDriver.swipe(button, button.getWidth() / 2f, button.getHeight() / 2f, button.getWidth() / 2f, button.getHeight() / 2f);
    }

    @Test
    public void nothingBoughtLeavesTheAppUnpaidAndAdsOn() throws Exception {
        HomeActivity home = AppDriver.home();
        // With no manager planted, the app's own manager connects, finds nothing, and the paid
        // flag, the stored key and the ad switch all read unpaid.
        assertTrue(BillingManager.getInstance().isConnected());
        assertFalse(BillingManager.getInstance().hasActivePurchase());
        assertFalse(MyApplication.isPurchased);
        assertFalse(PrefsHelper.getBoolean(home, KEY));
        assertFalse(BaseAd.isAdsDisabled(home));

        // The default upgrade type's offer hides the activity's own VIP screen and takes its taps; it names
        // itself and its trial of the code's number of free days.
        UpgradeProActivity upgrade = upgradeFromHome(home);
        PremiumUpgradeFragment offer = (PremiumUpgradeFragment) upgrade.getSupportFragmentManager().findFragmentById(R.id.upgrade_pro_container);
        AppDriver.assertCovers(upgrade, "upgrade", offer.requireView(), upgrade.findViewById(R.id.iv_banner));
        assertEquals(home.getString(R.string.premium), offer.titleText.getText().toString());
        // The trial line is built from the fragment's freeDays; a value of 3 would give "3 days
        // free".
        assertEquals(offer.freeDays + " days free", offer.trialDesText.getText().toString());
        // No product came from the store: the offer's buy button says it cannot reach it, and nothing is bought.
        ShadowToast.reset();
        press(offer.requireView().findViewById(R.id.btn_buy_vip));
        assertEquals(home.getString(R.string.error_connect_ggplay), ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.isPurchased);
        assertFalse(PrefsHelper.getBoolean(home, KEY));
        assertFalse(BaseAd.isAdsDisabled(home));
    }

    @Test
    public void aPurchaseTurnsAdsOffEmptiesTheCacheAndIsStored() throws Exception {
        // An unacknowledged purchase of the VIP product; its token is what acknowledgePurchase is
        // expected to receive.
        Purchase purchase = new Purchase("{\"productId\":\"com.iap.vip_member\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "sig");
        // The product the fake client offers for any details query, with a price so a buy can be
        // launched.
        SkuDetails vip = new SkuDetails("{\"productId\":\"com.iap.vip_member\",\"price\":\"$9.99\"}");
        // The store, as the test makes it: the VIP product is offered, owned and bought.
        BillingManager.instance = new BillingManager() {
            @Override
            public void init(Context context) {
                // super.init runs first and the billingClient field is overwritten after it, so
                // every later store call goes to the fake rather than to the client init set up.
                super.init(context);
                // Inside the anonymous BillingClient, this means the client, so the manager is
                // captured here to reach its purchaseUpdateListener.
                BillingManager billing = this;
                billingClient = new BillingClient() {
                    @Override
                    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
                        // Only the inapp query returns the purchase; any other product type, such
                        // as subs, gets an empty list.
                        listener.onQueryPurchasesResponse(ok(), "inapp".equals(productType)
                                ? Collections.singletonList(purchase) : new ArrayList<>());
                    }

                    @Override
                    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
                        listener.onSkuDetailsResponse(ok(), Collections.singletonList(vip));
                    }

                    @Override
                    public BillingResult launchBillingFlow(Activity a, BillingFlowParams params) {
                        // Launching the flow hands the purchase straight to the manager's
                        // listener, as the store would after a buy, so no user interaction is
                        // needed.
                        billing.purchaseUpdateListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
                        return ok();
                    }

                    @Override
                    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                        // Records the token only; the listener is never called.
                        acknowledged.add(params.getPurchaseToken());
                    }
                };
            }
        };
        // One cached ad, so the later emptiness check shows the purchase cleared the cache.
        AdCache.getInstance().addAd(new NativeAd());

        HomeActivity home = AppDriver.home();
        // Opening home with the purchase already owned is enough: the flag is set, the key stored,
        // ads disabled, the cache emptied and token-1 acknowledged.
        assertTrue(MyApplication.isPurchased);
        assertTrue(PrefsHelper.getBoolean(home, KEY));
        assertTrue(BaseAd.isAdsDisabled(home));
        assertTrue(AdCache.getInstance().isEmpty());
        assertTrue(acknowledged.contains("token-1"));

        // Bought again from the upgrade screen's payment button, which its own VIP screen (upgrade type 1, as
        // the remote setting chooses it) shows: the app is paid and ads go off.
        PrefsHelper.putBoolean2(home, KEY, false);
        // The flag, the stored key and the ad switch are all put back to unpaid, so the asserts
        // after the payment button can only pass if that press buys again.
        MyApplication.isPurchased = false;
        BaseAd.enableAds(home);
        // Writes upgrade_type into app_config and rereads it with AppConfig.init, so the upgrade
        // screen opened next picks the type from there.
        home.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putLong("upgrade_type", UpgradeProActivity.VIP_STATE_ONE).commit();
        AppConfig.init(home);
        UpgradeProActivity upgrade = upgradeFromHome(home);
        press(upgrade.findViewById(R.id.tv_payment));
        assertTrue(MyApplication.isPurchased);
        assertTrue(PrefsHelper.getBoolean(home, KEY));
        assertTrue(BaseAd.isAdsDisabled(upgrade));
    }
}
