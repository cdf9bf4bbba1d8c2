/*
 * Drives the race activity, SelriLin, and its CarSurface under Robolectric with native graphics,
 * opened for level 2 with car 5 and 1234 stored coins. Tests tap screen coordinates through
 * onTouch, advance the game by calling Step directly and draw frames onto a bitmap. They read or
 * set the surface's state, obstacle lists, score and timing fields to check the menu, countdown,
 * pause, back, scoring and collision rules.
 */
package com.selrilin.car.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** The race screen: its menu, a race, pause and back, and the rules CarSurface plays by. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RaceTest {

    private ActivityController<SelriLin> controller;
    private SelriLin race;
    private CarSurface surface;
    private Bitmap frame;
    private SensorManager sensors;
    private final List<String> texts = new ArrayList<>();

    @Before
    public void openRaceScreen() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        PrefeUtil.getInstance().saveCoin(RuntimeEnvironment.getApplication(), 1234);
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Adds an accelerometer so that tilt events can be sent to the race's listeners.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // as LevelSelectionActivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelriLin.class)
                .putExtra("levalNumber", 2).putExtra("CarNumber", 5);
        controller = Robolectric.buildActivity(SelriLin.class, intent).setup();
        race = controller.get();
        surface = race.surfaceView;
        draw(); // the first frame measures the screen and scales the images
    }

    /** Draws a frame as the game loop does, keeping its picture and the texts it wrote. */
    private void draw() {
        texts.clear();
        // 360 x 640 dp at xxhdpi's factor of 3 gives 1080 x 1920 pixels, the size of the
        // configured screen.
        frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The canvas subclass records every string the frame draws, so tests can check texts
        // without reading pixels.
        surface.Draw(new Canvas(frame) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
    }

    private void touch(int action, float x, float y) {
        // Events are made with down and event times of 0 and no meta state. onTouch is called
        // directly, not dispatched through the view tree.
        surface.onTouch(surface, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void pressBack() {
        race.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        race.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int banner() {
        return race.findViewById(R.id.ad_banner).getVisibility();
    }

    private int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            shown += item.msg.startsWith("shown") ? 1 : 0;
        }
        return shown;
    }

    private void elapse(long millis) {
        // Moves Robolectric's clock and runs due looper work, and the countdown is timed against
        // this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Play, past the instructions and the countdown: the road is running. */
    private void startRace() {
        // Play in the menu is at (540, 280), then a tap at the centre gets past the instructions,
        // then 3000 ms run the countdown. One Step starts the level, and random obstacles are
        // cleared so nothing hits the car unplanned.
        tap(540, 280);
        tap(540, 960);
        elapse(3000);
        surface.Step();
        clearObstacles();
    }

    private void clearObstacles() {
        surface.obstaclex.clear();
        surface.obstacley.clear();
        surface.obstacletype.clear();
    }

    private void obstacle(int x, int y, int type) {
        surface.obstaclex.add(x);
        surface.obstacley.add(y);
        surface.obstacletype.add(type);
    }

    private void obstacleAtCar(int type) {
        obstacle((int) surface.carx, (int) surface.cary, type);
    }

    @Test
    public void menuOffersPlaySettingsAndExitWithTheStoredCoins() {
        assertEquals(1, adsShown()); // on opening the race screen
        draw();
        assertTrue(texts.contains("1234"));
        assertEquals(View.VISIBLE, banner());

        // The Settings button at y 459 shows an ad on touch down and changes the state only on
        // touch up.
        touch(MotionEvent.ACTION_DOWN, 540, 459);
        assertEquals(2, adsShown()); // on Settings
        touch(MotionEvent.ACTION_UP, 540, 459);
        assertEquals(surface.settings, surface.state);
        draw();
        assertTrue(texts.contains("Settings"));
        // Calibrate at the centre copies the current sensory value into calibratey.
        surface.sensory = 1.5f;
        tap(540, 960); // calibrate
        assertEquals(1.5f, surface.calibratey, 0);
        tap(864, 1632); // back
        assertEquals(surface.menu, surface.state);

        // Playing hides the banner and going back to the menu shows it again. Exit at y 639
        // finishes the activity.
        tap(540, 280);
        assertEquals(surface.play, surface.state);
        assertEquals(View.GONE, banner());
        pressBack();
        assertEquals(View.VISIBLE, banner());

        tap(540, 639);
        assertTrue(race.isFinishing());
    }

    @Test
    public void raceRunsFromCountdownToGameOverAndContinueSavesTheScore() {
        tap(540, 280);
        assertTrue(surface.instructions);
        draw();
        assertTrue(texts.contains("Tap to start"));
        tap(540, 960);
        surface.Step();
        // The countdown reads 3 at once and 2 after 1400 ms, and it has started the level by 3000
        // ms.
        assertEquals(3, surface.countdown);
        elapse(1400);
        surface.Step();
        assertEquals(2, surface.countdown);
        elapse(1600);
        surface.Step();
        assertTrue(surface.levelstarted);

        Sensor tilt = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // An x tilt of -2 moves the car to larger x over 30 steps, while the road scrolls and
        // obstacles appear.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(tilt).setValues(new float[]{-2, 0, 9.8f}).build());
        float road = surface.street_y[0], carx = surface.carx;
        for (int i = 0; i < 30; i++) {
            surface.Step();
        }
        assertTrue(surface.carx > carx);
        assertTrue(surface.street_y[0] != road);
        assertFalse(surface.obstacletype.isEmpty());

        // Boost speeds the car up and stretches the smoke into a trail below it
        float speed = surface.car_speed;
        // Holding a touch at (950, 1690) boosts. No up event is sent, so the touch stays held for
        // the five steps.
        touch(MotionEvent.ACTION_DOWN, 950, 1690);
        for (int i = 0; i < 5; i++) {
            surface.Step();
        }
        assertTrue(surface.car_speed > speed);
        clearObstacles();
        draw();
        int below = (int) (surface.cary + surface.car_img.getHeight());
        int puffs = 0;
        // Scans a strip from 150 pixels left to 50 pixels right of the car's x, 5 to 150 pixels
        // below the car's bottom. Pixels whose every channel exceeds 0xC0 count as smoke, and the
        // cleared obstacles cannot paint there.
        for (int x = (int) surface.carx - 150; x < surface.carx + 50; x++) {
            for (int y = below + 5; y < below + 150; y++) {
                int pixel = frame.getPixel(x, y);
                puffs += Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) > 0xC0 ? 1 : 0;
            }
        }
        assertTrue(puffs > 0);

        int score = surface.score;
        // Hitting the car ends the race, shows the banner and the second ad. Continue at (540,
        // 1632) returns to the menu, and the stored coins then equal the score.
        obstacleAtCar(surface.blue_lane1_car);
        surface.Step();
        assertEquals(surface.gameover, surface.state);
        assertEquals(View.VISIBLE, banner());
        assertEquals(2, adsShown()); // at game over
        tap(540, 1632); // Continue
        assertEquals(surface.menu, surface.state);
        assertEquals(score, PrefeUtil.getInstance().getCoin(race));
    }

    private static boolean released(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
    }

    @Test
    public void pauseButtonAndAnyTapResumeAndLeavingPausesTheRace() {
        // Starting the race releases the menu's player, and resuming from pause releases the race
        // player. Each player is therefore grabbed from surface.music before its change.
        MediaPlayer menuMusic = surface.music;
        startRace();
        assertTrue(released(menuMusic));
        MediaPlayer raceMusic = surface.music;
        // The pause button at (1026, 60) pauses the race. While paused, Step leaves the road
        // still, and any tap resumes, including a second tap on that button.
        tap(1026, 60);
        assertTrue(surface.paused);
        float road = surface.street_y[0];
        surface.Step();
        assertEquals(road, surface.street_y[0], 0);
        tap(540, 960);
        assertFalse(surface.paused);
        assertTrue(released(raceMusic));
        surface.Step();
        assertTrue(surface.street_y[0] != road);
        tap(1026, 60);
        tap(1026, 60);
        assertFalse(surface.paused);

        // The wake lock is held while the activity is resumed and released on its pause, which
        // also pauses the race. It is held again on resume.
        assertTrue(race.wakeLock.isHeld());
        controller.pause();
        assertTrue(surface.paused);
        assertFalse(race.wakeLock.isHeld());
        controller.resume();
        assertTrue(race.wakeLock.isHeld());
    }

    @Test
    public void countdownStartsTheLevelAfterALongGapAndAfterAPausedRace() {
        tap(540, 280);
        tap(540, 960);
        elapse(4500); // the frame thread stood still past the end of the countdown
        surface.Step();
        assertTrue(surface.levelstarted);

        // Pausing, going back to the menu and then starting again must run a fresh countdown that
        // ends unpaused with the level started.
        tap(1026, 60);
        pressBack();
        startRace();
        assertFalse(surface.paused);
        assertTrue(surface.levelstarted);
    }

    @Test
    public void backLeavesEachStateForTheMenuAndFinishesFromIt() {
        startRace();
        // Back from play or settings returns to the menu, and from game over it also stores the
        // score as coins. Only from the menu does back finish the activity.
        pressBack();
        assertEquals(surface.menu, surface.state);
        assertFalse(race.isFinishing());

        tap(540, 459);
        pressBack();
        assertEquals(surface.menu, surface.state);

        startRace();
        surface.score = 4321;
        surface.state = surface.gameover;
        pressBack();
        assertEquals(surface.menu, surface.state);
        assertEquals(4321, PrefeUtil.getInstance().getCoin(race));

        pressBack();
        assertTrue(race.isFinishing());
    }

    @Test
    public void obstaclesScoreWhenPassedAndStarsWhenHit() {
        startRace();
        int score = surface.score;
        // a car that leaves the bottom of the screen scores its points, a stone scores none
        obstacle(100, 1920 + 100, surface.red_lane1_car);
        obstacle(10, 1920 + 100, surface.stone2_left);
        surface.Step();
        // The passed red car adds 4 and the stone adds 0, and both leave the lists.
        assertEquals(score + 4, surface.score);
        assertTrue(surface.obstacletype.isEmpty());

        obstacleAtCar(surface.star_lane1);
        surface.Step();
        // The star adds 10 more, 14 in all, is removed and leaves the race running, while a stone
        // at the car ends it.
        assertEquals(score + 14, surface.score);
        assertEquals(surface.play, surface.state);
        assertTrue(surface.obstacletype.isEmpty());

        obstacleAtCar(surface.stone2_right);
        surface.Step();
        assertEquals(surface.gameover, surface.state);
    }

    @Test
    public void touchAndCollisionAreasExcludeTheirEdges() {
        // With the area at (10, 10) and size 5 x 5, x 10 and x 15 on its side edges and y 15 on
        // its bottom edge count as outside, and x 11 counts as inside.
        assertFalse(surface.intersect(10, 10, 5, 5, 10, 12));
        assertTrue(surface.intersect(10, 10, 5, 5, 11, 12));
        assertFalse(surface.intersect(10, 10, 5, 5, 15, 12));
        assertFalse(surface.intersect(10, 10, 5, 5, 12, 15));

        // Boxes that only touch along an edge, at x 10 or y 10, do not collide, while a 1-pixel
        // overlap from (9, 9) does.
        assertFalse(surface.checkcollision(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(surface.checkcollision(0, 0, 10, 10, 9, 9, 10, 10));
        assertFalse(surface.checkcollision(0, 0, 10, 10, 0, 10, 10, 10));
    }
}
