/*
 * Draws the start menu as a single background image and maps ACTION_UP touches onto three
 * invisible hit areas for play, credits and more games. update reads those areas each call. Play
 * and credits set public flags that last one update and set enabled to false. The more-games area
 * opens a market search through the renderer's context and leaves the screen enabled.
 */
package com.peldedex.bubblearchery.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.component.screen.Background;
import com.peldedex.bubblearchery.component.screen.InvisibleButton;
import com.peldedex.bubblearchery.component.screen.OnOffButton;
import com.peldedex.bubblearchery.data.TextureSource;

public class StartScreen {

	private static final String TAG = "StartScreen";
	
	public boolean isPlayButtonPressed = false;
	public boolean isCreditButtonPressed = false;
	public boolean enabled = true;
	
	private GL2GameSurfaceRenderer renderer;
	private Background bg;
	private InvisibleButton playButton;
	private OnOffButton soundButton;
	private InvisibleButton creditButton;
	private InvisibleButton moreGamesButton;

	public StartScreen(GL2GameSurfaceRenderer renderer) {
		this.renderer = renderer;
		bg = new Background(renderer,	new PointF(0, 0),
				new PointF(1024, 512), renderer.textureSource.startScreenTextures[TextureSource.START_SCREEN_BG]);
		playButton = new InvisibleButton(new PointF(325, 149), new PointF(135, 135));
		// The credit and more-games areas are 100x100 squares placed on the background image,
		// either side of the 135x135 play area.
		creditButton = new InvisibleButton(new PointF(208, 203), new PointF(100, 100));
		moreGamesButton = new InvisibleButton(new PointF(476, 201), new PointF(100, 100));
	}

	public void update() {
		// Clearing the flags first means each press is reported for only one update call.
		isPlayButtonPressed = false;
		isCreditButtonPressed = false;
		
		if(playButton.getIsTouched()) {
			isPlayButtonPressed = true;
			enabled = false;
			playButton.update();
		}
		
		if(creditButton.getIsTouched()) {
			isCreditButtonPressed = true;
			enabled = false;
			creditButton.update();
		}
		
		// Unlike play and credits, this area leaves enabled true, so the menu still accepts
		// touches when the user comes back from the market.
		if(moreGamesButton.getIsTouched()) {
			moreGamesButton.update();
			Uri marketUri = Uri.parse("market://search?q=pub:Example Studio");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			// With no installed app for the market: scheme there is nothing to open, and the start
			// screen stays.
			try {
				renderer.context.startActivity(marketIntent);
			} catch(ActivityNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glEnable(GLES20.GL_BLEND);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1f(renderer.iAlpha, 1);
		
		bg.draw(renderer);

		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public void onTouchEvent(MotionEvent event) {
		if(enabled == false) return;
		// A press registers only on release, using coordinates scaled by the renderer to the
		// game's own coordinate space.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			playButton.onTouchEvent(touchPos);
			creditButton.onTouchEvent(touchPos);
			moreGamesButton.onTouchEvent(touchPos);
		}
	}
	
	/**
	 * Only the background holds drawable resources; the invisible buttons have nothing to free.
	 */
	public void destroy() {
		bg.destroy();
	}
}
