/*
 * Drives the easy-level word list through the home screen and checks ordering, status badges, the
 * word card, the bookmark and learnt toggles, speech, the filter layer, search and the list
 * header. Database flags are set with mark before start so the list reads them when it loads.
 * Helpers read rows by position in the ListView, where child 0 and the last child are not word
 * rows.
 */
package com.lanrovo.flashcards;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.lanrovo.flashcards.model.Word;
import com.lanrovo.flashcards.services.TTS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the ListView lay out every row, which matters because getChildAt only
 * returns rows that have been laid out.
 */
@Config(qualifiers = "h2000dp")
public class LearnTest extends AppTestCase {
    /**
     * The easy words in A to Z order, as the list shows them under the default filter.
     */
    static final List<String> EASY = Arrays.asList("abundant", "ancient", "brave", "calm", "eager", "fragile", "generous", "honest", "humble", "rapid");
    /**
     * The status and level views of a list row; shown joins the visible ones, so a row's badge
     * text comes out as "New", "Seen" or "Learnt" in these tests.
     */
    static final int[] BADGES = {R.id.tv_word_status_new, R.id.tv_word_status_seen, R.id.tv_word_status_learnt, R.id.tv_word_level};
    WordListLearnActivity a;

    /**
     * Starts the home screen, clicks each view id in order, then sets up the first activity those
     * clicks started; if none was started, getNextStartedActivity returns null.
     */
    static <T extends Activity> T open(Class<T> c, int... taps) {
        // Runs async tasks inline on the calling thread, so data loaded in the background is in
        // place when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity h = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int t : taps) h.findViewById(t).performClick();
        T a = Robolectric.buildActivity(c, shadowOf(h).getNextStartedActivity()).setup().get();
        idle(400);
        return a;
    }

    void start() {
        a = open(WordListLearnActivity.class, R.id.nav_learn, R.id.tv_level_easy);
    }

    static View row(Activity a, int i) {
        // Offset by one because child 0 comes before the first word row.
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(i + 1);
    }

