/*
 * Shows a quit confirmation and reports which of its two answers was tapped. onTouchEvent forwards
 * the scaled position of each ACTION_UP to two invisible hit areas on the popup image. update
 * turns their touched state into the public isYesButtonClicked and isNoButtonClicked flags. After
 * either answer, enabled becomes false and later touches are ignored.
 */
package com.peldedex.bubblearchery.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.component.screen.Background;
import com.peldedex.bubblearchery.component.screen.InvisibleButton;
import com.peldedex.bubblearchery.data.TextureSource;

public class QuitPopupScreen {

	private static final String TAG = "QuitPopupScreen";
	
	public boolean isYesButtonClicked = false;
	public boolean isNoButtonClicked = false;
	public boolean enabled = false;
	
	private GL2GameSurfaceRenderer renderer;
	private Background trBackground;
	private Background background;
	private InvisibleButton yesButton;
	private InvisibleButton noButton;

	public QuitPopupScreen(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		// The transparent cover spans the whole 1024x512 area and is drawn before the popup
		// background, so it lies between that background and whatever was drawn earlier.
		trBackground = new Background(renderer,	new PointF(0, 0),
				new PointF(1024, 512), renderer.textureSource.commonTextures[TextureSource.TRANSPARENT_COVER]);
		
		background = new Background(renderer,	new PointF(144, 124),
				new PointF(512, 256), renderer.textureSource.quitPopupTextures[TextureSource.QUIT_POPUP_BG]);
		// The buttons draw nothing themselves; their 70x70 areas sit on the popup image at x 178
		// and x 557.
		yesButton = new InvisibleButton(new PointF(178, 277), new PointF(70, 70));
		noButton = new InvisibleButton(new PointF(557, 277), new PointF(70, 70));
		enabled = true;
	}

	public void update() {
		// Clearing the flags at the start means each answer is reported for a single update call.
		isYesButtonClicked = false;
		isNoButtonClicked = false;
		
		if(yesButton.getIsTouched()) {
			isYesButtonClicked = true;
			enabled = false;
			yesButton.update();
		}
		
		if(noButton.getIsTouched()) {
			isNoButtonClicked = true;
			enabled = false;
			noButton.update();
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glEnable(GLES20.GL_BLEND);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1f(renderer.iAlpha, 1);
		
		trBackground.draw(renderer);
		background.draw(renderer);

		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public void onTouchEvent(MotionEvent event) {
		if(enabled == false) return;
		// Only ACTION_UP counts, so a tap registers when the finger lifts.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			yesButton.onTouchEvent(touchPos);
			noButton.onTouchEvent(touchPos);
		}
	}
	
	/**
	 * Only the two backgrounds hold drawable resources; the invisible buttons have none to free.
	 */
	public void destroy() {
		trBackground.destroy();
		background.destroy();
	}
}
