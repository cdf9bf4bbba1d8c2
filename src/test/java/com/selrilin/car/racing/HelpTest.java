/*
 * Opens the help screen from the menu's help button under Robolectric. It steps the paused main
 * looper one page time at a time to check the order of the pages and that pausing stops the
 * paging.
 */
package com.selrilin.car.racing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The help screen, opened from the menu's help button. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Advances the looper clock by exactly one PAGE_TIME, which is enough for one pending nextPage
     * to run.
     */
    private void pageTime() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HelpActivity.PAGE_TIME));
    }

    @Test
    public void helpPagesMoveBackAndForthWhileTheScreenIsInFront() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        CarSelectionActivity menu = Robolectric.setupActivity(CarSelectionActivity.class);
        menu.findViewById(R.id.btn_help).performClick();
        Intent help = shadowOf(menu).getNextStartedActivity();
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, help).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        StringBuilder pages = new StringBuilder().append(pager.getCurrentItem());
        for (int i = 0; i < 7; i++) {
            pageTime();
            pages.append(pager.getCurrentItem());
        }
        // Seven steps from page 0 over four pages go up to 3, back down to 0, then up to 1.
        assertEquals("01232101", pages.toString());

        controller.pause();
        pageTime();
        // One more page time after the pause still leaves page 1, so the posted callback was
        // removed.
        assertEquals(1, pager.getCurrentItem());
    }
}
