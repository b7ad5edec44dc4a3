/*
 * Draws one 32 x 32 arrow icon centred on position, with blending on, for the row in
 * ArrowInHandContainer. The PointF passed in is kept, not copied, so the container moves the icon
 * by writing position.x directly, and draw rebuilds the model matrix from it each frame.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.TextureSource;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ArrowInHand {

	private static final String TAG = "ArrowInHand";
	private float alpha = 1f;
	public PointF position;
	
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
	
	public ArrowInHand(GL2GameSurfaceRenderer renderer, PointF position) {
		this.position = position;
		
		// dimension is 32 x 32
    	vertexBuffer = OpenGLUtils.createVertexBuffer(-16, -16, 16, 16);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}
	
	public void setPosition(PointF position) {
    	this.position = position;
    }
	
	public void draw(GL2GameSurfaceRenderer renderer) {
    	vertexBuffer.position(0);
        // Stride 20 bytes: 3 position floats, then 2 texture floats from float 3.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        // Alpha
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        
        // Apply a ModelView Projection transformation
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // Translation only, by the negated position, so the icon is never rotated.
        Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);

        // Draw
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.ARROW_HAVE]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
	
	public void destroy() {
		
	}
	
}
