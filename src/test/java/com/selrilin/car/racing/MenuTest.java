/*
 * Launches the menu through the package's launch intent under Robolectric and works its buttons
 * and dialogs. Results are read from stored preferences, started intents, the drawable resources
 * shown, the SoundPool's played sounds, the static AudioPlay player and the log lines that mark
 * shown ads. Most tests seed PrefeUtil first and then call launch. They click through with short
 * idles of the paused main looper, so posted work and animations run before the assertions.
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
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The menu, CarSelectionActivity, as the launcher opens it: its buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefeUtil prefs = PrefeUtil.getInstance();
    private CarSelectionActivity menu;

    @Before
    public void playMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /**
     * Checks that the launch intent resolves to CarSelectionActivity before building it. Calling
     * it again builds a new menu instance, which some tests use as a restart.
     */
    private CarSelectionActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CarSelectionActivity.class.getName(), launch.getComponent().getClassName());
        menu = Robolectric.buildActivity(CarSelectionActivity.class, launch).setup().get();
        idle(100);
        return menu;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each click is followed by 100 ms of looper time, so delayed work posted by the click can
     * run.
     */
    private void click(int id) {
        menu.findViewById(id).performClick();
        idle(100);
    }

    /**
     * idle runs only work that is already due and does not move the clock.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares drawables by the resource id they were inflated from, so the shown image can be
     * checked against R.drawable values.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the private SoundPool field sp by reflection. Clearing the record afterwards means
     * each call reports only plays since the previous call.
     */
    private boolean clickSounded() {
        SoundPool sounds = ReflectionHelpers.getField(menu, "sp");
        boolean played = shadowOf(sounds).wasResourcePlayed(R.raw.s_goods);
        shadowOf(sounds).clearPlayed();
        return played;
    }

    /**
     * Counts every log line whose message starts with shown as one ad, whatever its tag.
     */
    private static int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            shown += item.msg.startsWith("shown") ? 1 : 0;
        }
        return shown;
    }

    /** Start, then the picker that opens when the start animations end. */
    private Dialog openPicker() {
        click(R.id.btn_start);
        // Two seconds of looper time lets the start animations finish, so the picker is showing.
        idle(2000);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    @Test
    public void launchOpensTheMenuWithMusicAndTheTitleAnimation() {
        launch();
        MediaPlayer first = AudioPlay.mediaPlayer;
        // Launching again replaces AudioPlay.mediaPlayer and releases the old player, as the END
        // state of the first player shows.
        launch();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(AudioPlay.mediaPlayer.isPlaying());
        ImageView title = menu.findViewById(R.id.car_text);
        assertTrue(((AnimationDrawable) title.getDrawable()).isRunning());
    }

    @Test
    public void soundToggleMutesTheClicksAndIsKeptAfterARestart() {
        launch();
        click(R.id.mSound);
        // Discards the click sound of the toggle itself, so the next check sees only the share
        // button.
        clickSounded();
        // A stored sound value of true means muted. After a restart the button shows the sound-off
        // image and clicks stay silent until toggled back.
        assertTrue(prefs.getValueSound(context));
        click(R.id.btn_share);
        assertFalse(clickSounded());

        launch();
        assertEquals(R.drawable.sound_off_btn, image(menu.findViewById(R.id.mSound)));
        click(R.id.mSound);
        assertFalse(prefs.getValueSound(context));
        assertEquals(R.drawable.sound_on_btn, image(menu.findViewById(R.id.mSound)));
        click(R.id.btn_share);
        assertTrue(clickSounded());
    }

    @Test
    public void musicToggleStopsAndResumesTheMusicAndIsKeptAfterARestart() {
        launch();
        click(R.id.mMusic);
        assertFalse(AudioPlay.mediaPlayer.isPlaying());
        // As with sound, a stored music value of true means stopped, and a restart keeps the music
        // stopped.
        assertTrue(prefs.getValueMusic(context));

        launch();
        assertFalse(AudioPlay.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_off_btn, image(menu.findViewById(R.id.mMusic)));
        click(R.id.mMusic);
        assertTrue(AudioPlay.mediaPlayer.isPlaying());
        assertFalse(prefs.getValueMusic(context));
    }

    @Test
    public void startOpensThePickerOnTheSavedCarAndBrowsingWrapsRound() {
        // Car index 11 is shown as rc12 and is locked by default. Next wraps from 11 to 0, shown
        // as rc1 and open by default. Two previous steps go 0 to 11 to 10, shown as rc11.
        prefs.saveCar(context, 11);
        launch();
        Dialog picker = openPicker();
        ImageView car = picker.findViewById(R.id.carView);
        View lock = picker.findViewById(R.id.carViewLock);
        assertEquals(R.drawable.rc12, image(car));
        assertEquals(View.VISIBLE, lock.getVisibility());

        click(picker, R.id.dilog_next_car);
        assertEquals(R.drawable.rc1, image(car));
        assertEquals(View.INVISIBLE, lock.getVisibility());
        click(picker, R.id.dilog_pre_car);
        click(picker, R.id.dilog_pre_car);
        assertEquals(R.drawable.rc11, image(car));
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void choosingAnOpenCarSavesItAndOpensTheLevels() {
        // Car 3 is saved as both open and current, so tapping it starts the level grid with car
        // number 3.
        prefs.saveOpenCar(context, 3);
        prefs.saveCar(context, 3);
        launch();
        Dialog picker = openPicker();
        click(picker, R.id.carView);

        Intent levels = shadowOf(menu).getNextStartedActivity();
        assertEquals(LevelSelectionActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(3, levels.getIntExtra("CarNumber", -1));
        assertEquals(3, prefs.getValueCar(context));
        assertFalse(picker.isShowing());
    }

    @Test
    public void buyingALockedCarTakesTheCostAndUnlocksIt() {
        // Car 1 costs 1000 per the dialog text. Holding 1500 leaves 500 after buying, and the
        // picker's lock hides.
        prefs.saveCoin(context, 1500);
        prefs.saveCar(context, 1);
        launch();
        Dialog picker = openPicker();
        click(picker, R.id.carView);
        assertNull(shadowOf(menu).getNextStartedActivity());
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) buy.findViewById(R.id.texte1)).getText().toString().contains("1000"));
        assertTrue(((TextView) buy.findViewById(R.id.texte2)).getText().toString().contains("1500"));

        click(buy, R.id.btnBuy);
        assertEquals(500, prefs.getCoin(context));
        assertTrue(prefs.getUnlockedCar(context, 1));
        assertFalse(buy.isShowing());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.carViewLock).getVisibility());
    }

    @Test
    public void tooFewCoinsDisableBuyAndOkCloses() {
        // 999 is one under the 1000 cost, so buy is disabled and shows its pressed image. OK then
        // closes the dialog without changes.
        prefs.saveCoin(context, 999);
        prefs.saveCar(context, 1);
        launch();
        click(openPicker(), R.id.carView);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertFalse(buy.findViewById(R.id.btnBuy).isEnabled());
        assertEquals(R.drawable.buy_pressed_btn, image(buy.findViewById(R.id.btnBuy)));

        click(buy, R.id.btnOk);
        assertFalse(buy.isShowing());
        assertFalse(prefs.getUnlockedCar(context, 1));
        assertEquals(999, prefs.getCoin(context));
    }

    @Test
    public void shareRateAndPrivacyStartTheirIntents() {
        launch();
        // Share goes through a chooser whose wrapped intent carries the store link in its text.
        // Rate and privacy open their URIs directly.
        click(R.id.btn_share);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.selrilin.car.racing"));

        click(R.id.btn_rate);
        assertEquals("market://details?id=com.selrilin.car.racing",
                shadowOf(menu).getNextStartedActivity().getDataString());
        click(R.id.privacy);
        assertEquals("https://docs.example/privacy-policy", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMissingHandlerIsCaught() {
        launch();
        // With activity checking on, starting an intent that no activity can handle throws
        // ActivityNotFoundException. The menu must catch it, so nothing is recorded as started and
        // the menu keeps running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btn_share);
        click(R.id.btn_rate);
        click(R.id.privacy);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void backOpensTheExitDialogWhereCancelStaysAndExitFinishes() {
        launch();
        // Back shows the exit dialog, where cancel only closes it and exit finishes the activity.
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        click(exit, R.id.cancel);
        assertFalse(exit.isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.exit);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void moreAppsShowsAnAdAtOnceAndBrowsingCarsFromTheSeventhStep() {
        launch();
        click(R.id.btn_moreapp);
        assertEquals(1, adsShown());

        Dialog picker = openPicker();
        // The picker's next-car presses count toward the ad: six of them log none, and the seventh
        // logs the second ad.
        for (int i = 0; i < 6; i++) {
            click(picker, R.id.dilog_next_car);
        }
        assertEquals(1, adsShown());
        click(picker, R.id.dilog_next_car);
        assertEquals(2, adsShown());
    }

    @Test
    public void adsRotateAcrossTheNetworksAndFallBackWhenOneIsNotReady() {
        launch();
        // Clearing the log drops the launch's lines, so only the eight showAdNow calls are
        // counted. Each call logs one shown line, and the tags are collected in log order.
        ShadowLog.clear();
        for (int i = 0; i < 8; i++) {
            menu.showAdNow();
        }
        StringBuilder shown = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("shown")) {
                shown.append(item.tag).append(' ');
            }
        }
        assertEquals("StartAppAd Interstitial FullScreenVideo AppBrain AppBrain StartAppAd Interstitial AppBrain ",
                shown.toString());
    }
}
