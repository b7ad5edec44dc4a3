/*
 * Checks level selection through touches: locked and unlocked thumbs, the ways back to the start
 * screen, and page swipes that snap to pages and stop at the ends. The holder's x position shows
 * the page: 80 is the first page and -720, which is 80 - 800, is the second.
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.peldedex.bubblearchery.screen.LevelSelectionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {

	private float holderX(GameHost host) {
		// Ten frames let the holder finish snapping before its position is read.
		host.frames(10);
		return LevelSelectionScreen.thumbHolderPos.x;
	}

	@Test
	public void lockedThumbIgnoredUnlockedOpensLevelAndBackReturns() {
		GameHost host = new GameHost().surface(800, 480).tap(390, 215);
		// (260, 70) falls on the second thumb, which spans x 210..310 and is still locked, so no
		// level opens.
		host.tap(260, 70);
		assertNull(host.play());
		assertTrue(host.banner().isShown());

		// Back from level selection returns to the start screen, where the banner is bottom-left.
		host.back();
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, host.bannerGravity());

		// (50, 440) also leads back to the start screen.
		host.tap(390, 215).tap(50, 440);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, host.bannerGravity());

		// (130, 70) is the first thumb, which is unlocked, and opening it hides the banner.
		host.tap(390, 215).tap(130, 70);
		assertEquals(host.renderer.dataSource.levels.get(0), GameHost.get(host.play(), "level"));
		assertFalse(host.banner().isShown());
	}

	@Test
	public void swipeChangesPageSnapsAndClamps() {
		// The saved index is written before the host is built, so the renderer reads it when it
		// loads progress.
		GameHost.prefs().edit().putInt("lastOpenLevelIndex", 20).commit();
		GameHost host = new GameHost().surface(800, 480).tap(390, 215);

		// A short drag snaps back to the page, a swipe right on the first page stays there.
		host.drag(400, 430, 370, 430);
		// A 30-unit drag is too short to change pages, and dragging right on the first page stays
		// on it.
		assertEquals(80f, holderX(host), 0f);
		host.drag(300, 430, 400, 430);
		assertEquals(80f, holderX(host), 0f);

		// A swipe that ends on an unlocked thumb is not a tap on it.
		host.drag(600, 70, 130, 70);
		// The drag ends on thumb 0, yet it only changes the page and opens no level.
		assertEquals(-720f, holderX(host), 0f);
		assertNull(host.play());

		host.drag(600, 240, 400, 240);
		// A left swipe on the last page stays there.
		assertEquals(-720f, holderX(host), 0f);

		host.drag(300, 240, 500, 240);
		assertEquals(80f, holderX(host), 0f);
	}
}
