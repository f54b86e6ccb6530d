/*
 * Pairs a candidate Word with whether it is the right answer; the getters read word directly, so
 * they need a non-null word.
 */
package com.lanrovo.flashcards.model;

public class QuizWordOption {
    public Word word;

    public boolean is_correct;

    public QuizWordOption(){
        word = null;
        is_correct = false;
    }

    public QuizWordOption(Word tword, Boolean tis_correct){
        word = tword;
        is_correct = tis_correct;
    }

    public String getWord(){
        return word.word;
    }

    public String getMeaning(){
        return word.meaning;
    }
}
