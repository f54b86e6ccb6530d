/*
 * One quiz question: a target word plus a shuffled list of up to four options, exactly one of them
 * correct. The constructor fetches distractors from the database, and attemptOption then records
 * which option index was picked and whether it was right.
 */
package com.lanrovo.flashcards.model;

import com.lanrovo.flashcards.DatabaseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QuizWord {
    public Word word;
    public List<QuizWordOption> options;

    public Boolean correct_attempt = false;
    public Integer attempted_optionIndex = -1;

    public QuizWord(){
        word = null;
        options = null;
    }

    public QuizWord(Word tword, DatabaseHandler dbHandler){
        word = tword;
        getOptions(dbHandler);
    }

    private void getOptions(DatabaseHandler dbHandler){
        options = new ArrayList<>();

        // add correct answer first
        options.add(new QuizWordOption(word, true));

        // add three wrong options
        String wherewo = Word.COL_ID + " != " + word.id;
        // Excluding the word's own id keeps the right answer from appearing twice; with fewer than
        // three other words stored, the question gets fewer options.
        List<Word> wrong_options_list = dbHandler.getWords(wherewo,"RANDOM()",3);

        for(Word wrong_word: wrong_options_list){
            options.add(new QuizWordOption(wrong_word, false));
        }

        // shuffle options list
        // The correct answer was added at index 0, so the shuffle is what hides its position.
        Collections.shuffle(options, new Random(System.nanoTime()));
        Collections.shuffle(options, new Random());
    }

    /**
     * Each call overwrites attempted_optionIndex, but correct_attempt only ever becomes true, so a
     * later wrong pick does not undo an earlier right one.
     */
    public Boolean attemptOption(Integer oi){
        QuizWordOption o = options.get(oi);
        attempted_optionIndex = oi;
        if(o.is_correct){
            correct_attempt = true;
            return true;
        } else {
            return false;
        }
    }
}
