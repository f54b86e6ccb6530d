package com.lanrovo.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {
    private static final long DAY = 86400000L;

    private MainActivity home(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity home(long launches, long firstAgo, long prompts, long lastAgo, boolean rated) {
        long now = System.currentTimeMillis();
        prefs().putLong("LAUNCH_COUNT", launches)
                .putLong("FIRST_LAUNCH_DATE", now - firstAgo).putLong("RATING_PROMPT_COUNT", prompts)
                .putLong("LAST_RATING_PROMPT_DATE", now - lastAgo).putBoolean("APP_RATED", rated).commit();
        return home(new Intent(Intent.ACTION_MAIN));
    }

    private SharedPreferences.Editor prefs() {
        return app().getSharedPreferences("wp_flashcards_pref", 0).edit();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    private boolean backPrompts(MainActivity home) {
        home.onBackPressed();
        return !home.isFinishing();
    }

    private Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private void assertStore(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("market://details?id=com.lanrovo.flashcards"), i.getData());
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(400);
    }

    private void assertLayer(MainActivity home, String heading, int color) {
        TextView h = (TextView) home.findViewById(R.id.tv_select_level_heading);
        assertTrue(home.levelSlidingLayer.isOpened());
        assertEquals(heading, h.getText().toString());
        assertEquals(home.getResources().getColor(color), h.getCurrentTextColor());
        View overlay = home.findViewById(R.id.overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(255, (int) ReflectionHelpers.getField(overlay.getBackground(), "mTo"));
        home.onBackPressed();
        idle(400);
        assertFalse(home.levelSlidingLayer.isOpened());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void learnAndQuizOpenLevelLayerBackClosesIt() {
        MainActivity home = home(1, 0, 0, 0, false);
        tap(home, R.id.nav_learn);
        assertLayer(home, "Learn Words", R.color.learn_bg);
        tap(home, R.id.nav_quiz);
        assertLayer(home, "Take a quiz", R.color.quiz_bg);
        assertFalse(backPrompts(home));
    }

    @Test
    public void levelsStartLearnOrQuizWithLevelExtras() {
        MainActivity home = home(new Intent(Intent.ACTION_MAIN));
        Object[][] cases = {{R.id.nav_learn, R.id.tv_level_easy, WordListLearnActivity.class, 1, "Easy"},
                {R.id.nav_quiz, R.id.tv_level_medium, QuizActivity.class, 2, "Medium"},
                {R.id.nav_learn, R.id.tv_level_hard, WordListLearnActivity.class, 3, "Hard"}};
        for (Object[] c : cases) {
            tap(home, (int) c[0]);
            tap(home, (int) c[1]);
            Intent sent = next();
            assertEquals(c[3], sent.getIntExtra("level", 0));
            assertEquals(c[4], sent.getStringExtra("level_name"));
            Activity screen = Robolectric.buildActivity(((Class<?>) c[2]).asSubclass(Activity.class), sent).setup().get();
            assertFalse(screen.isFinishing());
            idle(1000);
            assertFalse(home.levelSlidingLayer.isOpened());
            assertEquals(View.GONE, home.findViewById(R.id.overlay).getVisibility());
        }
    }

    @Test
    public void bookmarksStartsBookmarksScreen() {
        tap(home(new Intent(Intent.ACTION_MAIN)), R.id.nav_bookmarks);
        Activity screen = Robolectric.buildActivity(WordListBookmarksActivity.class, next()).setup().get();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void optionsMenuRatesAppAndSendsFeedback() {
        MainActivity home = home(new Intent(Intent.ACTION_MAIN));
        idle(100);
        home.mActionBarToolbar.getMenu().performIdentifierAction(R.id.action_rate_app, 0);
        assertStore(next());
        home.mActionBarToolbar.getMenu().performIdentifierAction(R.id.action_send_feedback, 0);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(home.getString(R.string.feedback_email_address), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void updatePushOpensStoreAndFinishes() {
        MainActivity home = home(new Intent(Intent.ACTION_MAIN).putExtra("app_update", "1"));
        assertStore(next());
        assertTrue(home.isFinishing());
        assertNull(home.findViewById(R.id.nav_learn));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void backPromptsForRatingUntilRated() {
        MainActivity home = home(5, 5 * DAY, 0, 0, false);
        assertTrue(backPrompts(home));
        click(BUTTON_NEUTRAL);
        assertTrue(home.isFinishing());
        home = home(5, 5 * DAY, 1, 7 * DAY, false);
        assertTrue(backPrompts(home));
        click(BUTTON_POSITIVE);
        assertStore(next());
        assertFalse(home.isFinishing());
        prefs().putLong("LAST_RATING_PROMPT_DATE", 0).commit();
        assertFalse(backPrompts(home(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void ratingPromptNeedsLaunchesDaysWeekSinceLastPromptAndNoRating() {
        assertFalse(backPrompts(home(4, 5 * DAY, 0, 0, false)));
        assertFalse(backPrompts(home(5, 5 * DAY - 60000, 0, 0, false)));
        assertFalse(backPrompts(home(5, 5 * DAY, 2, 7 * DAY - 60000, false)));
        assertFalse(backPrompts(home(9, 9 * DAY, 0, 0, true)));
    }
}
