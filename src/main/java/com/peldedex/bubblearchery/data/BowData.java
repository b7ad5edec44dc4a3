/*
 * Holds a level's bow position, read from the bow element's two attributes.
 */
package com.peldedex.bubblearchery.data;

public class BowData {
    public float x = 0;
    public float y = 0;

    public BowData(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
