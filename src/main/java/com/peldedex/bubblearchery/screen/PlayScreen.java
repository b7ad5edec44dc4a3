/*
 * Runs one level of the archery game. loadLevel builds the bow, arrow, arrow board, bubbles and
 * pipes from LevelData. update then advances the physics world by one fixed step and applies the
 * game rules; draw renders the parts, and onTouchEvent passes scaled touches to the bow and the
 * pause button. Touches only set state that the next update reads, so a pause press takes effect
 * inside update. The public levelStatus, levelFinishStatus and successStar fields hold the outcome
 * for the caller. reset empties the bubble and pipe lists ready for another loadLevel on the same
 * world, and destroy also frees the remaining parts and the play sounds.
 */
package com.peldedex.bubblearchery.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.component.play.Arrow;
import com.peldedex.bubblearchery.component.play.ArrowInHandContainer;
import com.peldedex.bubblearchery.component.play.B2BodyCustomContactListener;
import com.peldedex.bubblearchery.component.play.BackgroundStatic;
import com.peldedex.bubblearchery.component.play.Bow;
import com.peldedex.bubblearchery.component.play.Bubble;
import com.peldedex.bubblearchery.component.play.Pipe;
import com.peldedex.bubblearchery.component.screen.InnockButton;
import com.peldedex.bubblearchery.data.ArrowBowStructureCombo;
import com.peldedex.bubblearchery.data.LevelData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.sound.SoundManager;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

public class PlayScreen {
	private static final String TAG = "PlayScreen";
	
	public static final int WORLD_SCALE = 30;
    public static final float GRAVITY = 1f;
    /**
     * update calls step with this value once per call, so the simulation speed follows how often
     * update runs.
     */
    public static final float TIME_STEP = 1.0f/60.0f;
    public static final int POS_ITERATION = 4;
    public static final int VEL_ITERATION = 6;

	/**
	 * levelStatus holds one of the three LEVEL_STATUS values. levelFinishStatus stays 0 until the
	 * level finishes, then holds one of the two LEVEL_FINISH_STATUS values.
	 */
	public static final int LEVEL_STATUS_RUNNING = 1;
	public static final int LEVEL_STATUS_PAUSED = 2;
	public static final int LEVEL_STATUS_FINISHED = 3;
	public static final int LEVEL_FINISH_STATUS_FAILED = 1;
	public static final int LEVEL_FINISH_STATUS_SUCCESS = 2;
	
	/**
	 * Gates only onTouchEvent; update checks levelStatus instead.
	 */
	private boolean enabled = false;
	
	private GL2GameSurfaceRenderer renderer;
	private BackgroundStatic bg;
	private Bow bow;
	private World box2Dworld;
	private Arrow arrow;
    private LevelData level;
    private ArrayList<Bubble> bubbles = new ArrayList<Bubble>();
    private ArrayList<Pipe> pipes = new ArrayList<Pipe>();
    private InnockButton pauseButton;
    private ArrowInHandContainer arrowInHandBoard;
    private ArrowBowStructureCombo arrowBowStructure;

    /**
     * The shot count is checked against level.arrowCount and the star thresholds, and the pop
     * count against the number of bubbles in the level.
     */
    private int arrowShootedCount = 0;
    private int bubblePoppedCount = 0;
    /**
     * Counts running updates since reset. It stops at 51, so it equals 50 on exactly one update,
     * and the first dynamic bubble starts then.
     */
    private int dynamicBubbleMoveWaitCount = 0;
    private Bubble movingBubble;
    
    /**
     * Stays 0 unless the level succeeds with a shot count within a star threshold.
     */
    public int successStar = 0;
    public int levelStatus = LEVEL_STATUS_RUNNING;
    public int levelFinishStatus = 0;

	public PlayScreen(GL2GameSurfaceRenderer renderer) {
        this.renderer = renderer;
        bg = new BackgroundStatic(renderer);
        pauseButton = new InnockButton(renderer, 718, 10,
				renderer.textureSource.commonTextures[TextureSource.PAUSE_BTN], new RectF(0,0,76,76), new RectF(0,0,128,128));

        // Every level uses the first arrow and bow combination.
        arrowBowStructure = renderer.dataSource.arrowBowStructures[0];
        
        // The world is created once per PlayScreen; each loadLevel adds its bubble and pipe bodies
        // to it.
        createBox2DWorld();
        // Paired with unloadSounds in destroy().
        renderer.soundManager.loadSounds(SoundManager.SOUND_GROUP_PLAY);
	}

