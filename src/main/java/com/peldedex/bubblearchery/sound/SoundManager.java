/*
 * Plays a looping background track through a MediaPlayer and short effects through a SoundPool,
 * reading resources via the renderer's context. loadAndPlayBackgroundSound releases any current
 * player, then prepares a new one asynchronously, and the prepared listener starts looping
 * playback. Effect IDs set by loadSounds feed playSound and are freed by unloadSounds with the
 * same group. playSound checks the data source's sound setting on every call.
 */
package com.peldedex.bubblearchery.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.R;

import java.io.IOException;

public class SoundManager {

	private static final String TAG = "SoundManager";

	// sound groups used when loading and unloading sounds
	public static final int SOUND_GROUP_COMMON = 1;
	public static final int SOUND_GROUP_OTHER = 2;
	public static final int SOUND_GROUP_PLAY = 3;

	private int curBackgroundSoundID = -1;

	public int arrowShootSoundID;
	public int arrowHitGlassSoundID;
	public int bubblePopSoundID;
	public int levelCompletedSoundID;
	public int levelLostSoundID;
	public int backgroundSound;

	private SoundPool soundPool;
	private GL2GameSurfaceRenderer renderer;
	private MediaPlayer mediaPlayer;

	public SoundManager(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		// At most 5 effect streams mix at once on the music stream; the last argument is the
		// sample-rate quality.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		backgroundSound = R.raw.background_music;
	}

	public void loadAndPlayBackgroundSound(int resourceID) {
		stopBackgroundSound();

		AssetFileDescriptor afd = renderer.context.getResources().openRawResourceFd(resourceID);
		try {
			mediaPlayer = new MediaPlayer();
			setMediaPlayerLiseners();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepareAsync();
			// Recorded only after setup succeeds; on IOException the previous ID is kept.
			curBackgroundSoundID = resourceID;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void stopBackgroundSound() {
		if (mediaPlayer != null) {
			// release() also stops playback, and unlike stop() it is valid while still preparing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Only SOUND_GROUP_PLAY loads anything; other groups leave the IDs unchanged. SoundPool
	 * decodes asynchronously, so an effect played right after loading may be silent.
	 */
	public void loadSounds(int soundGroup) {
		switch (soundGroup) {

		case SOUND_GROUP_PLAY:
			arrowShootSoundID = soundPool.load(renderer.context, R.raw.arrow_shoot, 1);
			bubblePopSoundID = soundPool.load(renderer.context, R.raw.bubble_pop, 1);
			arrowHitGlassSoundID = soundPool.load(renderer.context, R.raw.glass_hit, 1);
			levelCompletedSoundID = soundPool.load(renderer.context, R.raw.level_completed, 1);
			levelLostSoundID = soundPool.load(renderer.context, R.raw.level_lost, 1);
			break;

		}

	}
	
	public void unloadSounds(int soundGroup) {
		switch (soundGroup) {

		case SOUND_GROUP_PLAY:
			soundPool.unload(arrowShootSoundID);
			soundPool.unload(bubblePopSoundID);
			soundPool.unload(arrowHitGlassSoundID);
			soundPool.unload(levelCompletedSoundID);
			soundPool.unload(levelLostSoundID);
			break;

		}
	}

	public void playSound(int soundID, boolean isLoop, float volume) {
		// Values above 1 are clamped; negative values pass through unchanged.
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		if (renderer.dataSource.getIsSoundOn()) {
			// A loop count of -1 repeats until stopped, 0 plays once; rate 1 is normal speed.
			if (isLoop)
				soundPool.play(soundID, volume, volume, 0, -1, 1);
			else
				soundPool.play(soundID, volume, volume, 0, 0, 1);
		}
	}

	private void setMediaPlayerLiseners() {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				mp.start();
			}
		});
	}

}
