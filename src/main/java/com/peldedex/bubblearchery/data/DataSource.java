/*
 * Loads level definitions from the gameData.xml asset, then overlays saved progress and the sound
 * setting from private shared preferences, and writes changes back. The constructor first builds
 * the fixed arrow-and-bow layout, then parses the XML. parseXML creates LevelData objects in
 * document order and calls loadSavedPrefs only at the end, because that step indexes into the
 * levels list. Progress writes only ever raise stored values: a lower star count or an earlier
 * level index is ignored.
 */
package com.peldedex.bubblearchery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.util.Log;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataSource {

    private static final String TAG = "DataSource";
    /**
     * A level's list position is its index in the "level" + index preference keys.
     */
    public ArrayList<LevelData> levels = new ArrayList<LevelData>();

    public ArrowBowStructureCombo[] arrowBowStructures = new ArrowBowStructureCombo[1];

    private Context context;

    /**
     * This is the highest unlocked level; every level from 0 up to it is unlocked on load.
     */
    private int lastOpenLevelIndex = 0;
    private boolean isSoundOn = true;

    public boolean getIsSoundOn()
    {
        return isSoundOn;
    }

    public void setIsSoundOn(boolean value)
    {
        isSoundOn = value;
        // Each change is persisted immediately.
        saveSoundStatus();
    }

    public DataSource(Context context)
    {
        this.context = context;

        generateArrowBowStructures();

        loadData();
    }

    private void loadSavedPrefs()
    {
        SharedPreferences scorePref = context.getSharedPreferences(context.getString(R.string.savedPref), Context.MODE_PRIVATE);

        lastOpenLevelIndex = scorePref.getInt("lastOpenLevelIndex", 0);
        isSoundOn = scorePref.getBoolean("isSoundOn", true);
        // Saved index 2, for example, unlocks levels 0, 1 and 2 and restores their star counts,
        // which default to 0. A saved index beyond the parsed level count throws
        // IndexOutOfBoundsException.
        for (int i = 0; i <= lastOpenLevelIndex; i++) {
            LevelData ld = levels.get(i);
            ld.starCount = scorePref.getInt("level" + i, 0);
            ld.isLocked = false;
        }
    }

    private SharedPreferences.Editor getPrefEditor()
    {
        return context.getSharedPreferences(context.getString(R.string.savedPref), Context.MODE_PRIVATE).edit();
    }

    public void saveLevelStar(int levelIndex, int starNum)
    {
        LevelData ld = levels.get(levelIndex);

        // Only a better result is kept. With 2 stars stored, saving 1 does nothing, while saving 3
        // updates both memory and preferences.
        if (ld.starCount < starNum) {
            ld.starCount = starNum;

            SharedPreferences.Editor editor = getPrefEditor();
            editor.putInt("level" + levelIndex, starNum);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    public void saveLastOpenLevelIndex(int levelIndex)
    {
        // Progress only moves forward, and the newly reached level is also unlocked in memory.
        if(lastOpenLevelIndex < levelIndex) {
            lastOpenLevelIndex = levelIndex;
            levels.get(lastOpenLevelIndex).isLocked = false;

            SharedPreferences.Editor editor = getPrefEditor();
            editor.putInt("lastOpenLevelIndex", lastOpenLevelIndex);
            editor.commit();
        }
    }

    public void saveSoundStatus()
    {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.putBoolean("isSoundOn", isSoundOn);
        editor.commit();
    }

    private float calcMinScale(PointF area)
    {
        float x_scale = GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH / area.x;
        float y_scale = GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT / area.y;

        // Returns the smaller of the two ratios so the area fits within the game screen on both
        // axes. For example, ratios of 2 and 3 give 2.
        return (x_scale < y_scale)?x_scale:y_scale;
    }

    private void loadData()
    {
        try {

            // Create a new pull parser
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // We will get the XML from an input stream
            InputStream inputStream = context.getAssets().open("gameData.xml");
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);

            // The finally block closes the stream even if parsing throws. The exception is then
            // logged below, leaving levels possibly half filled and the saved preferences never
            // applied.
            try {
                parseXML(parser);
            } finally {
                inputStream.close();
            }

        } catch(XmlPullParserException e){
            e.printStackTrace();
            Log.d("Test XML", "error");
        } catch(IOException e) {
            e.printStackTrace();
            Log.d("Test XML","error");
        }
    }

    private void parseXML(XmlPullParser parser)
            throws XmlPullParserException,IOException
    {
        Log.d(TAG, "parseXML");

        LevelData ld = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("level")) {
                        ld = new LevelData();
                        // Attributes are read by position, not by name, so their order in the XML
                        // matters. A level gives the arrow count first, then comma-separated star
                        // thresholds.
                        ld.arrowCount = Integer.parseInt(parser.getAttributeValue(0));
                        String[] sStars = parser.getAttributeValue(1).split(",");
                        // More than three thresholds overflows the three-element successStars
                        // array.
                        for (int i=0; i < sStars.length; i++) {
                            ld.successStars[i] = Integer.parseInt(sStars[i]);
                        }
                        levels.add(ld);
                    } else if(name.equals("bow")) {
                        // bow, bubble and pipe elements attach to the most recent level; one
                        // appearing before any level causes a NullPointerException.
                        ld.bowData = new BowData(Float.parseFloat(parser.getAttributeValue(0)), Float.parseFloat(parser.getAttributeValue(1)));
                    } else if(name.equals("bubble")) {
                        // The expected order is type, color, x, y, size, angle in degrees, then
                        // speed.
                        BubbleData bbld = new BubbleData(Integer.parseInt(parser.getAttributeValue(0)),
                                Integer.parseInt(parser.getAttributeValue(1)),
                                Float.parseFloat(parser.getAttributeValue(2)),
                                Float.parseFloat(parser.getAttributeValue(3)),
                                Float.parseFloat(parser.getAttributeValue(4)),
                                Float.parseFloat(parser.getAttributeValue(5)),
                                Float.parseFloat(parser.getAttributeValue(6)));
                        ld.bubbles.add(bbld);
                    } else if(name.equals("pipe")) {
                        // The expected order is type, x, y, length, then angle.
                        PipeData pd = new PipeData(Integer.parseInt(parser.getAttributeValue(0)),
                                Float.parseFloat(parser.getAttributeValue(1)),
                                Float.parseFloat(parser.getAttributeValue(2)),
                                Float.parseFloat(parser.getAttributeValue(3)),
                                Float.parseFloat(parser.getAttributeValue(4)));
                        ld.pipes.add(pd);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }

        // Saved progress is applied only after every level exists.
        loadSavedPrefs();
    }

    private void generateArrowBowStructures()
    {
        ArrowBowStructureCombo abs = new ArrowBowStructureCombo();
        arrowBowStructures[0] = abs;

        BowStructure bs = new BowStructure();
        bs.graphicTopLeft = new PointF(-53, -64);
        // The two tips are mirrored about the horizontal axis at x = -28, 104 apart. The image IDs
        // are left at 0.
        bs.bowUpperTip = new PointF(-28, -52);
        bs.bowLowerTip = new PointF(-28, 52);
        abs.bowStructure = bs;

        ArrowStructure as = new ArrowStructure();
        as.graphicTopLeft = new PointF(-104, -8);
        as.length = 100;
        abs.arrowStructure = as;

    }
}
