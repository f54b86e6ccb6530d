/*
 * Drives quizzes opened from the home screen through answering, finishing, the result screen and
 * leaving, and checks the Quiz model's accuracy math directly. The quiz helper opens QuizActivity
 * from the intent that home starts after the quiz tab and a level are clicked. finish answers all
 * five questions with the first right ones correct, and option finds an answer view by the
 * correctness stored in its tag. A finished quiz is posted as a sticky EventBus event, which
 * clearQuiz removes after each test so it cannot leak into the next.
 */
package com.lanrovo.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanrovo.flashcards.model.Quiz;
import com.lanrovo.flashcards.model.QuizWord;
import com.lanrovo.flashcards.model.QuizWordOption;
import com.lanrovo.flashcards.model.Word;
import com.lanrovo.flashcards.widget.SlidingLayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends AppTestCase {

    @After
    public void clearQuiz() {
        EventBus.getDefault().removeStickyEvent(Quiz.class);
    }

    private QuizActivity quiz(int levelView) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.nav_quiz).performClick();
        home.findViewById(levelView).performClick();
        return Robolectric.buildActivity(QuizActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static View option(QuizActivity q, boolean right) {
        // The loop has no end condition: if no option has the wanted correctness, getChildAt
        // returns null and getTag throws NullPointerException.
        for (int i = 0; ; i++) {
            View v = q.options_wrapper.getChildAt(i);
            if (((QuizWordOption) v.getTag()).is_correct == right) return v;
        }
    }

    /**
     * For example, with right = 3 the first three words are answered correctly and the last two
     * wrongly, giving 3 of 5.
     */
    private QuizActivity finish(int right) {
        QuizActivity q = quiz(R.id.tv_level_easy);
        for (int i = 0; i < 5; i++) {
            option(q, i < right).performClick();
            idle(150);
            q.btn_continue.performClick();
            idle(500);
        }
        return q;
    }

    private static void tap(View v) {
        // Sends a down and an up at (1, 1) through the touch pipeline instead of calling
        // performClick, so it acts like a finger tap and can land during an animation.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        idle(10);
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Reads the resource id the drawable was created from, so backgrounds can be compared by
     * resource.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void quizShowsFiveWordsOfLevelWithLabelledOptions() {
        QuizActivity q = quiz(R.id.tv_level_medium);
        assertEquals("Medium", text(q, R.id.tv_header_level));
        assertEquals("1 of 5", text(q, R.id.tv_header_step));
        Set<Integer> ids = new HashSet<>();
        // Medium is level 2, and the five quiz words must be distinct.
        for (QuizWord w : q.quiz.quizWordList) {
            assertEquals(2, w.word.level);
            ids.add(w.word.id);
        }
        assertEquals(5, ids.size());
        Word first = q.quiz.quizWordList.get(0).word;
        assertEquals(first.word, text(q, R.id.tv_word));
        assertEquals(4, q.options_wrapper.getChildCount());
        ids.clear();
        for (int i = 0; i < 4; i++) {
            View o = q.options_wrapper.getChildAt(i);
            QuizWordOption t = (QuizWordOption) o.getTag();
            assertEquals("ABCD".substring(i, i + 1), text(o, R.id.option_label));
            assertTrue(o.findViewById(R.id.option_label).isShown());
            assertEquals(t.word.meaning, text(o, R.id.option_text));
            // Only the option carrying the current word is marked correct, and the four options
            // must be distinct words.
            assertEquals(t.word.id == first.id, t.is_correct);
            ids.add(t.word.id);
        }
        assertEquals(4, ids.size());
    }

    @Test
    public void answerMarksOptionsStepAndWordCounts() {
        QuizActivity q = quiz(R.id.tv_level_easy);
        DatabaseHandler db = new DatabaseHandler(app());
        View step = q.findViewById(R.id.step_indicator);
        View wrong = option(q, false), right = option(q, true);
        Word w = q.quiz.quizWordList.get(0).word;
        // A wrong tap shows its feedback at once and keeps Continue disabled until the delayed
        // reveal finishes.
        wrong.performClick();
        assertNotNull(wrong.getAnimation());
        assertEquals(R.drawable.shape_card_wrong, res(wrong.getBackground()));
        assertFalse(q.btn_continue.isEnabled());
        idle(300);
        assertEquals("Oops! Wrong answer.", text(q, R.id.tv_attempt_result));
        assertTrue(q.findViewById(R.id.tv_attempt_result).isShown());
        // Step dots are looked up by an id equal to the step number, so step 1 is the first dot.
        assertEquals(R.drawable.step_dot_red, res(step.findViewById(1).getBackground()));
        assertEquals(R.drawable.shape_card_correct, res(right.getBackground()));
        for (int i = 0; i < q.options_wrapper.getChildCount(); i++) {
            assertFalse(q.options_wrapper.getChildAt(i).isClickable());
        }
        assertTrue(q.btn_continue.isEnabled());
        // A wrong answer adds one to the word's stored count_failed, and a right one adds one to
        // count_cleared below.
        assertEquals(w.count_failed + 1, db.getWords("_id = " + w.id, null, 1).get(0).count_failed);

        ShadowChoreographer.setPaused(true); // the second tap lands while the card slides out
        // The two taps together must advance exactly one step, from "1 of 5" to "2 of 5".
        tap(q.btn_continue);
        tap(q.btn_continue);
        ShadowChoreographer.setPaused(false);
        idle(500);
        assertEquals("2 of 5", text(q, R.id.tv_header_step));
        w = q.quiz.quizWordList.get(1).word;
        option(q, true).performClick();
        idle(300);
        assertEquals("That's correct!", text(q, R.id.tv_attempt_result));
        assertEquals(R.drawable.step_dot_green, res(step.findViewById(2).getBackground()));
        assertEquals(w.count_cleared + 1, db.getWords("_id = " + w.id, null, 1).get(0).count_cleared);
    }

    @Test
    public void finishSavesTestPostsQuizAndOpensResult() {
        // Seeds four earlier tests, so opening this quiz raises the count to 5 and the single
        // test_count hit reads "Tests taken: 5".
        app().getSharedPreferences("wp_flashcards_pref", 0).edit().putLong("tests_taken_count", 4).commit();
        QuizActivity q = quiz(R.id.tv_level_easy);
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + " of 5", text(q, R.id.tv_header_step));
            assertEquals(q.quiz.quizWordList.get(i).word.word, text(q, R.id.tv_word));
            // The first two answers are right, so the saved row has 2 of 5 correct and an accuracy
            // of 2 * 100 / 5 = 40.
            option(q, i < 2).performClick();
            idle(150);
            // Only the last step relabels the button as "Finish Quiz".
            assertEquals(i == 4 ? "Finish Quiz" : "Continue", q.btn_continue.getText().toString());
            q.btn_continue.performClick();
            idle(500);
        }
        assertTrue(q.isFinishing());
        assertSame(q.quiz, EventBus.getDefault().getStickyEvent(Quiz.class));
        assertEquals(ResultActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        Cursor c = new DatabaseHandler(app()).getReadableDatabase().rawQuery(
                "SELECT type, level, total_attempts, correct_attempts, accuracy, date FROM tests", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("word_meaning 1 5 2 40", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
        assertTrue(c.getLong(5) > 0);
        List<String> counts = new ArrayList<>();
        for (Map<String, String> hit : myApplication.googleAnalyticsTracker.getHits()) {
            if ("test_count".equals(hit.get("action"))) counts.add(hit.get("label"));
        }
        assertEquals(List.of("Tests taken: 5"), counts);
    }

    @Test
    public void backAsksBeforeLeaving() {
        QuizActivity q = quiz(R.id.tv_level_easy);
        String word = text(q, R.id.tv_word);
        // The positive button keeps the quiz running on the same word, and only the negative
        // button leaves.
        q.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to leave the quiz?", text(d.getWindow().getDecorView(), android.R.id.message));
        d.getButton(BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(d.isShowing());
        assertFalse(q.isFinishing());
        assertEquals(word, text(q, R.id.tv_word));
        q.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(q.isFinishing());
    }

    @Test
    public void resultShowsScoreStarsAndCardsOnce() {
        // Three right answers fill the first three of five stars and show the "Great! You are
        // doing well." heading.
        QuizActivity q = finish(3);
        Intent intent = shadowOf(q).getNextStartedActivity();
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        idle(50);
        assertEquals("Great! You are doing well.", text(r, R.id.tv_result_heading));
        assertEquals("You got 3 out of 5 correct.", text(r, R.id.tv_result_text));
        ViewGroup stars = (ViewGroup) r.findViewById(R.id.stars_wrapper), cards = (ViewGroup) r.findViewById(R.id.ll_solutions_wrapper);
        assertEquals(5, stars.getChildCount());
        // There are six children: five solution cards with an ad wrapper inserted at position 3,
        // so word i >= 3 sits at child i + 1.
        assertEquals(6, cards.getChildCount());
        assertTrue(((ViewGroup) cards.getChildAt(3)).getChildAt(0) instanceof AdView);
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 3 ? R.drawable.ic_grade_white_48dp : R.drawable.ic_grade_white_semi_transparent_48dp,
                    res(stars.getChildAt(i).getBackground()));
            QuizWord w = q.quiz.quizWordList.get(i);
            View card = cards.getChildAt(i < 3 ? i : i + 1);
            assertEquals(w.word.word, text(card, R.id.tv_word));
            assertEquals(i < 3, card.findViewById(R.id.tv_status_correct).isShown());
            if (i >= 3) {
                // Cards for wrong answers show the picked option as "(word) meaning".
                Word picked = w.options.get(w.attempted_optionIndex).word;
                assertEquals("(" + picked.word + ") " + picked.meaning, text(card, R.id.tv_marked_option));
            }
        }
        // Building the result screen again from the same intent finishes it at once, so the
        // results are shown only once.
        assertTrue(Robolectric.buildActivity(ResultActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void takeAnotherTestOpensLevelLayerThenNewQuiz() {
        QuizActivity q = finish(0);
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, shadowOf(q).getNextStartedActivity()).setup().get();
        SlidingLayer layer = (SlidingLayer) r.findViewById(R.id.levelSlidingLayer);
        TextView hard = (TextView) r.findViewById(R.id.tv_level_hard);
        r.findViewById(R.id.btn_take_another_test).performClick();
        // The level layer opens with Hard coloured quiz_bg. Back closes the layer without leaving,
        // and choosing Hard finishes the result screen and starts a level 3 quiz.
        assertTrue(layer.isOpened());
        assertEquals(r.getResources().getColor(R.color.quiz_bg), hard.getCurrentTextColor());
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertFalse(layer.isOpened());
        assertFalse(r.isFinishing());
        r.findViewById(R.id.btn_take_another_test).performClick();
        hard.performClick();
        assertTrue(r.isFinishing());
        QuizActivity next = Robolectric.buildActivity(QuizActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        assertEquals("Hard", text(next, R.id.tv_header_level));
        assertEquals(3, next.quiz.level);
    }

    @Test
    public void everyQuizOpenedCountsATest() {
        quiz(R.id.tv_level_easy);
        quiz(R.id.tv_level_hard);
        // A QuizActivity started without the home screen's intent finishes at once and is not
        // counted, so the two opened quizzes give a count of 2.
        assertTrue(Robolectric.buildActivity(QuizActivity.class).setup().get().isFinishing());
        assertEquals(2, app().getSharedPreferences("wp_flashcards_pref", 0).getLong("tests_taken_count", 0));
    }

    @Test
    public void accuracyAndRightAnswerCount() {
        Quiz quiz = new Quiz();
        quiz.total_words = 0;
        // With zero words the accuracy is 0 rather than a division error.
        assertEquals(0, quiz.getContent().getAsInteger(Quiz.COL_ACCURACY).intValue());
        for (int i = 0; i < 3; i++) {
            QuizWord w = new QuizWord();
            w.options = List.of(new QuizWordOption(new Word(), true), new QuizWordOption(new Word(), false));
            // Picks options 0, 0 and 1, so the first two words are right and the third is wrong.
            w.attemptOption(i == 2 ? 1 : 0);
            quiz.quizWordList.add(w);
        }
        QuizWord w = quiz.quizWordList.get(0);
        // A second attempt on an answered word returns false and keeps its first result.
        assertFalse(w.attemptOption(1));
        assertTrue(w.correct_attempt);
        quiz.total_words = 3;
        quiz.updateCorrectAttemptCount();
        // Calling it twice still yields 2, so the count is recomputed rather than added to.
        quiz.updateCorrectAttemptCount();
        assertEquals(2, quiz.correct_attempts.intValue());
        // Accuracy is 2 * 100 / 3 truncated to 66, not rounded to 67.
        assertEquals(66, quiz.getContent().getAsInteger(Quiz.COL_ACCURACY).intValue());
    }
}
