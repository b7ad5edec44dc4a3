/*
 * Checks that state survives the app's lifecycle. It covers saved stars, unlocks and the sound
 * setting after the activity is destroyed and rebuilt, the music stopping and the level pausing
 * when the activity pauses, and a new surface rebuilding only the screen in use. It also checks
 * touch mapping on screens wider or taller than 800x480.
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.Gravity;

import com.peldedex.bubblearchery.data.LevelData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.screen.PlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void progressAndSoundSettingComeBack() {
		// A first-shot hit on level 0 earns three stars.
		GameHost host = new GameHost().surface(800, 480).openLevel(0).hit();
		// These taps must end with the sound setting off, which the second host checks.
		host.tap(290, 307).tap(756, 48).tap(485, 315);
		// Tearing the activity down fully means the next host can only see what was saved to
		// preferences.
		host.controller.pause().stop().destroy();

		GameHost again = new GameHost().surface(800, 480);
		LevelData first = again.renderer.dataSource.levels.get(0);
		assertEquals(3, first.starCount);
		assertFalse(again.renderer.dataSource.levels.get(1).isLocked);
		assertTrue(again.renderer.dataSource.levels.get(2).isLocked);
		assertFalse(again.renderer.dataSource.getIsSoundOn());
		assertFalse(again.musicPlaying());
	}

	@Test
	public void appPauseStopsMusicAndPausesLevel() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		assertTrue(host.musicPlaying());
		// Pausing the activity stops the music at once. The pause popup, type 3, shows only after
		// the next frame.
		host.controller.pause();
		assertFalse(host.musicPlaying());
		host.frames(1);
		assertEquals(PlayScreen.LEVEL_STATUS_PAUSED, host.play().levelStatus);
		assertEquals(3, host.popup().type);

		host.controller.resume();
		host.frames(1);
		assertTrue(host.musicPlaying());
	}

	@Test
	public void newSurfaceRebuildsTheScreenInUse() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		host.controller.pause().resume();
		// A second surface call stands for a new GL surface.
		host.surface(800, 480);
		// Only the play screen is rebuilt, so the start screen stays null and the play textures
		// are loaded again.
		assertNull(GameHost.get(host.renderer, "startScreen"));
		assertNotEquals(0, host.renderer.textureSource.playScreenTextures[TextureSource.ARROW]);
		assertEquals(3, host.popup().type);
		// (573, 309) on the pause popup resumes play, and the hit that follows ends the level with
		// the success popup, type 1.
		host.tap(573, 309).hit();
		assertEquals(1, host.popup().type);

		// The same rebuild is checked on the level selection screen.
		host = new GameHost().surface(800, 480).tap(390, 215).surface(800, 480);
		assertNotEquals(0, host.renderer.textureSource.levelScreenTextures[TextureSource.LEVEL_SCREEN_BG]);
	}

	@Test
	public void wideAndTallScreensMapTouches() {
		GameHost host = new GameHost().surface(1280, 720).tap(390, 215);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, host.bannerGravity());
		// At 1280x720 the scale is 1.5 with a 40-pixel side margin: (640 - 40) / 1.5 = 400 and 360
		// / 1.5 = 240.
		PointF p = host.renderer.getScaledTouchLocation(640, 360);
		assertEquals(400f, p.x, 0.01f);
		assertEquals(240f, p.y, 0.01f);

		// At 1024x768 the scale is 1.28 and there is no margin, so (258, 253) and (50, 440) are
		// the same buttons as at 800x480 scaled, taken from their game coordinates by hand.
		host = new GameHost().surface(1024, 768).tap(258, 253).tap(50, 440);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, host.bannerGravity());
		// 1024 / 1.28 = 800 and 614.4 / 1.28 = 480.
		p = host.renderer.getScaledTouchLocation(1024, 614.4f);
		assertEquals(800f, p.x, 0.01f);
		assertEquals(480f, p.y, 0.01f);
	}
}
