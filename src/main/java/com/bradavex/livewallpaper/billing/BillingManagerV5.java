/*
 * Mirrors Play Billing purchase state into the app's preferences and starts purchases for a single
 * activity. The constructor takes the shared lifecycle-aware billing client from the application
 * object and attaches it to the activity's lifecycle. It then subscribes to three LiveData
 * streams: full purchase lists, one-shot purchase updates and loaded product details. Full lists
 * rebuild all three premium flags, while update events can only turn flags on. buyPremium and
 * getPrice read the product details map the client has cached, so both depend on product details
 * having loaded first.
 */
package com.bradavex.livewallpaper.billing;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.common.collect.ImmutableList;
import com.bradavex.livewallpaper.Prefs;
import com.bradavex.livewallpaper.SubApp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingManagerV5 implements IBillingManager {

    public static final String TAG = "Biling - V 5 -";
    /**
     * Static, so every instance shares the client and activity set by the most recent constructor
     * call; creating a new instance replaces both.
     */
    static BillingClientLifecycleV5 billingClientLifecycle;
    static AppCompatActivity activity;
    SubApp subApp;
    Prefs prefs;

    public BillingManagerV5(Application app, AppCompatActivity a) {
        subApp = (SubApp) app;
        activity = a;
        prefs = subApp.getPrefs();
        billingClientLifecycle = subApp.getBillingClientLifecycleV5();
        // Adding the client as an observer lets it follow the activity's lifecycle; the LiveData
        // observers below are also bound to the activity and stop receiving values once it is
        // destroyed.
        activity.getLifecycle().addObserver(billingClientLifecycle);

        billingClientLifecycle.purchases.observe(activity, purchases -> {
            registerPurchases(purchases);
        });

        billingClientLifecycle.purchaseUpdateEvent.observe(activity, purchases -> {
            registerUpdatePurchases(purchases);
        });

        // Only logs each product id with its details; the map itself is read later by buyPremium
        // and getPrice.
        billingClientLifecycle.productsWithProductDetails.observe(activity, new Observer<Map<String, ProductDetails>>() {
            @Override
            public void onChanged(Map<String, ProductDetails> stringProductDetailsMap) {
                Log.d(TAG, "------ PRODUCTS LIST ----------" + (stringProductDetailsMap != null));
                if (stringProductDetailsMap != null) {
                    for (Map.Entry<String, ProductDetails> entry : stringProductDetailsMap.entrySet()) {
                        System.out.println(entry.getKey() + ":" + entry.getValue().toString());
                    }
                }
            }
        });

    }

    /**
     * Returns the first purchase whose first product id equals productId, or null when the list is
     * null or nothing matches; further product ids in a multi-product purchase are never compared.
     */
    public static Purchase getPurchaseForPurchaseId(@Nullable List<Purchase> purchaseHistory, String productId) {
        if (purchaseHistory != null) {
            Iterator<Purchase> iterator = purchaseHistory.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                if (productId.equals(purchase.getProducts().get(0))) {
                    return purchase;
                }
            }
        }

        return null;
    }

    @Override
    public void buyPremium(String productId) {

        try {
            if (activity == null ) {
                Log.d(TAG, String.format("-- BUY  [ %s ] : ACTIVITY NULL ", productId));
                return;
            }
            // Looks up the cached details for productId; if the map has not loaded yet, getValue()
            // is null and this line throws, which the catch below turns into a log line.
            ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(billingClientLifecycle.productsWithProductDetails.getValue().get(productId)).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

            // The response code is only logged; the purchase result itself comes back through the
            // client's purchase streams observed in the constructor.
            int responseCode = billingClientLifecycle.launchBillingFlow(activity, billingFlowParams);

            Log.d(TAG, String.format("-- BUT  [ %s ] , L : %s ", productId, responseCode));
        } catch (Exception e) {
            Log.d(TAG, String.format("-- EXEPTION BUT  [ %s ]  EXEPTION  ", productId));
        }
    }

    @Override
    public String getPrice(String productId) {
        Log.i(TAG, "-- get price : " + productId);
        // Every failing step ends in an empty string rather than an exception: an unset value, an
        // absent product, or a product without one-time offer details.
        LiveData<Map<String, ProductDetails>> mProductDetailsAll = billingClientLifecycle.productsWithProductDetails;
        if (mProductDetailsAll != null) {
            Map<String, ProductDetails> mapProducts = mProductDetailsAll.getValue();
            if (mapProducts != null) {
                ProductDetails mProductDetails = mapProducts.get(productId);
                try {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = mProductDetails.getOneTimePurchaseOfferDetails();
                    return oneTimePurchaseOfferDetails.getFormattedPrice();
                } catch (Exception e) {
                    Log.i(TAG, "-- PRICE EXEPTION ");
                }
            }
        }

        return "";
    }

    /**
     * Recomputes all three premium flags from the whole list, so any product that is absent or not
     * in PURCHASED state ends up false; e.g. premium2 PURCHASED plus premium1 PENDING stores p1
     * false, p2 true, p3 false.
     */
    public void registerPurchases(List<Purchase> purchaseList) {
        boolean p1 = false;
        boolean p2 = false;
        boolean p3 = false;

        if (purchaseList != null) {
            Log.d(TAG, "------ REGISTER - PURCHASES LIST :  SIZE :" + purchaseList.size());
            for (Purchase purchase : purchaseList) {
                String productId = purchase.getProducts().get(0);
                boolean isAcknowledged = purchase.isAcknowledged();
                Log.d(TAG, "Register PRODUCT : " + productId + ", products: " + purchase.getProducts().toString() + "  size prod.: " + purchase.getProducts().size());

                // Pending or unspecified purchases are skipped, so they never grant a flag.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                switch (productId) {
                    case "premium1": {
                        Log.d(TAG, "-- REGISTER : PREMIUM 1 save to Prefs --");
                        p1 = true;
                        break;
                    }
                    case "premium2": {
                        Log.d(TAG, "-- REGISTER : PREMIUM 2 save to Prefs --");
                        p2 = true;
                        break;
                    }
                    case "premium3": {
                        Log.d(TAG, "-- REGISTER : PREMIUM 3 save to Prefs --");
                        p3 = true;
                        break;
                    }
                }
            }

            Log.d(TAG, String.format("-- REGISTER : UPDATED PREMIUM : p1:%s p2:%s p3:%s --", p1, p2, p3));

            // Written after the loop, so an empty list clears every flag, just as a null one does.
            prefs.setPremium_1(p1);
            prefs.setPremium_2(p2);
            prefs.setPremium_3(p3);
        } else {
            Log.d(TAG, "------ UNREGISTER ALL - purchaseList NULL ----------");
            prefs.setPremium_1(false);
            prefs.setPremium_2(false);
            prefs.setPremium_3(false);
        }

    }

    /**
     * Unlike registerPurchases, this only ever sets true for purchased items and never clears
     * anything, so it adds to whatever the last full list stored.
     */
    public void registerUpdatePurchases(List<Purchase> purchaseList) {
        Log.d(TAG, "------  >>UPDATE<< - REGISTER PURCHASES LIST :  SIZE :" + purchaseList.size());
        for (Purchase purchase : purchaseList) {
            String productId = purchase.getProducts().get(0);
            boolean isAcknowledged = purchase.isAcknowledged();
            Log.d(TAG, "Register PRODUCT : " + productId + ", products: " + purchase.getProducts().toString() + "  size prod.: " + purchase.getProducts().size());

            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            switch (productId) {
                case "premium1":
                case "premium2":
                case "premium3": {
                    Log.d(TAG, String.format("-- UPDATE : [ %s ] save to Prefs --", productId));
                    // Stores through the generic setBoolean with the product id as the key, not
                    // through the setPremium_ setters used in registerPurchases.
                    prefs.setBoolean(productId, true);
                    break;
                }
                default: break;
            }

        }

    }

}
