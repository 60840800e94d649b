// Stand-in for Google Play Billing (not served here; the Play Store cannot run here): only the members the project calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
