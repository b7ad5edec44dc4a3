/*
 * Builds and runs one modal popup in one of three forms, chosen by type: level succeeded, level
 * failed, or paused. The constructor builds a semi-see-through full-screen cover, a 512x256 panel
 * at (144, 105), a level number, and the buttons for that form. Succeeded adds three stars and a
 * next button that exists only when another level follows. Paused adds a play button and a sound
 * toggle. onTouchEvent sends ACTION_UP positions to the form's buttons. update then turns the
 * first button found touched into a one-frame click flag and disables input. The caller reads the
 * flags after update.
 */
package com.peldedex.bubblearchery.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.component.screen.Background;
import com.peldedex.bubblearchery.component.screen.InnockButton;
import com.peldedex.bubblearchery.component.screen.OnOffButton;
import com.peldedex.bubblearchery.component.screen.PopupLevelNum;
import com.peldedex.bubblearchery.component.screen.PopupStar;
import com.peldedex.bubblearchery.data.TextureSource;

public class LevelTransitionPopupScreen {

	private static final String TAG = "LevelTransitionPopup";

	/**
	 * The constructor, update, draw and onTouchEvent each handle only these three values.
	 */
	public static final int TYPE_SUCCEEDED = 1;
	public static final int TYPE_FAILED = 2;
	public static final int TYPE_PAUSED = 3;
	
	private GL2GameSurfaceRenderer renderer;
	private Background trBackground;
	private Background background;
	private PointF position = new PointF(144.0f, 105.0f);
	private PopupLevelNum popupLevelNum;
	private InnockButton levelButton;
	private InnockButton restartButton;
	private InnockButton nextButton;
	private InnockButton playButton;
	private InnockButton helpButton;
	private OnOffButton soundButton;
	/**
	 * Filled only for TYPE_SUCCEEDED, and draw reads the stars only in that case.
	 */
	private PopupStar[] popupStars = new PopupStar[3];

	/**
	 * These flags are cleared at the start of each update. The else-if chains there set at most
	 * one of them per update.
	 */
	public boolean isLevelButtonClicked = false;
	public boolean isRestartButtonClicked = false;
	public boolean isNextButtonClicked = false;
	public boolean isPlayButtonClicked = false;
	public boolean isHelpButtonClicked = false;

