package com.bradavex.livewallpaper.billing;

import com.android.billingclient.api.u_2;
import com.google.common.collect.i3_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingConstans {
    public static final String PREMIUM_1 = "premium1";
    public static final String PREMIUM_2 = "premium2";
    public static final String PREMIUM_3 = "premium3";

    /**
     * These ids equal the preference keys Prefs reads, "premium1" to "premium3".
     */
    public static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() {{        add(PREMIUM_1); add(PREMIUM_2); add(PREMIUM_3);    }}  );
    /**
     * Its size, 3, is the expected count checked in onProductDetailsResponse. Each entry uses
     * "inapp", as queryPurchases does.
     */
    public static i3_2<u_2.b_2> productList = i3_2.J(
            u_2.b_2.a().b(PREMIUM_1).c("inapp").a(),
            u_2.b_2.a().b(PREMIUM_2).c("inapp").a(),
            u_2.b_2.a().b(PREMIUM_3).c("inapp").a());
}
