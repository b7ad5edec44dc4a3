/*
 * Holds one level's layout, star thresholds, arrow count and progress. A level stays locked until
 * its saved progress unlocks it.
 */
package com.peldedex.bubblearchery.data;

import java.util.ArrayList;

public class LevelData {
    public BowData bowData;

    public boolean isLocked = true;

    public int[] successStars = new int[3];
    public int starCount = 0;

    public int arrowCount = 0;

    public ArrayList<BubbleData> bubbles = new ArrayList<BubbleData>();
    public ArrayList<PipeData> pipes = new ArrayList<PipeData>();
}
