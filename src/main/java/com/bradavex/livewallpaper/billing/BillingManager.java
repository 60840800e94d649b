/*
 * Each constructor call casts the Application to SubApp and throws ClassCastException for any
 * other type. It stores the activity statically and replaces the static iBillingManager with a new
 * BillingManagerV5, which getInstance() returns, or null before any construction.
 */
package com.bradavex.livewallpaper.billing;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.bradavex.livewallpaper.Prefs;
import com.bradavex.livewallpaper.SubApp;

public class BillingManager {
    public static IBillingManager iBillingManager;
    SubApp subApp;
    Prefs prefs;
    static AppCompatActivity activity;
    public static int useBilVer = 5; // use of V5

    public BillingManager(Application app, AppCompatActivity activity) {
        this.subApp = (SubApp) app;
        BillingManager.activity = activity;
        this.prefs = subApp.getPrefs();
        iBillingManager = new BillingManagerV5(app, activity);
    }

    public static IBillingManager getInstance() {
        return iBillingManager;
    }
}
