/*
 * Runs a game on a GLSurfaceView: the GL callbacks build one textured shader program, fit a fixed
 * 800x480 game area into whatever surface size arrives, and run update then draw once per frame.
 * Two indices, one for the main screen and one for the popup, choose which screen objects get
 * updated, drawn and given touch events. update switches screens by creating the next one with its
 * textures and destroying the old one with its textures. Back presses and interstitial-ad closes
 * come in as flags set from outside and are consumed inside update, while level results are saved
 * through DataSource and ad placement is steered through GameActivity.
 */
package com.peldedex.bubblearchery;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.data.DataSource;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.screen.CreditScreen;
import com.peldedex.bubblearchery.screen.LevelSelectionScreen;
import com.peldedex.bubblearchery.screen.LevelTransitionPopupScreen;
import com.peldedex.bubblearchery.screen.PlayScreen;
import com.peldedex.bubblearchery.screen.QuitPopupScreen;
import com.peldedex.bubblearchery.screen.StartScreen;
import com.peldedex.bubblearchery.sound.SoundManager;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2GameSurfaceRenderer implements GLSurfaceView.Renderer {
	// time management
	private static final int FRAME_PERIOD = 1000 / 50; // the frame period
	private static final int MAX_FPS = 50; // desired fps
	/**
	 * Caps the catch-up loop in onDrawFrame, so one frame runs at most six updates: the normal one
	 * plus five more.
	 */
	private static final int MAX_FRAME_SKIPS = 5; // maximum number of frames to be skipped
	
	// Game area is 800x480 (ratio 5:3 = 1.6666666)
	private static final float GAME_AREA_RATIO = 1.6666666f;
	/**
	 * Game coordinates that screens work in. orthoM maps this box to the viewport, and
	 * getScaledTouchLocation maps touches back into it.
	 */
	public static final int GAME_SCREEN_WIDTH = 800;
	public static final int GAME_SCREEN_HEIGHT = 480;
	
	private static final String TAG = "GL2GameSurfaceRenderer";
	
	// Device Dimension
	private int deviceScreenWidth = 800;
	private int deviceScreenHeight = 480;
	/**
	 * Device pixels per game unit. onSurfaceChanged sets it and getScaledTouchLocation divides by
	 * it, so the two must stay in step.
	 */
	private float projectionScale = 1.0f;
	
	/**
	 * Viewport rectangle in device pixels, with its origin at the bottom left as glViewport
	 * expects.
	 */
	private int projectedScreenX = 0;
	private int projectedScreenY = 0;
	private int projectedScreenWidth = GAME_SCREEN_WIDTH;
	private int projectedScreenHeight = GAME_SCREEN_HEIGHT;
	
	// Main Screens and its Index
	private int mainScreenIndex = 0;
	/**
	 * mainScreenIndex holds one of these. The switches in onSurfaceCreated, update, draw and
	 * onTouchEvent branch on it, and a value with no case there updates and draws no main screen.
	 */
	private static final int MAIN_SCREEN_START_INDEX = 0;
	private static final int MAIN_SCREEN_CREDIT_INDEX = 1;
	private static final int MAIN_SCREEN_LEVEL_SELECTION_INDEX = 2;
	private static final int MAIN_SCREEN_PLAY_INDEX = 3;
	private static final int MAIN_SCREEN_LEAVING_INDEX = 4;
	
	// Popup Screens and its Index
	private int popupScreenIndex = 0;
	/**
	 * Of these values, only the quit and level transition ones have branches in update, draw and
	 * onTouchEvent. With any other value no popup is updated, drawn or touched.
	 */
	private static final int POPUP_SCREEN_NOTHING_INDEX = 0;
	private static final int POPUP_SCREEN_LEVEL_TRANSITION_INDEX = 1;
	private static final int POPUP_SCREEN_QUIT_INDEX = 2;
	private static final int POPUP_SCREEN_HELP_INDEX = 3;
	
	// Level Nos
	private int levelIndex = 0;
	
	// individual and popup screen
	private StartScreen startScreen;
	private CreditScreen creditScreen;
	private LevelSelectionScreen levelSelectionScreen;
	private PlayScreen playScreen;
	
	private QuitPopupScreen quitPopupScreen;
	private LevelTransitionPopupScreen levelTransitionPopupScreen;
	
	// For activity handling
	private boolean isDeviceBackButtonPressed = false;
	
	// to check surface created
	private int surfaceCreatedCount = 0;
	
	// MVP Matrix
	public float[] m_fIdentity = new float[16];
	/**
	 * The camera matrix is set in onSurfaceCreated and the projection in onSurfaceChanged, so both
	 * are rebuilt whenever the surface is.
	 */
	public float[] m_fViewMatrix = new float[16];
	public float[] m_fProjMatrix = new float[16];
	public float[] m_fVPMatrix = new float[16];
	// Projection * view * model. Matrix.multiplyMM leaves its result undefined where it overlaps an
	// operand, so the last product goes here rather than back into m_fVPMatrix.
	public float[] m_fMVPMatrix = new float[16];
	
	// Uniform variable
	public int iVPMatrix;
	
	// Attribute and uniform variables
	public int iAlpha;
	/**
	 * Queried from the linked program in onSurfaceCreated. A new GL context makes old values
	 * meaningless, so they are read again there each time.
	 */
	public int iPosition;
	public int iTexCoords;
	public int iTexLoc;
	
	// Program Id
	public int iProgId;
	
	// Context from GameActivity
	public Context context;
	
	// Data source for retrieving data
	public DataSource dataSource;
	
	// Texture source for loading textures
	public TextureSource textureSource;
	
	// Sound manager
	public SoundManager soundManager;
	
	/**
	 * Set when an interstitial is shown after a level ends and cleared when update sees the close
	 * flag. While it is true the play screen is frozen and its branch in update is skipped.
	 */
	boolean showingFullScreenAd = false;
	boolean isInterstitialAdJustClosed = false;
	
	/**
	 * Starts at construction time, so canShowFullScreenAd refuses an ad during the first 40
	 * seconds of the renderer's life.
	 */
	private Long lastTimeOfFullScreenAd = new Date().getTime();
	
	/**
	 * Only objects that need no GL context are made here. TextureSource waits for
	 * onSurfaceCreated, which makes a new one for every surface.
	 */
	public GL2GameSurfaceRenderer(Context c) {
		context = c;
		
		dataSource = new DataSource(context);
		soundManager = new SoundManager(this);
	}

	/**
	 * The play screen is the one case handled differently. Its PlayScreen object and level state
	 * are kept and only its textures are reloaded, while the start, credit and level selection
	 * screens are built anew from their defaults.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated ");
		
		// This runs on every surface creation. GL objects from an earlier context do not survive,
		// so the program, the textures and the screen and popup in use are rebuilt here.
		surfaceCreatedCount ++;
		
		// Set the background color to black
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		// Enable depth test
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				
		// Accept fragment if it closer to the camera than the former one
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		
		// Factors for premultiplied-alpha colour: the source is added as it is and the destination
		// is scaled by one minus the source alpha.
		GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// eye
		float eyeX = 0;
		// Eye at (0, -480, -5) looking along +Z with up +Y. setLookAtM then gives the side vector
		// (-1,0,0), so eye-space x = -world x and eye-space y = world y + 480. Against orthoM's
		// 0..800 by 0..480 box with near 1 and far 10, that leaves world x from -800 to 0, y from
		// -480 to 0 and z from -4 to 5 visible.
		float eyeY = - GAME_SCREEN_HEIGHT;
		float eyeZ = - 5;
		
		// look direction
		float lookX = 0;
		float lookY = - GAME_SCREEN_HEIGHT;
		float lookZ = 1;
		
		// up direction
		float upX = 0;
		float upY = 1;
		float upZ = 0;
		
		Matrix.setLookAtM(m_fViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
		
		// The vertex stage applies the single u_VPMatrix to each position. The fragment stage
		// samples the texture and scales its alpha only when a_alpha is below 1.0 and the texel is
		// not fully transparent, so 1.0 draws the texture unchanged.
		String strVShader = "attribute vec4 a_position;attribute vec2 a_texCoords;uniform mat4 u_VPMatrix;varying vec2 v_texCoords;" +
				"void main(){gl_Position = u_VPMatrix * a_position;v_texCoords = a_texCoords;}";			
		String strFShader = "precision mediump float;precision mediump float;varying vec2 v_texCoords;uniform sampler2D u_texId;uniform float a_alpha;" +
				"void main(){gl_FragColor = texture2D(u_texId, v_texCoords);if(a_alpha < 1.0 && gl_FragColor.w > 0.0){gl_FragColor.w = gl_FragColor.w * a_alpha;}}";
		
		iProgId = OpenGLUtils.LoadProgram(strVShader, strFShader);
		
		// Get variable location on shader program
		iPosition = GLES20.glGetAttribLocation(iProgId, "a_position");
		iAlpha = GLES20.glGetUniformLocation(iProgId, "a_alpha");
		iTexCoords = GLES20.glGetAttribLocation(iProgId, "a_texCoords");
		iTexLoc = GLES20.glGetUniformLocation(iProgId, "u_texId");
		iVPMatrix = GLES20.glGetUniformLocation(iProgId, "u_VPMatrix");
		
		// This program is made current and both attribute arrays are enabled once per context, not
		// per draw.
		GLES20.glUseProgram(iProgId);
		GLES20.glEnableVertexAttribArray(iPosition);
		GLES20.glEnableVertexAttribArray(iTexCoords);
		
		textureSource = new TextureSource(context);
		
		textureSource.loadCommonTextures();
		
		// Rebuilds the screen the game was on when the old context was lost, so the player comes
		// back to the same place.
		switch(mainScreenIndex) {
			case MAIN_SCREEN_START_INDEX:
				createStartScreen();
				break;
				
			case MAIN_SCREEN_CREDIT_INDEX:
				createCreditScreen();
				break;
				
			case MAIN_SCREEN_LEVEL_SELECTION_INDEX:
				createLevelSelectionScreen();
				break;
				
			case MAIN_SCREEN_PLAY_INDEX:
				textureSource.loadPlayScreenTextures();
				playScreen.reloadTextures();
				break;
		}
		
		// The quit popup is opened only from the start screen branch of update, so the start
		// screen made above is the one behind it. It is disabled so that it ignores input while
		// the popup is up.
		if(popupScreenIndex == POPUP_SCREEN_QUIT_INDEX) {
			startScreen.enabled = false;
			createQuitPopupScreen();
		}
		else if(levelTransitionPopupScreen != null) {
			// The type is kept: a popup that is open, or waits for an interstitial, stays as it was.
			textureSource.loadLevelTransitionPopupTextures();
			// Needs playScreen, since transition popups are only created while in play. The stored
			// levelIndex and the play screen's star count are passed again so the rebuilt popup
			// shows the same level.
			levelTransitionPopupScreen = new LevelTransitionPopupScreen(this, levelTransitionPopupScreen.type, levelIndex, playScreen.successStar);
		}
	}

	/**
	 * Letterboxes the game area. Example 1920x1080: the ratio 1.78 is at least 1.667, so the scale
	 * is 1080/480 = 2.25, the width 1800 and X = (1920-1800)/2 = 60, which centres the area
	 * horizontally. Example 1024x768: the ratio 1.33 takes the else branch, so the scale is 1.28,
	 * the height is (int)614.4 = 614 and Y = (int)(768-614.4) = 153. Because viewport y counts
	 * from the bottom, this pins the area to the top of the screen.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		float deviceScreenRatio = (float)width / height;
		
		// Set viewport
		projectedScreenWidth = width;
		deviceScreenWidth = width;
		
		projectedScreenHeight = height;
		deviceScreenHeight = height;
		
		if(deviceScreenRatio >= GAME_AREA_RATIO) {
			projectionScale = height/(float)GAME_SCREEN_HEIGHT;
			
			projectedScreenWidth = (int)(projectionScale * GAME_SCREEN_WIDTH);
			projectedScreenX = (int) ((width - projectionScale * GAME_SCREEN_WIDTH) / 2);
			projectedScreenY = 0;
		}
		else {
			projectionScale = width/(float)GAME_SCREEN_WIDTH;
			
			projectedScreenHeight = (int)(projectionScale * GAME_SCREEN_HEIGHT);
			projectedScreenY = (int) (height - projectionScale * GAME_SCREEN_HEIGHT);
			projectedScreenX = 0;
		}
		
		Log.d(TAG, "projectedScreenX : " + projectedScreenX + ", projectedScreenY : " + projectedScreenY + ", projectedScreenWidth : " + projectedScreenWidth + ", projectedScreenHeight : " + projectedScreenHeight);
		
		GLES20.glViewport(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);
		GLES20.glScissor(projectedScreenX, 0, projectedScreenWidth, projectedScreenHeight);
		
		// The projection always covers the fixed 800x480 box. Only the viewport changes with the
		// device, so the game keeps its aspect ratio on every screen.
		Matrix.orthoM(m_fProjMatrix, 0, 0, GAME_SCREEN_WIDTH, 0, GAME_SCREEN_HEIGHT, 1, 10);
	}
	
	/**
	 * Called from outside the GL callbacks. Music is stopped only if sound is on, and a level in
	 * progress is paused. If that leaves the level status at paused, the next play update opens
	 * the paused popup.
	 */
	public void onSurfacePaused() {	
		if(dataSource.getIsSoundOn()) {
			soundManager.stopBackgroundSound();
		}
		
		if(mainScreenIndex == MAIN_SCREEN_PLAY_INDEX) {
			playScreen.pause();
		}
	}
	
	/**
	 * Restarts only the music. A paused level stays paused until the player presses play in its
	 * popup.
	 */
	public void onSurfaceResumed() {
		if(dataSource.getIsSoundOn()) {
			soundManager.loadAndPlayBackgroundSound(soundManager.backgroundSound);
		}
	}

	/**
	 * Fixed-step loop at 20 ms. If update plus draw take 12 ms, the thread sleeps 8 ms. If they
	 * take 50 ms, sleepTime is -30, so the loop runs update at -30 and at -10 and stops at +10,
	 * which is two extra updates with no drawing. Sleeping here holds up the GL thread, which
	 * paces the frame rate.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		long beginTime; // the time when the cycle begun
		long timeDiff; // the time it took for the cycle to execute
		int sleepTime; // ms to sleep (<0 if we're behind)
		int framesSkipped; // number of frames being skipped
		
		beginTime = System.currentTimeMillis();
		framesSkipped = 0;
		
		// Update the position of the object
		update();

		// Render the frame
		draw();
		
		// Calculate how long did the cycle take
		timeDiff = System.currentTimeMillis() - beginTime; 
				
		// Calculate sleep time
		sleepTime = (int) (FRAME_PERIOD - timeDiff);
		
		if (sleepTime > 0) {
			// if sleepTime > 0 we're OK
			try {
				// Send the thread to sleep for a short period
				// very useful for battery saving
				Thread.sleep(sleepTime);
				} catch (InterruptedException e) {}
		}
	
		// Each pass brings the lag closer to zero by one frame period and counts one skipped
		// frame; MAX_FRAME_SKIPS bounds the count.
		while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
			// we need to catch up
			update(); // update without rendering
			sleepTime += FRAME_PERIOD; // add frame period to check if in next frame
			framesSkipped++;
		}
	}
	
	// create and destroy
	private void createStartScreen() {
		// Every create method loads the screen's textures before building the screen, and every
		// destroy method destroys the screen before unloading its textures. Each screen also moves
		// the banner ad to suit its layout.
		textureSource.loadStartScreenTextures();
		
		startScreen = new StartScreen(this);
		
		((GameActivity)context).changeAdPosition(Gravity.BOTTOM | Gravity.LEFT);
	}
	
	private void destroyStartScreen() {
		startScreen.destroy();
		startScreen = null;
		
		textureSource.unloadStartScreenTextures();
	}
	
	private void createCreditScreen() {
		textureSource.loadCreditScreenTextures();
		
		creditScreen = new CreditScreen(this);
		
		((GameActivity)context).changeAdPosition(Gravity.BOTTOM | Gravity.RIGHT);
	}
	
	private void destroyCreditScreen() {
		creditScreen.destroy();
		creditScreen = null;
		
		textureSource.unloadCreditScreenTextures();
	}
	
	private void createLevelSelectionScreen() {
		textureSource.loadLevelScreenTextures();
		
		levelSelectionScreen = new LevelSelectionScreen(this, dataSource.levels);
		
		((GameActivity)context).changeAdPosition(Gravity.BOTTOM | Gravity.RIGHT);
	}
	
	private void destroyLevelSelectionScreen() {
		levelSelectionScreen.destroy();
		levelSelectionScreen = null;
		
		textureSource.unloadLevelScreenTextures();
	}
	
	/**
	 * The banner is hidden for the whole of play and shown again by showLevelTransitionPopup.
	 */
	private void createPlayScreen() {
		textureSource.loadPlayScreenTextures();
		
		playScreen = new PlayScreen(this);
		
		((GameActivity)context).showHideAdView(false);
	}
	
	private void destroyPlayScreen() {
		playScreen.destroy();
		playScreen = null;
		
		textureSource.unloadPlayScreenTextures();
	}
	
	private void createQuitPopupScreen() {
		textureSource.loadQuitPopupTextures();
		
		quitPopupScreen = new QuitPopupScreen(this);
	}
	
	private void destroyQuitPopupScreen() {
		quitPopupScreen.destroy();
		quitPopupScreen = null;
		
		textureSource.unloadQuitPopupTextures();
	}
	
	/**
	 * playScreen must exist, since its status and star count choose the popup. Every caller runs
	 * inside the play branch of update.
	 */
	private void createLevelTransitionPopup() {
		textureSource.loadLevelTransitionPopupTextures();
		
		// The paused type is chosen for a paused level, the succeeded type (with stars) for a
		// success, and the failed type otherwise. showLevelTransitionPopup picks its sound from this
		// type.
		if(playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_PAUSED) {
			levelTransitionPopupScreen = new LevelTransitionPopupScreen(this, LevelTransitionPopupScreen.TYPE_PAUSED, levelIndex, 0);
		} 
		else if(playScreen.getLevelFinishStatus() == PlayScreen.LEVEL_FINISH_STATUS_SUCCESS) {
			levelTransitionPopupScreen = new LevelTransitionPopupScreen(this, LevelTransitionPopupScreen.TYPE_SUCCEEDED, levelIndex, playScreen.successStar);
		}
		else {
			levelTransitionPopupScreen = new LevelTransitionPopupScreen(this, LevelTransitionPopupScreen.TYPE_FAILED, levelIndex, 0);
		}
	}
	
	/**
	 * Making the popup visible only means setting its index; draw and update pick it up from
	 * there. A paused popup plays no sound. The banner moves to top centre and is shown over the
	 * popup.
	 */
	private void showLevelTransitionPopup() {
		popupScreenIndex = POPUP_SCREEN_LEVEL_TRANSITION_INDEX;
		
		if(levelTransitionPopupScreen.type == LevelTransitionPopupScreen.TYPE_SUCCEEDED) {
			soundManager.playSound(soundManager.levelCompletedSoundID, false, 1.0f);
		}
		else if(levelTransitionPopupScreen.type == LevelTransitionPopupScreen.TYPE_FAILED) {
			soundManager.playSound(soundManager.levelLostSoundID, false, 1.0f);
		}
		
		((GameActivity)context).changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		((GameActivity)context).showHideAdView(true);
	}
	
	/**
	 * Leaves popupScreenIndex alone, so each caller resets it to the nothing index itself.
	 */
	private void destroyLevelTransitionPopup() {
		levelTransitionPopupScreen.destroy();
		levelTransitionPopupScreen = null;
		
		textureSource.unloadLevelTransitionPopupTextures();
	}
	
	// ###################   update code ##########################
	private void onLevelButtonSelection() {
		// Drops the play screen and its textures before loading the selection screen. Closing any
		// open popup is left to the caller.
		destroyPlayScreen();
		createLevelSelectionScreen();
		
		mainScreenIndex = MAIN_SCREEN_LEVEL_SELECTION_INDEX;
	}
	
	/**
	 * A popup created while the interstitial was up is made visible only here, on the GL thread,
	 * once the close flag has been seen.
	 */
	private void update() {
		if(isInterstitialAdJustClosed) {
			isInterstitialAdJustClosed = false;
			showingFullScreenAd = false;
			
			showLevelTransitionPopup();
		}
		
		// Update the main screen first
		switch(mainScreenIndex) {
			case MAIN_SCREEN_START_INDEX:
				startScreen.update();
				
				// Back opens the quit popup only while the start screen is enabled. A second back
				// press while the popup is open finds the start screen disabled, so the flag stays
				// set and the quit branch below exits the game.
				if(startScreen.enabled && isDeviceBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					
					startScreen.enabled = false;
					
					popupScreenIndex = POPUP_SCREEN_QUIT_INDEX;
					createQuitPopupScreen();
				}
				
				// If play button is pressed
				if(startScreen.isPlayButtonPressed) {
					// The next screen is created before the old one is destroyed, so textures for
					// both are loaded for a moment.
					createLevelSelectionScreen();
					
					mainScreenIndex = MAIN_SCREEN_LEVEL_SELECTION_INDEX;
					
					destroyStartScreen();
				}
				// If credit button is pressed
				else if(startScreen.isCreditButtonPressed) {
					createCreditScreen();
					
					mainScreenIndex = MAIN_SCREEN_CREDIT_INDEX;
					
					destroyStartScreen();
				}
				
				break;
				
			case MAIN_SCREEN_CREDIT_INDEX:
				
				creditScreen.update();
				
				if((creditScreen.enabled && isDeviceBackButtonPressed) || creditScreen.isBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					
					createStartScreen();
					
					mainScreenIndex = MAIN_SCREEN_START_INDEX;
					
					destroyCreditScreen();
				}
				
				break;
				
			case MAIN_SCREEN_LEVEL_SELECTION_INDEX:
				levelSelectionScreen.update();
				
				if((levelSelectionScreen.enabled && isDeviceBackButtonPressed) || levelSelectionScreen.isBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					
					createStartScreen();
					
					mainScreenIndex = MAIN_SCREEN_START_INDEX;
					
					destroyLevelSelectionScreen();
				}
				else if(levelSelectionScreen.getSelectedLevelIndex() > -1) {
					levelIndex = levelSelectionScreen.getSelectedLevelIndex();
					
					createPlayScreen();
					
					playScreen.loadLevel(dataSource.levels.get(levelIndex));
					
					mainScreenIndex = MAIN_SCREEN_PLAY_INDEX;
					
					destroyLevelSelectionScreen();
				}
				
				break;
			case MAIN_SCREEN_PLAY_INDEX:
				// Freezes play while an interstitial is up. A back press in that time stays
				// pending until play resumes.
				if(!showingFullScreenAd) {
					playScreen.update();
				
					// The pause happens before the popup is created, so createLevelTransitionPopup
					// can read the paused status and choose the paused type.
					if(isDeviceBackButtonPressed && popupScreenIndex == POPUP_SCREEN_NOTHING_INDEX) {
						isDeviceBackButtonPressed = false;
						
						// Pause the game
						playScreen.pause();
						
						createLevelTransitionPopup();
						showLevelTransitionPopup();
					} 
					else if(popupScreenIndex == POPUP_SCREEN_NOTHING_INDEX && playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_PAUSED) {
						createLevelTransitionPopup();
						
						showLevelTransitionPopup();
					}
					// If level finished
					else if(popupScreenIndex == POPUP_SCREEN_NOTHING_INDEX && playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_FINISHED) {
						// Stars are saved and the next level unlocked only for a success.
						// The unlock never goes past the last level index.
						if(playScreen.getLevelFinishStatus() == PlayScreen.LEVEL_FINISH_STATUS_SUCCESS) {
							// Update the data
							dataSource.saveLevelStar(levelIndex, playScreen.successStar);
							
							// Unlock the next level
							if(levelIndex < dataSource.levels.size()-1) {
								// Example with 10 levels: finishing index 8 unlocks 9, and
								// finishing 9 unlocks nothing.
								dataSource.saveLastOpenLevelIndex(levelIndex+1);
							}
						}
						
						createLevelTransitionPopup();
						
						// Show a full screen ad if possible
						if(canShowFullScreenAd()) {
							// The popup already exists but stays hidden, because popupScreenIndex
							// is still nothing. Setting showingFullScreenAd keeps this branch from
							// running again each step while the status stays finished, and the
							// popup appears once onInterstitialAdClosed sets its flag.
							showFullScreenAd();
							
							showingFullScreenAd = true;
						}
						else {
							showLevelTransitionPopup();
						}
					}
				}
				
				break;
		}
		
		// Then update the popup screen
		switch(popupScreenIndex) {
			// Back or yes ends the activity. No closes the popup and gives input back to the start
			// screen.
			case POPUP_SCREEN_QUIT_INDEX:
				quitPopupScreen.update();
				
				if(isDeviceBackButtonPressed || quitPopupScreen.isYesButtonClicked) {
					exitGame();
				}
				else if(quitPopupScreen.isNoButtonClicked) {
					popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
					
					destroyQuitPopupScreen();
					
					startScreen.enabled = true;
				}
				
				break;
				
			case POPUP_SCREEN_LEVEL_TRANSITION_INDEX:
				// Back from any type of transition popup leads to level selection and closes the
				// popup.
				if(isDeviceBackButtonPressed) {
					onLevelButtonSelection();
					
					isDeviceBackButtonPressed = false;
					
					destroyLevelTransitionPopup();
					
					popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
				}
				else {
					levelTransitionPopupScreen.update();
					
					switch(levelTransitionPopupScreen.getType()) {
						// Level finished: level, restart and next buttons
						case LevelTransitionPopupScreen.TYPE_SUCCEEDED:
							
							if(levelTransitionPopupScreen.isLevelButtonClicked) {
								onLevelButtonSelection();
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							else if(levelTransitionPopupScreen.isRestartButtonClicked) {
								// Restart reloads the same levelIndex into the existing PlayScreen
								// instead of building a new one.
								playScreen.reset();
								playScreen.loadLevel(dataSource.levels.get(levelIndex));
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							else if(levelTransitionPopupScreen.isNextButtonClicked) {
								// Reset the play screen and go to next level
								playScreen.reset();
								
								// At the last level, next keeps levelIndex and reloads that level.
								// Example with 10 levels: index 9 stays 9.
								if(levelIndex < dataSource.levels.size()-1) {
									levelIndex++;
								}
								playScreen.loadLevel(dataSource.levels.get(levelIndex));
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							
							break;
							
						// Level and restart buttons only
						case LevelTransitionPopupScreen.TYPE_FAILED:
							
							if(levelTransitionPopupScreen.isLevelButtonClicked) {
								onLevelButtonSelection();
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							else if(levelTransitionPopupScreen.isRestartButtonClicked) {
								playScreen.reset();
								playScreen.loadLevel(dataSource.levels.get(levelIndex));
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							
							break;
							
						// Level, restart, play and help buttons
						case LevelTransitionPopupScreen.TYPE_PAUSED:
							
							if(levelTransitionPopupScreen.isLevelButtonClicked) {
								onLevelButtonSelection();
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							
							if(levelTransitionPopupScreen.isRestartButtonClicked) {
								playScreen.reset();
								playScreen.loadLevel(dataSource.levels.get(levelIndex));
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							else if(levelTransitionPopupScreen.isPlayButtonClicked) {
								// Continue play
								playScreen.resume();
								
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							else if(levelTransitionPopupScreen.isHelpButtonClicked) {
								popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
							}
							
							break;	
					}
					
					// The banner is hidden again when play continues on the same screen. The level
					// button leaves it to createLevelSelectionScreen to reposition it, and help
					// leaves it showing.
					if(levelTransitionPopupScreen.isRestartButtonClicked 
							|| levelTransitionPopupScreen.isNextButtonClicked 
							|| levelTransitionPopupScreen.isPlayButtonClicked) {
						
						((GameActivity)context).showHideAdView(false);
					}
					
					// Destroy popup if a button is clicked
					if(levelTransitionPopupScreen.isLevelButtonClicked 
							|| levelTransitionPopupScreen.isRestartButtonClicked 
							|| levelTransitionPopupScreen.isNextButtonClicked 
							|| levelTransitionPopupScreen.isPlayButtonClicked
							|| levelTransitionPopupScreen.isHelpButtonClicked) {
						// Runs after the switch because the switch still reads the popup's click
						// flags. Each branch has already reset popupScreenIndex.
						destroyLevelTransitionPopup();
					}
					
				}
				
				break;
		}
	}
	
	/**
	 * The main screen is drawn first and the popup after it, so the popup appears on top.
	 */
	private void draw() {
		// clear color
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		switch(mainScreenIndex) {
			case MAIN_SCREEN_START_INDEX:
				startScreen.draw(this);
				
				break;
				
			case MAIN_SCREEN_CREDIT_INDEX:
				creditScreen.draw(this);
				break;
				
			case MAIN_SCREEN_LEVEL_SELECTION_INDEX:
				levelSelectionScreen.draw(this);
				break;
				
			case MAIN_SCREEN_PLAY_INDEX:
				playScreen.draw(this);
				break;
		}
		
		// Then draw the popup screen
		switch(popupScreenIndex) {
			case POPUP_SCREEN_QUIT_INDEX:
				quitPopupScreen.draw(this);
				break;
				
			case POPUP_SCREEN_LEVEL_TRANSITION_INDEX:
				levelTransitionPopupScreen.draw(this);
				break;
		}
	}
	
	//#################### Event Handling ############################
	public void onTouchEvent(MotionEvent event) {
		// Screens are null until onSurfaceCreated builds them, and some are null after being
		// destroyed, hence the checks. Each event goes to the main screen first, then to the
		// popup.
		switch(mainScreenIndex) {
			case MAIN_SCREEN_START_INDEX:
				if(startScreen != null) {
					startScreen.onTouchEvent(event);
				}
				
				break;
				
			case MAIN_SCREEN_CREDIT_INDEX:
				if(creditScreen != null) {
					creditScreen.onTouchEvent(event);
				}
				
				break;
				
			case MAIN_SCREEN_LEVEL_SELECTION_INDEX:
				if(levelSelectionScreen != null) {
					levelSelectionScreen.onTouchEvent(event);
				}
				
				break;
				
			case MAIN_SCREEN_PLAY_INDEX:
				if(playScreen != null) {
					playScreen.onTouchEvent(event);
				}
				
				break;
		}
		
		// Then pass the event to the popup screen
		switch(popupScreenIndex) {
			case POPUP_SCREEN_QUIT_INDEX:
				if(quitPopupScreen != null) {
					quitPopupScreen.onTouchEvent(event);
				}
				
				break;
				
			case POPUP_SCREEN_LEVEL_TRANSITION_INDEX:
				if(levelTransitionPopupScreen != null) {
					levelTransitionPopupScreen.onTouchEvent(event);
				}
				
				break;
		}
	}
	
	/**
	 * Example at 1920x1080 (X 60, scale 2.25): the touch (960,540) gives ((960-60)/2.25, 540/2.25)
	 * = (400, 240), the middle of the game area. y gets no offset because in the narrow case the
	 * area sits at the top of the view, where touch y counts down from zero.
	 */
	public PointF getScaledTouchLocation(float x, float y)
    {
		return new PointF((x - projectedScreenX)/projectionScale, y/projectionScale);
    }
	
	/**
	 * Only sets a flag, which update consumes on the GL thread. A screen that does not act on it
	 * leaves it set for a later step.
	 */
	public void onBackPressed() {
		isDeviceBackButtonPressed = true;
	}
	
	//################### Game handling ##########################
	private void exitGame() {
		// Stops the music before finishing the activity, whatever the sound setting is.
		soundManager.stopBackgroundSound();
		
		((GameActivity)context).finish();
	}
	
	//################## Interstitial ad handling ###########
	
	public void onInterstitialAdClosed() {
		// Only flags the close. The popup is shown later by update on the GL thread.
		Log.d(TAG, "onInterstitialAdClosed");
		isInterstitialAdJustClosed = true;
	}
	
	/**
	 * True only when an interstitial is loaded and more than 40000 ms have passed since the last
	 * one. Example: an ad at t and a level ending at t+30 s gives false, so the popup shows at
	 * once. If no ad is loaded, a load is requested so a later level may use it.
	 */
	private boolean canShowFullScreenAd() {
		Long currentTime = new Date().getTime();
		boolean result = false;
		
		if(((GameActivity)context).isInterstitialAdLoaded()) {
			if((currentTime - lastTimeOfFullScreenAd) > 40000) {
				result = true;
			}
		}
		else {
			((GameActivity)context).triggerInterstitialAdLoad();
		}
		
		return result;
	}
	
	private void showFullScreenAd() {
		Log.d(TAG, "showFullScreenAd");
		
		// The time is taken when the ad is shown, not when it closes, so the 40 second gap counts
		// from the start of the previous ad.
		lastTimeOfFullScreenAd = new Date().getTime();
		
		((GameActivity)context).showInterstitial();
	}
}