    static List<String> words(Activity a) {
        ListView lv = a.findViewById(R.id.listview);
        List<String> l = new ArrayList<>();
        // Skips the first and last children, leaving only word rows.
        for (int i = 1; i < lv.getChildCount() - 1; i++) l.add(text(lv.getChildAt(i), R.id.tv_word));
        return l;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Example: for a row where only the seen view is visible, shown(row, BADGES) is "Seen"; with
     * no visible view the result is "".
     */
    static String shown(View v, int... ids) {
        String s = "";
        for (int id : ids) if (v.findViewById(id).getVisibility() == View.VISIBLE) s += text(v, id);
        return s;
    }

    /**
     * Takes the first matching row, so an unknown word makes get(0) throw
     * IndexOutOfBoundsException.
     */
    static Word dbWord(String w) {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getWords("word = '" + w + "'", null, 1).get(0);
    }

    static void face(View v, int id, int res) {
        // Drawables loaded from the same resource share a ConstantState, so this checks which
        // resource the ImageView shows, not just that it has an image.
        assertSame(v.getContext().getDrawable(res).getConstantState(), ((ImageView) v.findViewById(id)).getDrawable().getConstantState());
    }

    static MenuItem item(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(id);
    }

    void menuFilter() {
        a.onOptionsItemSelected(item(a, R.id.action_filter));
        idle(400);
    }

    /**
     * Status positions as these tests use them are 0 all, 1 new, 2 seen and 3 learnt; order 0
     * keeps A to Z, while order 1 gives another order of the same words.
     */
    void filter(int status, int order) {
        menuFilter();
        ((Spinner) a.findViewById(R.id.spinner_filter_status)).setSelection(status);
        ((Spinner) a.findViewById(R.id.spinner_filter_order)).setSelection(order);
        a.findViewById(R.id.btn_apply_filters).performClick();
        idle(400);
    }

    static void search(Activity a, String q) {
        item(a, R.id.action_search).expandActionView();
        ((SearchView) item(a, R.id.action_search).getActionView()).setQuery(q, true);
        settle();
    }

    static void close(Activity a) {
        item(a, R.id.action_search).collapseActionView();
        settle();
    }

    static void settle() {
        // Drains the queued messages of every looper, not only the main one, before the timed
        // idle.
        for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
        idle(400);
    }

    String header() {
        TextView t = (TextView) a.findViewById(R.id.tv_text);
        // Returns "" when the activity has no tv_text view, so header checks compare strings
        // instead of failing on null.
        return t == null ? "" : t.getText().toString();
    }

    void back() {
        // Sends both the down and the up event, so back handling runs whichever half of the press
        // it reacts to.
        for (int k : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) a.dispatchKeyEvent(new KeyEvent(k, KeyEvent.KEYCODE_BACK));
        idle(400);
    }

    void mark(String w, String... cols) {
        // Sets each named column to "1" on the word's row; for example, mark("brave", "seen",
        // "learnt") sets both flags.
        for (String c : cols) new DatabaseHandler(app()).updateWordParam(dbWord(w).id, c, "1");
    }

    @Test
    public void listShowsLevelWordsAZWithBadges() {
        mark("ancient", "seen");
        mark("brave", "seen", "learnt");
        start();
        assertEquals("Learn - Easy words", a.getSupportActionBar().getTitle());
        assertEquals(EASY, words(a));
        for (int i = 0; i < EASY.size(); i++) {
            assertEquals(dbWord(EASY.get(i)).meaning, text(row(a, i), R.id.tv_word_meaning));
            // Index 1 is ancient (seen) and index 2 is brave (seen and learnt); brave shows only
            // "Learnt", so a learnt word hides its seen badge.
            assertEquals(i == 1 ? "Seen" : i == 2 ? "Learnt" : "New", shown(row(a, i), BADGES));
        }
    }

    @Test
    public void rowOpensCardAndMarksSeenBackClosesThenLeaves() {
        start();
        Word w = dbWord("brave");
        // Row 2 is brave, and opening it must set its seen flag in the database and switch the row
        // badge from "New" to "Seen".
        row(a, 2).performClick();
        idle(600);
        View c = a.wordSlidingLayer;
        assertTrue(a.wordSlidingLayer.isOpened());
        assertEquals(String.join("|", w.word, w.meaning, w.example, w.mnemonic, w.synonyms, w.antonyms),
                String.join("|", text(c, R.id.tv_word), text(c, R.id.tv_meaning), text(c, R.id.tv_example),
                        text(c, R.id.tv_mnemonic), text(c, R.id.tv_synonyms), text(c, R.id.tv_antonyms)));
        assertEquals("Seen", shown(row(a, 2), BADGES));
        assertTrue(dbWord("brave").seen);
        // The first back only closes the card; the second one finishes the activity.
        back();
        assertEquals(View.GONE, c.getVisibility());
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void learntAndBookmarkTogglesSaveAndFlip() {
        start();
        View r = row(a, 0);
        r.findViewById(R.id.iv_bookmark).performClick();
        assertTrue(dbWord("abundant").bookmarked);
        face(r, R.id.iv_bookmark, R.drawable.ic_bookmark_on);
        r.performClick();
        idle(600);
        View c = a.wordSlidingLayer;
        face(c, R.id.iv_bookmark, R.drawable.ic_bookmark_on);
        c.findViewById(R.id.iv_bookmark).performClick();
        assertFalse(dbWord("abundant").bookmarked);
        face(r, R.id.iv_bookmark, R.drawable.ic_bookmark_off);
        face(c, R.id.iv_bookmark, R.drawable.ic_bookmark_off);
        c.findViewById(R.id.iv_learnt).performClick();
        assertTrue(dbWord("abundant").learnt);
        face(c, R.id.iv_learnt, R.drawable.ic_learnt_on);
        // The card shows only its learnt label and the row shows nothing besides "Learnt", so the
        // combined text is exactly "Learnt".
        assertEquals("Learnt", shown(c, R.id.tv_seen, R.id.tv_learnt) + shown(r, BADGES).replace("Learnt", ""));
        c.findViewById(R.id.iv_learnt).performClick();
        assertFalse(dbWord("abundant").learnt);
        face(c, R.id.iv_learnt, R.drawable.ic_learnt_off);
        // Clearing learnt leaves the word seen from opening the card, so the card and the row each
        // show "Seen".
        assertEquals("SeenSeen", shown(c, R.id.tv_seen, R.id.tv_learnt) + shown(r, BADGES));
    }

    @Test
    public void speakersSpeakTheWordInUkEnglish() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        start();
        // Clears earlier service starts so that the next started service comes from the speaker
        // tap.
        shadowOf(app()).clearStartedServices();
        row(a, 0).findViewById(R.id.iv_speaker).performClick();
        var tts = Robolectric.buildService(TTS.class, shadowOf(app()).getNextStartedService()).create();
        ShadowTextToSpeech t = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.startCommand(0, 1);
        // Nothing is spoken before the engine reports init, so the word has to be held until then.
        assertNull(t.getLastSpokenText());
        // Passing 0, the value of TextToSpeech.SUCCESS, lets the service set the UK locale and
        // speak the held word.
        t.getOnInitListener().onInit(0);
        assertEquals(Locale.UK, t.getCurrentLanguage());
        assertEquals("abundant", t.getLastSpokenText());
        row(a, 1).performClick();
        idle(600);
        a.wordSlidingLayer.findViewById(R.id.iv_speaker).performClick();
        // Reuses the same service instance with the card's intent and a new start id, so one
        // engine serves later taps.
        tts.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        assertEquals("ancient", t.getLastSpokenText());
    }

    @Test
    public void filterLayerAppliesStatusAndOrder() {
        start();
        menuFilter();
        assertTrue(a.filterSlidingLayer.isOpened());
        // The overlay is visible while the layer is open and hidden again once the filters are
        // applied.
        assertEquals(View.VISIBLE, a.overlay.getVisibility());
        filter(1, 1);
        assertEquals(View.GONE, a.overlay.getVisibility());
        assertEquals("Showing 10 new words", header());
        List<String> l = words(a);
        // Order 1 must change the sequence, yet sorting gives back the same ten words.
        assertNotEquals(EASY, l);
        l.sort(null);
        assertEquals(EASY, l);
    }

    @Test
    public void searchAndClosingRestoresFilteredList() {
        start();
        search(a, "an");
        // Search matches substrings: "an" occurs in both "abundant" and "ancient" and in no other
        // easy word.
        assertEquals(Arrays.asList("abundant", "ancient"), words(a));
        assertEquals("2 words found for an", header());
        search(a, "it's");
        assertEquals("No results found for it's", header());
        assertEquals(0, words(a).size());
        // Filtering during a search and then closing the search keeps the filter; all ten words
        // are still new, so the full list returns under the filter header.
        filter(1, 0);
        close(a);
        assertEquals(EASY, words(a));
        assertEquals("Showing 10 new words", header());
    }

    @Test
    public void statusFiltersNeverOverlap() {
        mark("ancient", "seen");
        mark("brave", "seen", "learnt");
        start();
        // Each status shows only its own words: brave, both seen and learnt, appears under learnt
        // only, ancient appears under seen only, and the rest appear under new.
        filter(1, 0);
        List<String> l = new ArrayList<>(EASY);
        l.removeAll(Arrays.asList("ancient", "brave"));
        assertEquals(l, words(a));
        filter(2, 0);
        assertEquals(Arrays.asList("ancient"), words(a));
        filter(3, 0);
        assertEquals(Arrays.asList("brave"), words(a));
        filter(0, 0);
        assertEquals(EASY, words(a));
    }

    @Test
    public void headerWording() {
        mark("ancient", "seen");
        start();
        // The header wording follows count and state: one match is singular, an active status
        // filter inserts its name, and an empty result names the filter or the query.
        search(a, "und");
        assertEquals("1 word found for und", header());
        filter(1, 0);
        assertEquals("1 new word found for und", header());
        search(a, "a");
        // Worked count: abundant, ancient, brave, calm, eager, fragile and rapid contain "a", and
        // ancient is seen, which leaves 6 new words.
        assertEquals("6 new words found for a", header());
        filter(3, 0);
        assertEquals("No filtered results found for a", header());
        close(a);
        // Closing the search keeps the learnt filter, which has no matches.
        assertEquals("No learnt words found", header());
        filter(2, 0);
        assertEquals("Showing 1 seen word", header());
    }
}
