/*
 * Draws one 64×64 star quad at a fixed position, showing the lit or unlit star texture according
 * to the flag fixed at construction. The buffers are built once in the constructor. Each call to
 * draw binds them to the renderer's attributes, computes a model-view-projection matrix in the
 * renderer's shared scratch matrices, and draws.
 */
package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.TextureSource;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PopupStar {

    private static final String TAG = "PopupStar";
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private boolean isOn = false;
    private PointF position;

    private float alpha = 1;

    public PopupStar(GL2GameSurfaceRenderer renderer, PointF position, boolean isOn)
    {
        this.position = position;

        this.isOn = isOn;

        vertexBuffer = OpenGLUtils.createVertexBuffer(0,0,64,64);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void draw(GL2GameSurfaceRenderer renderer){

        vertexBuffer.position(0);
        // The vertex stride is 20 bytes, which is five floats per vertex. Position uses floats 0–2
        // and texture coordinates use floats 3–4, hence the two buffer offsets.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The model matrix translates by the negated position, with z fixed at 1. For example, a
        // position of (30, 40) moves the quad by (-30, -40).
        Matrix.translateM(renderer.m_fIdentity, 0, -this.position.x, -this.position.y, 1f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        // The final matrix is projection × view × model. It is written into renderer arrays that
        // PopupLevelNum also reuses.
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // isOn never changes after construction, so a star always shows the same texture. To
        // change it, build a new PopupStar.
        if (isOn) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.levelTransitionPopupTextures[TextureSource.STAR_ON]);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.levelTransitionPopupTextures[TextureSource.STAR_OFF]);
        }
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        // Six indices draw two triangles that form the quad, sampled from texture unit 0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

    }

    public void destroy()
    {

    }

}
