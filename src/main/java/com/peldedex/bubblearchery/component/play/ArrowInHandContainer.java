/*
 * Keeps a row of arrow icons on a stretchable background and slides the row left when the first
 * icon is taken. removeFirstItem removes the head and starts a tween for the next icon; update,
 * called each frame, drives that icon's x from the tween, lines the rest up 25 apart behind it and
 * resizes the background to end 27 past the last icon.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.utils.Tween;

import java.util.ArrayList;

public class ArrowInHandContainer {

	private static final String TAG = "ArrowInHandContainer";
	private static final float POSITION_GAP = 25f;
	
	private ArrowInHandBack back;
	private ArrayList<ArrowInHand> arrowsInHand = new ArrayList<ArrowInHand>();
	private Tween arrowsMoveTween;
	public PointF position;
	
	public ArrowInHandContainer(GL2GameSurfaceRenderer renderer, PointF position, int arrowCount) {
		this.position = position;
		// The background shares this PointF. Example: arrowCount 3 gives width 72 and icons at
		// position.x + 22 and + 47, one icon fewer than arrowCount.
		back = new ArrowInHandBack(renderer, position, 22 + (arrowCount - 1) * POSITION_GAP);
		
		for (int i = 1; i < arrowCount; i++) {
			PointF arrowPos = new PointF(this.position.x + 22 + (i - 1) * POSITION_GAP, this.position.y + 3);
			arrowsInHand.add(new ArrowInHand(renderer, arrowPos));
		}
	}
	
	public void setPosition(PointF position) {
    	this.position = position;
    }
	
	public ArrowInHand removeFirstItem() {
		ArrowInHand arrowInHand = null;
		if (arrowsInHand.size() > 0) {
			// Start tween for other arrows
			if (arrowsInHand.size() > 1) {
				ArrowInHand secondArrowInHand = arrowsInHand.get(1);
				float[] startPos = {secondArrowInHand.position.x};
				float[] endPos = {secondArrowInHand.position.x - POSITION_GAP};
				// Targets the icon that becomes the head after the remove below; the duration
				// argument is 500.
				arrowsMoveTween = new Tween(startPos, endPos, 500, Tween.TYPE_NORMAL);
			} else {
				// The last icon goes, so a slide that an earlier removal started has nothing left
				// to move.
				arrowsMoveTween = null;
			}
			
			// Remove the first item
			arrowInHand = arrowsInHand.remove(0);
		}
		// Null when no icons remain.
		return arrowInHand;
	}
	
	public void update() {
		if (arrowsMoveTween != null) {
			// Move arrows
			arrowsMoveTween.update();
			for (int i = 0; i < arrowsInHand.size(); i++) {
				ArrowInHand arrowInHand = arrowsInHand.get(i);
				if (i == 0) {
					arrowInHand.position.x = arrowsMoveTween.positions[0];
				} else {
					arrowInHand.position.x = arrowsInHand.get(i - 1).position.x + POSITION_GAP;
				}
			}
			
			// Adjust the back
			ArrowInHand lastArrowInHand = arrowsInHand.get(arrowsInHand.size() - 1);
			// The list is never empty here, because removing the last icon clears the tween.
			// Example: one icon at position.x + 22 gives width 49.
			back.setWidth(lastArrowInHand.position.x + 27 - position.x);
			
			// Stop the tween
			if (arrowsMoveTween.isMotionFinished) {
				arrowsMoveTween = null;
			}
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		if (arrowsInHand.size() > 0) {
			// Background first so the icons draw over it; it is hidden once no icons remain.
			back.draw(renderer);
		}
		
		for (int i = 0; i < arrowsInHand.size(); i++) {
			arrowsInHand.get(i).draw(renderer);
		}
	}
	
	public void destroy() {
		back.destroy();
		while (arrowsInHand.size() > 0) {
			arrowsInHand.get(0).destroy();
			arrowsInHand.remove(0);
		}
	}
	
}
