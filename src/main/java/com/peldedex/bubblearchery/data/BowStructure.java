package com.peldedex.bubblearchery.data;

import android.graphics.PointF;

public class BowStructure {
    //Users must use coordinates on unscaled graphic
    public PointF graphicTopLeft;
    /**
     * The tips use the same unscaled coordinates as graphicTopLeft.
     */
    public PointF bowUpperTip;
    public PointF bowLowerTip;
    public int woodImageID;
    public int threadImageID;
}
