/*
 * Hosts the race screen: it builds a full-screen portrait window, adds a CarSurface to the
 * layout's frame, and forwards lifecycle and Back key events to the surface. A full wake lock
 * keeps the screen on while the activity is in the foreground. showBanner and hideBanner toggle
 * the ad banner by posting the change to the UI thread, so callers on other threads can use them.
 */
package com.selrilin.car.racing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SelriLin extends AdChamberActivity {
	CarSurface surfaceView;
	PowerManager.WakeLock wakeLock;

	public void showBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.ad_banner).setVisibility(View.VISIBLE );
			}
		});
	}

	public void hideBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.ad_banner).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which otherwise throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_highway);
		initAds();
		showAdNow();
		FrameLayout main = (FrameLayout) findViewById(R.id.layout_hightway);
		// The surface is created in code and placed inside the layout's FrameLayout rather than
		// declared in XML.
		surfaceView = new CarSurface(this);
		main.addView(surfaceView);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired here and again in onResume, while released in onPause and onDestroy. It is not
		// reference counted, so one release in onPause lets the screen turn off in the background.
		this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Graphics");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int rot = wm.getDefaultDisplay().getRotation();
		if (rot == 0) {
			surfaceView.default_lanscape = true;
		}
		if (rot == 180) {
			surfaceView.default_lanscape = true;
		}
		if (rot == 90) {
			surfaceView.default_lanscape = false;
		}
		if (rot == 270) {
			surfaceView.default_lanscape = false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back is handed to the surface's back(), and the method reports the key as not consumed.
		super.onKeyDown(keyCode, keyEvent);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			surfaceView.back();
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The surface is paused before the wake lock goes, so the game stops before the screen may
		// turn off.
		surfaceView.pause();
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.resume();
		wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakeLock.release();
		// Frees the SoundPool owned by the surface when the activity ends.
		surfaceView.sp.release();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}
	
	@Override
	Activity getmyactivity() {
		return SelriLin.this;
	}

}
