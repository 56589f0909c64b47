package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.t_2;
import com.android.billingclient.api.u_2;
import com.android.billingclient.api.w_2;
import com.android.billingclient.api.x_2;
import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;
import com.google.common.collect.h3_2;

import f.m0;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.media2.PrefsHelper;
import app.media2.ToastUtils;

public class BillingManager {

    public static final String TAG = "f";
    public static final String SKU_VIP_MEMBER = "com.iap.vip_member";
    public static final String SKU_VIP_MEMBER_OLD_PRICE = "com.iap.vip_member.old_price";
    public static final String SKU_SUB_12_MONTH = "com.iap.sub_12moth";
    public static BillingManager instance;
    public List<SkuDetails> inAppSkuDetails;
    public List<p_2> subsProductDetails;
    public List<SkuDetails> subSkuDetails;
    public List<Purchase> inAppPurchases;
    public List<Purchase> subsPurchases;
    public Context context;
    public d_2 billingClient;
    public boolean connected = false;
    public ConnectListener connectListener;
    public IapListener iapListener;
    public PurchaseQueryListener purchaseQueryListener;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public BillingManager() {
    }

    public void init(Context context) {
        this.context = context;
        d_2.b_2 builder = d_2.i(context);
        builder.d = purchaseUpdateListener;
        builder.b = true;
        billingClient = builder.a();
    }

    public void disconnect() {
        if (billingClient != null) {
            billingClient.c();
            connected = false;
        }
    }

