/*
 * Checks game rules outside the screens: the data source's saved progress, the bow's limits on aim
 * and force, and a tween reaching its end values. Each part is built directly on the Robolectric
 * application.
 */
package com.peldedex.bubblearchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.component.play.Bow;
import com.peldedex.bubblearchery.data.BowData;
import com.peldedex.bubblearchery.data.DataSource;
import com.peldedex.bubblearchery.utils.Tween;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void dataSourceKeepsOnlyImprovementsAndMovesForward() {
		DataSource data = new DataSource(RuntimeEnvironment.getApplication());
		// A lower star count for the same level does not replace the higher one, and the last open
		// level index does not go back from 3 to 1.
		data.saveLevelStar(2, 2);
		data.saveLevelStar(2, 1);
		data.saveLastOpenLevelIndex(3);
		data.saveLastOpenLevelIndex(1);
		assertEquals(2, GameHost.prefs().getInt("level2", 0));
		assertEquals(3, GameHost.prefs().getInt("lastOpenLevelIndex", 0));

		// A fresh data source reloads from preferences: level 3, the last open index, is unlocked,
		// and level 4 stays locked.
		DataSource loaded = new DataSource(RuntimeEnvironment.getApplication());
		assertEquals(2, loaded.levels.get(2).starCount);
		assertFalse(loaded.levels.get(3).isLocked);
		assertTrue(loaded.levels.get(4).isLocked);
	}

	/**
	 * Builds a bow at (100, 300) from the first arrow-bow structure, presses at the given point
	 * and runs one update so that the aim and force are computed.
	 */
	private Bow pull(float x, float y) {
		DataSource data = new DataSource(RuntimeEnvironment.getApplication());
		Bow bow = new Bow(null, new BowData(100, 300), data.arrowBowStructures[0].bowStructure);
		bow.onTouchEvent(MotionEvent.ACTION_DOWN, new PointF(x, y));
		bow.update();
		return bow;
	}

	@Test
	public void bowClampsAimAndForce() {
		// Pulled far up-left: the aim stops at 40 degrees down, the force at 45.
		Bow bow = pull(40, 220);
		assertEquals(Math.PI / 4.5, bow.angleRadian, 1e-5);
		assertEquals(45f, bow.force, 0f);
		// Pulled down-right: the aim stops at straight up; inside the bow the force is 0.
		bow = pull(110, 310);
		// With y pointing down the screen, 1.5 pi points straight up.
		assertEquals(Math.PI * 1.5, bow.angleRadian, 1e-5);
		assertEquals(0f, bow.force, 0f);
		// Too far from the bow: no pull starts.
		bow = pull(300, 300);
		bow.onTouchEvent(MotionEvent.ACTION_UP, new PointF(300, 300));
		bow.update();
		assertFalse(bow.isReleased);
	}

	@Test
	public void tweenEndsOnItsTargetsBothWays() throws InterruptedException {
		// One value rises and one falls; the sleep lets the duration pass before the single
		// update, which must land each value exactly on its target.
		Tween tween = new Tween(new float[] { 10, 50 }, new float[] { 50, 10 }, 1, Tween.TYPE_NORMAL);
		Thread.sleep(5);
		tween.update();
		assertTrue(tween.isMotionFinished);
		assertEquals(50f, tween.positions[0], 0f);
		assertEquals(10f, tween.positions[1], 0f);
	}
}
