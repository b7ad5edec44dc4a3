/*
 * Quad for the play screen backdrop; draw points both attributes into one interleaved buffer,
 * moves the quad by the public x and y offsets and draws its two triangles.
 */
package com.peldedex.bubblearchery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.TextureSource;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Background quad drawn with the play screen background texture and without blending. x and y
 * offset it.
 */
public class BackgroundStatic {

	private static final String TAG = "BackgroundStatic";
	
	public float x = 0, y = 0;
	
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	
	public BackgroundStatic(GL2GameSurfaceRenderer renderer) {
		// Initialize buffer
		vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 512, 1024);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
        
		vertexBuffer.position(0);
        // Stride 20 bytes: 3 position floats, then 2 texture floats from float 3.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        // Apply a ModelView Projection transformation
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // Unlike the arrow pieces, x and y are not negated; z is moved by 1 as in their matrices.
        Matrix.translateM(renderer.m_fIdentity, 0, x, y, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // Draw
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.PLAY_SCREEN_BG]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
	
	public void destroy() {
		
	}
	
}
