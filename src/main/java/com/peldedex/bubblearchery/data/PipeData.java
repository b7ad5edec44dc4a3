/*
 * Holds one pipe's type code, position, length and angle, in the order the level XML lists them.
 * Unlike in BubbleData, the angle is stored as given, with no degree conversion.
 */
package com.peldedex.bubblearchery.data;

public class PipeData {
    public static final int TYPE_40 = 0;
    public static final int TYPE_30 = 1;
    public static final int TYPE_NARROW = 2;

    public int type = TYPE_40;

    public float x = 0;
    public float y = 0;
    public float length = 50;

    public float angle;

    public PipeData(int type, float x, float y, float length, float angle)
    {
        this.type = type;

        this.x = x;
        this.y = y;
        this.length = length;

        this.angle = angle;
    }
}
