/*
 * Defines three in-app product ids, whose strings match the premium keys in Prefs, and two lists
 * of them. productList is what BillingClientLifecycleV5.queryProductDetails sends, and its size is
 * the expected count in onProductDetailsResponse.
 */
package com.bradavex.livewallpaper.billing;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingConstans {
    public static final String PREMIUM_1 = "premium1";
    public static final String PREMIUM_2 = "premium2";
    public static final String PREMIUM_3 = "premium3";

    /**
     * Built with an instance initializer on an anonymous ArrayList and wrapped as unmodifiable, so
     * add or remove throws UnsupportedOperationException.
     */
    public static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() {{        add(PREMIUM_1); add(PREMIUM_2); add(PREMIUM_3);    }}  );
    /**
     * The list itself rejects changes, but the static field is not final and can be reassigned.
     * Each entry uses type "inapp", the same type queryPurchases asks for.
     */
    public static ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder().setProductId(PREMIUM_1).setProductType("inapp").build(),
            QueryProductDetailsParams.Product.newBuilder().setProductId(PREMIUM_2).setProductType("inapp").build(),
            QueryProductDetailsParams.Product.newBuilder().setProductId(PREMIUM_3).setProductType("inapp").build());
}
