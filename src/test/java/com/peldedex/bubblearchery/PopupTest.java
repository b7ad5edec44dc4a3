/*
 * Drives the play screen's popups through a GameHost harness on an 800 by 480 surface, chaining
 * taps at fixed points, hits, misses, back presses and frame steps. The asserts then check the
 * level, the level status, the popup type, the sounds played and the banner, whose gravity and
 * visibility show which screen or popup is up.
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.peldedex.bubblearchery.screen.PlayScreen;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/**
	 * Banner gravity while a play popup is open; leaving play moves the banner to bottom-right.
	 */
	private static final int POPUP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

	/**
	 * Reads the play screen's field named level so it can be compared by identity with the data
	 * source's levels.
	 */
	private Object level(GameHost host) {
		return GameHost.get(host.play(), "level");
	}

	@Test
	public void completedPopupNextRestartLevelAndBack() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0).hit();
		assertEquals(POPUP, host.bannerGravity());
		assertTrue(host.banner().isShown());

		// This tap on the completed popup advances to the second level and hides the banner.
		host.tap(573, 309);
		assertEquals(host.renderer.dataSource.levels.get(1), level(host));
		assertFalse(host.banner().isShown());

		// Four misses fail the level; the tap below restarts the same second level rather than
		// falling back to the first.
		host.miss().miss().miss().miss();
		assertEquals(2, host.popup().type);
		host.tap(470, 307);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, host.play().levelStatus);
		assertEquals(host.renderer.dataSource.levels.get(1), level(host));

		// The first back pauses (type 3, as in the paused test); the second leaves play.
		host.back();
		assertEquals(3, host.popup().type);
		host.back();
		assertNull(host.play());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, host.bannerGravity());

		host.tap(130, 70).hit().tap(205, 307);
		assertNull(host.play());
		assertTrue(host.banner().isShown());
	}

	@Test
	public void interstitialShownFirstThenLoadRequested() throws Exception {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		Field last = GL2GameSurfaceRenderer.class.getDeclaredField("lastTimeOfFullScreenAd");
		last.setAccessible(true);
		// Backdating the last full-screen ad by 41 s lets the coming completion open the
		// interstitial, which holds back the completion sound and hides the banner.
		last.set(host.renderer, System.currentTimeMillis() - 41000);
		host.hit();

		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertFalse(host.banner().isShown());
		assertEquals(0, host.played(R.raw.level_completed));
		assertFalse(host.activity.isInterstitialAdLoaded());

		// The stub ad's layout holds the Ad text and then the Close button; clicking Close
		// dismisses the dialog, and two frames later the completion sound plays.
		ViewGroup layout = (ViewGroup) ad.findViewById(android.R.id.content);
		((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
		host.frames(2);
		assertEquals(1, host.played(R.raw.level_completed));
		assertEquals(POPUP, host.bannerGravity());

		host.tap(290, 307);
		last.set(host.renderer, System.currentTimeMillis() - 41000);
		// The stub's show() cleared its loaded flag, so this completion shows no ad and plays its
		// sound at once; the check after it sees that a load has finished.
		host.hit();
		assertEquals(2, host.played(R.raw.level_completed));
		assertTrue(host.activity.isInterstitialAdLoaded());
	}

	@Test
	public void pausedPopupPlayAndSoundButton() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0).tap(756, 48);
		assertEquals(PlayScreen.LEVEL_STATUS_PAUSED, host.play().levelStatus);
		assertEquals(3, host.popup().type);
		assertTrue(host.banner().isShown());

		host.tap(485, 315);
		assertFalse(GameHost.prefs().getBoolean("isSoundOn", true));
		assertFalse(host.musicPlaying());

		host.tap(573, 309);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, host.play().levelStatus);
		assertFalse(host.banner().isShown());
		host.miss();
		assertEquals(0, host.played(R.raw.arrow_shoot));

		host.back().tap(485, 315);
		assertTrue(GameHost.prefs().getBoolean("isSoundOn", false));
		assertTrue(host.musicPlaying());

		host.tap(290, 307);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, host.play().levelStatus);
		host.miss();
		assertEquals(1, host.played(R.raw.arrow_shoot));
	}

	@Test
	public void restartWhileTheArrowFliesLeavesTheNewBubbleWhole() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		// The restart tap comes three frames into the arrow's flight; sixty frames later the new
		// level still holds one bubble and no pop has sounded.
		host.release(-4, 45).frames(3).back().tap(290, 307).frames(60);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, host.play().levelStatus);
		assertEquals(1, ((List<?>) GameHost.get(host.play(), "bubbles")).size());
		assertEquals(0, host.played(R.raw.bubble_pop));
		host.hit();
		assertEquals(1, host.played(R.raw.bubble_pop));
	}
}
