/*
 * Shows a scrolling list of daily words and reports taps to the hosting activity, which must
 * implement OnFragmentInteractionListener. onCreateView inflates the layout, sets up the toolbar
 * and ListView through initUI, then fills the list through WordListAdapter with four hard-coded
 * entries: two words, each listed twice. Each row shows the word, its meaning and a short date.
 * Its speaker icon flips for one second when tapped, and a tap on the row goes to onWordSelected.
 * The listener is set in onAttach and cleared in onDetach.
 */
package com.lanrovo.flashcards;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovo.flashcards.model.DailyWord;
import com.lanrovo.flashcards.widget.FlipImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DailyWordsListFragment extends Fragment {
    protected ListView mListView;
    protected WordListAdapter mWordListAdapter;
    protected ArrayList<DailyWord> wordList;

    private OnFragmentInteractionListener mListener;
    /**
     * Kept from onCreateView so the adapter's rows inflate with the same inflater.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Root view from onCreateView; initUI looks up views in it, so it must be assigned first.
     */
    private View mFragmentView;

    public DailyWordsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentView = inflater.inflate(R.layout.fragment_daily_words_list, container, false);
        mLayoutInflater = inflater;

        // initialize the UI components
        this.initUI();

        // Building Dummy Words
        DailyWord word_1 = new DailyWord();
        word_1.word = "palette";
        word_1.meaning = "Board on which painter mixes pigments (coloring matters)";
        word_1.example = "Machines can actually cover a huge palette of things.";
        word_1.mnemonic = "A PLATE where colors can be mixed";
        word_1.synonyms = "Palette, Board, Plank";
        word_1.origin_story = "late 18th century: from French, diminutive of pale ‘shovel’, from Latin pala ‘spade’.";
        word_1.push_date = "2015-05-03";
        word_1.id = 1;
// Word of the day - 2nd May, 2015
        DailyWord word_2 = new DailyWord();
        word_2.word = "maternal";
        word_2.meaning = "Motherly; n. Maternity: motherhood";
        word_2.example = "Her maternal aunt was going to visit her place that day.";
        word_2.mnemonic = "Like a mother";
        word_2.synonyms = "Parental, Affectionate, Sympathetic, Kind";
        word_2.antonyms = "Paternal, Unkind";
        word_2.push_date = "2015-05-02";
        word_2.id = 1;

        // The repeated entries are separate rows that point to the same objects, so tapping either
        // copy selects the same word.
        wordList = new ArrayList<>();
        wordList.add(word_1);
        wordList.add(word_2);
        wordList.add(word_1);
        wordList.add(word_2);

        // The adapter works on this list directly and inflates partial_daily_word_mini for each
        // row.
        mWordListAdapter = new WordListAdapter(getActivity(), R.layout.partial_daily_word_mini, wordList);
        mListView.setAdapter(mWordListAdapter);

        return mFragmentView;
    }

    /**
     * Must run after mFragmentView is set. Its toolbar arrow finishes the whole activity instead
     * of popping a fragment.
     */
    private void initUI() {
        Toolbar mActionBarToolbar = (Toolbar) mFragmentView.findViewById(R.id.toolbar_actionbar);
        mActionBarToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mActionBarToolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        mActionBarToolbar.setTitle("Word of the day");
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mActionBarToolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }
        );


        mListView = (ListView) mFragmentView.findViewById(R.id.listview);
        // Empty header and footer views give the list a blank row at each end. They are added
        // before setAdapter, as older platform versions require, and the adapter's own positions
        // stay unchanged.
        mListView.addHeaderView(new View(getActivity()));
        mListView.addFooterView(new View(getActivity()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once, with a clearer message, when the host activity does not implement the
        // interface.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Returns the inflater cached in onCreateView, falling back to the activity's inflater while
     * that is null.
     */
    private LayoutInflater getLayoutInflater() {
        if(mLayoutInflater == null) {
            mLayoutInflater = getActivity().getLayoutInflater();
        }
        return mLayoutInflater;
    }

    /**
     * A non-static inner class, so its rows can reach the fragment's inflater helper and
     * mListener.
     */
    protected class WordListAdapter extends ArrayAdapter<DailyWord> {

        int layoutResourceId;
        Context mContext;

        public WordListAdapter(Context context, int layoutResourceId, ArrayList<DailyWord> words) {
            super(context, layoutResourceId, words);
            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuse the convertView for better performance
            if (convertView == null) convertView = getLayoutInflater().inflate(this.layoutResourceId, parent, false);

            // Final so the row's click listener captures the item at this position; listeners are
            // set again on every bind, so a recycled row never keeps an older word.
            final DailyWord word = getItem(position);
            TextView tv_word = (TextView) convertView.findViewById(R.id.tv_word);
            TextView tv_meaning = (TextView) convertView.findViewById(R.id.tv_word_meaning);
            TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            final FlipImageView speaker_fiv = (FlipImageView) convertView.findViewById(R.id.iv_speaker);

            tv_word.setText(word.word);
            tv_meaning.setText(word.meaning);

            // Example: "2015-05-02" shows as "May 2" in an English locale. An unparseable date is
            // logged and the text cleared, so a recycled row does not show the previous date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(word.push_date);
                String month = new SimpleDateFormat("MMM").format(date);
                String day = new SimpleDateFormat("d").format(date);
                tv_date.setText(month + " " + day);
            } catch (ParseException e) {
                e.printStackTrace();
                tv_date.setText("");
            }

            // Speaker Action
            speaker_fiv.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Flips the speaker icon, then posts a reset on the view that runs
                            // after 1000 ms; each tap schedules its own reset.
                            speaker_fiv.setFlipped(true);
                            speaker_fiv.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        speaker_fiv.setFlipped(false);
                                    }
                                }, 1000
                            );
                        }
                    }
            );

            // Onclick listener for the overall element
            convertView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the tapped word to the activity, which shows its details.
                        mListener.onWordSelected(word);
                    }
                }
            );

            return convertView;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Part of the contract; the host activity implements it with an empty body.
         */
        public void onFragmentInteraction(Uri uri);
        /**
         * Called with the row's word when a row is tapped.
         */
        public void onWordSelected(DailyWord word);
    }

}
