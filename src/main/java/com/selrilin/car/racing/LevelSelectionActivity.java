/*
 * Shows a grid of level thumbnails, gates each level on a stored unlock flag, and starts SelriLin
 * with the chosen level index and the car number from this activity's own launch intent. Tapping a
 * locked level opens a dialog where the player can spend that level's levelTargets cost to unlock
 * it; the balance and unlock flags live in PrefeUtil's preferences. onResume re-reads the balance
 * and hands it to the grid adapter, so coins earned in a race show on return. Background music is
 * paused in onPause and resumed on resume when the stored music flag is false.
 */
package com.selrilin.car.racing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

public class LevelSelectionActivity extends AdChamberActivity {

	/**
	 * Unlock cost in coins per level index, lining up entry for entry with the 12 levelImages;
	 * index 0 needs no purchase because PrefeUtil treats level 0 as always unlocked.
	 */
	public static int levelTargets[] = {0, 1000, 3000, 4999, 6989, 9000, 11000, 12000, 13009, 14500, 1700, 20000};
	
	private SoundPool sp;
	private int sound_s;
	/**
	 * Both flags are read once in onCreate and are not refreshed on later resumes.
	 */
	private boolean sound_muted;
	private boolean music_muted;
	private Dialog dialog;

	int[] levelImages = { R.drawable.level_screen1, R.drawable.level_screen2,
                           R.drawable.level_screen3, R.drawable.level_screen4,
		                   R.drawable.level_screen5, R.drawable.level_screen6,
		                   R.drawable.level_screen7, R.drawable.level_screen8,
                           R.drawable.level_screen9, R.drawable.level_screen10,
		                   R.drawable.level_screen11, R.drawable.level_screen12};

	int coins = 0;
	CustomGrid adapter ;

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike onPostResume, this reads the music setting fresh from preferences each time.
		if (PrefeUtil.getInstance().getValueMusic(this.getApplicationContext()) == false) {
			AudioPlay.ResumeAudio();
		}
		coins = PrefeUtil.getInstance().getCoin(this);
		if(adapter!=null){
			adapter.updateLevel(coins);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		initAds();
		maybeShowAd();
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		sound_s = sp.load(this, R.raw.s_goods, 1);
		sound_muted = PrefeUtil.getInstance().getValueSound(
				this.getApplicationContext());
		music_muted = PrefeUtil.getInstance().getValueMusic(
				this.getApplicationContext());
		coins = PrefeUtil.getInstance().getCoin(this);
		adapter  = new CustomGrid(this, levelImages, coins);
		GridView grid = (GridView) findViewById(R.id.gridView);
		
		grid.setAdapter(adapter);
		Bundle extras = getIntent().getExtras();
	    // The launching intent must carry extras, or getExtras returns null; a missing CarNumber
	    // key reads as 0.
	    final int CarNumber = extras.getInt("CarNumber");
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View v,final int pos, long id) 
			{
				
				// The grid position doubles as the level index for the unlock flag, the intent
				// extra and levelTargets.
				if (PrefeUtil.getInstance().getUnlockedLevel(LevelSelectionActivity.this.getApplicationContext(),pos)==true) {
					// A click sound plays only when the sample id is set and the stored sound flag
					// is false.
					if (sound_s != 0 && !sound_muted) {
						sp.play(sound_s, 1, 1, 0, 0, 0);
					}

					Intent intent = new Intent(
							getApplicationContext(),
							SelriLin.class);

					// SelriLin's side must read the level under this exact key spelling.
					intent.putExtra("levalNumber", pos);
					intent.putExtra("CarNumber", CarNumber);
					startActivity(intent);	
				} else {
					// show dilog
						dilogLevelLock(pos);
					}
				
			}
		});

	}

	

	@Override
	public void onPause() {
		super.onPause();
		AudioPlay.PauseAudio();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (music_muted == false) {

			AudioPlay.ResumeAudio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.release();
	}

	

	/**
	 * Builds a fresh dialog on each call and keeps it in the dialog field, which the button
	 * listeners dismiss.
	 */
	private void dilogLevelLock(final int pos) {
		dialog = new Dialog(LevelSelectionActivity.this);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.level_open_di);
		ImageButton exitBtn = (ImageButton) dialog.findViewById(R.id.btnOk);
		ImageButton buyBtn = (ImageButton) dialog.findViewById(R.id.btnBuy);
		TextView text1 = (TextView) dialog.findViewById(R.id.texte1);
		TextView text2 = (TextView) dialog.findViewById(R.id.texte2);

		Typeface tf = Typeface
				.createFromAsset(this.getAssets(), "BURDELES_1.TTF");
		text2.setTypeface(tf);
		text1.setTypeface(tf);
		// The balance is captured when the dialog opens, and the Buy handler deducts from this
		// snapshot.
		final int max = PrefeUtil.getInstance().getCoin(getApplicationContext() );
		text1.setText("Unlock Cost:  \"" +  levelTargets[pos] + "\"  Coins");
		text2.setText("You Have:  \"" + max + "\"  Coins");

		// For example, holding 2500 coins for level 2 (cost 3000) disables Buy, so only the OK
		// button remains useful.
		if (max < levelTargets[pos]) {
			buyBtn.setEnabled(false);
			buyBtn.setImageResource(R.drawable.buy_pressed_btn);
		}
		
		
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 5000 coins and level 1 (cost 1000), this saves 4000 and then marks level 1
				// open.
				int minus = levelTargets[pos];
				PrefeUtil.getInstance().saveCoin(getApplicationContext(), max - minus);
				PrefeUtil.getInstance().saveOpenLevel(getApplicationContext(), pos);
				// Asks the grid to rebuild its views after the purchase.
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}

		});


		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only closing through OK offers an ad; buying skips it.
				maybeShowAd();
			}
		});
		
		dialog.show();

	}
	
	@Override
	Activity getmyactivity(){ return this;}

	

	
	
}
