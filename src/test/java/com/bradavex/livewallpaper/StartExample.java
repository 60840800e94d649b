/*
 * Walks the project's Java side the way the host would and prints each answer. It puts a built
 * activity into UnityPlayer.currentActivity and the LiveWallpaperManager context, then writes and
 * reads settings through Prefs with a printing listener. Next it starts BillingManager, reads
 * prices and buys one product. Finally it calls Utility's URI, share and review helpers and lists
 * the activities they started. Main-looper work such as billing answers runs only inside idle(),
 * so each asynchronous step is followed by one.
 */
package com.bradavex.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bradavex.livewallpaper.billing.BillingManager;
import com.justzht.unity.lwp.LiveWallpaperManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): does the host's part that Unity's C# scripts and the wallpaper plug-in play,
 * under Robolectric as the Android host, and prints what the project's code answers. Not a test:
 * the plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        // Android created SubApp from the manifest; show what it logged, then log as it goes.
        ShadowLog.getLogs().forEach(log -> System.out.println(log.tag + ": " + log.msg));
        // From here on Log output prints as it happens, so lines logged by the project's code
        // appear between the printed answers.
        ShadowLog.stream = System.out;
        SubApp app = (SubApp) RuntimeEnvironment.getApplication();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Utility reads both of these. Without the LiveWallpaperManager context OpenUriIntent
        // starts nothing, and isActivity is false while currentActivity is null.
        UnityPlayer.currentActivity = activity;
        LiveWallpaperManager.getInstance().setContext(activity);

        Prefs prefs = Prefs.getInstance();
        prefs.setSettingsListener(key -> System.out.println("Unity heard change: " + key));
        System.out.println("version = " + prefs.getVersion());
        prefs.setString("color", "violet");
        System.out.println("color = " + prefs.getString("color", ""));
        System.out.println("test string = " + prefs.getTestString());

        new BillingManager(app, activity);
        idle();
        for (String id : new String[] {"premium1", "premium2", "premium3"}) {
            System.out.println("price " + id + " = " + BillingManager.getInstance().getPrice(id));
        }
        // flowsPaidForTests is false here, so the flow ends cancelled and premium1 stays false in
        // the line printed below.
        BillingManager.getInstance().buyPremium("premium1");
        idle();
        System.out.println("premium1 = " + prefs.isPremium1() + ", any premium = " + prefs.isPremiumAny());

        System.out.println("isActivity = " + Utility.isActivity());
        Utility.OpenUriIntent("https://example.com");
        Utility.Share("Shadow Galaxy", "A live wallpaper");
        Utility.startReview();
        idle();
        // Drains the activity's queue of started intents. The share chooser carries its SEND
        // intent under EXTRA_INTENT, and that inner intent's subject and text are printed.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started: " + i + (inner == null ? "" : " wrapping " + inner + " "
                    + inner.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + inner.getStringExtra(Intent.EXTRA_TEXT)));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