	public int type;
	/**
	 * Stays false until the constructor has built every part, and is set back to false once any
	 * click flag is raised.
	 */
	private boolean enabled = false;
	
	
	public LevelTransitionPopupScreen(
		GL2GameSurfaceRenderer renderer, 
		int type, 
		int levelIndex,
		int star
	) {
		this.renderer = renderer;
		this.type = type;
		int i;
		
		trBackground = new Background(
			renderer,
			new PointF(0.0f, 0.0f),
			new PointF(1024.0f, 512.0f),
			renderer.textureSource.commonTextures[TextureSource.TRANSPARENT_COVER]
		);
		
		switch(type) {
			case TYPE_SUCCEEDED :
				background = new Background(
					renderer,
					this.position,
					new PointF(512.0f, 256.0f),
					renderer.textureSource.levelTransitionPopupTextures[TextureSource.LEVEL_TRANSITION_POPUP_COMPLETED_BG]
				);
				
				// The first star stars are lit. For example, star = 2 lights the stars at x 330
				// and 400 and leaves the one at x 470 off, all at y 240.
				for(i = 0; i < 3; i++) {
					boolean isStarOn = false;
					if(i < star) {
						isStarOn = true;
					}
					popupStars[i] = new PopupStar(
						renderer,
						new PointF(i*70 + 330, 240),
						isStarOn
					);
				}
				
				// The next button exists only when another level follows. For example, with 20
				// levels, index 19 takes the else branch: there is no next button, and the level
				// and restart buttons are centered at x 300 and 435 instead of 170 and 255.
				if(levelIndex < renderer.dataSource.levels.size() - 1) {
					levelButton = new InnockButton(
						renderer,
						170.0f,
						272.0f,
						renderer.textureSource.commonTextures[TextureSource.LEVEL_BTN],
						new RectF(0.0f, 0.0f, 70.0f, 70.0f),
						new RectF(0.0f, 0.0f, 128.0f, 128.0f)
					);
					
					restartButton = new InnockButton(
						renderer,
						255.0f,
						272.0f,
						renderer.textureSource.commonTextures[TextureSource.RESTART_BTN],
						new RectF(0.0f, 0.0f, 70.0f, 70.0f),
						new RectF(0.0f, 0.0f, 128.0f, 128.0f)
					);
					
					nextButton = new InnockButton(
						renderer,
						528.0f,
						260.0f,
						renderer.textureSource.commonTextures[TextureSource.NEXT_BTN],
						new RectF(0.0f, 0.0f, 90.0f, 98.0f),
						new RectF(0.0f, 0.0f, 128.0f, 128.0f)
					);
				} else {
					levelButton = new InnockButton(
						renderer,
						300.0f,
						272.0f,
						renderer.textureSource.commonTextures[TextureSource.LEVEL_BTN],
						new RectF(0.0f, 0.0f, 70.0f, 70.0f),
						new RectF(0.0f, 0.0f, 128.0f, 128.0f)
					);
					
					restartButton = new InnockButton(
						renderer,
						435.0f,
						272.0f,
						renderer.textureSource.commonTextures[TextureSource.RESTART_BTN],
						new RectF(0.0f, 0.0f, 70.0f, 70.0f),
						new RectF(0.0f, 0.0f, 128.0f, 128.0f)
					);					
				}
				
				break;
			// A failed level gets the same centered two-button layout as the last succeeded level.
			case TYPE_FAILED :
				background = new Background(
					renderer,
					this.position,
					new PointF(512.0f, 256.0f),
					renderer.textureSource.levelTransitionPopupTextures[TextureSource.LEVEL_TRANSITION_POPUP_FAILED_BG]
				);

				levelButton = new InnockButton(
					renderer,
					300.0f,
					272.0f,
					renderer.textureSource.commonTextures[TextureSource.LEVEL_BTN],
					new RectF(0.0f, 0.0f, 70.0f, 70.0f),
					new RectF(0.0f, 0.0f, 128.0f, 128.0f)
				);
				
				restartButton = new InnockButton(
					renderer,
					435.0f,
					272.0f,
					renderer.textureSource.commonTextures[TextureSource.RESTART_BTN],
					new RectF(0.0f, 0.0f, 70.0f, 70.0f),
					new RectF(0.0f, 0.0f, 128.0f, 128.0f)
				);
				
				break;
			case TYPE_PAUSED :
				// Textures
				background = new Background(
					renderer,
					this.position,
					new PointF(512.0f, 256.0f),
					renderer.textureSource.levelTransitionPopupTextures[TextureSource.LEVEL_TRANSITION_POPUP_PAUSED_BG]
				);
				
				// Buttons
				levelButton = new InnockButton(
					renderer,
					170.0f,
					272.0f,
					renderer.textureSource.commonTextures[TextureSource.LEVEL_BTN],
					new RectF(0.0f, 0.0f, 70.0f, 70.0f),
					new RectF(0.0f, 0.0f, 128.0f, 128.0f)
				);
				
				
				restartButton = new InnockButton(
					renderer,
					255.0f,
					272.0f,
					renderer.textureSource.commonTextures[TextureSource.RESTART_BTN],
					new RectF(0.0f, 0.0f, 70.0f, 70.0f),
					new RectF(0.0f, 0.0f, 128.0f, 128.0f)
				);
				
				
				// The play button sits in the slot the next button uses. The sound toggle below it
				// starts from the stored sound setting.
				playButton = new InnockButton(
					renderer,
					528.0f,
					260.0f,
					renderer.textureSource.commonTextures[TextureSource.PLAY_BTN],
					new RectF(0.0f, 0.0f, 90.0f, 98.0f),
					new RectF(0.0f, 0.0f, 128.0f, 128.0f)
				);
				
				// On-off-buttons
				soundButton = new OnOffButton(
					renderer,
					1,
					new PointF(453.0f, 283.0f), 
					renderer.dataSource.getIsSoundOn(),
					renderer.textureSource.commonTextures[TextureSource.OBJECT_SOUND_SMALL_BTN_ON],
					renderer.textureSource.commonTextures[TextureSource.OBJECT_SOUND_SMALL_BTN_OFF]
				);
				
				break;
		}
		
		// The level number is built for every type at (161, 117).
		popupLevelNum = new PopupLevelNum(
			renderer,
			new PointF(161.0f, 117.0f),
			levelIndex
		);
		
		enabled = true;
	}

	public int getType() {
		return this.type;
	}

