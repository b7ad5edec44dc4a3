/*
 * Exercises the start screen and the screens it opens through GameHost taps on an 800 by 480
 * surface: credits scrolling, the more-games link and the quit popup. The banner's gravity tells
 * the start screen (bottom-left) apart from any other screen (bottom-right).
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;

import com.peldedex.bubblearchery.component.screen.CreditDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	private static final int START = Gravity.BOTTOM | Gravity.LEFT;
	private static final int OTHER = Gravity.BOTTOM | Gravity.RIGHT;

	/**
	 * Reaches the credit screen's scrolling details through the renderer's private fields.
	 */
	private CreditDetails credits(GameHost host) {
		return GameHost.get(GameHost.get(host.renderer, "creditScreen"), "creditDetails");
	}

	@Test
	public void creditsScrollWrapDragAndReturn() {
		GameHost host = new GameHost().surface(800, 480).tap(258, 253);
		assertEquals(OTHER, host.bannerGravity());
		CreditDetails details = credits(host);
		float y = details.position.y;
		host.frames(5);
		assertTrue(details.position.y < y);

		// Half a pixel from scrolling fully off the top, one frame wraps the credits to the bottom
		// edge at y 480, the surface height.
		details.position.y = -details.height + 0.5f;
		host.frames(1);
		assertEquals(480f, details.position.y, 0f);

		// Dragging up by 100 pixels moves the credits up by the same amount, from 480 to about
		// 380.
		host.drag(400, 300, 400, 200);
		assertEquals(380f, details.position.y, 2f);

		host.tap(50, 440);
		assertEquals(START, host.bannerGravity());

		host.tap(258, 253).back();
		assertEquals(START, host.bannerGravity());
	}

	@Test
	public void moreGamesOpensMarket() {
		GameHost host = new GameHost().surface(800, 480).tap(526, 251);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market", intent.getData().getScheme());
	}

	@Test
	public void moreGamesWithNoStoreAppKeepsTheGameRunning() {
		GameHost host = new GameHost().surface(800, 480);
		// With activity checking on, the market intent finds no app; the next tap still opening
		// another screen shows that the game kept running.
		shadowOf(host.activity.getApplication()).checkActivities(true);
		host.tap(526, 251).tap(390, 215);
		assertEquals(OTHER, host.bannerGravity());
	}

	@Test
	public void quitPopupNoThenYes() {
		GameHost host = new GameHost().surface(800, 480).back();
		// While the quit popup is up, the tap that would otherwise leave the start screen does
		// nothing.
		host.tap(390, 215);
		assertEquals(START, host.bannerGravity());

		host.tap(592, 312).tap(390, 215);
		assertEquals(OTHER, host.bannerGravity());

		// The first back returns to the start screen and the second reopens the quit popup;
		// confirming finishes the activity and drops the media player.
		host.back().back();
		assertTrue(host.musicPlaying());
		host.tap(213, 312);
		assertTrue(host.activity.isFinishing());
		assertNull(GameHost.get(host.renderer.soundManager, "mediaPlayer"));
	}

	@Test
	public void backTwiceQuits() {
		GameHost host = new GameHost().surface(800, 480).back();
		assertFalse(host.activity.isFinishing());
		host.back();
		assertTrue(host.activity.isFinishing());
	}
}
