/*
 * Drives the level grid under Robolectric with car 4 passed in, seeding coins and unlocks through
 * PrefeUtil before the activity opens. An open level starts the race and a locked one shows a buy
 * dialog. Buying spends coins and unlocks the level. With too few coins, repeated OK presses
 * eventually log an ad under the ad log tag.
 */
package com.selrilin.car.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The level grid, LevelSelectionActivity, as the car picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefeUtil prefs = PrefeUtil.getInstance();
    private LevelSelectionActivity levels;
    private GridView grid;

    @Before
    public void playMedia() {
        // Gives every media source a 60-second track so the screen's music can play under
        // Robolectric's MediaPlayer shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private void open() {
        Intent intent = new Intent(context, LevelSelectionActivity.class).putExtra("CarNumber", 4);
        levels = Robolectric.buildActivity(LevelSelectionActivity.class, intent).setup().get();
        grid = levels.findViewById(R.id.gridView);
    }

    /**
     * Returns the newest dialog shown so far, which is null when the tap shows none, as for an
     * open level.
     */
    private Dialog tapLevel(int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    private int lock(int position) {
        // Runs pending main-looper work first, so the grid has redrawn after a purchase before its
        // lock icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position).findViewById(R.id.image_lock).getVisibility();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsTwelveLevelsAndAnOpenOneStartsTheRace() {
        // Level 0 is open by default and level 1 stays locked, so the three locks read invisible,
        // visible, invisible.
        prefs.saveOpenLevel(context, 2);
        open();
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, lock(0));
        assertEquals(View.VISIBLE, lock(1));
        assertEquals(View.INVISIBLE, lock(2));

        assertNull(tapLevel(2));
        Intent race = shadowOf(levels).getNextStartedActivity();
        assertEquals(SelriLin.class.getName(), race.getComponent().getClassName());
        // The race gets the tapped position as its level, and the car number the grid was opened
        // with.
        assertEquals(2, race.getIntExtra("levalNumber", -1));
        assertEquals(4, race.getIntExtra("CarNumber", -1));
    }

    @Test
    public void buyingALockedLevelTakesTheCostAndOpensItInTheGrid() {
        // The dialog shows a cost of 3000 and the 3500 held, so buying leaves 3500 - 3000 = 500.
        prefs.saveCoin(context, 3500);
        open();
        Dialog buy = tapLevel(2);
        assertNull(shadowOf(levels).getNextStartedActivity());
        assertTrue(((TextView) buy.findViewById(R.id.texte1)).getText().toString().contains("3000"));
        assertTrue(((TextView) buy.findViewById(R.id.texte2)).getText().toString().contains("3500"));

        click(buy, R.id.btnBuy);
        assertFalse(buy.isShowing());
        assertEquals(500, prefs.getCoin(context));
        assertTrue(prefs.getUnlockedLevel(context, 2));
        assertEquals(View.INVISIBLE, lock(2));
    }

    @Test
    public void tooFewCoinsDisableBuyAndOkShowsAnAdFromTheSeventhCall() {
        prefs.saveCoin(context, 2999);
        open(); // the first call of maybeShowAd
        // With 2999, one coin short of 3000, each tap shows a disabled buy button. These five OK
        // presses are calls two to six and log no ad.
        for (int i = 0; i < 5; i++) {
            Dialog buy = tapLevel(2);
            assertFalse(buy.findViewById(R.id.btnBuy).isEnabled());
            click(buy, R.id.btnOk);
            assertFalse(buy.isShowing());
        }
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
        // The sixth OK press is the seventh call and logs exactly one ad, while the coins and the
        // lock stay untouched.
        click(tapLevel(2), R.id.btnOk);
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
        assertFalse(prefs.getUnlockedLevel(context, 2));
        assertEquals(2999, prefs.getCoin(context));
    }
}
