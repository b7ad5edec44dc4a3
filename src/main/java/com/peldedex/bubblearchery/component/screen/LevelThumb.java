/*
 * Draws one level's thumb and holds its hit area on the level selection screen. The six parts are
 * Backgrounds bound to shared PointFs. Each draw sets those points from the holder position plus
 * the thumb's position plus a fixed offset. Touches and the hit area use coordinates relative to
 * the holder, so scrolling the holder moves every thumb without changing their positions.
 */
package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.data.LevelData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.screen.LevelSelectionScreen;

/**
 * One level's 100x100 thumb: background, level number, a lock while locked and three stars lit up
 * to the level's star count. Its position is relative to LevelSelectionScreen.thumbHolderPos.
 */
public class LevelThumb {

    private static final String TAG = "LevelThumb";
    private static final float SIZE = 100;
    private static final float STAR_SIZE = 32;
    private static final float LOCK_SIZE = 48;

    private PointF position;
    private LevelData level;
    private InvisibleButton hitArea;

    // Parts and their offsets inside the thumb; the lock is the third part.
    private Background[] parts = new Background[6];
    private PointF[] partPositions = new PointF[6];
    /**
     * The lock sits at x (100 - 48) / 2 = 26 to centre it. The stars sit at x 2, 34 and 66 on a
     * row at y 62.
     */
    private static final float[][] PART_OFFSETS = {
        { 0, 0 }, { 0, 4 }, { (SIZE - LOCK_SIZE) / 2, 8 }, { 2, 62 }, { 2 + STAR_SIZE, 62 }, { 2 + STAR_SIZE * 2, 62 }
    };

    public LevelThumb(GL2GameSurfaceRenderer renderer, PointF position, LevelData level, int index)
    {
        this.position = position;
        this.level = level;
        // The hit area shares position and is relative to the holder, so touches must be converted
        // to holder coordinates before they reach it.
        hitArea = new InvisibleButton(position, new PointF(SIZE, SIZE));

        int[] textures = renderer.textureSource.levelScreenTextures;
        for (int i = 0; i < parts.length; i++) {
            // The points must exist before the Backgrounds below take them by reference.
            partPositions[i] = new PointF();
        }
        // The background texture is 128x128 with the 100x100 thumb at its top-left.
        parts[0] = new Background(renderer, partPositions[0], new PointF(128, 128), textures[TextureSource.LEVEL_THUMB_BG]);
        // The number texture is chosen by index, so index must be a valid slot of
        // levelNumTextures.
        parts[1] = new Background(renderer, partPositions[1], new PointF(SIZE, 50), renderer.textureSource.levelNumTextures[index]);
        parts[2] = new Background(renderer, partPositions[2], new PointF(LOCK_SIZE, LOCK_SIZE), textures[TextureSource.LEVEL_THUMB_LOCK]);
        for (int i = 0; i < 3; i++) {
            // A star is lit while i < starCount. For starCount 2, stars 0 and 1 are on and star 2
            // is off. The choice is fixed here, so a later starCount change needs a new thumb.
            int star = (i < level.starCount) ? TextureSource.LEVEL_THUMB_ON_STAR : TextureSource.LEVEL_THUMB_OFF_STAR;
            parts[3 + i] = new Background(renderer, partPositions[3 + i], new PointF(STAR_SIZE, STAR_SIZE), textures[star]);
        }
    }

    public boolean getIsLocked()
    {
        return level.isLocked;
    }

    public PointF getPosition()
    {
        return position;
    }

    /**
     * touchPos is relative to the thumb holder.
     */
    public void onTouchEvent(PointF touchPos)
    {
        hitArea.onTouchEvent(touchPos);
    }

    public boolean getIsTouched()
    {
        return hitArea.getIsTouched();
    }

    public void update()
    {
        hitArea.update();
    }

    public void draw(GL2GameSurfaceRenderer renderer){
        // The holder position is read on each draw, which lets scrolling move the thumb.
        float x = LevelSelectionScreen.thumbHolderPos.x + position.x;
        float y = LevelSelectionScreen.thumbHolderPos.y + position.y;

        // LevelSelectionScreen sets neither blending nor alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform1f(renderer.iAlpha, 1f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        for (int i = 0; i < parts.length; i++) {
            // isLocked is read on each frame, so unlocking hides the lock at once, unlike the
            // stars.
            if (i == 2 && !level.isLocked) {
                continue;
            }
            // The point must be set before the draw, because the Background reads it inside draw.
            partPositions[i].set(x + PART_OFFSETS[i][0], y + PART_OFFSETS[i][1]);
            parts[i].draw(renderer);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void destroy()
    {

    }

}
