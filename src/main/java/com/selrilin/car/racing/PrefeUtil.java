/*
 * Singleton wrapper around one private SharedPreferences file that holds the coin balance,
 * selected car, sound and music flags, and per-id unlock flags for levels and cars. Every method
 * fetches the preferences from the supplied Context, and each write uses commit, so a read right
 * after a save sees the new value. Unlock flags use one key per id, built by appending the id to a
 * prefix, and id 0 counts as unlocked without any lookup. Keys that were never saved read as 0 or
 * false.
 */
package com.selrilin.car.racing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefeUtil {

	public static final String PREFS_NAME = "AOP_PREFS";
	/**
	 * Created eagerly at class load; the private constructor below prevents any other instance.
	 */
	private static PrefeUtil _instance = new PrefeUtil();
	public static final String KEY_SCORE = "coins";
	public static final String KEY_LEVEL_UNLOCKED = "unlock_level";
	public static final String KEY_CAR_UNLOCKED = "unlock_car";

	public static final String KEY_SOUND = "sound";
	public static final String KEY_MUSIC = "music";
	/**
	 * Key for the selected car index read by getValueCar.
	 */
	public static final String KEYCAR_NUMBER = "CAR";
	
	public static PrefeUtil getInstance() {
		return _instance;
	}

	private PrefeUtil() {
	}
	
	public void saveCar(Context context,int i)
	{
		// Logs each saved car index at error level under the tag "car".
		Log.e("car",""+i);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously; its success result is ignored here and in the other
		// setters.
		settings.edit().putInt(KEYCAR_NUMBER, i).commit();
	}
	public int getValueCar(Context context) 
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);        
        return settings.getInt(KEYCAR_NUMBER, 0);
	}
	

	// sound method

	public void saveSound(Context context, boolean val) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_SOUND, val);
		editor.commit();
	}

	public boolean getValueSound(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to false; LevelSelectionActivity plays its click sound only while this is
		// false.
		return settings.getBoolean(KEY_SOUND, false);
	}

	// coin methods

	public void saveCoin(Context context, int score) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_SCORE, score);
		editor.commit();
	}

	public int getCoin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no balance has been saved yet.
		return settings.getInt(KEY_SCORE, 0);
	}

	// level methods

	public void saveOpenLevel(Context context, int id) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The id is appended to the prefix, so level 3 is stored under "unlock_level3".
		settings.edit().putBoolean(KEY_LEVEL_UNLOCKED + id, true).commit();
	}

	public boolean getUnlockedLevel(Context context, int id) {
		// Level 0 is open without a stored flag, so it stays open even after
		// clearSharedPreference.
		if (id == 0) {
			return true;
		}
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_LEVEL_UNLOCKED + id, false);
	}

	// car methods

	public void saveOpenCar(Context context, int id) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(KEY_CAR_UNLOCKED + id, true).commit();
	}

	public boolean getUnlockedCar(Context context, int id) {
		// Car 0 is always available in the same way as level 0.
		if (id == 0) {
			return true;
		}
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_CAR_UNLOCKED + id, false);
	}

	// music method

	public void saveMusic(Context context, boolean val) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_MUSIC, val);
		editor.commit();
	}

	public boolean getValueMusic(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to false; LevelSelectionActivity resumes music while this is false.
		return settings.getBoolean(KEY_MUSIC, false);
	}

	// reset
	public void clearSharedPreference(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key, so the balance reads 0 and only id 0 stays unlocked for levels and
		// cars.
		editor.clear();
		editor.commit();
	}



}
