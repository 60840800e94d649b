// Stand-in for Google Play Billing (not served here; the Play Store cannot run here): only the members the project calls.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Response Code: " + code + ", Debug Message: " + message;
    }
}
