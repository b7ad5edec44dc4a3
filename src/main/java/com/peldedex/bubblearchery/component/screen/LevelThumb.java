package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.LevelData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.screen.LevelSelectionScreen;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * One level's 100x100 thumb: background, level number, a lock while locked and three stars lit up
 * to the level's star count. Its position is relative to LevelSelectionScreen.thumbHolderPos.
 */
public class LevelThumb {

    private static final String TAG = "LevelThumb";
    private static final float SIZE = 100;
    private static final float STAR_SIZE = 32;
    private static final float LOCK_SIZE = 48;

    private FloatBuffer bgVertexBuffer;
    private FloatBuffer numVertexBuffer;
    private FloatBuffer lockVertexBuffer;
    private FloatBuffer starVertexBuffer;
    private ShortBuffer drawListBuffer;

    private PointF position;
    private LevelData level;
    private int index;
    private boolean isTouched = false;

    public LevelThumb(GL2GameSurfaceRenderer renderer, PointF position, LevelData level, int index)
    {
        this.position = position;
        this.level = level;
        this.index = index;

        // The background texture is 128x128 with the 100x100 thumb at its top-left.
        bgVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128, 128);
        numVertexBuffer = OpenGLUtils.createVertexBuffer(4, 0, 54, SIZE);
        lockVertexBuffer = OpenGLUtils.createVertexBuffer(8, (SIZE - LOCK_SIZE) / 2, 8 + LOCK_SIZE, (SIZE + LOCK_SIZE) / 2);
        starVertexBuffer = OpenGLUtils.createVertexBuffer(62, 0, 62 + STAR_SIZE, STAR_SIZE);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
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
        if (touchPos.x >= position.x && touchPos.x <= position.x + SIZE
                && touchPos.y >= position.y && touchPos.y <= position.y + SIZE) {
            isTouched = true;
        }
    }

    public boolean getIsTouched()
    {
        return isTouched;
    }

    public void update()
    {
        isTouched = false;
    }

    public void draw(GL2GameSurfaceRenderer renderer){
        int[] textures = renderer.textureSource.levelScreenTextures;
        float x = LevelSelectionScreen.thumbHolderPos.x + position.x;
        float y = LevelSelectionScreen.thumbHolderPos.y + position.y;

        // LevelSelectionScreen sets neither blending nor alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform1f(renderer.iAlpha, 1f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        drawQuad(renderer, bgVertexBuffer, x, y, textures[TextureSource.LEVEL_THUMB_BG]);
        drawQuad(renderer, numVertexBuffer, x, y, renderer.textureSource.levelNumTextures[index]);
        if (level.isLocked) {
            drawQuad(renderer, lockVertexBuffer, x, y, textures[TextureSource.LEVEL_THUMB_LOCK]);
        }
        for (int i = 0; i < 3; i++) {
            int star = (i < level.starCount) ? TextureSource.LEVEL_THUMB_ON_STAR : TextureSource.LEVEL_THUMB_OFF_STAR;
            drawQuad(renderer, starVertexBuffer, x + 2 + i * STAR_SIZE, y, textures[star]);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawQuad(GL2GameSurfaceRenderer renderer, FloatBuffer vertexBuffer, float x, float y, int textureId){
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        ((Buffer) vertexBuffer).position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        Matrix.translateM(renderer.m_fIdentity, 0, -x, -y, 1f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void destroy()
    {

    }

}
