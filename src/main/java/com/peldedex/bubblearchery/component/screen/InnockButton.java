package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A drawn button. The quad has the texture's size at (x, y); the hit area is the graphic's
 * rectangle inside it. Only an ACTION_UP inside counts as a touch, until update() clears it.
 */
public class InnockButton {

    private static final String TAG = "InnockButton";
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private PointF position;
    private RectF graphicRect;
    private int textureId;
    private boolean isTouched = false;

    public InnockButton(GL2GameSurfaceRenderer renderer, float x, float y, int textureId, RectF graphicRect, RectF textureRect)
    {
        this.position = new PointF(x, y);
        this.textureId = textureId;
        this.graphicRect = graphicRect;

        vertexBuffer = OpenGLUtils.createVertexBuffer(textureRect.top, textureRect.left, textureRect.bottom, textureRect.right);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void onTouchEvent(int action, PointF touchPos)
    {
        if (action == MotionEvent.ACTION_UP
                && touchPos.x >= position.x + graphicRect.left && touchPos.x <= position.x + graphicRect.right
                && touchPos.y >= position.y + graphicRect.top && touchPos.y <= position.y + graphicRect.bottom) {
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

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        ((Buffer) vertexBuffer).position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        Matrix.translateM(renderer.m_fIdentity, 0, -this.position.x, -this.position.y, 1f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        // LevelSelectionScreen draws this without setting blending or alpha itself.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform1f(renderer.iAlpha, 1f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
