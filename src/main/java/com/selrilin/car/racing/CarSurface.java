/*
 * Runs a tilt-steered, top-down lane racing game on a SurfaceView, with a background thread
 * looping in run() while isRunning is true, calling Step() to advance physics, scrolling and
 * obstacles and then Draw() to paint the current screen. The state field (menu, settings, play,
 * gameover) selects what Step updates, what Draw paints and which buttons onTouch checks; touch
 * handlers and back() change it on the UI thread while the loop reads it. Draw's first call
 * records the canvas width and height and runs initialise(), which rescales every bitmap and
 * builds the road tiles and text paints, so the hit tests and gameplay all depend on that call
 * having happened. Accelerometer readings arrive in onSensorChanged and drive steering, and the
 * score starts from and is saved back to the PrefeUtil coin total.
 */
package com.selrilin.car.racing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as its own touch, click and long-click listener; because onTouch returns true
 * for every event, the view's own click handling is bypassed, so all input is handled in onTouch.
 */
public class CarSurface extends SurfaceView implements Runnable, View.OnTouchListener,
        View.OnClickListener, View.OnLongClickListener, SensorEventListener {

    /**
     * Car sprites indexed by the CarNumber intent extra; there are 12 entries, so that extra must
     * be 0 to 11.
     */
    private int[] carImageSelect = new int[]{
            R.drawable.rc1,
            R.drawable.rc2,
            R.drawable.rc3,
            R.drawable.rc4,
            R.drawable.rc5,
            R.drawable.rc6,
            R.drawable.rc7,
            R.drawable.rc8,
            R.drawable.rc9,
            R.drawable.rc10,
            R.drawable.rc11,
            R.drawable.rc12,
    };

    /**
     * Road tiles indexed by the levalNumber intent extra; there are 12 entries, so valid levels
     * are 0 to 11.
     */
    private int[] RoadImages = new int[]{R.drawable.road1, R.drawable.road2, R.drawable.road3, R.drawable.road4,
            R.drawable.road5, R.drawable.road6, R.drawable.road7, R.drawable.road8, R.drawable.road9,
            R.drawable.road10, R.drawable.road11, R.drawable.road12,};

    /**
     * Written by pause() and resume() on the UI thread and read by the loop in run(); volatile
     * makes the render thread see the change, and run() returns once it reads false.
     */
    volatile boolean isRunning = false;

    /**
     * False until the first Draw() call has measured the canvas and run initialise(); Draw paints
     * nothing else on that call.
     */
    boolean initialised = false;

    /**
     * Render thread running run(); pause() joins it and sets it to null, and resume() replaces it
     * with a new one.
     */
    Thread thread = null;

    SurfaceHolder ourholder;

    /**
     * Step skips gameplay while either value is still -1.
     */
    int width = -1; // Set in Draw method
    int height = -1;

    /**
     * Uptime at the end of the last drawn frame; run() starts a new frame only once more than 25
     * ms have passed since then.
     */
    long last_frame_time;

    // Tilt sensor values
    float sensorx, sensory;
    /**
     * Tilt stored when the calibrate button is released; steering and the settings indicator use
     * sensory minus calibratey, so the stored pose counts as level.
     */
    float calibratex = 0, calibratey = 0;
    /**
     * When true, onSensorChanged swaps the axes for a device held in landscape; when false, the
     * portrait mapping is used.
     */
    boolean default_lanscape = false;

    /**
     * Position of the fading star drawn after a scored pass; scorestar_countdown runs from 20 down
     * to 0 in Step and also sets the star's alpha in Draw.
     */
    float scorestar_x = 100, scorestar_y = 200;
    int scorestar_countdown = 0;

    // Position of car
    float carx;
    /**
     * cary is the top edge of the car bitmap, while carx is its horizontal centre (see Draw).
     */
    float cary = 400;

    float speedx; // Current sideways speed
    float sensitivity = 5;
    /**
     * Pixels per step that the road and obstacles scroll down; it grows toward maxspeed in Step
     * and is reset to height * 0.02 at game start.
     */
    float car_speed = 0; // Up ward speed
    /**
     * Level multiplier for the top speed; obstacles_at_timeperiod sets it to the active window's
     * belowspeed each time it spawns.
     */
    float max_speed = 1;

    //Obstacles
    ArrayList<Integer> obstaclex = new ArrayList<Integer>();
    /**
     * obstaclex, obstacley and obstacletype are parallel lists where index i in each describes one
     * obstacle, so every add and remove must touch all three together, as create_obstacle and the
     * removal loop in Step do.
     */
    ArrayList<Integer> obstacley = new ArrayList<Integer>();
    ArrayList<Integer> obstacletype = new ArrayList<Integer>();
    /**
     * One bitmap per obstacle type id, indexed by obstacletype values 0 to 15; initialise rescales
     * each to 13% of the screen width.
     */
    Bitmap obstacle_img[] = new Bitmap[16];
    // Type of obstacle
    final int stone1_left = 0;
    /**
     * Type ids index obstacle_img, obstacle_points, obstacle_speed and obstacle_lane, so a new
     * type needs an entry in all four.
     */
    final int blue_lane1_car = 1;
    final int blue_lane2_car = 2;
    final int red_lane1_car = 3;
    final int red_lane2_car = 4;
    final int tree1 = 5;
    final int star_lane1 = 6;
    final int silver_lane3 = 7;
    final int silver_lane4 = 8;
    final int pink_lane3 = 9;
    final int pink_lane4 = 10;
    final int star_lane3 = 11;
    final int stone2_left = 12;
    final int stone3_left = 13;
    final int stone2_right = 14;
    final int stone3_right = 15;//TOTAL 16 obstacles.

    /**
     * Positive values are added when an obstacle scrolls off the bottom; negative values mark
     * pickups, whose magnitude is added on contact; contact with a type of zero or positive points
     * ends the game.
     */
    int obstacle_points[] = {0, 2, 2, 4, 4, 0, -10, 10, 10, 8, 8, -10, 0, 0, 0, 0};//Points for each obstacle
    /**
     * Scaled by height * 0.0005 and subtracted from car_speed in Step. Example with height 1920:
     * 40 becomes 38.4 px, so that obstacle holds still on screen while car_speed is 38.4, and -20
     * makes an obstacle fall 19.2 px per step faster than the road.
     */
    int obstacle_speed[] = {0, 40, 40, 30, 30, 0, 0, -20, -20, -1, -1, 0, 0, 0, 0, 0};// Speed of each obstacle relative to the road
    int obstacle_lane[] = {0, 1, 2, 1, 2, 5, 1, 3, 4, 3, 4, 3, 0, 0, 5, 5}; //Lanes where the obstacle come.
    // 0- invisible left edge, 1- left lane 1, 2- left lane 2, 3- right lane 1, 4- right lane 2, 5- invisible right edge

    //Main game variables
    int score = 0; //Score of level
    /**
     * Counts gameplay steps, not seconds; handle_obstacles picks its spawn window from it.
     */
    int time = 0; //Time turned
    /**
     * Top y of each stacked road tile; Step scrolls them down and recycles any tile that passes
     * the bottom.
     */
    float street_y[]; // Road y positions
    Bitmap street_img; //Road image
    /**
     * Full-screen background for the menu, settings, game over and hiscores screens.
     */
    Bitmap menu_street_img;

    // Selected car
    int CarNumber = 0;

    // Selected level
    int lvlno = 0;

    //game state variables
    final int menu = 0, play = 1, hiscores = 3, gameover = 4, settings = 5;
    /**
     * Read by the render thread in Step and Draw, and written by the touch handlers, back(),
     * save_score() and Step itself on game over.
     */
    int state = menu;
    /**
     * Freezes Step while true; it is set by the pause button or by pause(), and cleared by a
     * tap-release in play.
     */
    boolean paused = false;
    /**
     * False during the 3-second countdown after the instructions are dismissed; Step sets it when
     * the countdown ends.
     */
    boolean levelstarted = false;
    /**
     * While true, the instruction overlay shows and Step does nothing; the first release in play
     * clears it and restarts the countdown clock.
     */
    boolean instructions = false;
    // Uptime millis of the level start and of the current frame
    long start, now;

    //All images
    Bitmap play_img, settings_img, highscores_img, home_img, continew_img, selected_play_img, selected_settings_img,
            selected_speed_img, selected_exit_img, selected_home_img, continew_img_selected, selected_highscores_back,
            pause_img, pause_play_img, boost_img, car_img, instruction_img, unrotated_car_img, smoke_img, star_img;
    Particles smoke; //Smoke particles emitted behind the car
    //All paints used
    Paint scoretext = new Paint(), stroke_scoretext = new Paint(), logotext = new Paint(), titletext = new Paint(), stroke_titletext = new Paint(),
            menutext = new Paint(), gameplaytext = new Paint(), semitrasparentwhite = new Paint(), trasparentblack = new Paint(), starpaint = new Paint(),
            white = new Paint(), black = new Paint(), yellow_light = new Paint(), blue = new Paint();

    //Variables or buttons in settings and menu
    boolean oncalibrate = false, onplay = false, onsettings = false, onexit = false, onhighscores = false,
            onmenu = false, onspeed = false;

    // Sound variables
    boolean sound_muted = false;
    boolean music_muted = false;
    /**
     * One-based slot in the last spawn array used by obstacles_at_timeperiod, kept so the next
     * spawn picks a different slot; it is not reset between games or between time windows.
     */
    int last_type = 0;

    Context context;
    /**
     * The same activity object as context, kept with its SelriLin type for the banner, ad and
     * finish calls.
     */
    private SelriLin activity;

    /**
     * Created with one stream, so starting a sound while another plays can stop the one already
     * playing.
     */
    SoundPool sp; //player
    /**
     * Ids returned by SoundPool.load; each play call runs only when the id is nonzero and sound is
     * not muted.
     */
    int sound_score, sound_beep; // Loaded sound ids
    /**
     * Level music; before each restart it is released and rebuilt with MediaPlayer.create, because
     * a stopped MediaPlayer cannot start again without being prepared.
     */
    MediaPlayer music; //Player

    boolean LevelChanged = false, carChanged = false;

    //Accelerometer
    SensorManager sm;
    /**
     * First listed accelerometer; it stays null when the device lists none.
     */
    Sensor s;

    /**
     * Reads CarNumber and levalNumber from the launching intent's extras, so the activity must be
     * started with both. Bitmaps are decoded at resource size here and resized only in
     * initialise() once Draw knows the canvas size. The thread started at the end finds isRunning
     * false and returns at once; frames begin after resume() sets isRunning and starts a new
     * thread.
     */
    public CarSurface(SelriLin context) {
        super(context);
        this.context = context;
        activity = context;
        //Listeners
        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);

        //Gets extras from activity and uses them
        CarNumber = context.getIntent().getExtras().getInt("CarNumber");
        lvlno = context.getIntent().getExtras().getInt("levalNumber");

        //Loads sound settings
        sound_muted = PrefeUtil.getInstance().getValueSound(context);
        music_muted = PrefeUtil.getInstance().getValueMusic(context);
        //Accelerometer
        sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Registers only when an accelerometer exists; otherwise sensorx and sensory stay 0,
        // calibration also stores 0, and steer stays 0.
        if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {//If phone supports it
            s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL); //Registers listener
        }

