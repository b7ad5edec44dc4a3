/*
 * Holds an arrow graphic's top-left offset, length and image ID.
 */
package com.peldedex.bubblearchery.data;

import android.graphics.PointF;

public class ArrowStructure {
    public PointF graphicTopLeft;
    public float length;
    public int fullImageID;
}