	public void update() {
		this.isLevelButtonClicked = false;
		this.isRestartButtonClicked = false;
		this.isNextButtonClicked = false;
		this.isPlayButtonClicked = false;
		this.isHelpButtonClicked = false;
		
		switch(type) {
			case TYPE_SUCCEEDED :
				// The checks run in order, so if two buttons report touched in the same frame,
				// only the first in the chain raises its flag.
				if(this.levelButton.getIsTouched()) {
					isLevelButtonClicked = true;
					enabled = false;
				} else if(this.restartButton.getIsTouched()) {
					isRestartButtonClicked = true;
					enabled = false;
				} else if(this.nextButton != null && this.nextButton.getIsTouched()) {
					isNextButtonClicked = true;
					enabled = false;
				}
				
				// These buttons are updated every frame whether or not they were touched.
				levelButton.update();
				restartButton.update();
				if(nextButton != null) {
					nextButton.update();
				}
				
				break;
			case TYPE_FAILED :
				if(this.levelButton.getIsTouched()) {
					isLevelButtonClicked = true;
					enabled = false;
				} else if(this.restartButton.getIsTouched()) {
					isRestartButtonClicked = true;
					enabled = false;
				}
				
				levelButton.update();
				restartButton.update();
				
				break;
			case TYPE_PAUSED :
				if(this.levelButton.getIsTouched()) {
					isLevelButtonClicked = true;
					enabled = false;
				} else if(this.restartButton.getIsTouched()) {
					isRestartButtonClicked = true;
					enabled = false;
				} else if(this.playButton.getIsTouched()) {
					isPlayButtonClicked = true;
					enabled = false;
				} else if(this.soundButton.getIsStateChanged()) {
					soundButton.update();
					if(soundButton.getIsOn()) {
						renderer.dataSource.setIsSoundOn(true);
						renderer.soundManager.loadAndPlayBackgroundSound(renderer.soundManager.backgroundSound);
					} else {
						renderer.dataSource.setIsSoundOn(false);
						renderer.soundManager.stopBackgroundSound();
					}
				}
				
				levelButton.update();
				playButton.update();
				break;
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glEnable(GLES20.GL_BLEND);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1f(renderer.iAlpha, 1.0f); 
		
		// The cover is drawn first so that it sits behind the panel, the level number and the
		// buttons.
		trBackground.draw(renderer);
		background.draw(renderer);
		popupLevelNum.draw(renderer);
		
		switch(type) {
			case TYPE_SUCCEEDED :
				for(int i = 0; i < 3; i++) {
					popupStars[i].draw(renderer);
				}
				
				restartButton.draw(renderer);
				levelButton.draw(renderer);
				
				if(nextButton != null) {
					nextButton.draw(renderer);
				}
				
				break;
			case TYPE_FAILED :
				restartButton.draw(renderer);
				levelButton.draw(renderer);
				
				break;
			case TYPE_PAUSED :
				levelButton.draw(renderer);
				restartButton.draw(renderer);
				playButton.draw(renderer);
				soundButton.draw(renderer);
				
				break;
		}
		
		GLES20.glDisable(GLES20.GL_BLEND);		
	}

	public void onTouchEvent(MotionEvent event) {
		if(enabled == false) {
			return;
		}
		
		// Only an action exactly equal to ACTION_UP is passed on, so presses, moves and secondary
		// pointers going up are ignored. The first pointer's position is used.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			final PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			
			switch(type) {
				case TYPE_SUCCEEDED :
					this.restartButton.onTouchEvent(event.getAction(), touchPos);
					this.levelButton.onTouchEvent(event.getAction(), touchPos);
					if(nextButton != null) {
						this.nextButton.onTouchEvent(event.getAction(), touchPos);					
					}
					break;
				case TYPE_FAILED :
					this.restartButton.onTouchEvent(event.getAction(), touchPos);
					this.levelButton.onTouchEvent(event.getAction(), touchPos);
					break;
				case TYPE_PAUSED :
					this.levelButton.onTouchEvent(event.getAction(), touchPos);
					this.restartButton.onTouchEvent(event.getAction(), touchPos);
					this.playButton.onTouchEvent(event.getAction(), touchPos);
					// The sound toggle takes only the position and decides for itself whether its
					// state changes.
					this.soundButton.onTouchEvent(touchPos);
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
		// Releases the cover, the panel and the level number.
		trBackground.destroy();
		background.destroy();
		popupLevelNum.destroy();
	}	
}