    public void setPurchaseQueryListener(PurchaseQueryListener purchaseQueryListener) {
        this.purchaseQueryListener = purchaseQueryListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setIapListener(IapListener iapListener) {
        this.iapListener = iapListener;
    }

    public void openStoreListing() {
        final String appStoreUrl = "market://details?id=";
        final String playStoreAppPage = "https://play.google.com/store/apps/details?id=";
        final String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreAppPage + packageName)));
        }
    }

    public void launchSkuPurchase(Activity activity, SkuDetails skuDetail) {
        if (!connected) {
            ToastUtils.showText(activity, activity.getResources().getString(R.string.error_connect_ggplay));
            return;
        }
        if (skuDetail == null) {
            ToastUtils.showText(activity, activity.getResources().getString(R.string.error_connect_ggplay));
            return;
        }

        g_2 billingFlowParams = g_2
                .a()
                .f(skuDetail)
                .a();

        h_2 billingResult = billingClient.g(activity, billingFlowParams);
    }

    public void launchOfferPurchase(Activity activity, p_2 productDetails, int indexOffer) {
        String offerToken = productDetails.i != null ? Objects.requireNonNull(productDetails.i.get(indexOffer)).a : null;
        h3_2<g_2.b_2> productParamsList = (offerToken != null)
                ? h3_2.F(
                g_2.b_2.a()
                        .c(productDetails)
                        .b(offerToken)
                        .a())
                : null;
        g_2 billingFlowParamsOffer = productParamsList != null ? g_2.a()
                .e(productParamsList).a() : null;
        h_2 billingResultOffer = billingClient.g(activity, billingFlowParamsOffer);
    }

    public interface IapListener {
        void onVipPurchased();
    }

    public interface PurchaseQueryListener {
        void onPurchaseChecked(boolean purchased);
    }

    public t_2 purchaseUpdateListener = new t_2() {
        @Override
        public void c(h_2 billingResult, List<Purchase> list) {
            if (billingResult.a == 0
                    && list != null) {
                for (Purchase purchase : list) {
                    if (purchase.g() == 1) {
                        for (String sku : purchase.l()) {
                            if (sku.equals(SKU_VIP_MEMBER) || sku.equals(SKU_VIP_MEMBER_OLD_PRICE)) {
                                PrefsHelper.putBoolean(context, "Lose.Weight.KEY_PURCHASED_PRODUCT", true);
                                if (iapListener != null) {
                                    iapListener.onVipPurchased();
                                }
                                acknowledgeIfNeeded(purchase);
                                return;
                            }
                        }

                        if (purchase.f().contains(SKU_SUB_12_MONTH)) {
                            PrefsHelper.putBoolean(context, "Lose.Weight.KEY_PURCHASED_PRODUCT", true);
                            if (iapListener != null) {
                                iapListener.onVipPurchased();
                            }
                            acknowledgeIfNeeded(purchase);
                            return;
                        }
                    }
                }
            }
        }
    };

    public void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.g() == 1) {
            if (!purchase.m()) {
                b_2.a_2 acknowledgeParamsBuilder = b_2.b();
                acknowledgeParamsBuilder.a = purchase.i();
                b_2 acknowledgeParams = acknowledgeParamsBuilder.a();
                billingClient.a(acknowledgeParams, acknowledgeListener);
            }

        }
    }

    public c_2 acknowledgeListener = new c_2() {
        @Override
        public void d(@m0 h_2 billingResult) {
        }
    };


    public void querySubscriptionPurchases() {
        w_2 queryPurchaseParams = w_2
                .a()
                .b("subs")
                .a();

        billingClient.m(queryPurchaseParams, new s_2() {
            @Override
            public void a(h_2 billingResult, List<Purchase> list) {
                subsPurchases = list;
                for (Purchase purchase : subsPurchases) {
                    acknowledgeIfNeeded(purchase);
                }
                if (purchaseQueryListener != null)
                    purchaseQueryListener.onPurchaseChecked(hasActivePurchase());
            }
        });
    }

    public void queryInAppPurchases() {
        billingClient.n("inapp", new s_2() {
            @Override
            public void a(@m0 h_2 billingResult, @m0 List<Purchase> list) {
                inAppPurchases = list;
                for (Purchase purchase : inAppPurchases) {
                    acknowledgeIfNeeded(purchase);
                }

                if (purchaseQueryListener != null)
                    purchaseQueryListener.onPurchaseChecked(hasActivePurchase());
            }
        });
    }

    public void querySkuDetailsInApp() {
        ArrayList<String> skuListInApp = new ArrayList<>();
        skuListInApp.add(SKU_VIP_MEMBER);
        skuListInApp.add(SKU_VIP_MEMBER_OLD_PRICE);

        x_2.a_2 skuDetailsParams = x_2.c();
        skuDetailsParams.b(skuListInApp)
                .c("inapp");
        billingClient.o(skuDetailsParams.a(), this::setInAppSkuDetails);
    }

    public void queryProductDetailsSubs() {
        h3_2<u_2.b_2> productList = h3_2.F(
                u_2.b_2.a()
                        .b(SKU_SUB_12_MONTH)
                        .c("subs")
                        .a());

        u_2 queryProductDetailsParams =
                u_2.a().b(productList).a();

        billingClient.j(queryProductDetailsParams, this::setSubsProductDetails);
    }

    public void consumePurchase(Purchase purchase) {
        i_2.a_2 consumeParamsBuilder = i_2.b();
        consumeParamsBuilder.a = purchase.i();
        i_2 consumeParams = consumeParamsBuilder.a();
        billingClient.b(consumeParams, BillingManager::logConsumeResult);
    }

    public static void logConsumeResult(h_2 billingResult,
                                        String outToken) {
        Objects.toString(billingResult);
    }


    public static void logAcknowledgeResult(h_2 billingResult,
                                            String outToken) {
        Objects.toString(billingResult);
    }

    private void setInAppSkuDetails(h_2 billingResult,
                                    List<SkuDetails> list) {
        inAppSkuDetails = list;

    }

    private void setSubsProductDetails(h_2 billingResult,
                                       List<p_2> newProductDetails) {
        subsProductDetails = newProductDetails;
    }

    public SkuDetails findSkuDetails(String idProduct) {
        if (inAppSkuDetails == null) {
            return null;
        }
        if (inAppSkuDetails.size() == 0) {
            return null;
        }

        SkuDetails skuDetailResultRS = null;
        for (SkuDetails skuDetails : inAppSkuDetails) {
            if (skuDetails.n().equals(idProduct)) skuDetailResultRS = skuDetails;
        }
        return skuDetailResultRS;
    }

    public List<Purchase> getInAppPurchases() {
        return inAppPurchases;
    }

    public List<Purchase> getSubsPurchases() {
        return subsPurchases;
    }

    public boolean hasActivePurchase() {
        if (inAppPurchases == null
                || subsPurchases == null) {
            return false;
        }
        // 2 marks a one-time VIP purchase, 1 the yearly subscription
        for (Purchase purchase : inAppPurchases) {
            if (purchase.g() == 1) {
                for (String sku : purchase.l()) {
                    if (sku.equals(SKU_VIP_MEMBER) || sku.equals(SKU_VIP_MEMBER_OLD_PRICE)) {
                        MyApplication.loadState = 2;
                        return true;
                    }
                }
            }
        }

        for (Purchase purchase : subsPurchases) {
            if (purchase.g() == 1) {
                if (purchase.f().contains(SKU_SUB_12_MONTH)) {
                    MyApplication.loadState = 1;

                    return true;
                }
            }
        }
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public List<p_2> getSubsProductDetails() {
        return subsProductDetails;
    }


    public void startConnection() {
        billingClient.q(new f_2() {
            @Override
            public void f(h_2 billingResult) {
                connected = true;
                if (connectListener != null) {
                    connectListener.onConnectFinished();
                }
                if (billingResult.a == 0) {
                    querySkuDetailsInApp();
                    queryProductDetailsSubs();
                    queryInAppPurchases();
                    querySubscriptionPurchases();
                }
            }

            @Override
            public void h() {
                connected = false;
                if (connectListener != null) {
                    connectListener.onConnectFinished();
                }
            }
        });
    }

    public interface ConnectListener {
        void onConnectFinished();
    }
}
