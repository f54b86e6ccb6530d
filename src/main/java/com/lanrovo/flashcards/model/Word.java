/*
 * Maps one vocabulary entry between the words table, a Cursor, JSON and ContentValues. The column
 * constants, FIELDS order and table schema describe one table, and the Cursor constructor reads
 * columns by position, so it relies on a query that projects FIELDS in that order. Booleans are
 * stored as integers through Utils. getUpdateContent drops the user-progress columns so a content
 * update leaves seen, learnt, bookmarked and both counters as stored.
 */
package com.lanrovo.flashcards.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanrovo.flashcards.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Word {
    public static final String COL_ID = "_id";
    public static final String COL_WORD = "word";
    public static final String COL_MEANING = "meaning";
    public static final String COL_MNEMONIC = "mnemonic";
    public static final String COL_EXAMPLE = "example";
    public static final String COL_LEVEL = "level";
    public static final String COL_SYNONYMS = "synonyms";
    public static final String COL_ANTONYMS = "antonyms";
    public static final String COL_SEEN = "seen";
    public static final String COL_LEARNT = "learnt";
    public static final String COL_BOOKMARKED = "bookmarked";
    public static final String COL_COUNT_FAILED = "count_failed";
    public static final String COL_COUNT_CLEARED = "count_cleared";

    /**
     * In CREATE_TABLE, ON CONFLICT REPLACE on both _id and word means inserting a row whose id or
     * word text already exists deletes the old row and inserts the new one, whose progress columns
     * then hold only what the insert supplies. INDEX_TABLE has no IF NOT EXISTS, so it must run
     * only once per database; it serves the level filter used when picking quiz words.
     */
    public final static String
            TABLE_NAME = "words";

    /**
     * Position matters: the Cursor constructor reads index 5 as level, 8 to 10 as the flags and 11
     * to 12 as the counters.
     */
    public final static String[] FIELDS = { COL_ID, COL_WORD, COL_MEANING, COL_MNEMONIC, COL_EXAMPLE, COL_LEVEL, COL_SYNONYMS, COL_ANTONYMS, COL_SEEN, COL_LEARNT, COL_BOOKMARKED, COL_COUNT_FAILED, COL_COUNT_CLEARED };

    public int id;
    public String word;
    public String meaning;
    public String mnemonic;
    public String example;
    public int level;
    public String synonyms;
    public String antonyms;
    public boolean seen;
    public boolean learnt;
    public boolean bookmarked;
    public int count_failed;
    public int count_cleared;


    public Word(){
        id = -1;
        word = "";
        meaning = "";
        mnemonic = "";
        example = "";
        level = 0;
        synonyms = "";
        antonyms = "";
        seen = false;
        learnt = false;
        bookmarked = false;
        count_failed = 0;
        count_cleared = 0;
    }

    /**
     * Precondition: the cursor sits on a row whose columns follow FIELDS. Numeric columns other
     * than id are read as strings and parsed, so a null there makes Integer.parseInt throw
     * NumberFormatException.
     */
    public Word(Cursor cur){
        id = cur.getInt(0);
        word = cur.getString(1);
        meaning = cur.getString(2);
        mnemonic = cur.getString(3);
        example = cur.getString(4);
        level = Integer.parseInt(cur.getString(5));
        synonyms = cur.getString(6);
        antonyms = cur.getString(7);
        seen = Utils.getBooleanFromInt(Integer.parseInt(cur.getString(8)));
        learnt = Utils.getBooleanFromInt(Integer.parseInt(cur.getString(9)));
        bookmarked = Utils.getBooleanFromInt(Integer.parseInt(cur.getString(10)));
        count_failed = Integer.parseInt(cur.getString(11));
        count_cleared = Integer.parseInt(cur.getString(12));
    }

    /**
     * Only content fields are read, so seen, learnt and bookmarked keep Java's default false and
     * both counters 0.
     */
    public Word(JSONObject wordJson) throws JSONException {
        id = wordJson.getInt("_id");
        word = wordJson.getString("word");
        meaning = wordJson.getString("meaning");
        mnemonic = wordJson.getString("mnemonic");
        example = wordJson.getString("example");
        level = wordJson.getInt("level");
        synonyms = wordJson.getString("synonyms");
        antonyms = wordJson.getString("antonyms");
    }

    /**
     * The id is included, so an insert keeps the source id instead of letting SQLite assign one.
     */
    public ContentValues getContent(){
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, id);
        cv.put(COL_WORD, word);
        cv.put(COL_MEANING, meaning);
        cv.put(COL_MNEMONIC, mnemonic);
        cv.put(COL_EXAMPLE, example);
        cv.put(COL_LEVEL, level);
        cv.put(COL_SYNONYMS, synonyms);
        cv.put(COL_ANTONYMS, antonyms);
        cv.put(COL_SEEN, Utils.getIntFromBoolean(seen));
        cv.put(COL_LEARNT, Utils.getIntFromBoolean(learnt));
        cv.put(COL_BOOKMARKED, Utils.getIntFromBoolean(bookmarked));
        cv.put(COL_COUNT_FAILED, count_failed);
        cv.put(COL_COUNT_CLEARED, count_cleared);

        return cv;
    }

    /**
     * Starting from getContent and removing the id and five progress columns leaves only text
     * fields and level, e.g. an update from this never resets count_failed to 0.
     */
    public ContentValues getUpdateContent(){
        ContentValues cv = getContent();

        cv.remove(COL_ID);
        cv.remove(COL_SEEN);
        cv.remove(COL_LEARNT);
        cv.remove(COL_BOOKMARKED);
        cv.remove(COL_COUNT_FAILED);
        cv.remove(COL_COUNT_CLEARED);

        return cv;
    }

    // SQL CREATE TABLE
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(" +
                    COL_ID + " INTEGER PRIMARY KEY UNIQUE ON CONFLICT REPLACE ," +
                    COL_WORD + " TEXT NOT NULL DEFAULT '' UNIQUE ON CONFLICT REPLACE," +
                    COL_MEANING + " TEXT NOT NULL DEFAULT ''," +
                    COL_MNEMONIC + " TEXT NOT NULL DEFAULT ''," +
                    COL_EXAMPLE + " TEXT NOT NULL DEFAULT ''," +
                    COL_LEVEL + " INTEGER DEFAULT 0," +
                    COL_SYNONYMS + " TEXT NOT NULL DEFAULT ''," +
                    COL_ANTONYMS + " TEXT NOT NULL DEFAULT ''," +
                    COL_SEEN + " INTEGER DEFAULT 0, " +
                    COL_LEARNT + " INTEGER DEFAULT 0, " +
                    COL_BOOKMARKED + " INTEGER DEFAULT 0, " +
                    COL_COUNT_FAILED + " INTEGER DEFAULT 0, " +
                    COL_COUNT_CLEARED + " INTEGER DEFAULT 0 " +
                    ")";

    // SQL INDEX TABLE
    public static final String INDEX_TABLE = "CREATE INDEX level_index" + " ON " + TABLE_NAME + "(level);";
}
