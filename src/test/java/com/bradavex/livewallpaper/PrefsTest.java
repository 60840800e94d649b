/*
 * Tests Prefs as SubApp creates it at start. The instance SubApp holds is the one
 * Prefs.getInstance returns. Values written through the setters land in SharedPreferences, and a
 * new Prefs reads them back. Each write, premium flags included, reaches both listeners by key.
 * tearDown nulls the static instance so that the next test's app start makes a fresh one.
 */
package com.bradavex.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app start, the settings store, premium flags and their listeners. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final SubApp app = (SubApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Prefs.INSTANCE = null; // the singleton outlives a test in Robolectric's sandbox
    }

    @Test
    public void startMakesPrefsWithManifestVersionAndStoredFlags() {
        Prefs prefs = app.getPrefs();
        assertSame(Prefs.getInstance(), prefs);
        assertEquals("v1.0.2", prefs.getVersion());
        assertFalse(prefs.isPremiumAny());

        // Writes the raw premium2 key into the SharedPreferences file named after the package,
        // then builds a new Prefs. This shows that the constructor loads stored premium flags, not
        // only what its own setters set.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premium2", true).commit();
        Prefs again = new Prefs(app);
        assertTrue(again.isPremium2());
        assertTrue(again.isPremiumAny());
    }

    @Test
    public void valuesRoundTripAndSurviveANewPrefs() {
        Prefs prefs = app.getPrefs();
        prefs.setString("name", "galaxy");
        prefs.setInt("speed", 7);
        prefs.setBoolean("stars", true);

        Prefs again = new Prefs(app);
        assertEquals("galaxy", again.getString("name", ""));
        assertEquals(7, again.getInt("speed", 0));
        assertTrue(again.getBoolean("stars", false));
        assertEquals("none", again.getString("missing", "none"));
    }

    @Test
    public void premiumFlagUpdatesCacheAndListenersHearEveryKey() {
        Prefs prefs = app.getPrefs();
        List<String> settings = new ArrayList<>();
        List<String> gui = new ArrayList<>();
        prefs.setSettingsListener(settings::add);
        prefs.setGuiListener(gui::add);

        prefs.setPremium_3(true);
        prefs.setInt("speed", 2);

        assertTrue(prefs.isPremium3());
        assertFalse(prefs.isPremium1());
        assertTrue(prefs.isPremiumAny());
        // Both listeners hear each write once and in write order, and setPremium_3 reports the
        // stored key premium3. Clearing that flag at the end shows that isPremiumAny follows the
        // cached flags.
        assertEquals(Arrays.asList("premium3", "speed"), settings);
        assertEquals(settings, gui);

        prefs.setPremium_3(false);
        assertFalse(prefs.isPremiumAny());
    }
}
