/*
 * Runs the credits screen: a full-screen background, a block of credit details that scrolls
 * vertically, and a back button drawn on top. Each update moves the credits by one unit and wraps
 * them around, but only while no finger is held down. While a finger is down, onTouchEvent drags
 * the credits instead. Lifting the finger passes its position to the back button. The next update
 * sees the button touched, raises isBackButtonPressed for that one frame and sets enabled to false
 * so no later touches get through. The caller is expected to read the flag right after update.
 */
package com.peldedex.bubblearchery.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.component.screen.Background;
import com.peldedex.bubblearchery.component.screen.CreditDetails;
import com.peldedex.bubblearchery.component.screen.InnockButton;
import com.peldedex.bubblearchery.data.TextureSource;

public class CreditScreen {

	private static final String TAG = "CreditScreen";

	/**
	 * Cleared at the start of every update, so it is true only for the one update in which the
	 * back button reported a touch.
	 */
	public boolean isBackButtonPressed = false;
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	private InnockButton backButton;
	private CreditDetails creditDetails;
	/**
	 * Set to false once the back button fires. From then on onTouchEvent returns at once and the
	 * credits can no longer be dragged.
	 */
	public boolean enabled = true;

	
	public CreditScreen(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		
		background = new Background(
			renderer,
			new PointF(0.0f, 0.0f),
			new PointF(1024.0f, 512.0f),
			renderer.textureSource.creditScreenTextures[TextureSource.CREDIT_SCREEN_BG]
		);
		
		backButton = new InnockButton(
			renderer,
			15.0f,
			400.0f,
			renderer.textureSource.commonTextures[TextureSource.BACK_BTN],
			new RectF(0.0f, 0.0f, 76.0f, 76.0f),
			new RectF(0.0f, 0.0f, 128.0f, 128.0f)
		);
		
		// The credits start at (144, 150), and their position.y is changed directly by both update
		// and onTouchEvent.
		creditDetails = new CreditDetails(
			renderer,
			new PointF(144.0f, 150.0f)
		);
		
	}
	
	public void update() {
		// Reset first, so a press seen in an earlier frame is not reported again.
		isBackButtonPressed = false;
		
		if(backButton.getIsTouched()) {
			isBackButtonPressed = true;
			backButton.update();
			enabled = false;
		} 
		
		// mActivePointerId is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so the
		// automatic scroll pauses for exactly as long as a finger is dragging.
		if(mActivePointerId == INVALID_POINTER_ID) {
			creditDetails.position.y -= 1.0f;
			// Wraps once the whole block has moved past the top edge. For example, with a height
			// of 600, the check first passes when y reaches -601, and y is reset to
			// GAME_SCREEN_HEIGHT.
			if(creditDetails.position.y < -creditDetails.height) {
				creditDetails.position.y = GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT;
			}
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		// Blending stays on only for these three draws, and the alpha uniform is set to 1.0 first.
		// Draw order puts the background at the back and the button in front.
		GLES20.glEnable(GLES20.GL_BLEND);
		 
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1f(renderer.iAlpha, 1.0f); 
		
		background.draw(renderer);
		creditDetails.draw(renderer);
		backButton.draw(renderer);
		
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	/**
	 * ==========================
	 * SECTION: PAGE MOVE SETTINGS
	 * ==========================
	 */
	
	private float lastTouchY;
	/**
	 * -1 is the sentinel for "no finger is being tracked".
	 */
	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	
	public void onTouchEvent(MotionEvent event) {
		if(enabled == false) {
			return;
		}
		
		int pointerIndex;
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final PointF scaledTouchLocation = 
					renderer.getScaledTouchLocation(event.getX(), event.getY());
				// Stores the scaled start y, so that the first ACTION_MOVE measures its delta from
				// the touch-down point rather than from a stale value.
				lastTouchY = scaledTouchLocation.y;

				// Save the ID of this pointer
				mActivePointerId = event.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Find the index of the active pointer and fetch its position
				if (mActivePointerId != INVALID_POINTER_ID) {
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final PointF scaledTouchLocation = 
						renderer.getScaledTouchLocation(event.getX(pointerIndex), event.getY(pointerIndex));

					// The finger's movement since the last event, in scaled game units. For
					// example, going from y 200 to 215 gives dy = 15.
					final float dy = scaledTouchLocation.y - lastTouchY;

					// Dragging wraps the same way the automatic scroll does. A step that would
					// push y above GAME_SCREEN_HEIGHT jumps to -height, and a step that would go
					// below -height jumps to GAME_SCREEN_HEIGHT. Any other step just adds dy.
					if(creditDetails.position.y + dy > GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT) {
						creditDetails.position.y = -creditDetails.height;
					} else if(creditDetails.position.y + dy < -creditDetails.height) {
						creditDetails.position.y = GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT;
					} else {
						creditDetails.position.y += dy;
					}

					// Moves the reference point forward, so each ACTION_MOVE adds only its own
					// step and not the total distance since touch-down.
					lastTouchY = scaledTouchLocation.y;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (mActivePointerId != INVALID_POINTER_ID) {
					pointerIndex = event.findPointerIndex(mActivePointerId);
					// Only the release is forwarded to the back button, using the tracked
					// pointer's scaled position. Pressing and dragging never trigger it.
					final PointF scaledTouchLocation = 
						renderer.getScaledTouchLocation(event.getX(pointerIndex), event.getY(pointerIndex));
					
					// Buttons
					backButton.onTouchEvent(event.getAction(), scaledTouchLocation);
					
					mActivePointerId = INVALID_POINTER_ID;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				break;
				
			case MotionEvent.ACTION_POINTER_UP: {
				// Pulls the index of the pointer that went up out of the masked action bits.
				pointerIndex = (event.getAction() & 
						  MotionEvent.ACTION_POINTER_INDEX_MASK) 
						    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);

				// When the tracked finger lifts and another stays down, tracking moves to the
				// other pointer: index 1 if index 0 lifted, otherwise index 0.
				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			        
					// lastTouchY is rebased to the new pointer's y, so the next move does not jump
					// by the distance between the two fingers.
					final PointF scaledTouchLocation = 
						renderer.getScaledTouchLocation(event.getX(newPointerIndex), event.getY(newPointerIndex));
					lastTouchY = scaledTouchLocation.y;
			        
					mActivePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}						
		}		
	}
	
	
	/**
	 * ==========================
	 * SECTION: DISPOSE
	 * ==========================
	 */

	public void destroy() {
		// Releases the background and the credit details.
		background.destroy();
		creditDetails.destroy();
	}
	
}
