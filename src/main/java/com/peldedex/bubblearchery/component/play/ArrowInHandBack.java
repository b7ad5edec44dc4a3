/*
 * Draws a stretchable background strip from three textured quads: a left cap 8 units wide at
 * position, a middle piece starting 8 further right, and a right cap ending at position plus
 * width. The width stays at least MIN_WIDTH, since the constructor and setWidth only accept larger
 * values, and setWidth rebuilds the middle buffer so its length is width minus both caps. Each
 * part sets its own matrix and texture in draw while all three share one index buffer.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.TextureSource;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ArrowInHandBack {

	private static final String TAG = "ArrowInHandBack";

	/**
	 * 42 units; a width of 42 or less is ignored and the previous width stays.
	 */
	private static final float MIN_WIDTH = 14 * 3;
	private static final float SIDE_GRAPHIC_WIDTH = 8;
	
	private float alpha = 1f;
	public PointF position;
	/**
	 * Full strip width including both caps, never below MIN_WIDTH.
	 */
	private float width = MIN_WIDTH;
	
	private FloatBuffer middleVertexBuffer;
	private FloatBuffer sideVertexBuffer;
    private ShortBuffer drawListBuffer;
	
	public ArrowInHandBack(GL2GameSurfaceRenderer renderer, PointF position, float width) {
		this.position = position;
		
		// Example: a width of 22 leaves 42, while 47 is kept.
		if (width > MIN_WIDTH) {
			this.width = width;
		}
		
		createMiddleVertices();
		
		// dimension is 8 x 32
		float height = 32;
		float graphicHeight = 8;
    	sideVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, height, graphicHeight);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}
	
	public void setWidth(float width) {
		if (width > MIN_WIDTH) {
			this.width = width;
			
			// Only the middle piece depends on width; the side buffer is reused as it is.
			createMiddleVertices();
		}
	}
	
	public void setPosition(PointF position) {
    	this.position = position;
    }
	
	private void createMiddleVertices() {
		// Example: width 100 gives a middle 84 wide, from position.x + 8 to position.x + 92.
		float middleWidth = width - (SIDE_GRAPHIC_WIDTH * 2);
		middleVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 32, middleWidth);
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glEnable(GLES20.GL_BLEND);
		
		// Center --------------------------------------------------------------
		middleVertexBuffer.position(0);
        // Stride 20 bytes: 3 position floats, then 2 texture floats from float 3.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, middleVertexBuffer);
        
        middleVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, middleVertexBuffer);
        
        // Alpha
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        
        // Apply a ModelView Projection transformation
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // Shifted right by one cap width so the middle starts where the left cap ends.
        Matrix.translateM(renderer.m_fIdentity, 0, -(position.x + SIDE_GRAPHIC_WIDTH), -position.y, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // Draw
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.ARROW_BASE_CENTER]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        // The alpha uniform set above still applies here and to both caps; all three pieces share
        // the same six-index list.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
        // Left ----------------------------------------------------------------
        sideVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, sideVertexBuffer);
        
        sideVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, sideVertexBuffer);
        
        // Apply a ModelView Projection transformation
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The left cap sits at the unshifted position.
        Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // Draw
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.ARROW_BASE_LEFT]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
        // Right ---------------------------------------------------------------
        
        // Apply a ModelView Projection transformation
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // Starts one cap width before the end, so it ends at position.x + width; the attribute
        // pointers still point at sideVertexBuffer from the left cap.
        Matrix.translateM(renderer.m_fIdentity, 0, -(position.x + width - SIDE_GRAPHIC_WIDTH), -position.y, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // Draw
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.ARROW_BASE_RIGHT]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
        // Turns blending off after all three pieces, including the repeated enables above.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
	
	public void destroy() {
		Log.d(TAG, "Destroid");
	}
	
}
