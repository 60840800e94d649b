// Stand-in for Google Play Billing (not served here; the Play Store cannot run here): only the members the project calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plays the store: a fixed listing of one-time products and the purchases made in it, shared by
 * every client. Answers arrive on the main looper, as the real client's do.
 */
public class BillingClient {
    /** The store's console listing: product id to formatted price, all of type "inapp". */
    static final Map<String, String> LISTING = new LinkedHashMap<>();
    static {
        LISTING.put("premium1", "$0.99");
        LISTING.put("premium2", "$1.99");
        LISTING.put("premium3", "$2.99");
    }
    /** Purchases the store holds; they outlive a client. */
    static final List<Purchase> OWNED = new ArrayList<>();
    /** Flows are unpaid (cancelled) unless a test's own call sets this. */
    public static boolean flowsPaidForTests;
    private static final BillingResult OK = new BillingResult(0, "");
    private static final BillingResult NOT_OWNED = new BillingResult(8, "Item not owned");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Only one fixed string counts as supported here, while Play Billing asks the store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return "fff".equals(feature) ? OK : new BillingResult(-2, "not supported: " + feature);
    }

    /**
     * Queries here ignore the connection state, while Play Billing answers a disconnected error.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            if (LISTING.containsKey(p.id) && "inapp".equals(p.type)) found.add(new ProductDetails(p.id, p.type, LISTING.get(p.id)));
        }
        main.post(() -> l.onProductDetailsResponse(OK, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : OWNED) if ("inapp".equals(params.type)) found.add(p);
        main.post(() -> l.onQueryPurchasesResponse(OK, found));
    }

    /** The sheet opens (code 0); its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Answers 0 here even when the client is not ready, while Play Billing reports it
        // disconnected. The outcome comes from OWNED and flowsPaidForTests, not from a purchase
        // sheet.
        String id = params.products.get(0).details.getProductId();
        BillingResult outcome;
        List<Purchase> bought = null;
        if (owned(id) != null) {
            outcome = new BillingResult(7, "Item already owned");
        } else if (!flowsPaidForTests) {
            outcome = new BillingResult(1, "User canceled");
        } else {
            Purchase purchase = new Purchase(id, UUID.randomUUID().toString());
            OWNED.add(purchase);
            bought = Collections.singletonList(purchase);
            outcome = OK;
        }
        List<Purchase> result = bought;
        main.post(() -> listener.onPurchasesUpdated(outcome, result));
        return OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = byToken(params.getPurchaseToken());
        if (purchase != null) purchase.acknowledged = true;
        main.post(() -> l.onAcknowledgePurchaseResponse(purchase != null ? OK : NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase purchase = byToken(params.token);
        OWNED.remove(purchase);
        main.post(() -> l.onConsumeResponse(purchase != null ? OK : NOT_OWNED, params.token));
    }

    private static Purchase owned(String productId) {
        for (Purchase p : OWNED) if (p.getProducts().contains(productId)) return p;
        return null;
    }

    private static Purchase byToken(String token) {
        for (Purchase p : OWNED) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases and ignores the context, while Play
         * Billing's build throws without them.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
