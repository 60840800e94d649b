/*
 * Creates the app-wide Prefs and BillingClientLifecycleV5 in onCreate and hands them out through
 * the getters. Both fields stay null until onCreate has run, so nothing may read them earlier.
 */
package com.bradavex.livewallpaper;

import android.app.Application;

import com.bradavex.livewallpaper.billing.BillingClientLifecycleV5;

/**
 * The Application the manifest names: it makes the settings store and the billing lifecycle once.
 */
public class SubApp extends Application {
    private Prefs prefs;
    private BillingClientLifecycleV5 billingClientLifecycleV5;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = Prefs.ins(this);
        billingClientLifecycleV5 = BillingClientLifecycleV5.getInstance(this);
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public BillingClientLifecycleV5 getBillingClientLifecycleV5() {
        return billingClientLifecycleV5;
    }
}