// Loads all the images

        obstacle_img[0] = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image
        obstacle_img[1] = BitmapFactory.decodeResource(getResources(), R.drawable.run1);
        obstacle_img[2] = BitmapFactory.decodeResource(getResources(), R.drawable.run2);
        obstacle_img[3] = BitmapFactory.decodeResource(getResources(), R.drawable.run3);
        obstacle_img[4] = BitmapFactory.decodeResource(getResources(), R.drawable.run4);

        obstacle_img[5] = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image
        obstacle_img[6] = BitmapFactory.decodeResource(getResources(), R.drawable.star);

        obstacle_img[7] = BitmapFactory.decodeResource(getResources(), R.drawable.run_op1);
        obstacle_img[8] = BitmapFactory.decodeResource(getResources(), R.drawable.run_op2);
        obstacle_img[9] = BitmapFactory.decodeResource(getResources(), R.drawable.run_op3);
        obstacle_img[10] = BitmapFactory.decodeResource(getResources(), R.drawable.run_op4);
        obstacle_img[11] = BitmapFactory.decodeResource(getResources(), R.drawable.star);
        obstacle_img[12] = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image
        obstacle_img[13] = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image
        obstacle_img[14] = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image
        obstacle_img[15] = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image


        play_img = BitmapFactory.decodeResource(getResources(), R.drawable.play_btn); //Play
        settings_img = BitmapFactory.decodeResource(getResources(), R.drawable.setting_btn); //Settings
        highscores_img = BitmapFactory.decodeResource(getResources(), R.drawable.best_score);
        selected_highscores_back = BitmapFactory.decodeResource(getResources(), R.drawable.score_bg);
        home_img = BitmapFactory.decodeResource(getResources(), R.drawable.back_btn); //Home
        continew_img = BitmapFactory.decodeResource(getResources(), R.drawable.continue_btn);
        pause_img = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
        pause_play_img = BitmapFactory.decodeResource(getResources(), R.drawable.pause_play);
        boost_img = BitmapFactory.decodeResource(getResources(), R.drawable.boost);
        instruction_img = BitmapFactory.decodeResource(getResources(), R.drawable.invisible); // Invisible image
        // Road and car come from the intent extras; a level or car number outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException here.
        street_img = BitmapFactory.decodeResource(getResources(), RoadImages[lvlno]);
        menu_street_img = BitmapFactory.decodeResource(getResources(), R.drawable.leval_bg);
        unrotated_car_img = BitmapFactory.decodeResource(getResources(), carImageSelect[CarNumber]);
        smoke_img = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
        star_img = BitmapFactory.decodeResource(getResources(), R.drawable.star);
        //Sounds
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sound_score = sp.load(context, R.raw.score, 1);
        sound_beep = sp.load(context, R.raw.s_goods, 1);
        // The hardware volume keys then adjust the music stream, which the SoundPool here plays
        // on.
        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        music = MediaPlayer.create(context, R.raw.bgm);

        ourholder = getHolder();
        ourholder.setFormat(PixelFormat.TRANSPARENT);

        thread = new Thread(this);

        thread.start();
    }

    // Listeners:
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stores the latest tilt for Step and the settings screen to read; with the portrait mapping,
     * sensory is the negated y-axis reading and is the only axis steering uses. The 16 ms sleep
     * blocks whichever thread delivers the sensor events.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        try {
            Thread.sleep(16); // Delays so dosen't check as often
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (default_lanscape) {
            sensorx = event.values[1];
            sensory = -event.values[0];
        } else {
            sensory = -event.values[1];
            sensorx = event.values[0];
        }

    }

    /**
     * Neither click handler does anything, and neither is reached while onTouch consumes every
     * event.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Handles every touch in two passes: ACTION_DOWN only marks the button under the finger as
     * pressed so Draw shows its larger image, and ACTION_UP clears all pressed marks and then acts
     * on the button under the release point. A press that starts on one button and ends on another
     * triggers the second one. Hit boxes repeat the position expressions Draw uses, so moving a
     * button means changing both. Each event first sleeps 50 ms on the UI thread.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            Thread.sleep(50); // Delays so dosen't check as often
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        float touchx = event.getX();
        float touchy = event.getY();

        //Listener for end of touch:
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //Sets all buttons to false Because unpressed
            oncalibrate = false;
            onplay = false;
            onsettings = false;
            onexit = false;
            onhighscores = false;
            onmenu = false;
            onspeed = false;


            if (state == settings) {
                //If on calibrate button

                if (intersect(width / 2 - width / 4,
                        height / 2 - width / 20, width / 2,
                        width / 10, (int) touchx, (int) touchy)) {

                    // Stores the current tilt as level, so later steering measures tilt from this
                    // pose. The hit box is the white bar Draw paints: width/2 wide and width/10
                    // tall, centred on the screen.
                    calibratex = sensorx;
                    calibratey = sensory;
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                }
                // Same box as the home button Draw paints, centred at 80% of the width and 85% of
                // the height.
                if (intersect((int) (width * 0.8f) - home_img.getWidth() / 2,
                        (int) (height * 0.85f - home_img.getHeight() / 2), home_img.getWidth(),
                        home_img.getHeight(), (int) touchx, (int) touchy)) {

                    state = menu;
                    activity.showBanner();

                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }

                }

            }
            // If on highscores
            else if (state == hiscores) {

                if (intersect((int) (width * 0.8f) - home_img.getWidth() / 2,
                        (int) (height * 0.85f - home_img.getHeight() / 2), home_img.getWidth(),
                        home_img.getHeight(), (int) touchx, (int) touchy)) {
                    state = menu;
                    activity.showBanner();
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                }
            }

            //If on menu
            else if (state == menu) {
                // Runs on every release in the menu, even off the buttons, resuming the AudioPlay
                // music unless music is muted.
                playOtherMusic();
                // Starting a game clears all obstacles and resets the level timers, car position,
                // speed and smoke. The score starts from the stored coin total, and
                // save_score saves it back.
                if (intersect((int) (width * 0.5f) - play_img.getWidth() / 2,
                        (int) (height * 0.146f - play_img.getHeight() / 2), play_img.getWidth(),
                        play_img.getHeight(), (int) touchx, (int) touchy)) {
                    // Start game
                    obstaclex.clear();
                    obstacley.clear();
                    obstacletype.clear();
                    start = SystemClock.uptimeMillis();
                    levelstarted = false;
                    paused = false;
                    carx = width / 2;
                    // Builds car_img at zero angle before cary below reads its height.
                    rotateCar(0);
                    // Same value as cartoplayerspeed in Step; for example height 1920 gives 38.4
                    // px per step.
                    car_speed = height * 0.02f;
                    // Rests the car 1.5 car heights above the bottom; Step treats this line as the
                    // floor the car sinks back to.
                    cary = height - car_img.getHeight() * 1.5f;
                    instructions = true;
                    score = PrefeUtil.getInstance().getCoin(context);
                    time = 0;
                    max_speed = 1;
                    // Step and Draw use smoke without a null check, and play is entered only
                    // through this branch, which creates a fresh emitter for each game.
                    smoke = new Particles(smoke_img, 1, 20, 180, 1, 1, 10);
                    smoke.y = cary + unrotated_car_img.getHeight() / 4;
                    smoke.x = carx;
                    activity.hideBanner();
                    state = play;

                    if (!music_muted) {
                        // Releasing and recreating makes start() valid even after an earlier
                        // stop(); AudioPlay is paused while the level music plays.
                        music.release();
                        music = MediaPlayer.create(activity, R.raw.bgm);
                        music.start();
                        AudioPlay.PauseAudio();
                        music.setLooping(true);
                    }
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                }
                if (intersect((int) (width * 0.5f) - settings_img.getWidth() / 2,
                        (int) (height * 0.239f - settings_img.getHeight() / 2),
                        settings_img.getWidth(), settings_img.getHeight(),
                        (int) touchx, (int) touchy)) {
                    // If settings button
                    state = settings;
                    activity.showBanner();
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                }
                if (intersect((int) (width * 0.5f) - home_img.getWidth() / 2,
                        (int) (height * 0.333f - home_img.getHeight() / 2), home_img.getWidth(),
                        home_img.getHeight(), (int) touchx, (int) touchy)) {
                    // The exit button reuses home_img, and its hit box is centred at 33.3% of the
                    // height.
                    activity.finish();
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                }
            } else if (state == play) {
                // The first release in play, anywhere on screen, dismisses the instructions and
                // restarts the clock that the countdown in Step measures from.
                if (instructions) {
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                    instructions = false;
                    start = SystemClock.uptimeMillis();
                } else if (levelstarted) {

                    // The pause button at the top right toggles pause; music.stop() here pairs
                    // with the release-and-create on resume.
                    if (intersect((int) (width * 0.95f - pause_img.getWidth() / 2),
                            (int) (pause_img.getHeight() * 0.12f), pause_img.getWidth(),
                            pause_img.getHeight(), (int) touchx, (int) touchy)) {
                        if (paused) {
                            paused = false;
                            if (!music_muted) {
                                music.release();
                                music = MediaPlayer.create(activity, R.raw.bgm);
                                music.start();
                                music.setLooping(true);
                            }
                        } else {
                            paused = true;
                            music.stop();
                        }
                        if (sound_beep != 0 && sound_muted == false) {
                            sp.play(sound_beep, 1, 1, 0, 0, 0);
                        }
                    } else if (paused) {
                        // Reached only when paused and the release missed the pause button: any
                        // other tap resumes play and restarts the music. Releases during the
                        // countdown do nothing.
                        if (sound_beep != 0 && sound_muted == false) {
                            sp.play(sound_beep, 1, 1, 0, 0, 0);
                        }
                        paused = false;
                        if (!music_muted) {
                            music.release();
                            music = MediaPlayer.create(activity, R.raw.bgm);
                            music.start();
                            music.setLooping(true);
                        }
                    }
                }

            } else if (state == gameover) {
                // Continue saves the score as the coin total and returns to the menu through
                // save_score.
                if (intersect((int) (width * 0.5f) - continew_img.getWidth() / 2,
                        (int) (height * 0.85f - continew_img.getHeight() / 2), continew_img.getWidth(),
                        continew_img.getHeight(), (int) touchx, (int) touchy)) {
                    save_score(); //Saves the score
                    if (sound_beep != 0 && sound_muted == false) {
                        sp.play(sound_beep, 1, 1, 0, 0, 0);
                    }
                    playOtherMusic();
                }
            }
        }
        //Listener for in touch
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Press pass: it only sets the pressed flags that Draw reads, apart from the ad calls
            // on the settings and exit buttons, which run on press before the release changes
            // screens.
            if (state == settings) {
                //If on calibrate button
                if (intersect(width / 2 - width / 4,
                        height / 2 - width / 20, width / 2,
                        width / 10, (int) touchx, (int) touchy)) {
                    oncalibrate = true;
                }
                if (intersect((int) (width * 0.8f) - home_img.getWidth() / 2,
                        (int) (height * 0.85f - home_img.getHeight() / 2), home_img.getWidth(),
                        home_img.getHeight(), (int) touchx, (int) touchy)) {
                    onmenu = true;
                }
            } // If on highscores
            else if (state == hiscores) {
                //If on main menu button
                if (intersect((int) (width * 0.8f) - home_img.getWidth() / 2,
                        (int) (height * 0.85f - home_img.getHeight() / 2), home_img.getWidth(),
                        home_img.getHeight(), (int) touchx, (int) touchy)) {
                    onmenu = true;
                }
            } else if (state == menu) {
                if (intersect((int) (width * 0.5f) - play_img.getWidth() / 2,
                        (int) (height * 0.146f - play_img.getHeight() / 2), play_img.getWidth(),
                        play_img.getHeight(), (int) touchx, (int) touchy)) {
                    // If play button
                    onplay = true;
                }
                if (intersect((int) (width * 0.5f) - settings_img.getWidth() / 2,
                        (int) (height * 0.239f - settings_img.getHeight() / 2),
                        settings_img.getWidth(), settings_img.getHeight(), (int) touchx,
                        (int) touchy)) {

                    onsettings = true;
                    activity.showAdNow();
                }
                if (intersect((int) (width * 0.5f) - home_img.getWidth() / 2,
                        (int) (height * 0.333f - home_img.getHeight() / 2), home_img.getWidth(),
                        home_img.getHeight(), (int) touchx, (int) touchy)) {
                    // If exit button
                    onexit = true;
                    activity.maybeShowAd();
                }
            } else if (state == play) {
                // Boost is held, not toggled: onspeed stays true from this press until any release
                // clears it, and Step reads it every frame.
                if (intersect((int) (width * 0.88f - boost_img.getWidth() / 2),
                        (int) (height * 0.88f - boost_img.getHeight() / 2), boost_img.getWidth(),
                        boost_img.getHeight(), (int) touchx, (int) touchy)) {
                    // if speedboost clicked
                    onspeed = true;
                }
            } else if (state == gameover) {
                if (intersect((int) (width * 0.5f) - continew_img.getWidth() / 2,
                        (int) (height * 0.85f - continew_img.getHeight() / 2), continew_img.getWidth(),
                        continew_img.getHeight(), (int) touchx, (int) touchy)) {
                    onmenu = true;
                }
            }
        }
        // Consuming every event keeps the view receiving the rest of the gesture, including the
        // ACTION_UP that clears the flags and fires the buttons.
        return true;
    }

    /**
     * Maps the back key onto the screens: play, settings and hiscores go to the menu, game over
     * saves like Continue, and the menu finishes the activity. Leaving play this way does not call
     * save_score, so the coin total keeps its value from before that run.
     */
    public void back() { //If back button pressed
        if (state == play) {
            music.stop();
            state = menu;
            activity.showBanner();
            if (sound_beep != 0 && sound_muted == false) {
                sp.play(sound_beep, 1, 1, 0, 0, 0);
            }
            playOtherMusic();

        } else if (state == settings) {
            state = menu;
            activity.showBanner();
            if (sound_beep != 0 && sound_muted == false) {
                sp.play(sound_beep, 1, 1, 0, 0, 0);
            }
        } else if (state == hiscores) {
            state = menu;
            activity.showBanner();
            if (sound_beep != 0 && sound_muted == false) {
                sp.play(sound_beep, 1, 1, 0, 0, 0);
            }
        } else if (state == menu) {
            activity.finish();
        } else if (state == gameover) {
            save_score();
            if (sound_beep != 0 && sound_muted == false) {
                sp.play(sound_beep, 1, 1, 0, 0, 0);
            }
            playOtherMusic();

        }
    }

    /**
     * Resumes the AudioPlay music used outside gameplay, unless music is muted.
     */
    private void playOtherMusic() {
        if (music_muted == false) {
            AudioPlay.ResumeAudio();
        }
    }

    // Saves the score and returns to the menu, called from game over
    public void save_score() {
        // Because score started at the stored coin total, this writes the new total rather than
        // adding to the old one.
        PrefeUtil.getInstance().saveCoin(context, score);
        state = menu;
        activity.showBanner();
    }

    // Create an obstacle

    public void create_obstacle(int typeid) {
        // Starts the obstacle 100 px above the top and picks x from its lane: each lane begins at
        // a fixed fraction of the width plus a random offset of 0 to width/12 - 1. Example with
        // width 1080: lane 3 gives x from 540 to 629, and lane 5 from 990 to 1079. x is the centre
        // used by Step and Draw. nextInt needs width/12 above 0, so the width must be at least 12.
        obstacley.add(-100);
        if (obstacle_lane[typeid] == 0) {
            obstaclex.add(new Random().nextInt(width / 12));
        }
        if (obstacle_lane[typeid] == 1) {
            obstaclex.add(width / 6 + new Random().nextInt(width / 12));
        }
        if (obstacle_lane[typeid] == 2) {
            obstaclex.add(width * 1 / 3 + new Random().nextInt(width / 12));
        }
        if (obstacle_lane[typeid] == 3) {
            obstaclex.add(width * 1 / 2 + new Random().nextInt(width / 12));
        }
        if (obstacle_lane[typeid] == 4) {
            obstaclex.add(width * 2 / 3 + new Random().nextInt(width / 12));
        }
        if (obstacle_lane[typeid] == 5) {
            obstaclex.add(width * 11 / 12 + new Random().nextInt(width / 12));
        }
        // Added after the x and y entries, so all three lists have grown by one when this returns.
        obstacletype.add(typeid);
    }

    // Check collision betweeen 2 rectangles
    public boolean checkcollision(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Boxes are given as left, top, width, height. Rect.intersect is true only for overlap
        // with positive area, so boxes that merely share an edge do not collide: (0,0,10,10) and
        // (10,0,10,10) return false.
        if (new Rect(x1, y1, w1 + x1, h1 + y1).intersect(new Rect(x2, y2, w2 + x2,
                h2 + y2))) {
            return true;
        }
        return false;
    }

    // Obstacles available between a certain time span
    public void obstacles_at_timeperiod(int timestart, int timeend, int[] obstacles,
                                        int percentgap, int belowspeed) {
        // Acts only for time in [timestart, timeend), and a timeend of -1 leaves the window open.
        // The windows in handle_obstacles share their edges, so exactly one is active for any time
        // of 0 or more.
        if (time >= timestart && (timeend == -1 || time < timeend)) {

            // Spawns when time is a multiple of 100 - percentgap: 80 gives a spawn every 20 steps,
            // 70 every 30. percentgap must stay below 100, or the modulus is zero or negative.
            if (time % (100 - percentgap) == 0) {
                int rand;
                do {
                    // Draws a one-based slot from 1 to obstacles.length and redraws while it
                    // matches the previous slot, so the array needs at least two entries for this
                    // loop to end.
                    rand = 1 + (int) (Math.random() * (obstacles.length));
                } while (rand == last_type);
                last_type = rand;
                create_obstacle(obstacles[rand - 1]);
                // Every spawn also sets the top speed multiplier for the window: 8 in the early
                // windows, 10 from time 4000 and 15 from time 10000.
                max_speed = belowspeed;
            }

        }
    }

    // Handle obstacles
    public void handle_obstacles() {
        // Called once per gameplay step, right after time is incremented. A frame needs more than
        // 25 ms, so Step runs at most about 38 times per second, and time 500 comes no sooner than
        // about 13 seconds into a run. Each call passes a window, the types that can appear in it,
        // its spawn gap and its speed multiplier.
        obstacles_at_timeperiod(
                0,
                500,
                new int[]{blue_lane1_car, blue_lane2_car, pink_lane3, pink_lane4, stone2_right, tree1, stone2_left, stone3_right},
                70, 8);
        obstacles_at_timeperiod(
                500,
                1000,
                new int[]{blue_lane1_car, red_lane2_car, pink_lane3, pink_lane4, star_lane1, stone2_left, stone3_right},
                80, 8);
        obstacles_at_timeperiod(
                1000,
                2000,
                new int[]{red_lane1_car, red_lane2_car, pink_lane4, star_lane3, stone2_right, tree1, stone2_left},
                80, 8);
        obstacles_at_timeperiod(
                2000,
                3000,
                new int[]{red_lane1_car, red_lane2_car, pink_lane4, pink_lane3, star_lane3, stone2_right, tree1, stone2_left, stone3_right},
                80, 8);

        obstacles_at_timeperiod(
                3000,
                4000,
                new int[]{blue_lane1_car, red_lane2_car, silver_lane4, pink_lane3, star_lane3, star_lane1, stone2_right, tree1, stone2_left},
                80, 8);
        obstacles_at_timeperiod(
                4000,
                5000,
                new int[]{red_lane1_car, red_lane2_car, silver_lane4, silver_lane3, star_lane3, stone2_right, tree1, stone2_left},
                80, 10);

        obstacles_at_timeperiod(
                5000,
                6000,
                new int[]{red_lane1_car, red_lane2_car, silver_lane4, silver_lane3, stone2_right, tree1, stone2_left},
                80, 10);
        obstacles_at_timeperiod(
                6000,
                7000,
                new int[]{red_lane1_car, red_lane2_car, pink_lane4, pink_lane3, star_lane3, stone2_right, tree1, stone2_left},
                80, 10);
        obstacles_at_timeperiod(
                7000,
                8000,
                new int[]{blue_lane1_car, red_lane2_car, silver_lane4, pink_lane3, stone2_right, tree1, stone2_left},
                80, 10);
        obstacles_at_timeperiod(
                8000,
                9000,
                new int[]{red_lane1_car, red_lane2_car, silver_lane4, silver_lane3, star_lane1, stone2_right, tree1, stone2_left},
                80, 10);

        obstacles_at_timeperiod(
                9000,
                10000,
                new int[]{red_lane1_car, red_lane2_car, silver_lane4, silver_lane3, star_lane1, star_lane3, stone2_right, tree1, stone2_left, stone3_right},
                80, 10);
        // Open-ended final window: from time 10000 on, spawns continue every 20 steps with
        // multiplier 15.
        obstacles_at_timeperiod(
                10000,
                -1,
                new int[]{red_lane1_car, red_lane2_car, silver_lane4, silver_lane3, star_lane1, star_lane3, stone2_right, tree1, stone2_left, stone3_right},
                80, 15);
    }

    /**
     * Rebuilds car_img as unrotated_car_img turned by rotate degrees about its centre; Step passes
     * the steer value straight in as the angle. The target is a transparent ARGB bitmap whose
     * width is h*|sin| + 0.9w, or w when h*|sin| truncates to 0, and whose height is h*|cos| +
     * 0.2h, or h when that truncates to 0. Example with a 140 by 280 car: 0 degrees gives 140 by
     * 336, and 10 degrees about 174 by 331. A new bitmap is allocated on every call.
     */
    public void rotateCar(float rotate) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap tempBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        car_img = Bitmap.createScaledBitmap(tempBitmap, (int) (unrotated_car_img.getHeight() * Math.abs(Math.sin(rotate * (Math.PI / 180)))) == 0 ? unrotated_car_img.getWidth() : (int) (unrotated_car_img.getHeight() * Math.abs(Math.sin(rotate * (Math.PI / 180))) + unrotated_car_img.getWidth() * 0.9f), (int) (unrotated_car_img.getHeight() * Math.abs(Math.cos(rotate * (Math.PI / 180)))) == 0 ? unrotated_car_img.getHeight() : (int) (unrotated_car_img.getHeight() * Math.abs(Math.cos(rotate * (Math.PI / 180))) + unrotated_car_img.getHeight() * 0.2f), true);
        Canvas tempCanvas = new Canvas(car_img);
        // Rotating about the new bitmap's centre and drawing the source centred keeps the car
        // centred whatever the box size; the reverse rotate afterwards only resets this temporary
        // canvas.
        tempCanvas.rotate(rotate, car_img.getWidth() / 2, car_img.getHeight() / 2);
        tempCanvas.drawBitmap(unrotated_car_img, car_img.getWidth() / 2 - unrotated_car_img.getWidth() / 2, car_img.getHeight() / 2 - unrotated_car_img.getHeight() / 2, paint);
        tempCanvas.rotate(-rotate, car_img.getWidth() / 2, car_img.getHeight() / 2);
    }

    /**
     * Runs once, from the first Draw, after width and height are known. Each image is scaled to a
     * fraction of the screen width with its aspect ratio kept: new height = fraction * width / old
     * width * old height. Example: width 1080 and a 200 by 400 obstacle give 140 by 280. Pressed
     * button images are made from the already scaled ones at 50% width, so they appear larger than
     * the 43% normal ones.
     */
    public void initialise() {

        // Scaling images
        for (int i = 0; i < obstacle_img.length; i++) {
            obstacle_img[i] = Bitmap.createScaledBitmap(obstacle_img[i], (int) (width * 0.13f),
                    (int) (width * 0.13f / obstacle_img[i].getWidth() * obstacle_img[i].getHeight()), true);
        }
        play_img = Bitmap.createScaledBitmap(play_img, (int) (width * 0.43f),
                (int) (width * 0.43f / play_img.getWidth() * play_img.getHeight()), true);
        settings_img = Bitmap.createScaledBitmap(settings_img, (int) (width * 0.43f),
                (int) (width * 0.43f / settings_img.getWidth() * settings_img.getHeight()), true);
        highscores_img = Bitmap.createScaledBitmap(highscores_img, width, (int) ((float) width / highscores_img.getWidth() * highscores_img.getHeight()), true);

        home_img = Bitmap.createScaledBitmap(home_img, (int) (width * 0.43f),
                (int) (width * 0.43f / home_img.getWidth() * home_img.getHeight()), true);

        home_img = Bitmap.createScaledBitmap(home_img, (int) (width * 0.43f),
                (int) (width * 0.43f / home_img.getWidth() * home_img.getHeight()), true);

        continew_img = Bitmap.createScaledBitmap(continew_img, (int) (width * 0.43f),
                (int) (width * 0.43f / continew_img.getWidth() * continew_img.getHeight()), true);

        selected_play_img = Bitmap.createScaledBitmap(play_img, (int) (width * 0.50f),
                (int) (width * 0.50f / play_img.getWidth() * play_img.getHeight()), true);

        selected_settings_img = Bitmap.createScaledBitmap(settings_img, (int) (width * 0.50f),
                (int) (width * 0.50f / settings_img.getWidth() * settings_img.getHeight()), true);

        selected_highscores_back = Bitmap.createScaledBitmap(selected_highscores_back, width, (int) ((float) width / selected_highscores_back.getWidth() * selected_highscores_back.getHeight()), true);

        selected_exit_img = Bitmap.createScaledBitmap(home_img, (int) (width * 0.50f),
                (int) (width * 0.50f / home_img.getWidth() * home_img.getHeight()), true);

        selected_home_img = Bitmap.createScaledBitmap(home_img, (int) (width * 0.50f),
                (int) (width * 0.50f / home_img.getWidth() * home_img.getHeight()), true);

        continew_img_selected = Bitmap.createScaledBitmap(continew_img, (int) (width * 0.50f),
                (int) (width * 0.50f / continew_img.getWidth() * continew_img.getHeight()), true);

        boost_img = Bitmap.createScaledBitmap(boost_img, (int) (width * 0.1f),
                (int) (width * 0.1f / boost_img.getWidth() * boost_img.getHeight()), true);

        selected_speed_img = Bitmap.createScaledBitmap(boost_img, (int) (width * 0.13f),
                (int) (width * 0.13f / boost_img.getWidth() * boost_img.getHeight()), true);

        pause_img = Bitmap.createScaledBitmap(pause_img, (int) (width * 0.09f),
                (int) (width * 0.09f / pause_img.getWidth() * pause_img.getHeight()), true);

        pause_play_img = Bitmap.createScaledBitmap(pause_play_img, (int) (width * 0.09f),
                (int) (width * 0.09f / pause_play_img.getWidth() * pause_play_img.getHeight()), true);

        smoke_img = Bitmap.createScaledBitmap(smoke_img, (int) (width * 0.02f),
                (int) (width * 0.02f / smoke_img.getWidth() * smoke_img.getHeight()), true);

        instruction_img = Bitmap.createScaledBitmap(instruction_img, (int) (width * 0.25f),
                (int) (width * 0.25f / instruction_img.getWidth() * instruction_img.getHeight()), true);

        star_img = Bitmap.createScaledBitmap(star_img, (int) (width * 0.1f),
                (int) (width * 0.1f / star_img.getWidth() * star_img.getHeight()), true);

        street_img = Bitmap.createScaledBitmap(street_img, (int) (width * 1.0f),
                (int) (width * 1.0f / street_img.getWidth() * street_img.getHeight()), true);

        Log.e("image size", menu_street_img.getWidth() + "X" + menu_street_img.getHeight());
        Log.e("canvas size", width + "X" + height);

        // The menu background is stretched to the exact canvas size, ignoring its aspect ratio,
        // without filtering.
        menu_street_img = Bitmap.createScaledBitmap(menu_street_img, width, height, false);

        // Scaled to the same 13% width as the obstacles; rotateCar builds every car_img from this
        // copy.
        unrotated_car_img = Bitmap.createScaledBitmap(unrotated_car_img, (int) (width * 0.13f),
                (int) (width * 0.13f / unrotated_car_img.getWidth() * unrotated_car_img.getHeight()), true);

        // Enough tiles to cover the screen plus spares: height / tile height + 2. Example: height
        // 1920 and tile height 1000 give 3 tiles at y -1000, 0 and 1000.
        street_y = new float[(height / street_img.getHeight()) + 2];
        for (int i = 0; i < street_y.length; i++) {
            street_y[i] = -street_img.getHeight() + street_img.getHeight() * i;
        }
        // Every text paint below shares this typeface, and their sizes come from
        // fontpercent_screenheight as a share of the display height.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "BURDELES_1.TTF");

        scoretext.setARGB(255, 222, 222, 222);
        scoretext.setTypeface(font);
        scoretext.setTextSize(fontpercent_screenheight(8));
        scoretext.setColor(getResources().getColor(R.color.text_color));
        scoretext.setAntiAlias(true);

        // Stroke paints are drawn first and the fill paints over them at the same spot, giving
        // outlined text.
        stroke_scoretext.setARGB(255, 40, 40, 40);
        stroke_scoretext.setTypeface(font);
        stroke_scoretext.setTextSize(fontpercent_screenheight(8));
        stroke_scoretext.setAntiAlias(true);
        stroke_scoretext.setStyle(Paint.Style.STROKE);
        stroke_scoretext.setStrokeWidth(4);

        titletext.setTypeface(font);
        titletext.setARGB(255, 230, 230, 230);
        titletext.setTextSize(fontpercent_screenheight(10));
        titletext.setColor(getResources().getColor(R.color.text_color));
        titletext.setAntiAlias(true);
        stroke_titletext.setTypeface(font);
        stroke_titletext.setTextSize(fontpercent_screenheight(10));
        stroke_titletext.setARGB(255, 0, 0, 0);
        stroke_titletext.setStyle(Paint.Style.STROKE);
        stroke_titletext.setStrokeWidth(4);
        stroke_titletext.setAntiAlias(true);

        menutext.setTypeface(font);
        menutext.setARGB(255, 222, 222, 222);
        menutext.setTextSize(fontpercent_screenheight(12));
        menutext.setColor(getResources().getColor(R.color.text_color));
        menutext.setAntiAlias(true);

        gameplaytext.setTypeface(font);
        gameplaytext.setARGB(255, 222, 222, 222);
        gameplaytext.setAntiAlias(true);
        gameplaytext.setColor(getResources().getColor(R.color.text_color));
        gameplaytext.setTextSize(fontpercent_screenheight(10));

        semitrasparentwhite.setARGB(80, 222, 222, 222);
        trasparentblack.setARGB(150, 0, 0, 0);
        yellow_light.setARGB(150, 255, 218, 94);
        blue.setARGB(255, 38, 134, 181);
        black.setARGB(255, 40, 40, 40);
        white.setARGB(255, 222, 222, 222);

        // Set last, so Draw only starts painting screens after every bitmap above has been scaled.
        initialised = true;
    }

    /**
     * Render loop: it spins while isRunning, and whenever the surface is valid and more than 25 ms
     * have passed since the last frame ended, it advances the game once and draws once. Step and
     * Draw run on this thread, while the touch and sensor handlers write the fields they read from
     * another thread. The loop does not sleep between checks.
     */
    @Override
    public void run() {
        while (isRunning) {

            if (ourholder.getSurface().isValid()) {
                now = SystemClock.uptimeMillis();
                if (now - last_frame_time > 25) {
                    Step();
                    // lockCanvas and unlockCanvasAndPost must be paired; Draw paints the whole
                    // frame in between.
                    Canvas canvas = ourholder.lockCanvas();
                    Draw(canvas);
                    ourholder.unlockCanvasAndPost(canvas);
                    // Taken after drawing, so the 25 ms gap counts from the end of one frame to
                    // the start of the next.
                    last_frame_time = SystemClock.uptimeMillis();
                }
            }

        }

    }

    /**
     * Seconds left before the level starts, set in Step and shown by Draw.
     */
    int countdown;

    /**
     * Advances one gameplay step, but only in play with the instructions dismissed and not paused.
     * Before the level starts it only updates the countdown; afterwards it moves the smoke, steers
     * and moves the car, adjusts speed, scrolls the road, spawns and moves obstacles, and resolves
     * scoring and collisions, in that order.
     */
    public void Step() {

        if (state == play && !instructions && !paused) {
            if (!levelstarted) {
                now = SystemClock.uptimeMillis();
                // Counts down from 3 in whole seconds since start. For example, 1.4 s after start
                // gives 3 - 1 = 2. The level begins as soon as this reaches 0 or less.
                countdown = 3 - (int) ((now - start) / 1000);
                if (countdown <= 0) {
                    levelstarted = true;
                }
            } else {
                if (width != -1 && height != -1) {
                    float maxspeed;
                    // Top speed in px per step. Example with height 1920 and multiplier 8: 38.4,
                    // or 57.6 while boosting.
                    maxspeed = height * 0.0025f * max_speed * (onspeed ? 1.5f : 1.0f);
                    // Speed above which sharp steering starts to slow the car; it equals the
                    // starting speed.
                    float cartoplayerspeed = height * 0.02f;

                    // Smoke is emitted from carx at 70% of the car height below its top edge.
                    smoke.step(carx, cary + car_img.getHeight() * 0.7f);

                    smoke.speed = onspeed ? 40 : 10;
                    smoke.particle_life = onspeed ? 5 : 7;
                    smoke.particle_direction = 180 + (int) (sensory * 5);

                    // Steering in px per step: tilt from the calibrated pose times 0.007 * height,
                    // scaled by car_speed relative to height / 15 (integer division). Example with
                    // height 1920 (height / 15 = 128), a tilt difference of 2 and car_speed 38.4:
                    // 2 * 13.44 * 0.3 = 8.06 px. Boost multiplies it by only 1.0008.
                    float steer = (sensory - calibratey) * 0.007f * height
                            * (onspeed ? 1.0008f : 1.0f) * (car_speed / (height / 15));
                    // These bounds check the position from before this step's steer is added
                    // below, so the drawn car can pass 75% or 18% of the width by one step before
                    // being pulled back.
                    if (carx > width * 0.75f) {
                        speedx = -Math.abs(speedx / 20);
                        carx = width * 0.75f;
                    }
                    if (carx < width * 0.18f) {
                        speedx = Math.abs(speedx / 20);
                        carx = width * 0.18f;
                    }

                    // Tilts the car sprite by the steer value; the new car_img height then feeds
                    // the vertical checks below and the collision box.
                    rotateCar(steer);

                    // Vertical drift: above the rest line the car sinks 1.01 px per step, or rises
                    // 1.001 px while boosting unless it is within one car height of the top; at or
                    // below the rest line it stays put, or rises 1.002 px while boosting. Holding
                    // boost carries the car up the screen, and releasing lets it sink back.
                    if (cary < height - car_img.getHeight() * 1.5f) {
                        if (cary > car_img.getHeight()) {
                            cary += onspeed ? -1.001f : 1.01f;
                        } else {
                            cary += 1.01f;
                        }
                    } else {
                        cary -= onspeed ? 1.002f : 0;
                    }
                    // Boost adds 2 px per step until maxspeed is reached.
                    if (car_speed < maxspeed) {
                        car_speed += onspeed ? 2 : 0;
                    }
                    carx += steer;

                    // Past the start speed, steering harder than 0.007 * height per step slows the
                    // car by a tenth of the excess; with height 1920 and a steer of 23.44, speed
                    // drops by 1 per step.
                    if (car_speed > cartoplayerspeed
                            && height * 0.007f - Math.abs(steer) < 0) {
                        // Decrease speed because side speed
                        car_speed += (height * 0.007f - Math.abs(steer)) / 10;
                    }
                    // Below maxspeed, gentler steering speeds the car up by a tenth of the margin;
                    // the 8.06 px steer above adds about 0.54 per step.
                    if (car_speed < maxspeed
                            && height * 0.007f - Math.abs(steer) > 0) {
                        // Increase speed because no side speed
                        car_speed += (height * 0.007f - Math.abs(steer)) / 10;
                    }

                    // The road scrolls down by car_speed, plus 1 px while boosting.
                    for (int i = 0; i < street_y.length; i++) {
                        street_y[i] += car_speed + (onspeed ? 1 : 0);
                    }

                    // A tile that falls below the bottom is moved to sit directly above the
                    // current topmost tile, keeping the tiles contiguous; 100000 is only a start
                    // value above any tile y. Example with tile height 1000 and tiles at 1930, 930
                    // and -70: the 1930 tile moves to -1070.
                    for (int i = 0; i < street_y.length; i++) {
                        if (street_y[i] > height) {
                            float highest = 100000;
                            for (int j = 0; j < street_y.length; j++) {
                                if (street_y[j] < highest) {
                                    highest = street_y[j];
                                }
                            }
                            street_y[i] = highest - street_img.getHeight();
                        }
                    }

                    // Incremented before handle_obstacles, so the first spawn check sees time 1
                    // and the first spawn comes at time 30.
                    time++;
                    handle_obstacles();

                    // Indices to delete, collected in ascending order so the loop below can remove
                    // them from the end.
                    List<Integer> obstacleremovearray = new ArrayList<Integer>();

                    for (int i = 0; i <= obstaclex.size() - 1; i++) {
                        // Moves each obstacle down by car_speed minus its own scaled speed,
                        // truncated to an int each step; see obstacle_speed.
                        obstacley
                                .set(i,
                                        (int) (obstacley
                                                .get(i)
                                                + car_speed - obstacle_speed[obstacletype
                                                .get(i)]
                                                * height * 0.0005f));

                        // Passing below height + 100 scores the positive-point types and starts
                        // the 20-step floating star at the obstacle's left edge near the bottom.
                        if (obstacley.get(i) > height + 100) {
                            // remove obstacles off screen
                            if (obstacle_points[obstacletype.get(i)] > 0) {
                                score += obstacle_points[obstacletype.get(i)];
                                if (sound_score != 0 && sound_muted == false) {
                                    sp.play(sound_score, 1, 1, 0, 0, 0);
                                }
                                scorestar_countdown = 20;
                                scorestar_x = obstaclex.get(i)
                                        - obstacle_img[obstacletype.get(i)]
                                        .getWidth() / 2;
                                scorestar_y = height - (height / 30);
                            }
                            obstacleremovearray.add(i);
                        } else if (checkcollision(
                                obstaclex.get(i)
                                        - (obstacle_img[obstacletype.get(i)]
                                        .getWidth() / 2),
                                obstacley.get(i)
                                        - (obstacle_img[obstacletype.get(i)]
                                        .getHeight() / 2),
                                obstacle_img[obstacletype.get(i)]
                                        .getWidth(),
                                obstacle_img[obstacletype.get(i)]
                                        .getHeight(), (int) carx
                                        - car_img.getWidth() / 4, (int) cary,
                                car_img.getWidth() / 2,
                                car_img.getHeight() / 2)) {
                            // collision between car and obstacles
                            if (obstacle_points[obstacletype.get(i)] < 0) {
                                // The car's box is the central half of car_img's width and its top
                                // half, while each obstacle's box is its whole image centred on
                                // its position. Negative points mark pickups, so subtracting them
                                // adds their magnitude: a -10 star adds 10.
                                score -= obstacle_points[obstacletype.get(i)];
                                if (sound_score != 0 && sound_muted == false) {
                                    sp.play(sound_score, 1, 1, 0, 0, 0);
                                }
                            } else {
                                // Contact with a type of zero or positive points ends the run; the
                                // loop still goes through this step's remaining obstacles.
                                state = gameover;
                                activity.showBanner();
                                music.stop();

                                activity.showAdNow();
                            }
                            // A touched obstacle is removed whether it scored or ended the run.
                            obstacleremovearray.add(i);

                        }
                    }

                    // Remove from the highest index down so earlier removals don't shift later ones
                    for (int k = obstacleremovearray.size() - 1; k >= 0; k--) {
                        // index is an int, so these calls use remove(int), which removes by
                        // position; passing an Integer would select remove(Object) and delete by
                        // value. Any exception stops the remaining removals.
                        int index = obstacleremovearray.get(k);
                        try {
                            obstaclex.remove(index);
                            obstacley.remove(index);
                            obstacletype.remove(index);
                        } catch (Exception ex) {
                            break;
                        }
                    }

                    // The star rises 4 px per step for 20 steps, 80 px in all.
                    if (scorestar_countdown > 0) {
                        scorestar_countdown--;
                        scorestar_y -= 4;
                    }
                }
            }
        }
    }

    /**
     * Paints the screen for the current state. The first call only records the canvas size and
     * runs initialise(), painting nothing else that frame; every later call paints each state
     * whose check matches, in menu, settings, game over, hiscores, play order.
     */
    public void Draw(Canvas canvas) {

        if (!initialised) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            initialise();
        }
        else {
            if (state == menu) {
                canvas.drawBitmap(menu_street_img, 0, 0, null);


                // Pressed buttons use the 50%-width images at the same centre, so they look
                // enlarged while the finger is down.
                if (onplay) {

                    canvas.drawBitmap(selected_play_img, width / 2 - selected_play_img.getWidth() / 2,
                            height * 0.146f - selected_play_img.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(play_img, width / 2 - play_img.getWidth() / 2, height * 0.146f
                            - play_img.getHeight() / 2, null);
                }

                if (onsettings) {
                    canvas.drawBitmap(selected_settings_img, width * 0.5f
                            - selected_settings_img.getWidth() / 2, height * 0.239f
                            - selected_settings_img.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(settings_img, width * 0.5f - settings_img.getWidth()
                            / 2, height * 0.239f - settings_img.getHeight() / 2, null);
                }

                if (onexit) {
                    canvas.drawBitmap(selected_exit_img, width * 0.5f
                            - selected_exit_img.getWidth() / 2, height * 0.333f
                            - selected_exit_img.getHeight() / 2, null);

                } else {
                    canvas.drawBitmap(home_img, width * 0.5f - home_img.getWidth() / 2,
                            height * 0.333f - home_img.getHeight() / 2, null);
                }

                canvas.drawBitmap(highscores_img, 0, height * 0.511f - highscores_img.getHeight() / 2, null);

                canvas.drawBitmap(selected_highscores_back, 0, height * 0.614f - selected_highscores_back.getHeight() / 2, null);

                // The coin total is read from PrefeUtil on every menu frame; this local score
                // hides the field of the same name.
                int score = PrefeUtil.getInstance().getCoin(activity);

                canvas.drawText(String.valueOf(score),
                        width / 2 - (stroke_titletext.measureText(String.valueOf(score))) / 2f, height * 0.621f,
                        stroke_titletext);
                canvas.drawText(String.valueOf(score),
                        width / 2 - (titletext.measureText(String.valueOf(score))) / 2f, height * 0.621f,
                        titletext);

            }

            if (state == settings) {
                canvas.drawBitmap(menu_street_img, 0, 0, null);
                canvas.drawText(context.getString(R.string.settings_title),
                        width / 2
                                - (stroke_titletext.measureText(context.getString(R.string.settings_title))) / 2f,
                        height / 7, stroke_titletext);
                canvas.drawText(context.getString(R.string.settings_title),
                        width / 2
                                - (titletext.measureText(context.getString(R.string.settings_title))) / 2f,
                        height / 7, titletext);
                // Calibration bar; its rectangle matches the calibrate hit box in onTouch.
                canvas.drawRect(width / 2 - width / 4, height / 2 - width / 20, width / 2 + width / 4,
                        height / 2 + width / 20, white);
                // The dot moves 15 px per unit of tilt from the calibrated pose, to the left for
                // positive values, and turns yellow while calibrate is pressed.
                if (oncalibrate) {
                    canvas.drawCircle(
                            (width / 2)
                                    - ((sensory - calibratey) * 15), height / 2, width / 30,
                            yellow_light);
                } else {
                    canvas.drawCircle(
                            (width / 2)
                                    - ((sensory - calibratey) * 15), height / 2, width / 30,
                            black);
                }
                canvas.drawText(context.getString(R.string.calibrate_instructions),
                        width / 2
                                - (menutext.measureText(context.getString(R.string.calibrate_instructions))) / 2f,
                        height * 0.65f, menutext);
                if (onmenu) {
                    canvas.drawBitmap(selected_home_img, width * 0.8f - selected_home_img.getWidth() / 2,
                            height * 0.85f - selected_home_img.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(home_img, width * 0.8f - home_img.getWidth() / 2,
                            height * 0.85f - home_img.getHeight() / 2, null);
                }
            }
            if (state == gameover) {
                canvas.drawBitmap(menu_street_img, 0, 0, null);
                canvas.drawText(context.getString(R.string.game_over),
                        width / 2
                                - (stroke_titletext.measureText(context.getString(R.string.game_over))) / 2f,
                        height / 7, stroke_titletext);
                canvas.drawText(context.getString(R.string.game_over),
                        width / 2
                                - (titletext.measureText(context.getString(R.string.game_over))) / 2f,
                        height / 7, titletext);

                // Shows the score field, which at this point includes the coins carried in from
                // earlier games.
                String score_text = "Your score :" + score;
                canvas.drawText(score_text,
                        width / 2
                                - (stroke_titletext.measureText(score_text)) / 2f,
                        height / 2
                                + stroke_titletext.getTextSize(), stroke_titletext);

                canvas.drawText(score_text,
                        width / 2
                                - (titletext.measureText(score_text)) / 2f,
                        height / 2
                                + titletext.getTextSize(), titletext);
                if (onmenu) {
                    canvas.drawBitmap(continew_img_selected, width * 0.5f
                                    - continew_img_selected.getWidth() / 2,
                            height * 0.85f - continew_img_selected.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(continew_img, width * 0.5f - continew_img.getWidth() / 2,
                            height * 0.85f - continew_img.getHeight() / 2, null);
                }
            }
            if (state == hiscores) {
                canvas.drawBitmap(menu_street_img, 0, 0, null);

                canvas.drawText(context.getString(R.string.highscore_title),
                        width / 2
                                - (stroke_titletext.measureText(context.getString(R.string.highscore_title))) / 2f,
                        height / 7, stroke_titletext);
                canvas.drawText(
                        context.getString(R.string.highscore_title),
                        width / 2
                                - (titletext.measureText(context.getString(R.string.highscore_title))) / 2f,
                        height / 7, titletext);

                if (onmenu) {
                    canvas.drawBitmap(selected_home_img, width * 0.8f - selected_home_img.getWidth() / 2,
                            height * 0.85f - selected_home_img.getHeight() / 2, null);
                } else
                    canvas.drawBitmap(home_img, width * 0.8f - home_img.getWidth() / 2,
                            height * 0.85f - home_img.getHeight() / 2, null);
            }
            if (state == play) {

                // The draw order sets the layering: road, smoke, obstacles, car, then the HUD and
                // overlays on top.
                for (int i = 0; i < street_y.length; i++) {
                    canvas.drawBitmap(street_img, 0, street_y[i], null);
                }
                smoke.draw(canvas);
                for (int i = 0; i <= obstaclex.size() - 1; i++) {

                    // Obstacle positions are centres, matching the collision boxes in Step.
                    canvas.drawBitmap(obstacle_img[obstacletype.get(i)], obstaclex.get(i)
                            - (obstacle_img[obstacletype.get(i)].getWidth() / 2), obstacley.get(i)
                            - (obstacle_img[obstacletype.get(i)].getHeight() / 2), null);

                }

                // carx is the centre and cary the top edge, as in the car's collision box.
                canvas.drawBitmap(car_img, carx - (car_img.getWidth() / 2), cary, null);


                canvas.drawBitmap(star_img, width * 0.01f, height * 0.015f, null);
                canvas.drawText("" + score, width * 0.15f, height * 0.07f, stroke_scoretext);
                canvas.drawText("" + score, width * 0.15f, height * 0.07f, scoretext);
                if (scorestar_countdown > 0) {
                    // Fades with the countdown: 20 is opaque, and 10 gives alpha 127.
                    starpaint.setAlpha((int) ((scorestar_countdown / 20f) * 255));
                    canvas.drawBitmap(star_img, scorestar_x, scorestar_y, starpaint);
                }
                if (paused) {
                    canvas.drawBitmap(pause_play_img, width * 0.95f - pause_play_img.getWidth() / 2,
                            pause_play_img.getHeight() * 0.12f, null);
                } else {
                    canvas.drawBitmap(pause_img, width * 0.95f - pause_img.getWidth() / 2,
                            pause_img.getHeight() * 0.12f, null);
                }
                if (onspeed) {
                    canvas.drawBitmap(selected_speed_img, width * 0.88f - selected_speed_img.getWidth()
                            / 2, height * 0.88f - selected_speed_img.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(boost_img, width * 0.88f - boost_img.getWidth() / 2,
                            height * 0.88f - boost_img.getHeight() / 2, null);
                }

                // Inside this block the local String instructions hides the boolean field of the
                // same name.
                if (instructions) {
                    Layout mTextLayout;
                    String instructions = context.getString(R.string.instructions);
                    // Wraps the instructions to width / 1.6 and centres each line; the translate
                    // moves the layout origin to x = width/2 - width/3.3, and the matching
                    // translate afterwards restores the canvas so later drawing is not shifted.
                    mTextLayout = new StaticLayout(instructions, new TextPaint(menutext),
                            (int) (width / 1.6), Layout.Alignment.ALIGN_CENTER, 1.2f, 1.0f, false);
                    canvas.translate(width / 2 - width / 3.3f, height / 2 + height / 30);
                    mTextLayout.draw(canvas);
                    canvas.translate(-(width / 2 - width / 3.3f), -(height / 2 + height / 30));
                    String hold_to_play = context.getString(R.string.instructions_continue);
                    canvas.drawText(hold_to_play, width / 2
                                    - (menutext.measureText(context.getString(R.string.instructions_continue))) / 2f,
                            height / 2 + height / 3, menutext);
                    canvas.drawBitmap(instruction_img, width / 2 - instruction_img.getWidth() / 2,
                            height * 0.4f - instruction_img.getHeight() / 2, null);
                } else if (!levelstarted) {
                    // Shows the countdown value Step last computed, for example 2 from 1 to 2
                    // seconds after start.
                    canvas.drawText(context.getString(R.string.Prepare),
                            width / 2 - gameplaytext.measureText(context.getString(R.string.Prepare))
                                    / 2f, height / 2 - gameplaytext.getTextSize() / 2f, gameplaytext);
                    canvas.drawText("" + countdown,
                            width / 2 - gameplaytext.measureText("" + countdown) / 2f, height / 2
                                    + gameplaytext.getTextSize(), gameplaytext);
                }

                if (paused) {
                    // The pause overlay darkens the whole frame, including the HUD drawn before
                    // it.
                    canvas.drawRect(0, 0, width, height, trasparentblack);
                    canvas.drawText(context.getString(R.string.Pause),
                            width / 2 - gameplaytext.measureText(context.getString(R.string.Pause))
                                    / 2f, height / 2 - gameplaytext.getTextSize() / 2f, gameplaytext);
                }

            }
        }
    }

    /**
     * Converts a share of the display height to an int size: pixels = heightPixels * percent /
     * 100, truncated, then divided by density and truncated again. Example: 1920 px high at
     * density 3 with 8% gives 153 / 3 = 51. It reads the display metrics, not the canvas, and the
     * paints receive the result as a pixel size.
     */
    public int fontpercent_screenheight(double percent) { //Function to get font size according to percentage of screen size
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (( (int) ((float) metrics.heightPixels * ((float) percent / 100f)) ) / metrics.density);
    }

    /**
     * Stops the render loop and waits for it to end, so no Step or Draw runs after this returns. A
     * run in progress is marked paused, so the pause overlay shows when frames resume. Music is
     * stopped in play and AudioPlay is paused otherwise, and the sensor listener is unregistered.
     */
    public void pause() {
        isRunning = false;
        if (state == play) {
            music.stop();
        } else {
            AudioPlay.PauseAudio();
        }


        if (state == play && levelstarted && !instructions) {
            paused = true;
        }
        try {
            // join blocks the calling thread until run() sees isRunning false and returns.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
        sm.unregisterListener(this);
    }

    /**
     * Sets isRunning before starting the thread so the loop runs, and creates a new Thread each
     * time, since a finished Thread cannot be started again; it also registers the accelerometer
     * listener again.
     */
    public void resume() {
        isRunning = true;
        thread = new Thread(this);
        thread.start();
        sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /* Chechk if inside area */
    public boolean intersect(int x, int y, int width, int height, int touchx, int touchy) {
        // Bounds are strict, so a touch exactly on an edge misses: with x 100 and width 50, only
        // touchx 101 to 149 hits. The width and height parameters hide the fields of the same
        // names.
        return (touchx > x && touchy > y && touchx < x + width && touchy < y + height);
    }
}
