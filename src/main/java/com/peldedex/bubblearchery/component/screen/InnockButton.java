package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;

/**
 * A drawn button. The quad has the texture's size at (x, y); the hit area is the graphic's
 * rectangle inside it. Only an ACTION_UP inside counts as a touch, until update() clears it.
 */
public class InnockButton {

    private static final String TAG = "InnockButton";

    private Background graphic;
    private InvisibleButton hitArea;

    public InnockButton(GL2GameSurfaceRenderer renderer, float x, float y, int textureId, RectF graphicRect, RectF textureRect)
    {
        graphic = new Background(renderer, new PointF(x, y), new PointF(textureRect.width(), textureRect.height()), textureId);
        hitArea = new InvisibleButton(new PointF(x + graphicRect.left, y + graphicRect.top),
                new PointF(graphicRect.width(), graphicRect.height()));
    }

    public void onTouchEvent(int action, PointF touchPos)
    {
        if (action == MotionEvent.ACTION_UP) {
            hitArea.onTouchEvent(touchPos);
        }
    }

    public boolean getIsTouched()
    {
        return hitArea.getIsTouched();
    }

    public void update()
    {
        hitArea.update();
    }

    public void draw(GL2GameSurfaceRenderer renderer){
        // LevelSelectionScreen draws this without setting blending or alpha itself.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform1f(renderer.iAlpha, 1f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        graphic.draw(renderer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
