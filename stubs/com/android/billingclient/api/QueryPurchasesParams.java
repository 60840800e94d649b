// Stand-in for Google Play Billing (not served here; the Play Store cannot run here): only the members the project calls.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder setProductType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Builds with a missing type here, while Play Billing's build throws.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(type);
        }
    }
}
