/*
 * Keeps app settings in a private SharedPreferences file named after the package, along with
 * cached copies of three premium flags. A single instance is created through ins(), whose
 * constructor loads the flags and the package version; getInstance() returns null until then.
 * Writes go through one shared editor with apply(). The instance listens to its own file:
 * onSharedPreferenceChanged refreshes the cached flag for a premium key, then passes every changed
 * key to the settings and GUI listeners.
 */
package com.bradavex.livewallpaper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.sql.DriverManager;

public class   Prefs implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Volatile so that the unlocked first check in ins() sees a fully constructed instance.
     */
    public static volatile Prefs INSTANCE;
    private static final String TAG = "PREFS";

    public Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    /**
     * Cached copies of the "premium1" to "premium3" entries. The isPremium methods read these
     * fields, not the file, so they change only in InitPrefs or onSharedPreferenceChanged.
     */
    public boolean premium1;
    public boolean premium2;
    public boolean premium3;

    public IPrefs settingsListener;
    public IPrefs guiListener;

    /* skatolo */
    public int versionSkatolo;
    public boolean defaultSavedSkatolo;

    /* data */
    public int versionData;
    public boolean defaultSavedData;


    /**
     * Default that stays in place when the package lookup in InitPrefs fails; otherwise it becomes
     * "v" plus versionName, so "2.3" gives "v2.3".
     */
    public String VERSION = "v1.0-A";


    public Prefs(@NonNull Application app) {
        context = app.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Registered before InitPrefs runs, so later writes, including setPremium_*, refresh the
        // cached flags through onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        InitPrefs();
    }

    public static Prefs getInstance() {
        return INSTANCE;
    }

    /**
     * Double-checked locking: the fast path returns an existing instance, and the repeated check
     * inside the lock means two threads racing on the first call create only one Prefs. Once
     * INSTANCE exists, the app argument is ignored.
     */
    public static Prefs ins(Application app) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (Prefs.class) {
            if (INSTANCE == null) {
                INSTANCE = new Prefs(app);
            }
            return INSTANCE;
        }
    }

    public void InitPrefs() {
        Log.d(TAG, "-- Prefs INIT  -- Prefs INIT  -- Prefs INIT ----------------");
        // get saved values from prefs
        premium1 = getPremium_1();
        premium2 = getPremium_2();
        premium3 = getPremium_3();
        // On NameNotFoundException it only logs, and VERSION keeps its default.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION = "v" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "V ERROR");
        }
        prefsInfo();
    }

    /* save Values */
    public void setString(String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background;
        // listeners hear of the change through onSharedPreferenceChanged, not from here.
        editor.putString(key, value).apply();
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /* get Values */
    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultInt) {
        return sharedPreferences.getInt(key, defaultInt);
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /* premium */
    public boolean getPremium_1() {
        return sharedPreferences.getBoolean("premium1", false);
    }

    public boolean getPremium_2() {
        return sharedPreferences.getBoolean("premium2", false);
    }

    public boolean getPremium_3() {
        return sharedPreferences.getBoolean("premium3", false);
    }

    public void setPremium_1(boolean value) {
        editor.putBoolean("premium1", value).apply();
    }

    public void setPremium_2(boolean value) {
        editor.putBoolean("premium2", value).apply();
    }

    public void setPremium_3(boolean value) {
        editor.putBoolean("premium3", value).apply();
    }

    public boolean isPremium1() {
        return premium1;
    }

    public boolean isPremium2() {
        return premium2;
    }

    public boolean isPremium3() {
        return premium3;
    }

    /**
     * Non-short-circuit OR over the cached flags; for example false, true, false gives true.
     */
    public boolean isPremiumAny() {
        boolean mPremiumAny = premium1 | premium2 | premium3;
        return mPremiumAny;
    }

    public String getVersion() {
        return VERSION;
    }


    @Override /* shared pref onChangeListener */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the three premium keys refresh cached state; any other key falls to default and is
        // still forwarded to the listeners below.
        switch (key) {
            case "premium1":
                premium1 = getPremium_1();
                Log.d(TAG, "-- Prefs : UPDATE PREMIUM 1  Prefs -- : " + premium1);
                break;

            case "premium2":
                premium2 = getPremium_2();
                Log.d(TAG, "-- Prefs : UPDATE PREMIUM 2  Prefs -- : " + premium2);
                break;

            case "premium3":
                premium3 = getPremium_3();
                Log.d(TAG, "-- Prefs : UPDATE PREMIUM 3  Prefs -- : " + premium3);
                break;

            default:
                break;
        }
        // The settings listener is called before the GUI listener, and either is skipped while
        // null. Each slot holds one listener, so setting it again replaces the previous one.
        if (settingsListener != null) settingsListener.OnPrefsChange(key);
        if (guiListener != null) guiListener.OnPrefsChange(key);
    }

    public void setSettingsListener(IPrefs listener) {
        settingsListener = listener;
        // DriverManager.println prints only when a JDBC log writer has been set.
        DriverManager.println("PREFS : SETTINGS LISTENER : SET");
    }

    public void setGuiListener(IPrefs listener) {
        guiListener = listener;
        DriverManager.println("PREFS : GUI LISTENER : SET");
    }

    public String getTestString() {
        return " PREFS  getTestString -> :: test string from Prefs.java :: ";
    }


    public void prefsInfo() {
        Log.d(TAG, "-- PREFS ----------------");
        Log.d(TAG, "premium1: " + premium1);
        Log.d(TAG, "premium2: " + premium2);
        Log.d(TAG, "premium3: " + premium3);
        Log.d(TAG, "version: " + VERSION);
        Log.d(TAG, "-- END PREFS ----------------");
    }

    /**
     * Receives the changed key after any cached premium flag has already been updated.
     */
    public interface IPrefs {
        void OnPrefsChange(String key);
    }

}
