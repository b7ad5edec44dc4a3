/*
 * Describes one bubble in a level. It records a static or moving type code, one of seven color
 * codes, position, size, and a movement direction and speed.
 */
package com.peldedex.bubblearchery.data;

public class BubbleData {

    public static final int TYPE_STATIC = 0;
    public static final int TYPE_MOVING = 1;

    public static final int COLOR_TYPE_RED = 0;
    public static final int COLOR_TYPE_GREEN = 1;
    public static final int COLOR_TYPE_BLUE = 2;
    public static final int COLOR_TYPE_ORANGE = 3;
    public static final int COLOR_TYPE_PINK = 4;
    public static final int COLOR_TYPE_PURPLE = 5;
    public static final int COLOR_TYPE_YELLOW = 6;

    public int type = TYPE_STATIC;
    public int colorType = COLOR_TYPE_RED;

    public float x = 0;
    public float y = 0;
    public float size = 50;

    public float moveAngle;
    public float speed;

    public BubbleData(int type, int colorType, float x, float y, float size, float moveAngle, float speed)
    {
        this.type = type;
        this.colorType = colorType;

        this.x = x;
        this.y = y;
        this.size = size;

        // The angle arrives in degrees from the level XML and is stored in radians. For example,
        // 90 becomes about 1.5708.
        this.moveAngle = moveAngle * (float)(Math.PI/180);
        this.speed = speed;
    }
}
