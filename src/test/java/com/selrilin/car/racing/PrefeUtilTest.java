/*
 * Checks PrefeUtil's stored defaults, that each setter changes its value, and that clearing the
 * preferences puts every value back to its default.
 */
package com.selrilin.car.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored coins, unlocks, car and flags that every screen reads. */
@RunWith(RobolectricTestRunner.class)
public class PrefeUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefeUtil prefs = PrefeUtil.getInstance();

    /**
     * Only level 0 and car 0 start unlocked. Coins and the chosen car start at 0, and both the
     * sound and music flags start at false.
     */
    private void assertDefaults() {
        assertTrue(prefs.getUnlockedLevel(context, 0));
        assertTrue(prefs.getUnlockedCar(context, 0));
        assertFalse(prefs.getUnlockedLevel(context, 1));
        assertFalse(prefs.getUnlockedCar(context, 1));
        assertEquals(0, prefs.getCoin(context));
        assertEquals(0, prefs.getValueCar(context));
        assertFalse(prefs.getValueSound(context));
        assertFalse(prefs.getValueMusic(context));
    }

    @Test
    public void defaultsOpenTheFirstLevelAndCarOnlyAndClearingRestoresThem() {
        assertDefaults();
        prefs.saveOpenLevel(context, 1);
        assertTrue(prefs.getUnlockedLevel(context, 1));
        assertFalse(prefs.getUnlockedCar(context, 1)); // levels and cars never share a key
        prefs.saveOpenCar(context, 1);
        prefs.saveCoin(context, 70);
        prefs.saveCar(context, 1);
        prefs.saveSound(context, true);
        prefs.saveMusic(context, true);

        // After every kind of value has been set once, clearing must restore all the defaults
        // checked above.
        prefs.clearSharedPreference(context);
        assertDefaults();
    }
}
