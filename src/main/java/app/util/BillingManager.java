/*
 * Wraps the billing library client as one shared instance that tracks connection state, product
 * details and owned purchases for two VIP one-time products and a 12-month subscription. init must
 * run first, because it builds the client with purchaseUpdateListener. startConnection then
 * queries product details and both purchase types once setup reports code 0. Query callbacks store
 * their lists in public fields, acknowledge purchased items that are not yet acknowledged, and
 * report through purchaseQueryListener whether hasActivePurchase finds an owned product, which
 * also sets MyApplication.loadState. New purchases from a launched flow arrive in
 * purchaseUpdateListener, which writes a preference flag, notifies iapListener and acknowledges
 * the purchase.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;
import com.google.common.collect.ImmutableList;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.media2.PrefsHelper;
import app.imageedit.ToastUtils;

public class BillingManager {

    public static final String TAG = "f";
    /**
     * In-app product ids that count as VIP in hasActivePurchase and purchaseUpdateListener, and
     * that querySkuDetailsInApp requests together.
     */
    public static final String SKU_VIP_MEMBER = "com.iap.vip_member";
    public static final String SKU_VIP_MEMBER_OLD_PRICE = "com.iap.vip_member.old_price";
    /**
     * Subscription product id, the only one queryProductDetailsSubs requests and the only
     * subscription that counts as owned.
     */
    public static final String SKU_SUB_12_MONTH = "com.iap.sub_12moth";
    /**
     * Static, so the client, listeners and cached lists are shared by every caller of getInstance.
     */
    public static BillingManager instance;
    /**
     * Filled by the querySkuDetailsInApp callback and searched by findSkuDetails; stays null until
     * that query answers.
     */
    public List<SkuDetails> inAppSkuDetails;
    /**
     * Filled by the queryProductDetailsSubs callback and returned by getSubsProductDetails; null
     * until that query answers.
     */
    public List<ProductDetails> subsProductDetails;
    public List<SkuDetails> subSkuDetails;
    /**
     * Each purchase list is replaced as a whole by its query callback, and hasActivePurchase
     * treats either one being null as nothing owned.
     */
    public List<Purchase> inAppPurchases;
    public List<Purchase> subsPurchases;
    public Context context;
    public BillingClient billingClient;
    /**
     * Set true when setup finishes and false on disconnect or service loss; launchSkuPurchase
     * refuses to open a flow while it is false.
     */
    public boolean connected = false;
    public ConnectListener connectListener;
    public IapListener iapListener;
    public PurchaseQueryListener purchaseQueryListener;

    /**
     * Creates the instance on first call only; the returned object still needs init before any
     * billing call.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public BillingManager() {
    }

    /**
     * Must run before startConnection or any query, because every billing call goes through
     * billingClient. purchaseUpdateListener is already non-null here, since field initializers run
     * before the constructor body.
     */
    public void init(Context context) {
        this.context = context;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(purchaseUpdateListener);
        // Lets the library report pending purchases; their state is not 1, so every purchase check
        // in this class passes them over.
        builder.enablePendingPurchases();
        billingClient = builder.build();
    }

    /**
     * Does nothing before init; otherwise ends the connection and clears connected, so later
     * purchase launches show the error toast.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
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

    /**
     * Tries the market: scheme first; if no activity can handle it, the ActivityNotFoundException
     * leads to the web page for the same package id.
     */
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

    /**
     * Needs a connected client and details such as findSkuDetails returns; if either is missing,
     * the same connection error toast is shown and no flow opens.
     */
    public void launchSkuPurchase(Activity activity, SkuDetails skuDetail) {
        if (!connected) {
            ToastUtils.showText(activity, activity.getResources().getString(R.string.error_connect_ggplay));
            return;
        }
        if (skuDetail == null) {
            ToastUtils.showText(activity, activity.getResources().getString(R.string.error_connect_ggplay));
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetail)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * indexOffer must be a valid index into the product's subscription offers, or get throws. The
     * chosen offer's token is what the library needs to buy a subscription through ProductDetails.
     */
    public void launchOfferPurchase(Activity activity, ProductDetails productDetails, int indexOffer) {
        String offerToken = productDetails.getSubscriptionOfferDetails() != null ? Objects.requireNonNull(productDetails.getSubscriptionOfferDetails().get(indexOffer)).getOfferToken() : null;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productParamsList = (offerToken != null)
                ? ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build())
                : null;
        BillingFlowParams billingFlowParamsOffer = productParamsList != null ? BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParamsList).build() : null;
        BillingResult billingResultOffer = billingClient.launchBillingFlow(activity, billingFlowParamsOffer);
    }

    /**
     * Called once a VIP product or the yearly subscription is reported purchased, after the
     * preference flag has been written.
     */
    public interface IapListener {
        void onVipPurchased();
    }

    /**
     * Gets hasActivePurchase's result after each purchase query, so with both queries running it
     * is called once per query.
     */
    public interface PurchaseQueryListener {
        void onPurchaseChecked(boolean purchased);
    }

    /**
     * Handles results from launched purchase flows, but only when the response code is 0 and the
     * list is present, and only for purchases in state 1. The first such purchase that holds a VIP
     * id or the subscription id writes the flag, notifies iapListener, is acknowledged and ends
     * the handling; purchases after it in the list are not examined.
     */
    public PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == 0
                    && list != null) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == 1) {
                        for (String sku : purchase.getSkus()) {
                            if (sku.equals(SKU_VIP_MEMBER) || sku.equals(SKU_VIP_MEMBER_OLD_PRICE)) {
                                PrefsHelper.putBoolean(context, "Lose.Weight.KEY_PURCHASED_PRODUCT", true);
                                if (iapListener != null) {
                                    iapListener.onVipPurchased();
                                }
                                acknowledgeIfNeeded(purchase);
                                return;
                            }
                        }

                        // Reached only when none of this purchase's ids is a VIP id.
                        if (purchase.getProducts().contains(SKU_SUB_12_MONTH)) {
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

    /**
     * Acts only on completed (state 1) purchases that are not yet acknowledged, so it can be
     * called for every queried purchase and leaves the others untouched; the response goes to
     * acknowledgeListener.
     */
    public void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgeParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                acknowledgeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgeParams = acknowledgeParamsBuilder.build();
                billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
            }

        }
    }

    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        }
    };


    /**
     * The callback replaces subsPurchases, acknowledges each entry, then reports ownership.
     * hasActivePurchase also needs inAppPurchases, so a report made before the in-app query has
     * answered is false.
     */
    public void querySubscriptionPurchases() {
        QueryPurchasesParams queryPurchaseParams = QueryPurchasesParams
                .newBuilder()
                .setProductType("subs")
                .build();

        billingClient.queryPurchasesAsync(queryPurchaseParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                subsPurchases = list;
                for (Purchase purchase : subsPurchases) {
                    acknowledgeIfNeeded(purchase);
                }
                if (purchaseQueryListener != null)
                    purchaseQueryListener.onPurchaseChecked(hasActivePurchase());
            }
        });
    }

    /**
     * Same steps as querySubscriptionPurchases for in-app items, using the overload that takes the
     * product type as a string.
     */
    public void queryInAppPurchases() {
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                inAppPurchases = list;
                for (Purchase purchase : inAppPurchases) {
                    acknowledgeIfNeeded(purchase);
                }

                if (purchaseQueryListener != null)
                    purchaseQueryListener.onPurchaseChecked(hasActivePurchase());
            }
        });
    }

    /**
     * Requests details for both VIP ids; the callback stores the returned list whatever the
     * response code.
     */
    public void querySkuDetailsInApp() {
        ArrayList<String> skuListInApp = new ArrayList<>();
        skuListInApp.add(SKU_VIP_MEMBER);
        skuListInApp.add(SKU_VIP_MEMBER_OLD_PRICE);

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuListInApp)
                .setType("inapp");
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), this::setInAppSkuDetails);
    }

    /**
     * Requests ProductDetails for the yearly subscription only; the callback stores the list for
     * getSubsProductDetails.
     */
    public void queryProductDetailsSubs() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_SUB_12_MONTH)
                        .setProductType("subs")
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this::setSubsProductDetails);
    }

    /**
     * Consumes by purchase token; the result is passed to logConsumeResult.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = consumeParamsBuilder.build();
        billingClient.consumeAsync(consumeParams, BillingManager::logConsumeResult);
    }

    public static void logConsumeResult(BillingResult billingResult,
                                        String outToken) {
        Objects.toString(billingResult);
    }


    public static void logAcknowledgeResult(BillingResult billingResult,
                                            String outToken) {
        Objects.toString(billingResult);
    }

    private void setInAppSkuDetails(BillingResult billingResult,
                                    List<SkuDetails> list) {
        inAppSkuDetails = list;

    }

    private void setSubsProductDetails(BillingResult billingResult,
                                       List<ProductDetails> newProductDetails) {
        subsProductDetails = newProductDetails;
    }

    /**
     * Returns null when details are not loaded, the list is empty, or no id matches. The loop does
     * not stop at a match, so with duplicate ids the last one wins.
     */
    public SkuDetails findSkuDetails(String idProduct) {
        if (inAppSkuDetails == null) {
            return null;
        }
        if (inAppSkuDetails.size() == 0) {
            return null;
        }

        SkuDetails skuDetailResultRS = null;
        for (SkuDetails skuDetails : inAppSkuDetails) {
            if (skuDetails.getSku().equals(idProduct)) skuDetailResultRS = skuDetails;
        }
        return skuDetailResultRS;
    }

    public List<Purchase> getInAppPurchases() {
        return inAppPurchases;
    }

    public List<Purchase> getSubsPurchases() {
        return subsPurchases;
    }

    /**
     * Needs both purchase lists; if either query has not answered yet, it returns false without
     * touching MyApplication.loadState. In-app VIP purchases are checked before the subscription,
     * so a user who owns both gets loadState 2.
     */
    public boolean hasActivePurchase() {
        if (inAppPurchases == null
                || subsPurchases == null) {
            return false;
        }
        // 2 marks a one-time VIP purchase, 1 the yearly subscription
        for (Purchase purchase : inAppPurchases) {
            if (purchase.getPurchaseState() == 1) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(SKU_VIP_MEMBER) || sku.equals(SKU_VIP_MEMBER_OLD_PRICE)) {
                        MyApplication.loadState = 2;
                        return true;
                    }
                }
            }
        }

        for (Purchase purchase : subsPurchases) {
            if (purchase.getPurchaseState() == 1) {
                if (purchase.getProducts().contains(SKU_SUB_12_MONTH)) {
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

    public List<ProductDetails> getSubsProductDetails() {
        return subsProductDetails;
    }


    /**
     * Runs the four queries only when setup reports code 0. connectListener gets the same callback
     * on setup and on disconnect; only the connected flag tells the two apart.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connected = true;
                if (connectListener != null) {
                    connectListener.onConnectFinished();
                }
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetailsInApp();
                    queryProductDetailsSubs();
                    queryInAppPurchases();
                    querySubscriptionPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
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
