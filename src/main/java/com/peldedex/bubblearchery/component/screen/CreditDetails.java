package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.TextureSource;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The credits block: the logo (512x128) and two name images (512x64 each) stacked from position.
 * height is the whole stack's height.
 */
public class CreditDetails {

    private static final String TAG = "CreditDetails";
    private static final float WIDTH = 512;
    private static final float LOGO_HEIGHT = 128;
    private static final float NAME_HEIGHT = 64;

    public PointF position;
    public float height = LOGO_HEIGHT + NAME_HEIGHT * 2;

    private FloatBuffer logoVertexBuffer;
    private FloatBuffer nameVertexBuffer;
    private ShortBuffer drawListBuffer;

    public CreditDetails(GL2GameSurfaceRenderer renderer, PointF position)
    {
        this.position = position;

        logoVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, LOGO_HEIGHT, WIDTH);
        nameVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, NAME_HEIGHT, WIDTH);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void draw(GL2GameSurfaceRenderer renderer){
        int[] textures = renderer.textureSource.creditScreenTextures;

        drawQuad(renderer, logoVertexBuffer, position.y, textures[TextureSource.CREDIT_LOGO]);
        drawQuad(renderer, nameVertexBuffer, position.y + LOGO_HEIGHT, textures[TextureSource.CREDIT_NAME_1]);
        drawQuad(renderer, nameVertexBuffer, position.y + LOGO_HEIGHT + NAME_HEIGHT, textures[TextureSource.CREDIT_NAME_2]);
    }

    private void drawQuad(GL2GameSurfaceRenderer renderer, FloatBuffer vertexBuffer, float y, int textureId){
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        ((Buffer) vertexBuffer).position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        Matrix.translateM(renderer.m_fIdentity, 0, -this.position.x, -y, 1f);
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