	public void loadLevel(LevelData data) {
        level = data;

        creatArrow();
        bow = new Bow(renderer, level.bowData, arrowBowStructure.bowStructure);
        arrowInHandBoard = new ArrowInHandContainer(renderer, new PointF(15,15), level.arrowCount);
        
        for(int i=0;i<level.bubbles.size(); i++) {
        	bubbles.add(new Bubble(renderer, box2Dworld, level.bubbles.get(i)));
        }
        
        for(int i=0;i<level.pipes.size(); i++) {
        	pipes.add(new Pipe(renderer, box2Dworld, level.pipes.get(i)));
        }
        
        // Setting running here also clears a paused or finished state left by an earlier level.
        levelStatus = LEVEL_STATUS_RUNNING;
        enabled = true;
	}
	
	public int getLevelStatus() {
		return levelStatus;
	}
	
	public int getLevelFinishStatus() {
		return levelFinishStatus;
	}
	
	public void resume() {
		levelStatus = LEVEL_STATUS_RUNNING;
		enabled = true;
	}
	
	public void pause() {
		levelStatus = LEVEL_STATUS_PAUSED;
		enabled = false;
	}

	/**
	 * On a new GL context only the pause button holds a texture of its own; the other parts read
	 * theirs from the renderer as they draw.
	 */
	public void reloadTextures() {
		pauseButton = new InnockButton(renderer, 718, 10,
				renderer.textureSource.commonTextures[TextureSource.PAUSE_BTN], new RectF(0,0,76,76), new RectF(0,0,128,128));
	}

	private void creatArrow() {
		// An arrow that a Restart replaces in flight takes its body out of the world.
		if(arrow != null) arrow.destroy(box2Dworld);
        arrow = new Arrow(renderer, arrowBowStructure.arrowStructure);
	}
	
	private void createBox2DWorld() {
		Vec2 gravity = new Vec2(0, 50);
        box2Dworld = new World(gravity, true);
    	box2Dworld.setContactListener(new B2BodyCustomContactListener());
	}
	
	/**
	 * Leaves levelStatus and levelFinishStatus as they are; loadLevel sets levelStatus back to
	 * running.
	 */
	public void reset() {
        arrowShootedCount = 0;
        bubblePoppedCount = 0;
        successStar = 0;
        dynamicBubbleMoveWaitCount = 0;
        movingBubble = null;
        arrowInHandBoard.destroy();
        
        // Each body is removed from the world before its reference leaves the list.
        while(bubbles.size() > 0) {
        	bubbles.get(0).destroy(box2Dworld);
        	bubbles.remove(0);
        }
        
        while(pipes.size() > 0) {
        	pipes.get(0).destroy(box2Dworld);
        	pipes.remove(0);
        }
	}
	
