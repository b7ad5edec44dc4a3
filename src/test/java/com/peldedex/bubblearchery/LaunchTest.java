/*
 * Checks the first launch on an 800x480 surface: the level data and lock states, the shader
 * program, the textures, the music and the banner on the start screen. It then checks that tapping
 * Play moves the banner, loads the level selection textures and makes TextureSource log nothing.
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsStartScreenAndPlayReachesLevelSelection() {
		GameHost host = new GameHost().surface(800, 480);

		// 21 levels, and on a fresh install only the first is unlocked.
		assertEquals(21, host.renderer.dataSource.levels.size());
		assertFalse(host.renderer.dataSource.levels.get(0).isLocked);
		assertTrue(host.renderer.dataSource.levels.get(1).isLocked);
		assertTrue(host.renderer.iProgId > 0);
		assertTrue(host.renderer.textureSource.levelNumTextures[20] > 0);
		assertTrue(host.musicPlaying());
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, host.bannerGravity());
		assertTrue(host.banner().isShown());

		int startTexture = host.renderer.textureSource.startScreenTextures[0];
		assertTrue(startTexture > 0);
		host.tap(390, 215);
		// The level selection screen puts the banner bottom-right, while the start screen uses
		// bottom-left.
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, host.bannerGravity());
		assertTrue(host.renderer.textureSource.levelScreenTextures[4] > 0);
		// Leaving the start screen unloads its texture rather than loading it again.
		assertEquals(startTexture, host.renderer.textureSource.startScreenTextures[0]);
		assertTrue(ShadowLog.getLogsForTag("TextureSource").isEmpty());
	}
}
