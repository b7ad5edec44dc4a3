/*
 * Test helper that stands in for the device and the GL thread. It builds GameActivity with
 * Robolectric, calls the renderer's surface and frame callbacks directly, and sends touches given
 * in 800x480 game coordinates. It idles the main looper after each frame, so work the renderer
 * posts to the UI thread is done before a test asserts. Private state of the renderer, screens and
 * sound manager is read through reflection in get.
 */
package com.peldedex.bubblearchery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.peldedex.bubblearchery.data.LevelData;
import com.peldedex.bubblearchery.screen.LevelTransitionPopupScreen;
import com.peldedex.bubblearchery.screen.PlayScreen;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part: builds GameActivity, calls the renderer as the GL thread would and
 * dispatches touches at game coordinates.
 */
class GameHost {

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GL2GameSurfaceRenderer renderer;
	/**
	 * The surface size must match the last surface call, or device() maps touches with the wrong
	 * scale.
	 */
	private int width = 800, height = 480;

	GameHost() {
		// Every media source reports 500 ms with no preparation delay, so the music player can
		// prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		renderer = get(activity, "renderer");
	}

	GameHost surface(int w, int h) {
		width = w;
		height = h;
		// Simulates a new surface: created, then sized. Calling it again on a live host acts like
		// the surface being rebuilt.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, w, h);
		return frames(1);
	}

	GameHost frames(int n) {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(null);
			// Idling runs what the renderer posted through runOnUiThread, such as banner moves and
			// visibility.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return this;
	}

	/** Game x, y to device pixels, the inverse of getScaledTouchLocation. */
	private float[] device(float x, float y) {
		// The game fits the screen by the smaller ratio and is centred horizontally. At 1280x720
		// the scale is 1.5 and the x offset is 40, so game (400, 240) becomes (640, 360).
		float scale = Math.min(width / 800f, height / 480f);
		return new float[] { x * scale + (width - 800 * scale) / 2, y * scale };
	}

	GameHost touch(int action, float x, float y) {
		float[] d = device(x, y);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, d[0], d[1], 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		return this;
	}

	GameHost tap(float x, float y) {
		// The two frames let the screen act on the touch and then on what the touch started.
		return touch(MotionEvent.ACTION_DOWN, x, y).touch(MotionEvent.ACTION_UP, x, y).frames(2);
	}

	GameHost drag(float x1, float y1, float x2, float y2) {
		// A frame after each step makes the renderer see down, move and up in separate frames.
		touch(MotionEvent.ACTION_DOWN, x1, y1).frames(1);
		touch(MotionEvent.ACTION_MOVE, x2, y2).frames(1);
		return touch(MotionEvent.ACTION_UP, x2, y2).frames(2);
	}

	static SharedPreferences prefs() {
		Context c = RuntimeEnvironment.getApplication();
		return c.getSharedPreferences(c.getString(R.string.savedPref), 0);
	}

	/** From the start screen: Play, then the level's thumb. */
	GameHost openLevel(int index) {
		// The Play button on the start screen.
		tap(390, 215);
		if (index >= 15) {
			// Levels 15 and up are on the second page: swipe left, then give the page 10 frames to
			// settle.
			drag(600, 240, 400, 240).frames(10);
		}
		int i = index % 15;
		// The thumbs form a grid of 5 columns, 130 apart, starting at (80, 20), and the +50 aims
		// at a thumb's centre. For index 7, x = 80 + 260 + 50 = 390 and y = 20 + 130 + 50 = 200.
		return tap(80 + (i % 5) * 130 + 50, 20 + (i / 5) * 130 + 50);
	}

	PlayScreen play() {
		return get(renderer, "playScreen");
	}

	LevelTransitionPopupScreen popup() {
		return get(renderer, "levelTransitionPopupScreen");
	}

	/** Pulls the bow so that it aims at angleDeg with the given force and releases it. */
	GameHost release(double angleDeg, double force) {
		LevelData level = get(play(), "level");
		double a = Math.toRadians(angleDeg);
		// The touch is placed behind the bow along the angle, force + 28 units away. Angle 0 with
		// force 45 puts it 73 units left of the bow.
		float x = (float) (level.bowData.x - (force + 28) * Math.cos(a));
		float y = (float) (level.bowData.y - (force + 28) * Math.sin(a));
		touch(MotionEvent.ACTION_DOWN, x, y).frames(1);
		return touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Releases the bow and lets the arrow fly out. */
	GameHost shoot(double angleDeg, double force) {
		return release(angleDeg, force).frames(40);
	}

	GameHost hit() {
		return shoot(-4, 45);
	}

	GameHost miss() {
		return shoot(40, 45);
	}

	GameHost back() {
		activity.onBackPressed();
		return frames(2);
	}

	View banner() {
		FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
		// The content view's first child is the layout built in onCreate, and its second child is
		// the banner.
		return ((FrameLayout) layout.getChildAt(0)).getChildAt(1);
	}

	int bannerGravity() {
		return ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity;
	}

	int played(int rawId) {
		SoundPool pool = get(renderer.soundManager, "soundPool");
		return shadowOf(pool).getResourcePlaybacks(rawId).size();
	}

	boolean musicPlaying() {
		MediaPlayer player = get(renderer.soundManager, "mediaPlayer");
		// A missing player counts as not playing.
		return player != null && player.isPlaying();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// getDeclaredField looks only at the owner's own class, not its superclasses.
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}
}
