/*
 * Shows the result of a finished quiz, which it takes from a sticky EventBus event: a heading
 * picked by score, a score sentence, a row of stars, and one card per quiz word, with a banner ad
 * after the third card. The "take another test" button opens a sliding level picker over a fading
 * overlay. Choosing a level starts QuizActivity with that level and closes this screen. The
 * overlay is shown before the layer opens and hidden from the layer's close callback.
 * ALLOW_OVERLAY_HIDE keeps that hide from running twice.
 */
package com.lanrovo.flashcards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanrovo.flashcards.model.Quiz;
import com.lanrovo.flashcards.model.QuizWord;
import com.lanrovo.flashcards.model.QuizWordOption;
import com.lanrovo.flashcards.widget.SlidingLayer;

import de.greenrobot.event.EventBus;

public class ResultActivity extends BaseActivity {

    TextView tv_result_heading;
    TextView tv_result_text;
    LinearLayout ll_solutions_wrapper;
    LinearLayout mStarsWrapper;
    View mBtnTakeAnotherTest;

    /* Level Selection Sliding Layer */
    SlidingLayer levelSlidingLayer;
    TextView tv_select_level_heading;
    TextView tv_level_easy;
    TextView tv_level_medium;
    TextView tv_level_hard;

    LinearLayout ll_level_easy;
    LinearLayout ll_level_medium;
    LinearLayout ll_level_hard;

    RelativeLayout overlay;
    TransitionDrawable overlay_bg;
    /**
     * Duration in milliseconds, shared by the fade-in, the fade-out and the delay before the
     * overlay is removed, so the three stay in step.
     */
    Integer OVERLAY_TRANSITION_DURATION = 300;
    /**
     * True only between showOverlay and the first hideOverlay after it, so a repeated close
     * callback cannot reverse the transition a second time.
     */
    Boolean ALLOW_OVERLAY_HIDE = false;

    /**
     * Set once in onCreate, and read by every result view built below.
     */
    private Quiz quiz;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // removeStickyEvent both returns and clears the event, so this quiz is not shown again on
        // a later launch. With no event the activity finishes, and the return stops the view setup
        // from running against a null quiz.
        quiz = EventBus.getDefault().removeStickyEvent(Quiz.class);
        if (quiz == null) {
            Log.i("Info", "No quiz data available. Exiting.");
            finish();
            return;
        }

