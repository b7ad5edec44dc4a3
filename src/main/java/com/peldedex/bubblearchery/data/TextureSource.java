/*
 * Loads the game's images from the app assets into OpenGL textures and keeps the resulting texture
 * names in public int arrays, one array per screen or popup, indexed by the static int constants
 * declared just above each array. Each load method opens fixed asset paths through the
 * AssetManager taken from GameActivity, decodes them with BitmapFactory and passes each bitmap to
 * OpenGLUtils.LoadTexture. The matching unload method hands the whole array to glDeleteTextures. A
 * group's array holds 0 in every slot until its load method runs, and both load and unload issue
 * GL work, so they belong on the thread that owns the GL context.
 */
package com.peldedex.bubblearchery.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.peldedex.bubblearchery.GameActivity;
import com.peldedex.bubblearchery.OpenGLUtils;

import java.io.IOException;

public class TextureSource {

    private static final String TAG = "TextureSource";

    /**
     * Indices into commonTextures. Constants of different groups reuse the same numbers, so each
     * constant is only meaningful with the array declared after it.
     */
    public static final int BACK_BTN = 0;
    public static final int HELP_BTN = 1;
    public static final int LEVEL_BTN = 2;
    public static final int NEXT_BTN = 3;
    public static final int PLAY_BTN = 4;
    public static final int RESTART_BTN = 5;
    public static final int PAUSE_BTN = 6;
    public static final int TRANSPARENT_COVER = 7;
    public static final int OBJECT_SOUND_SMALL_BTN_ON = 8;
    public static final int OBJECT_SOUND_SMALL_BTN_OFF = 9;

    /**
     * One slot per common constant, 0 to 9; a slot stays 0 until loadCommonTextures assigns it.
     */
    public int[] commonTextures = new int[10];
    /**
     * Slot i holds the number image for level i + 1. loadCommonTextures fills every slot.
     */
    public int[] levelNumTextures = new int[21];

    public static final int START_SCREEN_BG = 0;
    public int[] startScreenTextures = new int[1];

    /**
     * Indices into levelScreenTextures, 0 to 4, matching its five slots.
     */
    public static final int LEVEL_SCREEN_BG = 0;
    public static final int LEVEL_THUMB_BG = 1;
    public static final int LEVEL_THUMB_LOCK = 2;
    public static final int LEVEL_THUMB_OFF_STAR = 3;
    public static final int LEVEL_THUMB_ON_STAR = 4;
    public int[] levelScreenTextures = new int[5];

    /**
     * Indices into creditScreenTextures, 0 to 3, matching its four slots.
     */
    public static final int CREDIT_SCREEN_BG = 0;
    public static final int CREDIT_LOGO = 1;
    public static final int CREDIT_NAME_1 = 2;
    public static final int CREDIT_NAME_2 = 3;
    public int[] creditScreenTextures = new int[4];

    /**
     * Indices 0 to 17 into playScreenTextures, in the same order loadPlayScreenTextures assigns
     * them.
     */
    public static final int PLAY_SCREEN_BG = 0;
    public static final int ARROW = 1;
    public static final int BOW = 2;
    public static final int ROPE = 3;
    public static final int BUBBLE_BLUE = 4;
    public static final int BUBBLE_GREEN = 5;
    public static final int BUBBLE_ORANGE = 6;
    public static final int BUBBLE_PINK = 7;
    public static final int BUBBLE_PURPLE = 8;
    public static final int BUBBLE_RED = 9;
    public static final int BUBBLE_YELLOW = 10;
    public static final int PIPE_NARROW = 11;
    public static final int PIPE_30 = 12;
    public static final int PIPE_40 = 13;
    public static final int ARROW_HAVE = 14;
    public static final int ARROW_BASE_LEFT = 15;
    public static final int ARROW_BASE_CENTER = 16;
    public static final int ARROW_BASE_RIGHT = 17;
    /**
     * Has 19 slots while the constants reach 17. loadPlayScreenTextures assigns indices 0 to 17,
     * and unloadPlayScreenTextures passes all 19 to glDeleteTextures, which ignores an entry of 0.
     */
    public int[] playScreenTextures = new int[19];

