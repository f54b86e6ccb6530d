/*
 * Runs one multiple-choice vocabulary quiz for a level passed in the launching intent. It builds a
 * Quiz from the database and shows one word card at a time, marking each answer on the card, on a
 * row of step dots and on a result line. Each option tap goes through Quiz.attemptQuizWord and
 * onOptionClick, which locks the options and then enables Continue, and Continue slides the card
 * out and the next one in. current_word_index is the shared cursor that the header, the step dots
 * and the card building all read. On the last word Continue becomes Finish Quiz, which saves the
 * quiz and hands it to ResultActivity through a sticky EventBus event.
 */
package com.lanrovo.flashcards;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovo.flashcards.model.Quiz;
import com.lanrovo.flashcards.model.QuizWord;
import com.lanrovo.flashcards.model.QuizWordOption;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class QuizActivity extends BaseActivity {

	/**
	 * Filled by initResources, which onCreate calls before any card or dot is built.
	 */
	Animation ANIM_SHAKE;
	int STEP_COLOR_DEFAULT, STEP_COLOR_CORRECT, STEP_COLOR_WRONG;
	int OPTION_COLOR_CORRECT, OPTION_COLOR_WRONG;
	int CARD_BG_CORRECT, CARD_BG_WRONG;
	/**
	 * Running count returned by myApp.incrementTestsTakenCount in onCreate; finishQuiz logs an
	 * extra event only when it matches an entry of myApplication.ga_track_test_counts.
	 */
	long tests_taken_count;

	Integer level = null;
	String level_name = null;

	Quiz quiz = null;
	Integer total_words = 0;
	Integer current_word_index = 0;
	/**
	 * Milliseconds disableOptionsClick waits before highlighting the correct option, so the tapped
	 * option's own marking shows first.
	 */
	Integer correct_option_mark_delay = 300;

	TextView tv_header_level, btn_continue, tv_header_step;
	LinearLayout step_indicator;
	RelativeLayout card_section;
	LinearLayout options_wrapper;
	TextView tv_word, tv_attempt_result;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// prepareUI runs before the intent is read, so the header, card area and Continue are
		// already blank or disabled even if the activity finishes at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		initResources();
		prepareUI();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			this.level = extras.getInt("level");
			this.level_name = extras.getString("level_name");
		}

		// Leaves without building a quiz when the launch carried no extras or no level name.
		if (this.level == null || this.level_name == null) {
			finish();
			return;
		}

		if (deviceSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Utils.lighten_color(getResources().getColor(R.color.quiz_bg), 0.15f));
		}

		myApp.gaTrackScreen("Quiz Activity");
		myApp.gaTrackEvent("quiz", "started", level_name + " level");
		// total_words is copied once here; the step dots and the "n of total" header both rely on
		// it.
		quiz = new Quiz(level, dbHandler);
		total_words = quiz.total_words;

		// initUI has to follow the Quiz construction because initStepIndicator creates one dot per
		// word in total_words.
		initUI();
		showCurrentQuizWord();

		// Counted when the quiz starts rather than when it finishes, so quizzes the user leaves
		// also raise the count.
		tests_taken_count = myApp.incrementTestsTakenCount();
		loadBannerAd(false);
	}

	private void initResources(){
		ANIM_SHAKE = AnimationUtils.loadAnimation(this, R.anim.shake);
		STEP_COLOR_DEFAULT = getResources().getColor(R.color.step_dot);
		STEP_COLOR_CORRECT = getResources().getColor(R.color.step_dot_correct);
		STEP_COLOR_WRONG = getResources().getColor(R.color.step_dot_wrong);
		OPTION_COLOR_CORRECT = getResources().getColor(R.color.option_correct);
		OPTION_COLOR_WRONG = getResources().getColor(R.color.option_wrong);
		CARD_BG_CORRECT = getResources().getColor(R.color.card_correct_bg);
		CARD_BG_WRONG = getResources().getColor(R.color.card_wrong_bg);
	}


	private void prepareUI(){
		card_section = (RelativeLayout) findViewById(R.id.card_section);
		card_section.removeAllViews();

		btn_continue = (TextView) findViewById(R.id.btn_continue);
		btn_continue.setEnabled(false);

		tv_header_level = (TextView) findViewById(R.id.tv_header_level);
		tv_header_step = (TextView) findViewById(R.id.tv_header_step);
		tv_header_level.setText("");
		tv_header_step.setText("");

		tv_attempt_result = (TextView) findViewById(R.id.tv_attempt_result);
		tv_attempt_result.setVisibility(View.GONE);
	}

	private void initUI(){
		initStepIndicator();
		tv_header_level.setText(level_name);

		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNextQuizWord();
			}
		});
	}

	private Boolean isLastWord() {
		// With 10 words, index 9 gives 9 + 1 == 10, so the tenth word is the last.
		return current_word_index + 1 == total_words;
	}

	private void showCurrentQuizWord() {
		// The bounds check against the word list means an index past the end adds no card.
		if (current_word_index < quiz.quizWordList.size()) {
			card_section.addView(buildQuizCard(current_word_index));
			btn_continue.setEnabled(false);

			// Shown one-based: index 2 of 10 words reads "3 of 10".
			tv_header_step.setText((current_word_index + 1) + " of " + total_words);
			tv_attempt_result.setVisibility(View.GONE);

			// Swaps the Continue listener so that the final tap ends the quiz instead of calling
			// showNextQuizWord.
			if (isLastWord()) {
 				btn_continue.setText("Finish Quiz");
 				btn_continue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finishQuiz();
					}
				});
			}
		}
	}

	private void showNextQuizWord() {
		if (!isLastWord()) {
			// This is incremented before the animation starts, so showCurrentQuizWord in
			// onAnimationEnd builds the next word. Continue is disabled at once, so a second tap
			// during the animation can't advance again.
			current_word_index++;
			btn_continue.setEnabled(false);
			Integer anim_duration = 200;
			final Display display = getWindowManager().getDefaultDisplay();
			final int display_width_px = display.getWidth();

			// The outgoing card slides left by half the screen width while fading, and the new one
			// starts half a width to the right. With a 1080 px display, the card moves out from 0
			// to -540 and in from 540 to 0, each over 200 ms.
			Animation anim_translate_out = new TranslateAnimation( 0, -(display_width_px/2), 0, 0);
			anim_translate_out.setDuration(anim_duration);
			anim_translate_out.setFillAfter(true);
			final Animation anim_translate_in = new TranslateAnimation( display_width_px/2, 0, 0, 0);
			anim_translate_in.setDuration(anim_duration);
			anim_translate_in.setFillAfter(true);

			Animation anim_fadeout = new AlphaAnimation(1f, 0f);
			anim_fadeout.setDuration(anim_duration);
			anim_fadeout.setFillAfter(true);
			final Animation anim_fadein = new AlphaAnimation(0f, 1f);
			anim_fadein.setDuration(anim_duration);
			anim_fadein.setFillAfter(true);

			final AnimationSet anim_set_remove = new AnimationSet(true);
			anim_set_remove.addAnimation(anim_translate_out);
			anim_set_remove.addAnimation(anim_fadeout);
			anim_set_remove.setFillAfter(true);
			final AnimationSet anim_set_movein = new AnimationSet(true);
			anim_set_movein.addAnimation(anim_translate_in);
			anim_set_movein.addAnimation(anim_fadein);
			anim_set_movein.setFillAfter(true);
			card_section.startAnimation(anim_set_remove);

			anim_set_remove.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The old card is removed before showCurrentQuizWord adds the new one, so the
					// section holds one card at a time.
					card_section.removeAllViews();
					showCurrentQuizWord();
					card_section.startAnimation(anim_set_movein);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
			});
		}
	}

	/**
	 * The quiz is posted as a sticky event, so it stays available for ResultActivity to read after
	 * that activity starts.
	 */
	private void finishQuiz(){
		// Increase correct attempt count
		quiz.updateCorrectAttemptCount();

		// Track with GA
		myApp.gaTrackEvent("quiz", "finished", level_name + " - " + quiz.correct_attempts + "/" + total_words + " score");
		// The extra test-count event fires only for counts listed in
		// myApplication.ga_track_test_counts.
		if(Arrays.asList(myApplication.ga_track_test_counts).contains((int) tests_taken_count)) {
			myApp.gaTrackEvent("quiz", "test_count", "Tests taken: "+tests_taken_count);
		}

		// Save quiz attempt in db
		dbHandler.saveQuiz(quiz.getContent(), null);

		// Send quiz to next activity
		EventBus.getDefault().postSticky(quiz);

		// Show quiz result
		Intent intent = new Intent(QuizActivity.this, ResultActivity.class);
		// Together with finish() below, the quiz screen is left off the back stack, so Back from
		// the results does not reopen it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Also repoints tv_word and options_wrapper at the new card, and disableOptionsClick later
	 * walks options_wrapper. The card is inflated with card_section only for layout params and is
	 * not attached; the caller adds it.
	 */
	public View buildQuizCard( final Integer wordIndex ){
		final QuizWord quizWord = quiz.getQuizWord(wordIndex);
		final View quiz_card = getLayoutInflater().inflate(R.layout.partial_quiz_card, card_section, false);

		tv_word = (TextView) quiz_card.findViewById(R.id.tv_word);
		tv_word.setText(quizWord.word.word);

		options_wrapper = (LinearLayout) quiz_card.findViewById(R.id.options_wrapper);
		options_wrapper.removeAllViews();

		// Each option's position is passed on so that a click can report it to attemptQuizWord and
		// pick the matching letter label.
		for(int optionIndex = 0; optionIndex < quizWord.options.size(); optionIndex++){
			final QuizWordOption option = quizWord.options.get(optionIndex);
			final View option_view = buildQuizOptionView(option, wordIndex, optionIndex);
			options_wrapper.addView(option_view);
		}

		return quiz_card;
	}

	public View buildQuizOptionView (final QuizWordOption option, final Integer wordIndex, final Integer optionIndex) {
		// Position 0 is labelled A, 1 is B, and so on.
		String[] option_labels = {"A","B","C","D","E","F","G","H"};
		final View option_view = getLayoutInflater().inflate(R.layout.partial_quiz_option, options_wrapper, false);

		TextView option_label = (TextView) option_view.findViewById(R.id.option_label);
		TextView option_text = (TextView) option_view.findViewById(R.id.option_text);
		option_label.setText(option_labels[optionIndex]);
		option_text.setText(option.getMeaning());
		// The tag carries the option so that disableOptionsClick can find the correct one among
		// the child views.
		option_view.setTag(option);

		// Narrow screens drop the letter label and divider and give the text 8 dp of padding and
		// no margins.
		if(DEVICE_WIDTH < 700) {
			int option_text_padding = Utils.dpToPx(QuizActivity.this, 8);

			View option_divider = option_view.findViewById(R.id.option_divider);
			option_divider.setVisibility(View.GONE);
			option_label.setVisibility(View.GONE);
			option_text.setPadding(option_text_padding,option_text_padding,option_text_padding,option_text_padding);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) option_text.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
		}

		option_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("Info", "Option clicked");
				// attemptQuizWord gets the word and option positions plus the database handler,
				// and returns whether the choice was right.
				Boolean attempt_result = quiz.attemptQuizWord(wordIndex, optionIndex, dbHandler);
				Log.i("Info", "attempt_result: " + attempt_result);
				onOptionClick(option_view, attempt_result);
			}
		});
		return option_view;
	}

	/**
	 * Continue is enabled after 150 ms, the same delay showAttemptResult uses before revealing its
	 * line.
	 */
	public void onOptionClick (View option_view, Boolean attempt_result){
		if(attempt_result){
			showOptionAsCorrect(option_view);
			setStepIndicatorVal("correct");
			showAttemptResult("correct");
			myApp.gaTrackEvent("quiz", "word_attempt", "correct");
		} else {
			showOptionAsWrong(option_view);
			setStepIndicatorVal("wrong");
			showAttemptResult("wrong");
			myApp.gaTrackEvent("quiz", "word_attempt", "wrong");
			option_view.startAnimation(ANIM_SHAKE);
		}
		// After marking, every option stops taking taps, so each word gets a single attempt.
		disableOptionsClick();
		btn_continue.postDelayed(new Runnable() {
			@Override
			public void run() {
				btn_continue.setEnabled(true);
			}
		}, 150);
	}

	public void showOptionAsCorrect(View option_view) {
		View option_divider = option_view.findViewById(R.id.option_divider);
		TextView option_text = (TextView) option_view.findViewById(R.id.option_text);
		TextView option_label = (TextView) option_view.findViewById(R.id.option_label);
		// The divider takes the card background colour, while the text and label take the option
		// colour.
		option_divider.setBackgroundColor(CARD_BG_CORRECT);
		option_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card_correct));
		option_text.setTextColor(OPTION_COLOR_CORRECT);
		option_label.setTextColor(OPTION_COLOR_CORRECT);
	}

	public void showOptionAsWrong(View option_view) {
		View option_divider = option_view.findViewById(R.id.option_divider);
		TextView option_text = (TextView) option_view.findViewById(R.id.option_text);
		TextView option_label = (TextView) option_view.findViewById(R.id.option_label);
		option_divider.setBackgroundColor(CARD_BG_WRONG);
		option_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_card_wrong));
		option_text.setTextColor(OPTION_COLOR_WRONG);
		option_label.setTextColor(OPTION_COLOR_WRONG);
	}

	private void showAttemptResult(String value){
		// Only the "correct" and "wrong" values passed by onOptionClick change the text; any other
		// value just reveals the line as it already was.
		if(value == "correct") {
			tv_attempt_result.setText("That's correct!");
			tv_attempt_result.setTextColor(OPTION_COLOR_CORRECT);
		} else if ( value == "wrong") {
			tv_attempt_result.setText("Oops! Wrong answer.");
			tv_attempt_result.setTextColor(OPTION_COLOR_WRONG);
		}
		// The line is revealed 150 ms later; showCurrentQuizWord hides it again for each new word.
		tv_attempt_result.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_attempt_result.setVisibility(View.VISIBLE);
			}
		}, 150);
	}

	private void disableOptionsClick(){
		for (int i = 0; i < options_wrapper.getChildCount(); i++) {
			final View option_view = options_wrapper.getChildAt(i);
			option_view.setClickable(false);
			QuizWordOption option = (QuizWordOption)option_view.getTag();
			if(option != null){
				if(option.is_correct){
					// Only the correct option is highlighted. When the tapped option was the right
					// one, it is simply restyled the same way.
					option_view.postDelayed(new Runnable() {
						@Override
						public void run() {
							showOptionAsCorrect(option_view);
						}
					}, correct_option_mark_delay);
				}
			}
		}
	}

	private void initStepIndicator(){
		step_indicator = (LinearLayout) findViewById(R.id.step_indicator);
		// On narrow screens the dots are hidden but still built, so setStepIndicatorVal can still
		// find them.
		if(DEVICE_WIDTH < 700)
			step_indicator.setVisibility(View.GONE);
		int steps_count = total_words;
		int dot_size_px = Utils.dpToPx(QuizActivity.this, 10);
		int dot_margin_px = Utils.dpToPx(QuizActivity.this, 4);

		for (int i=1; i<=steps_count; i++){
			View dot_view = new View(this);
			dot_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.step_dot_grey));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dot_size_px, dot_size_px);
			llp.setMargins(dot_margin_px, 0, dot_margin_px, 0); // semantics: (left, top, right, bottom)
			dot_view.setLayoutParams(llp);
			// Dot ids run from 1 to total_words, so the dot for word index i is found with id i +
			// 1.
			dot_view.setId(i);
			step_indicator.addView(dot_view);
		}
	}

	private void setStepIndicatorVal(String value) {
		// current_word_index still points at the answered word here, because it only advances when
		// Continue is tapped.
		Integer step_id = current_word_index + 1;
		View step_dot_view = step_indicator.findViewById(step_id);
		if(value == "correct"){
			step_dot_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.step_dot_green));
		} else if ( value == "wrong") {
			step_dot_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.step_dot_red));
		}
	}

	@Override
	public void onBackPressed() {
		promptQuizExit();
	}

	public void promptQuizExit(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Do you want to leave the quiz?");
		// The positive button, labelled No, only closes the dialog; the negative button, labelled
		// Yes, logs progress and finishes.
		alertDialogBuilder.setPositiveButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Progress is reported as the current index + 1, so leaving on the fourth of 10
				// words reports 4/10.
				myApp.gaTrackEvent("quiz", "exited", level_name + " - " + (current_word_index + 1) +"/"+ total_words + " words attempted");
				finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
