package com.lanrovo.flashcards;

import android.view.View;
import android.widget.Filter;

import com.lanrovo.flashcards.services.TTS;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Arrays;

import static com.lanrovo.flashcards.LearnTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class BookmarksTest extends AppTestCase {
    WordListBookmarksActivity a;

    void start(String... marked) {
        for (String w : marked) new DatabaseHandler(app()).updateWordBookmarkStatus(dbWord(w).id, true);
        a = open(WordListBookmarksActivity.class, R.id.nav_bookmarks);
    }

    @Test
    public void noBookmarksShowsTheEmptyView() {
        start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_bookmarks).getVisibility());
    }

    @Test
    public void listsBookmarksOfEveryLevelAZWithLevelNames() {
        start("rapid", "enervate", "abate", "ancient");
        assertEquals("Bookmarks", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("abate", "ancient", "enervate", "rapid"), words(a));
        String s = "";
        for (int i = 0; i < 4; i++) s += shown(row(a, i), BADGES) + " ";
        assertEquals("Medium Easy Hard Easy ", s);
    }

    @Test
    public void cardHasNoLearntControlsAndUnbookmarkingDropsTheRow() {
        start("rapid", "abate");
        row(a, 0).performClick();
        idle(600);
        View c = a.wordSlidingLayer;
        assertEquals("abate", text(c, R.id.tv_word));
        assertEquals(View.GONE, c.findViewById(R.id.iv_learnt).getVisibility());
        assertEquals("", shown(c, R.id.tv_seen, R.id.tv_learnt));
        c.findViewById(R.id.iv_bookmark).performClick();
        idle(400);
        assertFalse(dbWord("abate").bookmarked);
        assertEquals(View.GONE, c.getVisibility());
        assertEquals(Arrays.asList("rapid"), words(a));
    }

    @Test
    public void searchKeepsMatchesInAnyCaseAndClosingBringsAllBack() {
        start("rapid", "abate", "ancient");
        search(a, "AN");
        assertEquals(Arrays.asList("ancient"), words(a));
        close(a);
        assertEquals(Arrays.asList("abate", "ancient", "rapid"), words(a));
    }

    @Test
    public void aFilteredRowActsOnItsOwnWord() {
        start("rapid", "abate", "ancient");
        search(a, "rap");
        shadowOf(app()).clearStartedServices();
        row(a, 0).findViewById(R.id.iv_speaker).performClick();
        assertEquals("rapid", shadowOf(app()).getNextStartedService().getStringExtra(TTS.WORD));
        row(a, 0).performClick();
        idle(600);
        assertEquals("rapid", text(a.wordSlidingLayer, R.id.tv_word));
        a.wordSlidingLayer.findViewById(R.id.iv_bookmark).performClick();
        idle(400);
        assertFalse(dbWord("rapid").bookmarked);
        assertTrue(dbWord("abate").bookmarked);
        assertEquals(0, words(a).size());
    }

    @Test
    public void aBroaderSearchCountsOnlyTheRowsItShows() throws Exception {
        start("rapid", "abate", "ancient");
        search(a, "rap");
        // Robolectric filters in one step; this runs only the worker thread's half of a search.
        Method work = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        work.setAccessible(true);
        work.invoke(a.mWordListAdapter.getFilter(), "a");
        assertEquals("rapid", a.mWordListAdapter.getItem(a.mWordListAdapter.getCount() - 1).word);
        search(a, "a");
        assertEquals(Arrays.asList("abate", "ancient", "rapid"), words(a));
    }
}
