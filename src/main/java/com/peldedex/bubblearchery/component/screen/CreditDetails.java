/*
 * Draws the credits as three stacked images whose places follow one movable position. The three
 * Background parts share their PointFs with this class, and each draw recomputes those points from
 * position before drawing. Moving the whole block therefore only needs a change to position.
 */
package com.peldedex.bubblearchery.component.screen;

import android.graphics.PointF;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.data.TextureSource;

/**
 * The credits block: the logo (512x128) and two name images (512x64 each) stacked from position.
 * height is the whole stack's height.
 */
public class CreditDetails {

    private static final String TAG = "CreditDetails";
    private static final float WIDTH = 512;
    private static final float LOGO_HEIGHT = 128;
    private static final float NAME_HEIGHT = 64;

    public PointF position;
    /**
     * 128 + 64 * 2 = 256 game units.
     */
    public float height = LOGO_HEIGHT + NAME_HEIGHT * 2;

    /**
     * These points are passed by reference to the parts. Setting them in draw is what places each
     * image.
     */
    private PointF[] partPositions = { new PointF(), new PointF(), new PointF() };
    private Background[] parts = new Background[3];

    public CreditDetails(GL2GameSurfaceRenderer renderer, PointF position)
    {
        this.position = position;

        int[] textures = renderer.textureSource.creditScreenTextures;
        parts[0] = new Background(renderer, partPositions[0], new PointF(WIDTH, LOGO_HEIGHT), textures[TextureSource.CREDIT_LOGO]);
        parts[1] = new Background(renderer, partPositions[1], new PointF(WIDTH, NAME_HEIGHT), textures[TextureSource.CREDIT_NAME_1]);
        parts[2] = new Background(renderer, partPositions[2], new PointF(WIDTH, NAME_HEIGHT), textures[TextureSource.CREDIT_NAME_2]);
    }

    public void draw(GL2GameSurfaceRenderer renderer){
        partPositions[0].set(position.x, position.y);
        // For position (144, 50) the logo is drawn at y 50, the first name at y 178 and the second
        // at y 242.
        partPositions[1].set(position.x, position.y + LOGO_HEIGHT);
        partPositions[2].set(position.x, position.y + LOGO_HEIGHT + NAME_HEIGHT);

        for (Background part : parts) {
            part.draw(renderer);
        }
    }

    public void destroy()
    {

    }

}
