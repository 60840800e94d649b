package com.bradavex.livewallpaper.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.o0_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.y_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.t_2;
import com.android.billingclient.api.u_2;
import com.android.billingclient.api.w_2;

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
        f_2,
        t_2,
        h_2,
        q_2,
        s_2 {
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
    public f0_2<List<Purchase>> purchases = new f0_2<>();
    /**
     * ProductDetails for all known products is observable, keyed by product id.
     * This map will be updated when the product details query returns.
     * All observers will be notified.
     */
    public f0_2<Map<String, p_2>> productsWithProductDetails = new f0_2<>();
    private Application app;
    private com.android.billingclient.api.f_2 billingClient;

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
            if (purchase.m()) {
                ack_yes++;
            } else {
                ack_no++;
                Log.d(TAG, "acknowledged: purchase -> products : " + purchase.f().toString());
                acknowledgePurchase(purchase.i());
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
        b_2 acknowledgePurchaseParams =
                b_2
                        .b()
                        .b(purchaseToken)
                        .a();

        // Asynchronous. The result is only logged and acted on for codes 0 and 8.
        billingClient.a(acknowledgePurchaseParams, billingResult -> {
            Log.d(TAG, "acknowledgePurchase result");
            int code = billingResult.b();
            Log.d(TAG, "acknowledgePurchase: code: " + code + " message:  " + billingResult.a());
            switch (code) {
                case 0: // OK
                    Log.d(TAG, "acknowledgePurchase OK");
                    break;
                case 8: // ITEM_NOT_OWNED
                    Log.d(TAG, "acknowledgePurchase ITEM_NOT_OWNED - TRY?  consumePurchase? ... (disabled)");
                    acknowledgePurchaseParams.a();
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
        k_2 consumeParams =
                k_2
                        .b()
                        .b(pt)
                        .a();
        // The result is only logged; no state in this class changes.
        billingClient.b(consumeParams, (billingResult, purchaseToken) -> {
            Log.d(TAG, "!CONSUME consumePurchase result");
            int code = billingResult.b();
            Log.d(TAG, "!CONSUME consumePurchase: code: " + code + " message:  " + billingResult.a());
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
     * @param params   the i_2 used to configure the purchase
     * @return the response code returned from launching the billing flow
     */
    public int launchBillingFlow(Activity activity, i_2 params) {
        // Returns -1 without launching when f() is false. That is the same value the switch below
        // labels SERVICE_DISCONNECTED; otherwise the code comes from g().
        final int response;
        if (!billingClient.f()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            response = -1;
        } else {
            /* Launch Billing Flow and get the Response Code */
            j_2 billingResult = billingClient.g(activity, params);
            response = billingResult.b();
            Log.d(TAG, "launchBillingFlow: BillingResponse " + response + " " + billingResult.a());
        }
        return response;
    }

    /**
     * Called when the connection to the billing service is lost
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Only logged. A reconnect happens when queryPurchases finds f() false and calls p(this).
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /* Billing onBillingSetupFinished */
    @Override
    public void onBillingSetupFinished(j_2 billingResult) {
        int responseCode = billingResult.b();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.a());
        // Details and purchases are queried only on code 0. Any other code is logged with no retry
        // here.
        if (responseCode == 0) {
            /* The billing client is ready. You can query purchases and details here. */
            Log.d(TAG, "?? PRODUCT_DETAILS : " + billingClient.e("fff"));
            Log.d(TAG, "?? IN_APP_MESSAGING : " + billingClient.e("bbb"));
            Log.d(TAG, "?? PRICE_CHANGE_CONFIRMATION : " + billingClient.e("priceChangeConfirmation"));
            Log.d(TAG, "?? SUBSCRIPTIONS : " + billingClient.e("subscriptions"));
            Log.d(TAG, "?? SUBSCRIPTIONS_UPDATE : " + billingClient.e("subscriptionsUpdate"));
            queryProductDetails();
            queryPurchases();
        }
    }

    /* Lifecycle */
    @Override
    public void onCreate(@o0_2 y_2 owner) {
        Log.d(TAG, "ON_CREATE " + TAG);
        /* billing client init */
        billingClient = com.android.billingclient.api.f_2.h(app).d(this).c().a();

        if (!billingClient.f()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.p(this);
        }
    }

    /**
     * Re-queries on resume so purchases made outside the app while it was paused are picked up.
     */
    @Override
    public void onResume(@o0_2 y_2 owner) {
        Log.d(TAG, "ON_RESUME " + TAG);
        if (billingClient.f()) {
            queryPurchases();
        }
    }

    /**
     * After c() closes the connection, a new client is built only by the next onCreate.
     */
    @Override
    public void onDestroy(@o0_2 y_2 owner) {
        Log.d(TAG, "ON_DESTROY " + TAG);
        if (billingClient.f()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.c();
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     * The result is delivered to onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        if (!billingClient.f()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            billingClient.p(this);
        }
        /*
         * Use queryPurchases to check for purchases made outside the app and restore
         * purchases.
         */
        Log.d(TAG, "queryPurchases: INAPP");
        // Only "inapp" purchases are queried, matching the product types in productList. The
        // result arrives in onQueryPurchasesResponse.
        billingClient.l(w_2.a().b("inapp").a(), this);
    }

    /**
     * Once purchases are queried, the listener processPurchases method
     */
    @Override
    public void onQueryPurchasesResponse(@o0_2 j_2 billingResult,
                                         @o0_2 List<Purchase> list) {
        // The response code is not checked; whatever list arrives replaces purchases.
        processPurchases(list, /* isPurchaseUpdate= */false);
    }


    /**
     * Query Google Play Billing for productDetails details for the products
     * in BillingConstans.productList.
     */
    public void queryProductDetails() {
        Log.d(TAG, "queryProductDetails");
        u_2 params = u_2
                .a()
                .b(BillingConstans.productList)
                .a();
        Log.i(TAG, "queryProductDetailsAsync");
        billingClient.i(params, this);
    }

    /**
     * Receives the result from queryProductDetails().
     * <p>
     * The productDetails are posted in productsWithProductDetails, keyed by product id.
     */
    @Override
    public void onProductDetailsResponse(j_2 billingResult, List<p_2> productDetailsList) {
        // A null result is logged and dropped without posting anything.
        if (billingResult == null) {
            Log.wtf(TAG, "onProductDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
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
                    Map<String, p_2> newSkuDetailsListMap = new HashMap<>();
                    for (p_2 productDetails : productDetailsList) {
                        // A repeated d() keeps the last entry, so the map can hold fewer entries
                        // than the list.
                        newSkuDetailsListMap.put(productDetails.d(), productDetails);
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
    public void onPurchasesUpdated(j_2 billingResult,
                                   List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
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
