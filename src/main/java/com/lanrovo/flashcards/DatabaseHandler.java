/*
 * Keeps the app's SQLite store of words and quiz results, filling the words table from a bundled
 * asset when the database is first created and merging the asset in again after every upgrade.
 * onCreate and onUpgrade both read the asset through getAssetWordsData, which Base64-decodes it
 * and returns the "words" array of the JSON inside. Each entry becomes a Word whose ContentValues
 * are inserted or updated. The other methods query Word rows, count words per level, update or
 * increment single columns keyed by _id, and insert quiz records into the tests table. The count,
 * update, increment and save methods take an optional open database and use the helper's own
 * instance when given null.
 */
package com.lanrovo.flashcards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.lanrovo.flashcards.model.Word;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions. For
     * example, a stored 1 runs upgradeToDBVersion for 2 through 11, but only version 2 has a case.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "flashcards.db";
    /**
     * Kept so getAssetWordsData can read the asset later, including from inside onCreate and
     * onUpgrade.
     */
    private final Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The ON CONFLICT REPLACE clauses mean an insert whose _id or word matches an existing row
        // deletes that row and stores the new one, so a repeated import replaces rows instead of
        // failing.
        String CREATE_WORDS_TABLE = "CREATE TABLE IF NOT EXISTS words(_id INTEGER PRIMARY KEY UNIQUE ON CONFLICT REPLACE ," +
                "word TEXT NOT NULL DEFAULT '' UNIQUE ON CONFLICT REPLACE," +
                "meaning TEXT NOT NULL DEFAULT ''," +
                "mnemonic TEXT NOT NULL DEFAULT ''," +
                "example TEXT NOT NULL DEFAULT ''," +
                "level INTEGER DEFAULT 0," +
                "synonyms TEXT NOT NULL DEFAULT ''," +
                "antonyms TEXT NOT NULL DEFAULT ''," +
                "seen INTEGER DEFAULT 0, " +
                "learnt INTEGER DEFAULT 0, " +
                "bookmarked INTEGER DEFAULT 0, " +
                "count_failed INTEGER DEFAULT 0, " +
                "count_cleared INTEGER DEFAULT 0 " +
                ")";
        db.execSQL(CREATE_WORDS_TABLE);
        // Serves the level = ... filter used by getWordCountByLevel.
        db.execSQL("CREATE INDEX level_index ON words(level);");

        // Same definition as the version-2 upgrade step, so fresh and upgraded databases end up
        // with one tests schema.
        String CREATE_TEST_TABLE = "CREATE TABLE IF NOT EXISTS tests(_id INTEGER PRIMARY KEY," +
                "type TEXT NOT NULL DEFAULT ''," +
                "level INTEGER DEFAULT 0," +
                "date INTEGER DEFAULT 0," +
                "date_str TEXT NOT NULL DEFAULT ''," +
                "total_attempts INTEGER DEFAULT 0, " +
                "correct_attempts INTEGER DEFAULT 0, " +
                "accuracy INTEGER DEFAULT 0)";
        db.execSQL(CREATE_TEST_TABLE);
        // Import errors are only printed, so creation still succeeds, keeping whatever words were
        // inserted before the failure.
        try {
            // add words to database
            importWords(db);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        // Applies each step in order from the stored version up to the new one, so a database
        // several versions behind gets every change in between.
        for (int i = old_version; i < new_version; i++) {
            upgradeToDBVersion(db, i + 1);
        }

        // update word data
        try {
            // Runs after every upgrade, whichever steps ran, so existing rows pick up the asset's
            // current data.
            updateWords(db);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case holds the changes needed to reach one version; a version with no case passes
     * through unchanged.
     */
    private void upgradeToDBVersion(SQLiteDatabase db, int new_version) {
        switch (new_version) {
            case 2:
                String CREATE_TEST_TABLE = "CREATE TABLE IF NOT EXISTS tests(_id INTEGER PRIMARY KEY," +
                        "type TEXT NOT NULL DEFAULT ''," +
                        "level INTEGER DEFAULT 0," +
                        "date INTEGER DEFAULT 0," +
                        "date_str TEXT NOT NULL DEFAULT ''," +
                        "total_attempts INTEGER DEFAULT 0, " +
                        "correct_attempts INTEGER DEFAULT 0, " +
                        "accuracy INTEGER DEFAULT 0)";
                db.execSQL(CREATE_TEST_TABLE);

                // Caught on its own so that a words table that already has these columns makes the
                // ALTER fail without aborting the rest of the upgrade.
                try {
                    db.execSQL("ALTER TABLE words ADD COLUMN count_failed INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE words ADD COLUMN count_cleared INTEGER DEFAULT 0");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Inserts every asset entry as it is. Under the REPLACE conflict rules, a duplicate id or word
     * overwrites the earlier row.
     */
    public void importWords(SQLiteDatabase db) throws IOException, JSONException {
        JSONArray words_json_arr = getAssetWordsData();
        int l = words_json_arr.length();
        for (int i = 0; i < l; i++) {
            Word word = new Word(words_json_arr.getJSONObject(i));
            db.insert("words", null, word.getContent());
        }
    }

    public void updateWords(SQLiteDatabase db) throws IOException, JSONException {
        JSONArray words_json_arr = getAssetWordsData();
        int l = words_json_arr.length();
        for (int i = 0; i < l; i++) {
            Word word = new Word(words_json_arr.getJSONObject(i));
            // if word exists, update its data
            int updated_count = db.update("words", word.getUpdateContent(), "_id='" + word.id + "'", null);
            // A count of zero means no row has this _id, so the full content is inserted. If its
            // word text matches another row, that row is replaced.
            if (updated_count <= 0) {
                // insert word to database if it does not exist
                db.insert("words", null, word.getContent());
            }
        }
    }

    public JSONArray getAssetWordsData() throws IOException, JSONException {
        // Reads the asset as text, decodes the Base64 into UTF-8 JSON and returns the array under
        // "words"; bad JSON or a missing key throws JSONException.
        String assets_words_content = Utils.readAssetFile(this.context, "thumb.jpg");
        byte[] decoded_data = Base64.decode(assets_words_content, Base64.DEFAULT);
        String decoded_content = new String(decoded_data, "UTF-8");
        JSONArray words_json_arr = (new JSONObject(decoded_content)).getJSONArray("words");
        return words_json_arr;
    }

    public ArrayList<Word> getAllWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Word> wordList = new ArrayList<>();
        // With every filter argument null, this selects all rows with the Word.FIELDS columns, in
        // no particular order.
        Cursor cursor = db.query("words", Word.FIELDS, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Word word = new Word(cursor);
                wordList.add(word);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the helper's database after reading, so the next caller reopens it through
        // getReadableDatabase.
        db.close();
        return wordList;
    }

    public ArrayList<Word> getWords(String whereClause, String order, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Word> wordList = new ArrayList<>();
        // whereClause goes in as raw SQL with no bound arguments, and limit becomes its decimal
        // string: 20 gives "20".
        Cursor cursor = db.query("words", Word.FIELDS, whereClause, null, null, null, order, limit+"");
        if (cursor.moveToFirst()) {
            do {
                Word word = new Word(cursor);
                wordList.add(word);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return wordList;
    }

    public int getWordCountByLevel(int level) {
        return getWordCountByLevel(level, null);
    }

    public int getWordCountByLevel(int level, SQLiteDatabase db) {
        if (null == db) {
            // get db instance if exists, else create it
            db = this.getReadableDatabase();
        }

        // The int is quoted, and SQLite's INTEGER affinity still compares it as a number, so level
        // 2 gives WHERE level = '2'.
        String countQuery = "SELECT COUNT(*) FROM words WHERE level = '"+level+"';";
        Cursor cursor = db.rawQuery(countQuery, null);
        // COUNT(*) always returns one row, so moveToFirst succeeds and getInt(0) is 0 when no word
        // matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    public void updateWordParam(int id, String COL, String VAL){
        updateWordParam(id, COL, VAL, null);
    }

    public void updateWordParam(int id, String COL, String VAL, SQLiteDatabase db) {
        if (null == db) {
            // get db instance if exists, else create it
            db = this.getWritableDatabase();
        }
        // the value is bound as an argument rather than concatenated
        String SQL = "UPDATE words SET "+COL+" = ? WHERE _id = '"+id+"' ";
        db.execSQL(SQL, new Object[]{String.valueOf(VAL)});
    }

    public void updateWordBookmarkStatus(int id, boolean bookmark_status){
        updateWordBookmarkStatus(id, bookmark_status, null);
    }

    public void updateWordBookmarkStatus(int id, boolean bookmark_status, SQLiteDatabase db) {
        // Stores whatever string Utils.getStringFromBoolean gives into the bookmarked column,
        // passing db through to updateWordParam.
        updateWordParam(id, "bookmarked", Utils.getStringFromBoolean(bookmark_status), db);
    }

    public void updateWordLearntStatus(int id, boolean learnt_status){
        updateWordLearntStatus(id, learnt_status, null);
    }

    public void updateWordLearntStatus(int id, boolean learnt_status, SQLiteDatabase db) {
        // Same path as the bookmark update, on the learnt column.
        updateWordParam(id, "learnt", Utils.getStringFromBoolean(learnt_status), db);
    }

    public void incrementColumn(String TABLE, String COLUMN, int id, SQLiteDatabase db){
        if (null == db) {
            // get db instance if exists, else create it
            db = this.getWritableDatabase();
        }
        // SQLite reads and adds 1 within one statement; an id with no row changes nothing. TABLE
        // and COLUMN are placed into the SQL text unchanged.
        String SQL = "UPDATE "+TABLE+" SET "+COLUMN+" = "+COLUMN+" + 1 WHERE _id = '"+id+"' ";
        db.execSQL(SQL);
    }

    public void saveQuiz(ContentValues cv, SQLiteDatabase db) {
        if (null == db) {
            // get db instance if exists, else create it
            db = this.getWritableDatabase();
        }
        // insert returns -1 on failure instead of throwing, and that result is discarded here.
        db.insert("tests", null, cv);
    }
}
