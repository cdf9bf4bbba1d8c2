/*
 * Runs the main menu screen. On create it loads three short sounds into a one-stream SoundPool,
 * reads the sound and music mute flags from PrefeUtil and passes the music track to AudioPlay.
 * Tapping start spins two views, and when the start button's spin ends a car picker dialog opens
 * on the saved car. The picker steps through the cars array with wraparound and shows a lock
 * overlay on cars PrefeUtil has not unlocked. Tapping an unlocked car saves it and opens
 * LevelSelectionActivity with its index; tapping a locked one opens a purchase dialog priced from
 * carTargets, and both dialogs share the index in mNumber.
 */
package com.selrilin.car.racing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CarSelectionActivity extends AdChamberActivity {

	private ImageView btn_start;
	private ImageButton mSoundBtn;
	private ImageButton mMusicBtn;
	private ImageView roteteFirstView, car_text;
	private Dialog dialog, dialogBuy, backDialog;
	/**
	 * Index of the car the picker is showing, shared by the picker and the purchase dialog; it
	 * must stay within 0 to cars.length - 1 because it indexes both cars and carTargets.
	 */
	private int mNumber;
	/**
	 * Holds the latest unlock answer from PrefeUtil for whichever car was checked last.
	 */
	boolean isOpen;
	/**
	 * These hold the IDs returned by SoundPool.load; each play site treats 0 as not loaded and
	 * skips it.
	 */
	private int sound_start;
	private int sound_choos;
	private int sound_s;
	private SoundPool sp;
	private boolean sound_muted = false;
	private boolean music_muted = false;

	/**
	 * Coin cost to unlock each car, indexed the same way as cars through mNumber; dilogCarLock
	 * shows the entry and subtracts it from the coin total when the buy button is pressed.
	 */
	public static int[] carTargets = new int[] { 0, 1000, 3000, 4999, 6989,
			9000, 11000, 12000, 13009, 14500, 1700, 20000 };

	/**
	 * Car images in picker order. The index stored by PrefeUtil saveCar() and passed on as "CarNumber"
	 * is an index into this array.
	 */
	private int[] cars = new int[] { R.drawable.rc1, R.drawable.rc2,
			R.drawable.rc3, R.drawable.rc4, R.drawable.rc5, R.drawable.rc6,
			R.drawable.rc7, R.drawable.rc8, R.drawable.rc9, R.drawable.rc10,
			R.drawable.rc11, R.drawable.rc12 };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ********************* onCreate **********************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection);
		initAds();
		resetAdRotation();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSoundBtn = (ImageButton) findViewById(R.id.mSound);
		mMusicBtn = (ImageButton) findViewById(R.id.mMusic);
		btn_start = (ImageView) findViewById(R.id.btn_start);
		car_text = (ImageView) findViewById(R.id.car_text);
		roteteFirstView = (ImageView) findViewById(R.id.rotet_view);

		// ********* sound pool________ //
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// With maxStreams set to 1, starting a new sound can stop one that is still playing.
		sound_s = sp.load(this, R.raw.s_goods, 1);
		sound_start = sp.load(this, R.raw.menu_music, 1);
		sound_choos = sp.load(this, R.raw.splash_music, 1);

		// The flags are read before playAudio so the first music call already knows the stored
		// music setting; onResume reads them again later.
		music_muted = PrefeUtil.getInstance().getValueMusic(
				getApplicationContext());
		sound_muted = PrefeUtil.getInstance().getValueSound(
				getApplicationContext());

		// Music runs through AudioPlay, apart from the SoundPool effects; the third argument is
		// the inverse of the music mute flag.
		AudioPlay.playAudio(this, R.raw.mu1, !music_muted);

		// Posting defers the frame animation until the view is attached, since starting an
		// AnimationDrawable inside onCreate may have no visible effect. The cast requires
		// text_anim to be a frame animation drawable.
		car_text.post(new Runnable() {

			@Override
			public void run() {
				car_text.setImageResource(R.drawable.text_anim);
				AnimationDrawable frameAnimation = (AnimationDrawable) car_text
						.getDrawable();
				frameAnimation.start();
			}
		});
		// Must run after the findViewById calls above, because the listeners it installs use those
		// fields.
		initViews();

		findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no app can open the link, the exception is caught and the tap does
					// nothing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy")));
				} catch (Exception x) {
					// sorry, no activity found for that.
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flags are read again each time the screen returns to the foreground, so the icons
		// match the stored values even if they changed while it was away.
		music_muted = PrefeUtil.getInstance().getValueMusic(
				getApplicationContext());
		sound_muted = PrefeUtil.getInstance().getValueSound(
				getApplicationContext());
		mSoundBtn.setImageResource(sound_muted ? R.drawable.sound_off_btn
				: R.drawable.sound_on_btn);
		mMusicBtn.setImageResource(music_muted ? R.drawable.music_off_btn
				: R.drawable.music_on_btn);
	}

	private void initViews() {
		// when user press on start button
		btn_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the animation starts here; the car picker opens from the animation's end
				// callback.
				animatinForStart();
				if (sound_start != 0 && !sound_muted) {
					sp.play(sound_start, 1, 1, 0, 0, 0);
				}
			}
		});

		// when user i press on sound button
		mSoundBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips sound_muted, swaps the icon and saves the new value right away, so
				// onResume reads the same state back.
				if (!sound_muted) {
					mSoundBtn.setImageResource(R.drawable.sound_off_btn);
					if (sound_s != 0 && !sound_muted)
						sp.play(sound_s, 1, 1, 0, 0, 0);
					sound_muted = true;
					PrefeUtil.getInstance().saveSound(
							CarSelectionActivity.this, sound_muted);
				} else {
					mSoundBtn.setImageResource(R.drawable.sound_on_btn);
					if (sound_s != 0 && !sound_muted)
						sp.play(sound_s, 1, 1, 0, 0, 0);
					sound_muted = false;
					PrefeUtil.getInstance().saveSound(
							CarSelectionActivity.this, sound_muted);
				}
			}
		});

		// when user i press on music button
		mMusicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Muting stops AudioPlay and saves the flag; unmuting saves the flag and then
				// resumes playback.
				if (!music_muted) {
					mMusicBtn.setImageResource(R.drawable.music_off_btn);
					if (sound_s != 0 && !sound_muted)
						sp.play(sound_s, 1, 1, 0, 0, 0);
					AudioPlay.stopAudio();
					music_muted = true;
					PrefeUtil.getInstance().saveMusic(
							CarSelectionActivity.this, music_muted);

				} else {

					mMusicBtn.setImageResource(R.drawable.music_on_btn);
					if (sound_s != 0 && !sound_muted)
						sp.play(sound_s, 1, 1, 0, 0, 0);
					music_muted = false;
					PrefeUtil.getInstance().saveMusic(
							CarSelectionActivity.this, music_muted);
					AudioPlay.ResumeAudio();
				}
			}
		});

		// when user i press on share button
		ImageButton btn_shareSelction = (ImageButton) findViewById(R.id.btn_share);
		btn_shareSelction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound_s != 0 && !sound_muted)
					sp.play(sound_s, 1, 1, 0, 0, 0);
				onShareApp();
			}
		});

		// when user i press on more apps button
		ImageButton btn_moreAppSelction = (ImageButton) findViewById(R.id.btn_moreapp);
		btn_moreAppSelction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound_s != 0 && !sound_muted)
					sp.play(sound_s, 1, 1, 0, 0, 0);
				// The more-apps button shows an ad through the AdChamberActivity base.
				showAdNow();
			}
		});

		// when user i press on help button
		ImageButton btn_HelpSelction = (ImageButton) findViewById(R.id.btn_help);
		btn_HelpSelction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound_s != 0 && !sound_muted)
					sp.play(sound_s, 1, 1, 0, 0, 0);
				Intent intent = new Intent(CarSelectionActivity.this,
						HelpActivity.class);
				// Request code 0; onActivityResult only forwards results to the superclass.
				startActivityForResult(intent, 0);
			}
		});

		// when user i press on rate button
		ImageButton btn_RateSelction = (ImageButton) findViewById(R.id.btn_rate);
		btn_RateSelction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound_s != 0 && !sound_muted)
					sp.play(sound_s, 1, 1, 0, 0, 0);
				onRateApp();
			}
		});
	}

	/**
	 * Frees AudioPlay and the SoundPool before the superclass teardown; sp must not be used after
	 * this.
	 */
	protected void onDestroy() {

		AudioPlay.release();
		sp.release();
		super.onDestroy();
	}

	/**
	 * Builds a new picker dialog each time it is called. requestWindowFeature has to come before
	 * setContentView, or Android rejects the feature request.
	 */
	private void dilogCar() {
		dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_car_dilogs);
		ImageView rotation_image = (ImageView) dialog
				.findViewById(R.id.rotation_image);
		final ImageView carView = (ImageView) dialog.findViewById(R.id.carView);
		final ImageView carViewLock = (ImageView) dialog
				.findViewById(R.id.carViewLock);

		ImageView nextCar = (ImageView) dialog.findViewById(R.id.dilog_next_car);
		ImageView preCar = (ImageView) dialog.findViewById(R.id.dilog_pre_car);

		/* loading any animations */
		final Animation myRotation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.popup_rotate);

		// The saved car index is used directly to index cars, so it has to lie within the array's
		// bounds.
		int mCurrentCar = PrefeUtil.getInstance().getValueCar(this);
		carView.setImageResource(cars[mCurrentCar]);

		/* Lock system */
		isOpen = PrefeUtil.getInstance().getUnlockedCar(
				getApplicationContext(), mCurrentCar);
		if (isOpen) {
			carViewLock.setVisibility(View.INVISIBLE);
		} else {
			carViewLock.setImageResource(R.drawable.lock_car);
			carViewLock.setVisibility(View.VISIBLE);

		}

		// Seeds mNumber with the saved car, so next and previous step from it.
		mNumber = mCurrentCar;

		dialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// start animation for rotation image fore dilogs
				rotation_image.startAnimation(myRotation);
			}
		});

		// when user push on next button
		nextCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps forward: with 12 cars, index 11 becomes 12, and 12 % 12 gives 0.
				mNumber++;
				mNumber = mNumber % cars.length;
				carView.setImageResource(cars[mNumber]);
				// Each step through the cars may trigger an ad; the base class decides when.
				maybeShowAd();

				/* Lock system */
				isOpen = PrefeUtil.getInstance().getUnlockedCar(
						getApplicationContext(), mNumber);
				if (isOpen) {
					carViewLock.setVisibility(View.INVISIBLE);
				} else {
					carViewLock.setImageResource(R.drawable.lock_car);
					carViewLock.setVisibility(View.VISIBLE);

				}
				if (sound_s != 0 && !sound_muted)
					sp.play(sound_s, 1, 1, 0, 0, 0);
			}
		});

		// when user push on pre button
		preCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mNumber--;
				// Adding cars.length before the modulo keeps the result non-negative, because
				// Java's % keeps the sign of the dividend: 0 becomes -1, and (-1 + 12) % 12 gives
				// 11.
				mNumber = (mNumber + cars.length) % cars.length;
				carView.setImageResource(cars[mNumber]);
				maybeShowAd();

				/* Lock system */
				isOpen = PrefeUtil.getInstance().getUnlockedCar(
						getApplicationContext(), mNumber);
				if (isOpen) {
					carViewLock.setVisibility(View.INVISIBLE);
				} else {
					carViewLock.setImageResource(R.drawable.lock_car);
					carViewLock.setVisibility(View.VISIBLE);
				}
				if (sound_s != 0 && !sound_muted)
					sp.play(sound_s, 1, 1, 0, 0, 0);
			}
		});
		carView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The choice is saved before the lock check, so a locked car is stored as the
				// current car as well.
				PrefeUtil.getInstance().saveCar(CarSelectionActivity.this, mNumber);
				isOpen = PrefeUtil.getInstance().getUnlockedCar(
						getApplicationContext(), mNumber);

				// transition to level Activity
				if (isOpen) {
					if (sound_choos != 0 && !sound_muted)
						sp.play(sound_choos, 1, 1, 0, 0, 0);

					Intent carActivity = new Intent(CarSelectionActivity.this,
							LevelSelectionActivity.class);
					carActivity.putExtra("CarNumber", mNumber);
					startActivityForResult(carActivity, 0);
					// The picker closes only after the level screen has been launched.
					dialog.dismiss();
				} else

				{
					// A locked car opens the purchase dialog on top and leaves the picker open.
					dilogCarLock();
				}

			}
		});
		dialog.show();
	}

	// animation for start button
	private void animatinForStart() {

		/* loading any animations */
		Animation firstRotae = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.first_rotate);
		Animation antiFirstROtate = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.anti_first_rotate);

		/* start animations */
		btn_start.startAnimation(firstRotae);
		roteteFirstView.startAnimation(antiFirstROtate);

		// The picker opens when the start button's rotation ends, so each tap on start produces a
		// new picker after the spin.
		firstRotae.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// after animation show the car selection dialog
				dilogCar();

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Music pauses whenever the screen leaves the foreground.
		AudioPlay.PauseAudio();
	}

	/**
	 * Android calls this after onResume, so music_muted already holds the value just read back
	 * from PrefeUtil.
	 */
	protected void onPostResume() {
		super.onPostResume();
		if (!music_muted)
			AudioPlay.ResumeAudio();
	}

	/* dilag_lock */
	private void dilogCarLock() {

		dialogBuy = new Dialog(this);
		dialogBuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogBuy.setCanceledOnTouchOutside(false);
		dialogBuy.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogBuy.setCancelable(true);
		dialogBuy.setContentView(R.layout.level_open_di);
		ImageButton btnOk = (ImageButton) dialogBuy.findViewById(R.id.btnOk);
		ImageButton btnBuy = (ImageButton) dialogBuy.findViewById(R.id.btnBuy);
		TextView texte1 = (TextView) dialogBuy.findViewById(R.id.texte1);
		TextView texte2 = (TextView) dialogBuy.findViewById(R.id.texte2);
		// The font is loaded from assets each time the dialog is built.
		Typeface TF = Typeface.createFromAsset(getAssets(), "BURDELES_1.TTF");
		texte2.setTypeface(TF);
		texte1.setTypeface(TF);
		// The coin total is read once, when the dialog opens; the buy handler subtracts from this
		// value. With 5000 coins, buying car 3 (cost 4999) saves 1.
		final int max = PrefeUtil.getInstance().getCoin(getApplicationContext());
		texte1.setText("Unlock Cost:  \"" + carTargets[mNumber] + "\"  Coins");
		texte2.setText("You Have:  \"" + max + "\"  Coins");
		/* Buy */
		if (max < carTargets[mNumber]) {

			// Buying is blocked when the cost exceeds the coins held, e.g. 3000 coins against car
			// 3's cost of 4999.
			btnBuy.setEnabled(false);
			btnBuy.setImageResource(R.drawable.buy_pressed_btn);

		}
		btnBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int targets = carTargets[mNumber];
				PrefeUtil.getInstance().saveCoin(getApplicationContext(),
						max - targets);
				PrefeUtil.getInstance().saveOpenCar(getApplicationContext(),
						mNumber);

				// Hides the lock overlay on the picker if it is still showing, so the car looks
				// unlocked without reopening the picker.
				if (dialog != null) {
					if (dialog.isShowing()) {
						ImageView carViewLock = (ImageView) dialog
								.findViewById(R.id.carViewLock);
						carViewLock.setVisibility(View.INVISIBLE);
					}
				}

				dialogBuy.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuy.dismiss();
				maybeShowAd();
			}
		});

		// Shows the picker again and then the purchase dialog, which ends up on top of it.
		dialog.show();
		dialogBuy.show();

	}

	/* dilogBack */
	private void dilogBack() {
		// Unlike the other dialogs, a touch outside this one dismisses it.
		backDialog = new Dialog(this);
		backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		backDialog.setCanceledOnTouchOutside(true);
		backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		backDialog.setCancelable(true);
		backDialog.setContentView(R.layout.back_dialog);
		ImageButton cancel = (ImageButton) backDialog.findViewById(R.id.cancel);
		ImageButton exit = (ImageButton) backDialog.findViewById(R.id.exit);
		TextView texte2 = (TextView) backDialog.findViewById(R.id.texte2);
		Typeface TF = Typeface.createFromAsset(getAssets(), "BURDELES_1.TTF");
		texte2.setTypeface(TF);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backDialog.dismiss();
			}
		});
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backDialog.dismiss();
				finish();
			}
		});
		backDialog.show();

	}

	@Override
	public void onBackPressed() {
		// The back button never closes the screen directly; it always asks through the exit dialog
		// first.
		dilogBack();
	}

	@Override
	Activity getmyactivity() {
		return this;
	}
}
