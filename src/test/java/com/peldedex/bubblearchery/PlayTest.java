/*
 * Plays levels end to end through GameHost: shots that miss and hit, the stars awarded, failing
 * after running out of arrows, and what is saved. It checks sounds through the SoundPool shadow
 * and reads private fields for the board and bubbles. Two tests go around the touch path: one
 * removes board items directly, and one builds a Pipe in a bare jbox2d World to check its
 * collision shape.
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldedex.bubblearchery.component.play.ArrowInHandContainer;
import com.peldedex.bubblearchery.component.play.Bubble;
import com.peldedex.bubblearchery.component.play.Pipe;
import com.peldedex.bubblearchery.data.PipeData;
import com.peldedex.bubblearchery.screen.PlayScreen;

import java.util.List;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private int arrowsLeft(GameHost host) {
		// The board's arrowsInHand list holds the arrows not yet shot.
		Object board = GameHost.get(host.play(), "arrowInHandBoard");
		return ((List<?>) GameHost.get(board, "arrowsInHand")).size();
	}

	@Test
	public void missShrinksBoardThenHitPopsAndWinsTwoStars() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		assertFalse(host.banner().isShown());
		// Level 0 starts with two arrows on the board.
		assertEquals(2, arrowsLeft(host));

		host.miss();
		assertEquals(1, host.played(R.raw.arrow_shoot));
		assertEquals(0, host.played(R.raw.bubble_pop));
		// A miss uses one arrow and the level keeps running.
		assertEquals(1, arrowsLeft(host));
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, host.play().levelStatus);

		host.hit();
		assertEquals(1, host.played(R.raw.bubble_pop));
		// 2 shots with thresholds 1,2,3: the second threshold is the first met.
		assertEquals(2, host.play().successStar);
		assertEquals(PlayScreen.LEVEL_FINISH_STATUS_SUCCESS, host.play().levelFinishStatus);
		assertEquals(1, host.popup().type);
		assertEquals(1, host.played(R.raw.level_completed));
		// The level's stars are saved under "level0", and the next level's index becomes the last
		// open one.
		assertEquals(2, GameHost.prefs().getInt("level0", 0));
		assertEquals(1, GameHost.prefs().getInt("lastOpenLevelIndex", 0));
		assertFalse(host.renderer.dataSource.levels.get(1).isLocked);
	}

	@Test
	public void noThresholdMetGivesNoStars() {
		GameHost host = new GameHost().surface(800, 480);
		// Thresholds of 0 are never met, so a winning shot earns no stars.
		host.renderer.dataSource.levels.get(0).successStars = new int[] { 0, 0, 0 };
		host.openLevel(0).hit();
		assertEquals(PlayScreen.LEVEL_FINISH_STATUS_SUCCESS, host.play().levelFinishStatus);
		assertEquals(0, host.play().successStar);
	}

	@Test
	public void outOfArrowsFails() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		// Three misses use up the level's arrows, which fails the level with popup type 2 and
		// saves no stars.
		host.miss().miss().miss();
		assertEquals(PlayScreen.LEVEL_FINISH_STATUS_FAILED, host.play().levelFinishStatus);
		assertEquals(2, host.popup().type);
		assertEquals(1, host.played(R.raw.level_lost));
		assertEquals(0, GameHost.prefs().getInt("level0", 0));
		assertTrue(host.renderer.dataSource.levels.get(1).isLocked);
	}

	@Test
	public void lastIconGoesWhileTheBoardStillSlides() {
		GameHost host = new GameHost().surface(800, 480).openLevel(0);
		ArrowInHandContainer board = GameHost.get(host.play(), "arrowInHandBoard");
		// Both icons are removed at once while the board is still sliding, and the level must not
		// end from that alone.
		board.removeFirstItem();
		board.removeFirstItem();
		host.frames(1);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, host.play().levelStatus);
	}

	@Test
	public void pipeHitPlaysGlass() {
		// The index is saved first so that level 3 is unlocked when the host loads progress.
		GameHost.prefs().edit().putInt("lastOpenLevelIndex", 3).commit();
		GameHost host = new GameHost().surface(800, 480).openLevel(3);
		// A shot at -2 degrees hits a pipe in level 3.
		host.shoot(-2, 45);
		assertEquals(1, host.played(R.raw.glass_hit));
	}

	@Test
	public void turnedPipeCollidesWhereItIsDrawn() {
		// A bare world with gravity (0, 50) and sleeping allowed; no renderer is needed, as the
		// Pipe gets null.
		World world = new World(new Vec2(0, 50), true);
		// Turned 90 degrees about (400, 100), the narrow pipe is drawn over x 200..400, y 100..116.
		new Pipe(null, world, new PipeData(PipeData.TYPE_NARROW, 400, 100, 200, 90));
		// The point is in world units at 30 game units each: (300, 108) becomes (10, 3.6), the
		// middle of the drawn pipe.
		assertTrue(world.getBodyList().getFixtureList().testPoint(new Vec2(300 / 30f, 108 / 30f)));
	}

	@Test
	public void movingBubbleStartsAfter50UpdatesAndFailsWhenItLeaves() {
		// The index is saved so that level 10 is unlocked; openLevel taps its thumb at column 0,
		// row 2 of the first page.
		GameHost.prefs().edit().putInt("lastOpenLevelIndex", 10).commit();
		GameHost host = new GameHost().surface(800, 480).openLevel(10);
		List<Bubble> bubbles = GameHost.get(host.play(), "bubbles");
		Bubble moving = bubbles.get(0);
		assertFalse(moving.isMoving);
		// The bubble starts moving once 50 updates have run.
		host.frames(50);
		assertTrue(moving.isMoving);
		// After 230 more frames it has left and the level has failed.
		host.frames(230);
		assertEquals(PlayScreen.LEVEL_FINISH_STATUS_FAILED, host.play().levelFinishStatus);
		assertEquals(2, host.popup().type);
	}
}
