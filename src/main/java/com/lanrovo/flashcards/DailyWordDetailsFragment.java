/*
 * Shows the details of one DailyWord, taken from the static field word that the hosting activity
 * sets before adding the fragment. onCreateView inflates the layout and sets up the fragment's own
 * toolbar, whose back arrow hands off to the activity's back handling. It replaces the title with
 * the word's date when push_date parses, fills in the word and meaning, and appends one section
 * for each optional property that is not empty. The word is written to the saved state and read
 * back from it, and it is cleared on detach.
 */
package com.lanrovo.flashcards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovo.flashcards.model.DailyWord;
import com.lanrovo.flashcards.widget.TextView.TextViewRegular;
import com.lanrovo.flashcards.widget.TextView.TextViewSemiBold;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyWordDetailsFragment extends Fragment {

    /**
     * Must be assigned before this fragment's view is created, because onCreateView reads it
     * directly. It is reset to null on detach, so the field has to be set again for every new
     * instance; a recreated instance takes it back from its saved state.
     */
    public static DailyWord word;

    /**
     * The framework needs this constructor to recreate the fragment; the data arrives through the
     * static field, not through arguments.
     */
    public DailyWordDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the shared static field, so the restored word replaces any value set for
        // another instance.
        if (savedInstanceState != null) word = (DailyWord) savedInstanceState.getSerializable("word");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared static value under the key that onCreate reads back.
        outState.putSerializable("word", word);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment_view = inflater.inflate(R.layout.fragment_daily_word_details, container, false);

        // The toolbar lives inside this fragment's layout and is configured directly; it is not
        // installed as the activity's action bar.
        Toolbar mActionBarToolbar = (Toolbar) fragment_view.findViewById(R.id.toolbar_actionbar);
        mActionBarToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mActionBarToolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        // Fallback title, kept only if push_date fails to parse; on success the try block below
        // overwrites it.
        mActionBarToolbar.setTitle("Word Details");
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mActionBarToolbar.setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the activity's back handling, which pops the back-stack entry
                    // added when this fragment was shown.
                    getActivity().onBackPressed();
                }
            }
        );

        // Example: push_date "2015-05-03" parses, and in an English locale MMM and d give "May"
        // and "3", so the title becomes "Word for May 3, 2015". A parse failure is only logged.
        // Parsing and formatting use the default locale and time zone.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(word.push_date);
            String year = new SimpleDateFormat("yyyy").format(date);
            String month = new SimpleDateFormat("MMM").format(date);
            String day = new SimpleDateFormat("d").format(date);
            mActionBarToolbar.setTitle("Word for " + month + " " + day + ", " + year);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The hosting activity supplies the Context for the views built below.
        Context ctx = this.getActivity();
        LinearLayout mWordDetails = (LinearLayout) fragment_view.findViewById(R.id.ll_word_details);

        TextView tv_word = (TextView) fragment_view.findViewById(R.id.tv_word);
        TextView tv_meaning = (TextView) fragment_view.findViewById(R.id.tv_meaning);
        tv_word.setText(word.word);
        tv_meaning.setText(word.meaning);
        // Sections are appended after the existing children of ll_word_details in a fixed order:
        // Example, Memory Trick, Synonyms, Antonyms, Origin Story. TextUtils.isEmpty is true for
        // both null and empty strings, so a missing field produces no section.
        if(!TextUtils.isEmpty(word.example)) mWordDetails.addView(this.buildWordPropertyView(ctx, "Example", word.example));
        if(!TextUtils.isEmpty(word.mnemonic)) mWordDetails.addView(this.buildWordPropertyView(ctx, "Memory Trick", word.mnemonic));
        if(!TextUtils.isEmpty(word.synonyms)) mWordDetails.addView(this.buildWordPropertyView(ctx, "Synonyms", word.synonyms));
        if(!TextUtils.isEmpty(word.antonyms)) mWordDetails.addView(this.buildWordPropertyView(ctx, "Antonyms", word.antonyms));
        if(!TextUtils.isEmpty(word.origin_story)) mWordDetails.addView(this.buildWordPropertyView(ctx, "Origin Story", word.origin_story));

        return fragment_view;
    }

    /**
     * Builds one section: an upper-cased caption, a divider line, then the value. Every size
     * passes through Utils.dpToPx with the given number.
     */
    private View buildWordPropertyView(Context ctx, String title, String value) {
        LinearLayout ll = new LinearLayout(ctx);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 30dp top margin separates each section from the content above it.
        ll_params.setMargins(0, Utils.dpToPx(ctx, 30), 0, 0);
        ll.setLayoutParams(ll_params);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextViewSemiBold tv_title = new TextViewSemiBold(ctx);
        LinearLayout.LayoutParams tv_title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_title_params.setMargins(0, 0, 0, Utils.dpToPx(ctx, 2));
        tv_title.setLayoutParams(tv_title_params);
        tv_title.setGravity(Gravity.LEFT);
        // Caption is 14sp light grey and upper-cased, e.g. "Memory Trick" becomes "MEMORY TRICK".
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_title.setTextColor(Color.parseColor("#b1b1b1"));
        tv_title.setText(title.toUpperCase());

        TextViewRegular tv_value = new TextViewRegular(ctx);
        LinearLayout.LayoutParams tv_value_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Value is 16sp dark grey, 7dp below the 1dp divider.
        tv_value_params.setMargins(0, Utils.dpToPx(ctx, 7), 0, 0);
        tv_value.setLayoutParams(tv_value_params);
        tv_value.setGravity(Gravity.LEFT);
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_value.setTextColor(Color.parseColor("#333333"));
        tv_value.setText(value);

        View hr = new View(ctx);
        hr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(ctx, 1)));
        hr.setBackgroundColor(Color.parseColor("#e1e1e1"));

        ll.addView(tv_title);
        ll.addView(hr);
        ll.addView(tv_value);
        return ll;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared reference, so the static field does not keep the word of a fragment
        // that has left its activity.
        word = null;
        System.out.println("Word Fragment detached");
    }

}
