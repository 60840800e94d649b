// Stand-in for Google Play Billing (not served here; the Play Store cannot run here): only the members the project calls.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String type;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String type, String formattedPrice) {
        this.productId = productId;
        this.type = type;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null here, even for subscriptions, while Play Billing gives null for them.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + type + ", price=" + offer.price + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price;
        }
    }
}
