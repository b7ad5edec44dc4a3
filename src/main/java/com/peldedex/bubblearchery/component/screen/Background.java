/*
 * Draws one texture on a quad whose top-left corner sits at a position, using the renderer's
 * shared program locations and scratch matrices. The position is held by reference and read on
 * every draw, so callers move the quad by changing that PointF.
 */
package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws one texture on a quad of the given size at a fixed position.
 */
public class Background {

    private static final String TAG = "Background";
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private PointF position;
    private int textureId;

    public Background(GL2GameSurfaceRenderer renderer, PointF position, PointF size, int textureId)
    {
        this.position = position;
        this.textureId = textureId;

        // The quad spans (0,0) to (size.x, size.y), so position is its top-left corner.
        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, size.y, size.x);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void draw(GL2GameSurfaceRenderer renderer){

        vertexBuffer.position(0);
        // Stride 20 is five floats per vertex: x, y, z, then u, v.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        // Moving the buffer to float 3 makes the texture pointer start at the first u.
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        // The renderer's matrices are scratch space shared by every drawn object, so draw must run
        // on the GL thread, one object at a time.
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The negated translation matches the negated quad corners.
        Matrix.translateM(renderer.m_fIdentity, 0, -this.position.x, -this.position.y, 1f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 0, so callers make GL_TEXTURE0 active first.
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void destroy()
    {

    }

}
