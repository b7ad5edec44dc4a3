package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;

/**
 * A hit area over background art. A touch inside marks it touched until update() clears it.
 */
public class InvisibleButton {

    private PointF position;
    private PointF size;
    private boolean isTouched = false;

    public InvisibleButton(PointF position, PointF size)
    {
        this.position = position;
        this.size = size;
    }

    public void onTouchEvent(PointF touchPos)
    {
        if (touchPos.x >= position.x && touchPos.x <= position.x + size.x
                && touchPos.y >= position.y && touchPos.y <= position.y + size.y) {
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
}
