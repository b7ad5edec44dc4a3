/*
 * Draws one textured quad showing a level number at a fixed position, taking its texture from the
 * renderer's level-number texture array. The constructor builds the vertex and index buffers once.
 * Each call to draw points the renderer's shader attributes at those buffers, builds a
 * model-view-projection matrix in the renderer's scratch matrices, and issues the draw call.
 */
package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PopupLevelNum {

    private static final String TAG = "PopupLevelNum";
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private int levelNo;
    private PointF position;

    private float alpha = 1;

    public PopupLevelNum(GL2GameSurfaceRenderer renderer, PointF position, int levelNo)
    {
        this.position = position;
        this.levelNo = levelNo;

        // The quad is 64 wide by 128 tall and built at the origin; it is placed only by the
        // translation in draw.
        vertexBuffer = OpenGLUtils.createVertexBuffer(0,0,64,128);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void draw(GL2GameSurfaceRenderer renderer){

        vertexBuffer.position(0);
        // Each vertex is five floats (20 bytes): three position floats, then two texture
        // coordinates. The same buffer is therefore read twice, from float offsets 0 and 3.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The translation uses the negated position, so a position of (100, 50) gives a model
        // translation of (-100, -50, 1).
        Matrix.translateM(renderer.m_fIdentity, 0, -this.position.x, -this.position.y, 1f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        // This yields projection × view × model in the renderer's shared arrays, which PopupStar
        // also overwrites when it draws.
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // levelNo indexes the texture array directly, so it must be a valid index. The sampler
        // reads texture unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.levelNumTextures[levelNo]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        // Six unsigned-short indices draw the quad as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

    }

    public void destroy()
    {

    }

}