	public void update() {
		// Nothing advances while paused or finished, including physics and the bubble timer.
		if(levelStatus == LEVEL_STATUS_RUNNING) {
			box2Dworld.step(TIME_STEP, VEL_ITERATION, POS_ITERATION);
			box2Dworld.clearForces();

			bow.update();
			// bow.reset clears the release, so each release shoots only once.
			if(bow.isReleased) {
				arrow.shoot(box2Dworld, bow.force, bow.angleRadian);
				renderer.soundManager.playSound(renderer.soundManager.arrowShootSoundID, false, 1);
				arrow.status = Arrow.STATUS_ON_AIR;
				bow.reset();
				arrowShootedCount++;
			}
			
			if(arrow != null) {
				switch(arrow.status) {
				case Arrow.STATUS_ON_BOW:
					arrow.updateWithBow(bow.getThreadCenterOnWorld(), bow.angleRadian);
					break;
				case Arrow.STATUS_ON_AIR:
					arrow.updateWithBox2D();
					// The arrow counts as spent once it passes x 900 or y 600. Only those two
					// edges are checked.
					if(arrow.getPosition().x > 900 ||  arrow.getPosition().y > 600) {
						arrow.destroyB2Body(box2Dworld);
                        // The outcome is decided when the arrow leaves the screen. If every bubble
                        // is popped, the level succeeds. Otherwise, if shots remain, the arrow
                        // goes back to the bow. If not, the level fails. For example, with
                        // arrowCount 3, the third shot makes the count 3, which is not below 3, so
                        // the level fails.
                        if(level.bubbles.size() == bubblePoppedCount) {
        					// The thresholds are checked from the strictest. With successStars
        					// {2,3,5} and 3 shots, 3<=2 fails and 3<=3 passes at i=1, giving 2
        					// stars. With more shots than every threshold, successStar stays 0.
        					for(int i=0; i<3; i++) {
        						if(arrowShootedCount <= level.successStars[i]) {
        							successStar = 3 - i; // first threshold reached decides the star count
        							break;
        						}
        					}
        					levelStatus = LEVEL_STATUS_FINISHED;
        					levelFinishStatus = LEVEL_FINISH_STATUS_SUCCESS;
        					enabled = false;
                        } else if(arrowShootedCount < level.arrowCount) {
                            arrow.status = Arrow.STATUS_ON_BOW;
                            arrowInHandBoard.removeFirstItem();
                        } else {
        					levelStatus = LEVEL_STATUS_FINISHED;
        					levelFinishStatus = LEVEL_FINISH_STATUS_FAILED;
        					enabled = false;
        				}
					}
					break;
				}
			}
			
			if(dynamicBubbleMoveWaitCount < 51) dynamicBubbleMoveWaitCount++;
			if(dynamicBubbleMoveWaitCount == 50) moveNextDynamicBubble();
			if(movingBubble != null) {
				movingBubble.update();
				PointF bPos = movingBubble.getPosition();
				// The bubble is lost once it lies wholly beyond the top or bottom edge, meaning
				// its centre is more than one radius past the edge.
				if(bPos.y - movingBubble.radius > GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT || bPos.y + movingBubble.radius < 0) {
					movingBubble.destroy(box2Dworld);
					// Removing the bubble here keeps the pop loop below from checking it.
					bubbles.remove(movingBubble);
					movingBubble = null;
					levelStatus = LEVEL_STATUS_FINISHED;
					levelFinishStatus = LEVEL_FINISH_STATUS_FAILED;
					renderer.soundManager.playSound(renderer.soundManager.levelLostSoundID, false, 1);
					enabled = false;
				}
			}
			
			for(int i=0; i<bubbles.size(); i++) {
				Bubble b = bubbles.get(i);
				if(b.getIsHittedByArrow()) {
					bubblePoppedCount++;
					b.destroy(box2Dworld);
					
					// After removal the next bubble shifts into index i, and i-- makes the loop
					// check it.
					bubbles.remove(i);
					renderer.soundManager.playSound(renderer.soundManager.bubblePopSoundID, false, 1);
					
					if(b == movingBubble) {
						movingBubble = null;
						// Movement passes to the first remaining dynamic bubble; if none is left,
						// nothing moves.
						moveNextDynamicBubble();
					}
					i--;
				}
			}
			
			for(int i=0; i<pipes.size(); i++) {
				Pipe p = pipes.get(i);
				if(p.getIsHittedByArrow()) {
					renderer.soundManager.playSound(renderer.soundManager.arrowHitGlassSoundID, false, 1);
					p.update();
				}
			}
			
			// pause sets levelStatus to paused, so the following updates skip everything until
			// resume.
			if(pauseButton.getIsTouched()) {
				pause();
				pauseButton.update();
			}
			arrowInHandBoard.update();
		}
	}
	
	/**
	 * Starts the first dynamic bubble in list order. With none, movingBubble keeps its value.
	 */
	private void moveNextDynamicBubble() {
		for(int i=0; i<bubbles.size(); i++) {
			Bubble b = bubbles.get(i);
			if(b.type == Bubble.TYPE_DYNAMIC) {
				b.startMoving();
				movingBubble = b;
				break;
			}
		}
	}
	
	/**
	 * Parts are drawn back to front: background, bow, bubbles, pipes, arrow, arrow board, then the
	 * pause button. Blending is on only for this pass.
	 */
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Every part is drawn at full opacity.
		GLES20.glUniform1f(renderer.iAlpha, 1);

		bg.draw(renderer);
		bow.draw(renderer);

		for(int i=0;i<bubbles.size(); i++) {
			bubbles.get(i).draw(renderer);
		}

		for(int i=0;i<pipes.size(); i++) {
			pipes.get(i).draw(renderer);
		}

		arrow.draw(renderer);
		arrowInHandBoard.draw(renderer);
		pauseButton.draw(renderer);

		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public void onTouchEvent(MotionEvent event) {
		if(enabled == false) return;
		if(levelStatus == LEVEL_STATUS_RUNNING) {
			PointF scaledPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			
			// The bow gets touches only while the arrow sits on it, so it cannot be drawn during a
			// flight. The pause button gets every action.
			if(arrow.status == Arrow.STATUS_ON_BOW) {
				bow.onTouchEvent(event.getAction(), scaledPos);
			}
			pauseButton.onTouchEvent(event.getAction(), scaledPos);
		}
	}

	/**
	 * reset runs first so the bubble and pipe bodies and the arrow board are freed. Then the rest
	 * are destroyed, and the sounds loaded in the constructor are unloaded.
	 */
	public void destroy() {
		reset();
		bg.destroy();
        bow.destroy();
        arrow.destroy(box2Dworld);

        renderer.soundManager.unloadSounds(SoundManager.SOUND_GROUP_PLAY);
	}
}
