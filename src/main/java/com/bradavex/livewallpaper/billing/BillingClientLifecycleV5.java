package com.bradavex.livewallpaper.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This BillingClientLifecycle class,
 * Creates and maintains an instance of BillingClient and establishes a connection is created.
 * It monitors and reports product purchases and product details (from the Google Play Store).
 * The data exposed by this class can be observed through the lifecycle of the Activity or Fragment.
 */
public class BillingClientLifecycleV5 implements
        DefaultLifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        ProductDetailsResponseListener,
        PurchasesResponseListener {
    /**
     * volatile for the double-checked locking in getInstance().
     */
    private static volatile BillingClientLifecycleV5 INSTANCE;
    private static final String TAG = "BillingLifecycle-V5";
    /**
     * The purchase event is observable. Only one observer will be notified.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<List<Purchase>>();
    /**
     * Purchases are observable. This list will be updated when the Billing Library
     * detects new or existing purchases. All observers will be notified.
     */
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    /**
     * ProductDetails for all known products is observable, keyed by product id.
     * This map will be updated when the product details query returns.
     * All observers will be notified.
     */
    public MutableLiveData<Map<String, ProductDetails>> productsWithProductDetails = new MutableLiveData<>();
    private Application app;
    private com.android.billingclient.api.BillingClient billingClient;

    private BillingClientLifecycleV5(Application app) {
        this.app = app;
    }

    /**
     * app is stored only by the first call; later arguments are ignored.
     */
    public static BillingClientLifecycleV5 getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycleV5.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycleV5(app);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Purchase lists are never treated as unchanged.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return false;
    }

    /**
     * Log the number of acknowledged and unacknowledged purchases,
     * acknowledging the unacknowledged ones.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
                Log.d(TAG, "acknowledged: purchase -> products : " + purchase.getProducts().toString());
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * Updates go to the single-observer event, queried lists replace purchases. A null list is
     * still posted, so observers must accept null, but acknowledgement is skipped for it.
     */
    private void processPurchases(List<Purchase> purchasesList, boolean isPurchaseUpdate) {
        if (purchasesList != null)
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        else Log.d(TAG, "processPurchases: with no purchases");

        if (isPurchaseUpdate) {
            purchaseUpdateEvent.postValue(purchasesList);
        } else purchases.postValue(purchasesList);
        /* Acknowledge the purchase */
        if (purchasesList != null) logAcknowledgementStatus(purchasesList);
    }


    /**
     * Required method to acknowledge purchase to receive money from the Google Play Store
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase start");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // Asynchronous. The result is only logged and acted on for codes 0 and 8.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            Log.d(TAG, "acknowledgePurchase result");
            int code = billingResult.getResponseCode();
            Log.d(TAG, "acknowledgePurchase: code: " + code + " message:  " + billingResult.getDebugMessage());
            switch (code) {
                case 0: // OK
                    Log.d(TAG, "acknowledgePurchase OK");
                    break;
                case 8: // ITEM_NOT_OWNED
                    Log.d(TAG, "acknowledgePurchase ITEM_NOT_OWNED - TRY?  consumePurchase? ... (disabled)");
                    acknowledgePurchaseParams.getPurchaseToken();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Required method to consume a purchased item so that it can be bought again
     */
    public void consumePurchase(String pt) {
        Log.d(TAG, "!CONSUME : consumePurchase START ");
        ConsumeParams consumeParams =
                ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(pt)
                        .build();
        // The result is only logged; no state in this class changes.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            Log.d(TAG, "!CONSUME consumePurchase result");
            int code = billingResult.getResponseCode();
            Log.d(TAG, "!CONSUME consumePurchase: code: " + code + " message:  " + billingResult.getDebugMessage());
            Log.d(TAG, "!CONSUMED TOKEN :" + purchaseToken);
        });
    }


    /**
     * Launch the billing flow.
     * <p>
     * This will launch the Google Play Billing rendering. It will initiate the purchase
     * flow for the productDetails that is provided.
     * <p>
     *
     * @param activity the activity to use as the context to launch the billing process
     * @param params   the BillingFlowParams used to configure the purchase
     * @return the response code returned from launching the billing flow
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns -1 without launching when isReady() is false. That is the same value the switch below
        // labels SERVICE_DISCONNECTED; otherwise the code comes from billingClient.launchBillingFlow().
        final int response;
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            response = -1;
        } else {
            /* Launch Billing Flow and get the Response Code */
            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
            response = billingResult.getResponseCode();
            Log.d(TAG, "launchBillingFlow: BillingResponse " + response + " " + billingResult.getDebugMessage());
        }
        return response;
    }

    /**
     * Called when the connection to the billing service is lost
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Only logged. A reconnect happens when queryPurchases finds isReady() false and calls startConnection(this).
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /* Billing onBillingSetupFinished */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Details and purchases are queried only on code 0. Any other code is logged with no retry
        // here.
        if (responseCode == 0) {
            /* The billing client is ready. You can query purchases and details here. */
            Log.d(TAG, "?? PRODUCT_DETAILS : " + billingClient.isFeatureSupported("fff"));
            Log.d(TAG, "?? IN_APP_MESSAGING : " + billingClient.isFeatureSupported("bbb"));
            Log.d(TAG, "?? PRICE_CHANGE_CONFIRMATION : " + billingClient.isFeatureSupported("priceChangeConfirmation"));
            Log.d(TAG, "?? SUBSCRIPTIONS : " + billingClient.isFeatureSupported("subscriptions"));
            Log.d(TAG, "?? SUBSCRIPTIONS_UPDATE : " + billingClient.isFeatureSupported("subscriptionsUpdate"));
            queryProductDetails();
            queryPurchases();
        }
    }

    /* Lifecycle */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "ON_CREATE " + TAG);
        /* billing client init */
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();

        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Re-queries on resume so purchases made outside the app while it was paused are picked up.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "ON_RESUME " + TAG);
        if (billingClient.isReady()) {
            queryPurchases();
        }
    }

    /**
     * After endConnection() closes the connection, a new client is built only by the next onCreate.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        Log.d(TAG, "ON_DESTROY " + TAG);
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     * The result is delivered to onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            billingClient.startConnection(this);
        }
        /*
         * Use queryPurchases to check for purchases made outside the app and restore
         * purchases.
         */
        Log.d(TAG, "queryPurchases: INAPP");
        // Only "inapp" purchases are queried, matching the product types in productList. The
        // result arrives in onQueryPurchasesResponse.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), this);
    }

    /**
     * Once purchases are queried, the listener processPurchases method
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                         @NonNull List<Purchase> list) {
        // The response code is not checked; whatever list arrives replaces purchases.
        processPurchases(list, /* isPurchaseUpdate= */false);
    }


    /**
     * Query Google Play Billing for productDetails details for the products
     * in BillingConstans.productList.
     */
    public void queryProductDetails() {
        Log.d(TAG, "queryProductDetails");
        QueryProductDetailsParams params = QueryProductDetailsParams
                .newBuilder()
                .setProductList(BillingConstans.productList)
                .build();
        Log.i(TAG, "queryProductDetailsAsync");
        billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * Receives the result from queryProductDetails().
     * <p>
     * The productDetails are posted in productsWithProductDetails, keyed by product id.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // A null result is logged and dropped without posting anything.
        if (billingResult == null) {
            Log.wtf(TAG, "onProductDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case -1: // SERVICE_DISCONNECTED
            case 2: // SERVICE_UNAVAILABLE
            case 3: // BILLING_UNAVAILABLE
            case 4: // ITEM_UNAVAILABLE
            case 5: // DEVELOPER_ERROR
            case 6: // ERROR
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 0: // OK
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                // Three with the current productList.
                int expectedProductDetailsCount = BillingConstans.productList.size();
                if (productDetailsList == null) {
                    // Posting an empty map lets observers see that no details arrived instead of
                    // keeping an older map.
                    productsWithProductDetails.postValue(Collections.emptyMap());
                    Log.e(TAG, "onProductDetailsResponse: Expected " + expectedProductDetailsCount
                            + " Found null ProductDetails." +
                            " Check to see if the products you requested are correctly published " +
                            "in the Google Play Console.");
                } else {
                    Map<String, ProductDetails> newSkuDetailsListMap = new HashMap<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        // A repeated getProductId() keeps the last entry, so the map can hold fewer entries
                        // than the list.
                        newSkuDetailsListMap.put(productDetails.getProductId(), productDetails);
                    }
                    productsWithProductDetails.postValue(newSkuDetailsListMap);
                    int productDetailsCount = newSkuDetailsListMap.size();
                    // A mismatch, say 3 expected and 2 found, is only logged; the partial map has
                    // already been posted.
                    if (productDetailsCount == expectedProductDetailsCount) {
                        Log.i(TAG, "onProductDetailsResponse: Found " + productDetailsCount + " SkuDetails");
                    } else {
                        Log.e(TAG, "onProductDetailsResponse: Expected " + expectedProductDetailsCount + ", Found " + productDetailsCount + " SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                    }
                }
                break;
            case 1: // USER_CANCELED
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            default:
                Log.wtf(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        }
    }

    /**
     * This listener receives updates when a purchase is made.
     * <p>
     * The purchase is sent to processPurchases in the same format
     * as queryPurchases to use the common purchase processing routines.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Codes not listed here, such as 2, 3 or 6, get no handling beyond the log line above.
        switch (responseCode) {
            case 0: // OK
                // Both branches reach processPurchases; a null list is posted but not
                // acknowledged.
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null, /* isUpdate= */ true);
                } else {
                    processPurchases(purchases, /* isUpdate= */ true);
                }
                break;
            case 1: // USER_CANCELED
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            // The purchases list is not refreshed here; onResume and setup completion do that.
            case 7: // ITEM_ALREADY_OWNED
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case 5: // DEVELOPER_ERROR
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }


}
