/*
 * Holds one word-of-the-day record, either blank (id -1 and empty strings) or filled from a JSON
 * object whose keys match the field names, and is Serializable so an instance can be passed whole.
 */
package com.lanrovo.flashcards.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class DailyWord implements Serializable {
    public int id;
    public String word;
    public String meaning;
    public String mnemonic;
    public String example;
    public String origin_story;
    public String synonyms;
    public String antonyms;
    public String push_date;

    public DailyWord() {
        id = -1;
        word = "";
        meaning = "";
        mnemonic = "";
        example = "";
        origin_story = "";
        synonyms = "";
        antonyms = "";
        push_date = "";
    }

    /**
     * Every key must be present, and the id key is "id" (Word uses "_id"); getInt and getString
     * throw JSONException on a missing key, so a partial object yields no instance.
     */
    public DailyWord(JSONObject wordJson) throws JSONException {
        id = wordJson.getInt("id");
        word = wordJson.getString("word");
        meaning = wordJson.getString("meaning");
        mnemonic = wordJson.getString("mnemonic");
        example = wordJson.getString("example");
        origin_story = wordJson.getString("origin_story");
        synonyms = wordJson.getString("synonyms");
        antonyms = wordJson.getString("antonyms");
        push_date = wordJson.getString("push_date");
    }

}
