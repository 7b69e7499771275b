/*
 * Plays a bundled beep on the music stream and can also vibrate, using the volume and vibrate
 * settings kept by AppPreferenceManager. The constructor calls updatePrefs, which loads those
 * settings before it builds the player, because buildMediaPlayer already applies the stored
 * volume. Each playBeepSoundAndVibrate raises the music stream to the preferred volume. The
 * completion listener then puts back the volume recorded when the player was built.
 */
package daldedor.icraft.android.utill;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import daldedor.icraft.android.R;

import java.io.IOException;

public class BeepManager {
	public static final int BEEP_VOLUME = 3;
	public static final long VIBRATE_DURATION = 200L;
	private boolean pref_vibrate;
	private int pref_playBeep_vol;
	/**
	 * Music-stream volume read once, when the player is built, and restored after every beep.
	 */
	private int STREAM_MUSIC_VOLUME;

	private static final String TAG = BeepManager.class.getSimpleName();

	private final Activity activity;
	private MediaPlayer mediaPlayer;

	public BeepManager(Activity activity) {
		this.activity = activity;
		this.mediaPlayer = null;
		updatePrefs();
	}

	/**
	 * Can be called again to pick up changed settings; the player is built only while mediaPlayer
	 * is null, so later calls just refresh the two fields.
	 */
	public void updatePrefs() {
		// 비프음 볼륨 설정 값 읽기.
		pref_playBeep_vol= AppPreferenceManager.getSoundVolume(activity);
		pref_vibrate= AppPreferenceManager.getCheckVibrate(activity);

		// 미디어 플레이어가 없으면 생성
		if (mediaPlayer == null) {
			// 볼륨 키가 음악 스트림을 조절하도록 설정
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = buildMediaPlayer(activity);
			// When the beep has finished playing, restore the previous music stream volume.
			if (mediaPlayer != null) {
				// Replaces the empty listener set in buildMediaPlayer, so that finishing a beep
				// restores STREAM_MUSIC_VOLUME.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						{
							AudioManager audioManager = (AudioManager) activity
									.getSystemService(Context.AUDIO_SERVICE);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
									STREAM_MUSIC_VOLUME, 0);
						}
					}
				});
			}
		}
	}

	public void playBeepSoundAndVibrate() {
		if (mediaPlayer != null) {
			// The completion listener put the music volume back after the last beep.
			((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, pref_playBeep_vol, 0);
			// Calling start on a player that has finished playing restarts it from the beginning,
			// so one prepared player serves every beep.
			mediaPlayer.start();
		}

		// Vibration still runs when the player could not be built.
		if (pref_vibrate) {
			Vibrator vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public MediaPlayer buildMediaPlayer(Context activity) {
		// volume control
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		STREAM_MUSIC_VOLUME = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				pref_playBeep_vol, 0);

		// build media player
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
			}
		});

		AssetFileDescriptor file = activity.getResources()
				.openRawResourceFd(R.raw.beep);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			DLog.w(TAG, ioe);
			mediaPlayer.release();
			// A null return makes updatePrefs skip the listener, and playBeepSoundAndVibrate then
			// only vibrates.
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
}
