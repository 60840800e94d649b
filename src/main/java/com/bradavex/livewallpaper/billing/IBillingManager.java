/*
 * Contract for starting a purchase of a product and reading its formatted price.
 */
package com.bradavex.livewallpaper.billing;

public interface IBillingManager {
    void buyPremium(String skuDetails);

    String getPrice(String productID);
}
