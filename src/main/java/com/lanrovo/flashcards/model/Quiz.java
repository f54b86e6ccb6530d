/*
 * Builds and scores a word-meaning quiz for one level. The level constructor pulls random words of
 * that level from the database and wraps each in a QuizWord with its own answer options.
 * attemptQuizWord grades one answer and bumps that word's cleared or failed counter in the words
 * table. updateCorrectAttemptCount must run before getContent so the saved tests row reflects the
 * answers given; the static constants describe that tests table.
 */
package com.lanrovo.flashcards.model;

import android.content.ContentValues;

import com.lanrovo.flashcards.DatabaseHandler;
import com.lanrovo.flashcards.Utils;

import java.util.ArrayList;
import java.util.List;

public class Quiz {
    public ArrayList<QuizWord> quizWordList = new ArrayList<>();
    public Integer total_words = 5;
    public Integer correct_attempts = 0;
    public int level = 0;

    public Quiz(){

    }

    public Quiz(Integer tlevel, DatabaseHandler dbHandler){
        level = tlevel; // level chosen by user

        // get random words of this level
        String wherel = Word.COL_LEVEL + " = " + level;
        // total_words is still 5 here and serves as the row limit, while ordering by RANDOM()
        // gives a fresh selection for each quiz.
        List<Word> wordlist = dbHandler.getWords(wherel,"RANDOM()", total_words);

        // incase less words are found for this level, make an array with less words
        for(Word w: wordlist){
            quizWordList.add(new QuizWord(w, dbHandler));
        }

        // set total words in this quiz
        total_words = quizWordList.size();


    }

    /**
     * Recounts from scratch rather than incrementing, so answering one question twice never counts
     * it twice; a QuizWord once answered correctly stays counted, because attemptOption never
     * clears its flag.
     */
    public void updateCorrectAttemptCount(){
        correct_attempts = 0;
        for(QuizWord qw: quizWordList){
            if(qw.correct_attempt){
                correct_attempts++;
            }
        }
    }

    public QuizWord getQuizWord(Integer qwi){
        return quizWordList.get(qwi);
    }

    /**
     * qwi indexes quizWordList and optioni indexes that word's options; an out-of-range index
     * makes the list get throw.
     */
    public Boolean attemptQuizWord(Integer qwi, Integer optioni, DatabaseHandler dbHandler){
        QuizWord qw = getQuizWord(qwi);
        Boolean correct = qw.attemptOption(optioni);
        quizWordList.set(qwi, qw);

        // The counter is changed in the word's own row, keyed by its id, on every attempt, so
        // repeated attempts at one question increment it repeatedly.
        if(correct)
            dbHandler.incrementColumn(Word.TABLE_NAME, Word.COL_COUNT_CLEARED, qw.word.id, null);
        else
            dbHandler.incrementColumn(Word.TABLE_NAME, Word.COL_COUNT_FAILED, qw.word.id, null);

        return correct;
    }

    // columns
    public final static String TABLE_NAME = "tests";
    public static final String COL_ID = "_id";
    public static final String COL_TYPE = "type";
    public static final String COL_LEVEL = "level";
    public static final String COL_DATE = "date";
    public static final String COL_DATE_STR = "date_str";
    public static final String COL_TOTAL_ATTEMPTS = "total_attempts";
    public static final String COL_CORRECT_ATTEMPTS = "correct_attempts";
    public static final String COL_ACCURACY = "accuracy";


    /**
     * Same column order as CREATE_TABLE below.
     */
    public final static String[] FIELDS = { COL_ID, COL_TYPE, COL_LEVEL, COL_DATE, COL_DATE_STR,
                                            COL_TOTAL_ATTEMPTS, COL_CORRECT_ATTEMPTS, COL_ACCURACY };

    // SQL CREATE TABLE
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                    "(" +
                    COL_ID + " INTEGER PRIMARY KEY," +
                    COL_TYPE + " TEXT NOT NULL DEFAULT ''," +
                    COL_LEVEL + " INTEGER DEFAULT 0," +
                    COL_DATE + " INTEGER DEFAULT 0," +
                    COL_DATE_STR + " TEXT NOT NULL DEFAULT ''," +
                    COL_TOTAL_ATTEMPTS + " INTEGER DEFAULT 0, " +
                    COL_CORRECT_ATTEMPTS + " INTEGER DEFAULT 0, " +
                    COL_ACCURACY + " INTEGER DEFAULT 0" +
                    ")";


    public ContentValues getContent(){

        // Example: 3 correct of 5 gives (int)(100*3.0/5) = 60; the float division avoids
        // truncating 3/5 to 0, and the total_words>0 check keeps an empty quiz at 0.
        int accuracy = 0;
        if(total_words>0)
            accuracy = (int)(100*correct_attempts.floatValue()/total_words);


        ContentValues cv = new ContentValues();
        cv.put(COL_TYPE, "word_meaning");
        cv.put(COL_LEVEL, level);
        // The same moment is stored twice, as epoch milliseconds and as a formatted string.
        cv.put(COL_DATE, System.currentTimeMillis());
        cv.put(COL_DATE_STR, Utils.getCurrentDateTimeStr());
        cv.put(COL_TOTAL_ATTEMPTS, total_words);
        cv.put(COL_CORRECT_ATTEMPTS, correct_attempts);
        cv.put(COL_ACCURACY, accuracy);

        return cv;
    }
}
