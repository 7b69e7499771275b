/*
 * Static helpers that read and write three values in the app's default SharedPreferences: the beep
 * volume, whether to vibrate, and a long saved when the event popup is dismissed for the day. Each
 * getter supplies its own default when the key is absent. Each setter writes through commit, which
 * stores the value before returning.
 */
package daldedor.icraft.android.utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferenceManager {
	//맨처음 시작했을때--
	public static final String ALERT_SOUND_PLAY_VOLUME = "preferences_sound_play_volume";
	public static final String ALERT_VIBRATE_PLAY = "preferences_vibrate_play";
	
	//오늘하루 동안 이벤트 팝업 띄우지 않음
	public static final String DO_NOT_SHOWING_TODAY = "preferences_do_not_showing_today";

	public static int getSoundVolume(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Falls back to BeepManager.BEEP_VOLUME, 3, when no volume was saved; BeepManager uses the
		// result directly as a music-stream volume index.
		return prefs.getInt(ALERT_SOUND_PLAY_VOLUME, BeepManager.BEEP_VOLUME);
	}

	public static boolean getCheckVibrate(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(ALERT_VIBRATE_PLAY, true);
	}

	public static void setSoundPrefs(Context ctx, int playBeep_volume) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ALERT_SOUND_PLAY_VOLUME, playBeep_volume);
		editor.commit();
	}

	public static void setVibratePrefs(Context ctx, boolean vibrate) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ALERT_VIBRATE_PLAY, vibrate);
		editor.commit();
	}
	//-- 맨처음 시작했을때
	
	//오늘하루 동안 이벤트 팝업 띄우지 않음
	
	/**
	 * 이벤트 팝업창에서 "오늘하루 동안 이벤트 팝업창을 보지 않음"을 체크한 경우
	 * 전달받은 날짜 값을 저장함.
	 */
	public static void setDoNotShowingToday(Context ctx, long today) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(DO_NOT_SHOWING_TODAY, today);
		editor.commit();
	}
	
	public static long getDoNotShowingToday(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns 0 when the key has never been set.
		return prefs.getLong(DO_NOT_SHOWING_TODAY, 0);
	}
}