        // The status bar setter exists only from Lollipop, so it is skipped on older devices; the
        // bar takes the quiz background lightened by 0.15.
        if (deviceSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Utils.lighten_color(getResources().getColor(R.color.quiz_bg), 0.15f));
        }

        getActionBarToolbar();
        setActionBarToolbarBackground(getResources().getDrawable(R.color.quiz_bg));  // same as quiz background
        setActionBarToolbarBackFinish();
        setActionBarToolbarTitle("");
        myApp.gaTrackScreen("Quiz Result Activity");

        /* Update correct attempt count of the quiz */
        quiz.updateCorrectAttemptCount();

        tv_result_heading     = (TextView) findViewById(R.id.tv_result_heading);
        tv_result_text        = (TextView) findViewById(R.id.tv_result_text);
        ll_solutions_wrapper  = (LinearLayout) findViewById(R.id.ll_solutions_wrapper);
        mStarsWrapper         = (LinearLayout) findViewById(R.id.stars_wrapper);
        mBtnTakeAnotherTest   = findViewById(R.id.btn_take_another_test);

        /* Level Selection Sliding Layer */
        levelSlidingLayer = (SlidingLayer) findViewById(R.id.levelSlidingLayer);
        tv_select_level_heading = (TextView) findViewById(R.id.tv_select_level_heading);
        tv_level_easy = (TextView) findViewById(R.id.tv_level_easy);
        tv_level_medium = (TextView) findViewById(R.id.tv_level_medium);
        tv_level_hard = (TextView) findViewById(R.id.tv_level_hard);
        ll_level_easy = (LinearLayout) findViewById(R.id.ll_level_easy);
        ll_level_medium = (LinearLayout) findViewById(R.id.ll_level_medium);
        ll_level_hard = (LinearLayout) findViewById(R.id.ll_level_hard);
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        // This cast is replaced in initLevelSlider after the background is swapped, so the later
        // value is the one the overlay methods use.
        overlay_bg = (TransitionDrawable) overlay.getBackground();
        // Must run after all the lookups above, because it styles those fields and attaches
        // listeners to them.
        initLevelSlider();

        mBtnTakeAnotherTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myApp.gaTrackEvent("quiz_result", "take_another_test", "clicked");
                promptLevel();
            }
        });

        // correct_attempts has already been refreshed by updateCorrectAttemptCount, so the heading
        // and the sentence below reflect the final score.
        tv_result_heading.setText(getResultMessage(quiz.correct_attempts));
        // For example, 3 correct of 5 words reads "You got 3 out of 5 correct."
        String result_text = "You got " + quiz.correct_attempts + " out of " + quiz.total_words + " correct.";
        tv_result_text.setText(result_text);

        // Both containers are emptied first, so the posted runnable adds to empty parents.
        mStarsWrapper.removeAllViews();
        ll_solutions_wrapper.removeAllViews();

        /**
         * Post a dummy Runnable to the message looper first
         * and add result views after completing message pending for the layout setup.
         */
        ll_solutions_wrapper.postDelayed(new Runnable() {
            // Runs on the UI thread about 10 ms after onCreate queues it, once the pending layout
            // work has been handled.
            public void run() {
                // Stars are filled by count, not by which words were right. With 3 correct of 5,
                // stars one to three are filled and four and five are faded.
                for (int i = 0; i < quiz.total_words; i++) {
                    boolean is_correct = i < quiz.correct_attempts;
                    mStarsWrapper.addView(buildQuizWordStarImage(is_correct));
                }

                // One card per word, in list order. A list of fewer than three words gets no ad.
                for (int i = 0; i < quiz.quizWordList.size(); i++) {
                    QuizWord quizWord = quiz.quizWordList.get(i);
                    View word_view = buildQuizWordCard(quizWord);
                    ll_solutions_wrapper.addView(word_view);

                    /* Show ad after third element */
                    if (i == 2) {
                        // The ad sits in a centred, full-width wrapper with a 16dp bottom margin,
                        // placed right after the third card, when i is 2.
                        Context ctx = getApplicationContext();
                        LinearLayout adWrapper = new LinearLayout(ctx);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, Utils.dpToPx(ctx, 16));
                        adWrapper.setLayoutParams(lp);
                        adWrapper.setGravity(Gravity.CENTER_HORIZONTAL);

                        mAdView = new AdView(ctx);
                        mAdView.setAdUnitId(getResources().getString(R.string.admob_banner_ad_unit_id));
                        mAdView.setAdSize(AdSize.BANNER);

                        mAdView.loadAd(buildAdmobAdRequest());
                        adWrapper.addView(mAdView);
                        ll_solutions_wrapper.addView(adWrapper);
                    }
                }
            }
        }, 10);

        loadInterstitialAd(false);
    }

    /**
     * Maps a score of 0 to 5 to a fixed phrase. Any other score, such as 6 from a longer quiz,
     * matches no case and returns the empty string.
     */
    private String getResultMessage(int score) {
        String message = "";

        switch (score) {
            case 0:
                message = "Oops! That went wrong.";
                break;
            case 1:
                message = "Ahh! You can do better.";
                break;
            case 2:
                message = "Good! You are making some progress.";
                break;
            case 3:
                message = "Great! You are doing well.";
                break;
            case 4:
                message = "Bravo! Just a little more effort.";
                break;
            case 5:
                message = "Well done! You are a master now.";
                break;
        }

        return message;
    }

    /**
     * Builds a 30dp square star: the solid icon for a correct slot, the semi-transparent one
     * otherwise.
     */
    private ImageView buildQuizWordStarImage(boolean is_correct) {
        final int size = Utils.dpToPx(this, 30);

        ImageView star = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
        star.setLayoutParams(layoutParams);

        if (is_correct) {
            star.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_grade_white_48dp));
        } else {
            star.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_grade_white_semi_transparent_48dp));
        }

        return star;
    }

    private View buildQuizWordCard(QuizWord quizWord) {
        // The parent is passed only so the layout params resolve. attachToRoot is false, so the
        // caller adds the card itself.
        View word_card = getLayoutInflater().inflate(R.layout.partial_result_option, ll_solutions_wrapper, false);
        TextView tv_word = (TextView) word_card.findViewById(R.id.tv_word);
        TextView tv_meaning = (TextView) word_card.findViewById(R.id.tv_meaning);
        TextView tv_status_correct = (TextView) word_card.findViewById(R.id.tv_status_correct);
        TextView tv_status_wrong = (TextView) word_card.findViewById(R.id.tv_status_wrong);
        TextView tv_you_answered = (TextView) word_card.findViewById(R.id.tv_you_answered);
        TextView tv_marked_option = (TextView) word_card.findViewById(R.id.tv_marked_option);

        tv_word.setText(quizWord.word.word);
        tv_meaning.setText(quizWord.word.meaning);

        // A correct card shows only its status label. A wrong card also shows the option the user
        // picked.
        if (quizWord.correct_attempt) {
            word_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card_correct));
            tv_status_correct.setVisibility(View.VISIBLE);
        } else {
            word_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card_wrong));
            tv_status_wrong.setVisibility(View.VISIBLE);
            tv_you_answered.setVisibility(View.VISIBLE);
            // attempted_optionIndex must be a valid index into options for every wrong answer, or
            // get throws here.
            QuizWordOption attemptedOption = quizWord.options.get(quizWord.attempted_optionIndex);
            // An option whose word is "chien" and meaning is "dog" shows as "(chien) dog".
            String attempted_option = "(" + attemptedOption.word.word + ") " + attemptedOption.word.meaning;
            tv_marked_option.setText(attempted_option);
            tv_marked_option.setVisibility(View.VISIBLE);
        }

        // Setting a background drawable can apply that drawable's own padding, so the 12dp padding
        // is set after the background to win.
        int padding = Utils.dpToPx(this, 12);
        word_card.setPadding(padding, padding, padding, padding);

        return word_card;
    }


    /**
     * Colours the level buttons and heading with the quiz background, links the layer's close to
     * hideOverlay, and attaches the three level listeners.
     */
    private void initLevelSlider() {
        Integer color = getResources().getColor(R.color.quiz_bg);
        tv_level_easy.setTextColor(color);
        tv_level_medium.setTextColor(color);
        tv_level_hard.setTextColor(color);
        ll_level_easy.setBackgroundColor(color);
        ll_level_medium.setBackgroundColor(color);
        ll_level_hard.setBackgroundColor(color);
        tv_select_level_heading.setText("Take a quiz");
        tv_select_level_heading.setTextColor(getResources().getColor(R.color.quiz_bg));

        levelSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override public void onOpen()   {}
            @Override public void onClose()  {
                hideOverlay();
            }
            @Override public void onOpened() {}
            @Override public void onClosed() {}
        });
        // The overlay gets the transition resource here, and overlay_bg is read again, so the show
        // and hide methods drive this drawable.
        overlay.setBackgroundResource(R.drawable.overlay_transition);
        overlay_bg = (TransitionDrawable) overlay.getBackground();
        // Each level button passes a number from 1 to 3 and its display name to selectLevel, then
        // logs the choice.
        tv_level_easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectLevel(1, "Easy");
                myApp.gaTrackEvent("quiz_result_level_menu", "select_level", "easy");
            }
        });
        tv_level_medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectLevel(2, "Medium");
                myApp.gaTrackEvent("quiz_result_level_menu", "select_level", "medium");
            }
        });
        tv_level_hard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectLevel(3, "Hard");
                myApp.gaTrackEvent("quiz_result_level_menu", "select_level", "hard");
            }
        });
    }

    private void promptLevel() {
        // The overlay starts fading in first, then the layer opens with animation on top of it.
        showOverlay();
        levelSlidingLayer.openLayer(true);
    }


    private void showOverlay() {
        overlay.setVisibility(RelativeLayout.VISIBLE);
        overlay_bg.startTransition(OVERLAY_TRANSITION_DURATION);
        // Arms the flag, so the next close of the layer is allowed to hide the overlay.
        ALLOW_OVERLAY_HIDE = true;
    }

    private void hideOverlay() {
        if (ALLOW_OVERLAY_HIDE) {
            ALLOW_OVERLAY_HIDE = false;
            // The flag is cleared before the fade-out starts, so a second call made during the
            // animation does nothing.
            overlay_bg.reverseTransition(OVERLAY_TRANSITION_DURATION);
            // After the reverse fade the overlay is set GONE and the transition is reset, so the
            // next showOverlay starts from the first layer.
            overlay.postDelayed(new Runnable() {
                public void run() {
                    overlay.setVisibility(RelativeLayout.GONE);
                    overlay_bg.resetTransition();
                }
            }, OVERLAY_TRANSITION_DURATION);
        }
    }

    private void selectLevel(Integer level, String level_name) {
        Intent intent = new Intent(this, QuizActivity.class);
        Bundle bundle = new Bundle();
        // QuizActivity receives the level number under "level" and its name under "level_name".
        bundle.putInt("level", level);
        bundle.putString("level_name", level_name);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish removes the result screen, so leaving the new quiz does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the picker open, Back closes it with animation and consumes the key. That close
        // also hides the overlay through the layer listener. Otherwise the default Back handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && levelSlidingLayer.isOpened()) {
            levelSlidingLayer.closeLayer(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
