/*
 * Checks a cold start from the main intent. The database file must exist, and every word of the
 * bundled asset list must be imported with per-level counts that match the asset. The home screen
 * must show its three navigation labels, and the text-to-speech service must be the next service
 * started.
 */
package com.lanrovo.flashcards;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrovo.flashcards.services.TTS;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchImportsEveryWordAndShowsHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        assertTrue(app().getDatabasePath("flashcards.db").exists());
        DatabaseHandler db = new DatabaseHandler(app());
        JSONArray asset = db.getAssetWordsData();
        assertEquals(asset.length(), db.getAllWords().size());
        // Indexed directly by each asset word's level, so slots 1 to 3 are counted and slot 0 goes
        // unused; a level above 3 would throw ArrayIndexOutOfBoundsException here.
        int[] perLevel = new int[4];
        for (int i = 0; i < asset.length(); i++) {
            perLevel[asset.getJSONObject(i).getInt("level")]++;
        }
        // Checking each level separately catches words filed under the wrong level even when the
        // total count already matched.
        for (int level = 1; level <= 3; level++) {
            assertTrue(perLevel[level] >= 8);
            assertEquals(perLevel[level], db.getWordCountByLevel(level));
        }

        assertEquals("Learn", ((TextView) home.findViewById(R.id.nav_learn)).getText().toString());
        assertEquals("Quiz", ((TextView) home.findViewById(R.id.nav_quiz)).getText().toString());
        assertEquals("Bookmarks", ((TextView) home.findViewById(R.id.nav_bookmarks)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_bookmarks).getVisibility());
        assertEquals(TTS.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
