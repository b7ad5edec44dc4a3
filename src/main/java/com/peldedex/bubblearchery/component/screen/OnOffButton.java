package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A 64x64 two-state button. A touch inside flips it and marks a state change, which update()
 * clears. It draws the on or the off texture.
 */
public class OnOffButton {

    private static final String TAG = "OnOffButton";
    private static final float SIZE = 64;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private int type;
    private PointF position;
    private boolean isOn;
    private boolean isStateChanged = false;
    private int onTextureId;
    private int offTextureId;

    public OnOffButton(GL2GameSurfaceRenderer renderer, int type, PointF position, boolean isOn, int onTextureId, int offTextureId)
    {
        this.type = type;
        this.position = position;
        this.isOn = isOn;
        this.onTextureId = onTextureId;
        this.offTextureId = offTextureId;

        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, SIZE, SIZE);

        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void onTouchEvent(PointF touchPos)
    {
        if (touchPos.x >= position.x && touchPos.x <= position.x + SIZE
                && touchPos.y >= position.y && touchPos.y <= position.y + SIZE) {
            isOn = !isOn;
            isStateChanged = true;
        }
    }

    public boolean getIsStateChanged()
    {
        return isStateChanged;
    }

    public boolean getIsOn()
    {
        return isOn;
    }

    public void update()
    {
        isStateChanged = false;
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

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform1f(renderer.iAlpha, 1f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, isOn ? onTextureId : offTextureId);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
