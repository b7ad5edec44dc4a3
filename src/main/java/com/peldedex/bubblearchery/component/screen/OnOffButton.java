/*
 * Draws a two-state toggle and tracks its state. A touch inside the square flips isOn and raises
 * isStateChanged. The owner reads both and then calls update, which lowers only the change flag.
 * Both graphics share the one position, so only the chosen texture differs between states.
 */
package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;

/**
 * A 64x64 two-state button. A touch inside flips it and marks a state change, which update()
 * clears. It draws the on or the off texture.
 */
public class OnOffButton {

    private static final String TAG = "OnOffButton";
    private static final float SIZE = 64;

    private int type;
    private PointF position;
    private boolean isOn;
    private boolean isStateChanged = false;
    private Background onGraphic;
    private Background offGraphic;

    public OnOffButton(GL2GameSurfaceRenderer renderer, int type, PointF position, boolean isOn, int onTextureId, int offTextureId)
    {
        this.type = type;
        this.position = position;
        this.isOn = isOn;

        // Both Backgrounds get the same position object, so the on and off images always cover the
        // same square.
        onGraphic = new Background(renderer, position, new PointF(SIZE, SIZE), onTextureId);
        offGraphic = new Background(renderer, position, new PointF(SIZE, SIZE), offTextureId);
    }

    public void onTouchEvent(PointF touchPos)
    {
        // The edges are inclusive. At position (700, 16), touches with x 700..764 and y 16..80
        // flip the button.
        if (touchPos.x >= position.x && touchPos.x <= position.x + SIZE
                && touchPos.y >= position.y && touchPos.y <= position.y + SIZE) {
            // Each matching call flips the state again, so a caller that passes two events for one
            // tap toggles it twice.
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
        // Only the change flag resets, and isOn keeps its value.
        isStateChanged = false;
    }

    public void draw(GL2GameSurfaceRenderer renderer){
        // Blending is turned on only around this draw and alpha is forced to 1, so the state left
        // by earlier draws does not matter.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform1f(renderer.iAlpha, 1f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        (isOn ? onGraphic : offGraphic).draw(renderer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