    public static final int QUIT_POPUP_BG = 0;
    public int[] quitPopupTextures = new int[1];

    /**
     * Indices into levelTransitionPopupTextures: three popup backgrounds at 0 to 2, then the two
     * star images at 3 and 4.
     */
    public static final int LEVEL_TRANSITION_POPUP_COMPLETED_BG = 0;
    public static final int LEVEL_TRANSITION_POPUP_FAILED_BG = 1;
    public static final int LEVEL_TRANSITION_POPUP_PAUSED_BG = 2;
    public static final int STAR_ON = 3;
    public static final int STAR_OFF = 4;
    public int[] levelTransitionPopupTextures = new int[5];

    /**
     * Shared by every load method to open files by paths relative to the assets folder, for
     * example img/common/back_button.png.
     */
    private AssetManager assetManager;
    private Context context;

    /**
     * context has to be the GameActivity instance: the cast throws ClassCastException for any
     * other Context, and the asset manager is read from that activity's assetManager field only
     * here, so it must already be set when this object is built.
     */
    public TextureSource(Context context){
        this.context = context;
        assetManager = ((GameActivity)context).assetManager;
    }


    /**
     * Cuts a grid sprite sheet into textureCount cells of graphicSize pixels, taken row by row
     * with columnCount cells per row, and stores one texture name per cell in textureArr[0] to
     * textureArr[textureCount - 1], so textureArr needs at least textureCount slots. Each cell is
     * copied into the top-left corner of a textureSize bitmap, so textureSize should be at least
     * graphicSize; any area beyond the cell stays transparent.
     */
    private void createTextureSprite(String imgUrl, int rowCount, int columnCount, int textureCount, int[] textureArr, Point textureSize, Point graphicSize){

        Bitmap numSprite = null;
        try {
            numSprite = BitmapFactory.decodeStream(assetManager.open(imgUrl));
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }

        // Allocated once and reused for every cell, keeping bitmap allocation out of the loop.
        Bitmap textureBitmap = Bitmap.createBitmap(textureSize.x, textureSize.y, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(textureBitmap);
        for(int i=0; i<textureCount; i++){
            // Clearing is needed because the bitmap is reused: drawBitmap blends over what is
            // already there, so transparent pixels of this cell would otherwise show the previous
            // cell.
            textureBitmap.eraseColor(Color.TRANSPARENT);
            // Row-major cell position. With columnCount 4, cell i = 6 gives row 1, column 2; for
            // 64 by 64 cells the source rectangle runs from (128, 64) to (192, 128).
            int rIndex = i / columnCount;
            int cIndex = i % columnCount;
            Rect src = new Rect(graphicSize.x*cIndex, graphicSize.y*rIndex, graphicSize.x*cIndex + graphicSize.x, graphicSize.y*rIndex + graphicSize.y);
            // Same size as src, so the cell is copied unscaled to the top-left corner.
            Rect dest = new Rect(0, 0, graphicSize.x, graphicSize.y);
            bmpCanvas.drawBitmap(numSprite, src, dest, null);

            // The same bitmap is overwritten on the next pass and recycled after the loop, so
            // LoadTexture has to be finished with its pixels by the time it returns.
            textureArr[i] = OpenGLUtils.LoadTexture(textureBitmap, false);
        }
        // Frees the pixel memory of both bitmaps; neither may be used after this point.
        textureBitmap.recycle();
        numSprite.recycle();
    }

    /**
     * Fills commonTextures and levelNumTextures. All assignments share one try block: if any asset
     * fails to open, the exception is logged and every later assignment is skipped, leaving those
     * slots with their previous values, 0 on a first load.
     */
    public void loadCommonTextures(){
        try {
            commonTextures[TextureSource.BACK_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/back_button.png")), true);
            commonTextures[TextureSource.HELP_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/help_button.png")), true);
            commonTextures[TextureSource.LEVEL_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/level_button.png")), true);
            commonTextures[TextureSource.NEXT_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/next_button.png")), true);
            commonTextures[TextureSource.PLAY_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/play_button.png")), true);
            commonTextures[TextureSource.RESTART_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/refresh_button.png")), true);
            commonTextures[TextureSource.PAUSE_BTN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/pause_button.png")), true);
            commonTextures[TextureSource.TRANSPARENT_COVER] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/transparent_cover.png")), true);
            commonTextures[TextureSource.OBJECT_SOUND_SMALL_BTN_ON] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/sound_on_small_button.png")), true);
            commonTextures[TextureSource.OBJECT_SOUND_SMALL_BTN_OFF] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/sound_off_small_button.png")), true);
            // Runs over all 21 slots, after the ten common buttons have loaded.
            for(int i=0; i<levelNumTextures.length; i++){
                // The parentheses make i+1 an integer sum before concatenation: for i = 0 the path
                // is img/common/level_num_1.png, while without them the string would become
                // level_num_01.png.
                levelNumTextures[i] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/common/level_num_" + (i+1) + ".png")), true);
            }
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes every name in commonTextures and levelNumTextures. GL silently ignores 0 and names
     * that are not textures, so unfilled slots are harmless. The names stay in the arrays afterwards
     * and must be reloaded before they are drawn again. Like every GL call here, this must run on
     * the thread that owns the GL context.
     */
    public void unloadCommonTextures(){
        GLES20.glDeleteTextures(commonTextures.length, commonTextures, 0);
        GLES20.glDeleteTextures(levelNumTextures.length, levelNumTextures, 0);
    }

    /**
     * Same pattern as loadCommonTextures for the single start screen background; on an IOException
     * the slot keeps its previous value.
     */
    public void loadStartScreenTextures(){
        try {
            startScreenTextures[START_SCREEN_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/start_screen/start_screen_bg.png")), true);
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes the start screen background; as with the common group, the deleted name stays in the
     * array until the next load.
     */
    public void unloadStartScreenTextures(){
        GLES20.glDeleteTextures(startScreenTextures.length, startScreenTextures, 0);
    }

    /**
     * Loads the credit screen background, logo and two name images in index order; a failure at
     * one path skips the ones after it.
     */
    public void loadCreditScreenTextures(){
        try {
            creditScreenTextures[CREDIT_SCREEN_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/credit_screen/credit_screen_bg.png")), true);
            creditScreenTextures[CREDIT_LOGO] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/credit_screen/credit_logo.png")), true);
            creditScreenTextures[CREDIT_NAME_1] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/credit_screen/credit_name1.png")), true);
            creditScreenTextures[CREDIT_NAME_2] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/credit_screen/credit_name2.png")), true);
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes all four credit screen names in one GL call.
     */
    public void unloadCreditScreenTextures(){
        GLES20.glDeleteTextures(creditScreenTextures.length, creditScreenTextures, 0);
    }

    /**
     * Loads the level select background and the thumbnail images: base, lock, and the off and on
     * stars, in index order.
     */
    public void loadLevelScreenTextures(){
        try {
            levelScreenTextures[LEVEL_SCREEN_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_screen/level_screen_bg.png")), true);
            levelScreenTextures[LEVEL_THUMB_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_screen/level_thumb_bg.png")), true);
            levelScreenTextures[LEVEL_THUMB_LOCK] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_screen/level_thumb_lock.png")), true);
            levelScreenTextures[LEVEL_THUMB_OFF_STAR] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_screen/level_thumb_off_star.png")), true);
            levelScreenTextures[LEVEL_THUMB_ON_STAR] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_screen/level_thumb_on_star.png")), true);
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes all five level screen names; the array must be reloaded before the level screen
     * draws again.
     */
    public void unloadLevelScreenTextures(){
        GLES20.glDeleteTextures(levelScreenTextures.length, levelScreenTextures, 0);
    }

    /**
     * Loads the 18 named play screen images in constant order. Because one try block covers them
     * all, a missing pipe30.png, for example, also leaves PIPE_40 and the three arrow base slots
     * unassigned.
     */
    public void loadPlayScreenTextures(){
        try {
            playScreenTextures[PLAY_SCREEN_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/playscreen_bg.png")), true);
            playScreenTextures[ARROW] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/arrow.png")), true);
            playScreenTextures[BOW] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bow.png")), true);
            playScreenTextures[ROPE] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/rope_wood.png")), true);
            playScreenTextures[BUBBLE_BLUE] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_blue.png")), true);
            playScreenTextures[BUBBLE_GREEN] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_green.png")), true);
            playScreenTextures[BUBBLE_ORANGE] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_orange.png")), true);
            playScreenTextures[BUBBLE_PINK] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_pink.png")), true);
            playScreenTextures[BUBBLE_PURPLE] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_purple.png")), true);
            playScreenTextures[BUBBLE_RED] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_red.png")), true);
            playScreenTextures[BUBBLE_YELLOW] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/bubble_yellow.png")), true);
            playScreenTextures[PIPE_NARROW] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/pipe_narrow.png")), true);
            playScreenTextures[PIPE_30] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/pipe30.png")), true);
            playScreenTextures[PIPE_40] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/pipe40.png")), true);
            playScreenTextures[ARROW_HAVE] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/arrow_have.png")), true);
            playScreenTextures[ARROW_BASE_LEFT] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/arrow_base_left.png")), true);
            playScreenTextures[ARROW_BASE_CENTER] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/arrow_base_center.png")), true);
            playScreenTextures[ARROW_BASE_RIGHT] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/play_screen/arrow_base_right.png")), true);
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes every slot of playScreenTextures, including the one no constant names.
     */
    public void unloadPlayScreenTextures(){
        GLES20.glDeleteTextures(playScreenTextures.length, playScreenTextures, 0);
    }

    /**
     * Loads the quit popup's single background; an IOException is only logged.
     */
    public void loadQuitPopupTextures(){
        try {
            quitPopupTextures[QUIT_POPUP_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/quit_popup/quit_popup_bg.png")), true);
        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes the quit popup background name.
     */
    public void unloadQuitPopupTextures(){
        GLES20.glDeleteTextures(quitPopupTextures.length, quitPopupTextures, 0);
    }

    /**
     * Loads the completed, failed and paused backgrounds first, then the two star images at
     * indices 3 and 4 of the same array.
     */
    public void loadLevelTransitionPopupTextures(){
        try {
            levelTransitionPopupTextures[LEVEL_TRANSITION_POPUP_COMPLETED_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_transition_popup/popup_level_completed_bg.png")), true);
            levelTransitionPopupTextures[LEVEL_TRANSITION_POPUP_FAILED_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_transition_popup/popup_level_failed_bg.png")), true);
            levelTransitionPopupTextures[LEVEL_TRANSITION_POPUP_PAUSED_BG] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_transition_popup/popup_level_paused_bg.png")), true);
            levelTransitionPopupTextures[STAR_ON] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_transition_popup/star_on.png")), true);
            levelTransitionPopupTextures[STAR_OFF] = OpenGLUtils.LoadTexture(BitmapFactory.decodeStream(assetManager.open("img/level_transition_popup/star_off.png")), true);

        } catch (IOException e){
            Log.e(TAG, e.getMessage());
        }
    }
    /**
     * Deletes all five popup names at once, so the backgrounds and stars are released together.
     */
    public void unloadLevelTransitionPopupTextures(){
        GLES20.glDeleteTextures(levelTransitionPopupTextures.length, levelTransitionPopupTextures, 0);
    }

}
