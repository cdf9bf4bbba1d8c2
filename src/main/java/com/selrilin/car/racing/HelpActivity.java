/*
 * Pages through the help images on a timer. nextPage asks the adapter for the next page and
 * reposts itself every PAGE_TIME milliseconds on a main-thread handler. onResume starts that chain
 * and onPause removes it, so pages move only while the screen is in front.
 */
package com.selrilin.car.racing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * Help screen: the help images in a ViewPager, moved on page by page while the screen is in
 * front.
 */
public class HelpActivity extends Activity {

	static final long PAGE_TIME = 3000;

	private ImagePagerAdapter adapter;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			adapter.onNext();
			handler.postDelayed(this, PAGE_TIME);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(pager);
		pager.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(nextPage, PAGE_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending post is the only thing that ends the reposting chain.
		handler.removeCallbacks(nextPage);
	}
}
