/*
 * Tests Utility's static helpers against the two pieces of host state they read. The context held
 * by LiveWallpaperManager is used to start activities, and UnityPlayer.currentActivity is used by
 * isActivity and the review request. Each test sets only the state it needs, and tearDown resets
 * both along with the Prefs singleton.
 */
package com.bradavex.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.justzht.unity.lwp.LiveWallpaperManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What Unity's scripts call on Utility, with the host's context and activity. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final SubApp app = (SubApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UnityPlayer.currentActivity = null;
        LiveWallpaperManager.getInstance().setContext(null);
        Prefs.INSTANCE = null;
    }

    @Test
    public void openUriStartsViewInNewTaskOnlyWithContext() {
        Utility.OpenUriIntent("https://example.com/a");
        // With no context set, the call starts nothing and does not throw.
        assertNull(shadowOf(app).getNextStartedActivity());

        LiveWallpaperManager.getInstance().setContext(app);
        Utility.OpenUriIntent("https://example.com/a");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/a"), intent.getData());
        // The application context is not an activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from such a context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareStartsChooserOfTextWithStoreLink() {
        LiveWallpaperManager.getInstance().setContext(app);
        Utility.Share("Shadow", "Look");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps its SEND intent in a chooser, so the test reads the inner intent from
        // EXTRA_INTENT.
        assertEquals("SHARE IT:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Shadow", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look\r\thttps://play.google.com/store/apps/details?id=com.bradavex.livewallpaper.shadowgalaxy",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void isActivityFollowsUnitysCurrentActivity() {
        // tearDown leaves currentActivity null, so the answer starts out false.
        assertFalse(Utility.isActivity());
        UnityPlayer.currentActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(Utility.isActivity());
    }

    @Test
    public void reviewRequestsFlowOnlyWithActivityAndLogsFailure() {
        Utility.startReview();
        shadowOf(Looper.getMainLooper()).idle();
        // Without an activity startReview requests nothing, so no UTILITY line is logged even
        // after the looper runs.
        assertTrue(ShadowLog.getLogsForTag("UTILITY").isEmpty());

        UnityPlayer.currentActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Utility.startReview();
        shadowOf(Looper.getMainLooper()).idle();
        // With an activity the review request is made but fails here. Its failure callback, run by
        // idling the looper, logs REV ERROR as the first UTILITY line.
        assertEquals("REV ERROR", ShadowLog.getLogsForTag("UTILITY").get(0).msg);
    }
}
