/*
 * Shared base for the word-list screens: a ListView of compact word rows built by the inner
 * adapter, a full word card shown in a sliding layer over a fading overlay, and the toggles that
 * mark words seen, learnt or bookmarked. A subclass calls setContentView, may set mListHeaderView,
 * then calls initUI, and later fills wordList and attaches a WordListAdapter over it.
 * BOOKMARKS_MODE switches rows and cards to the bookmark layout. Every word action takes an index
 * into wordList, so the adapter maps each row's word back to that index even while a search filter
 * is active. Each toggle flips the Word object, saves it through dbHandler, updates the views
 * passed in and logs an analytics event.
 */
package com.lanrovo.flashcards;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovo.flashcards.model.Word;
import com.lanrovo.flashcards.services.TTS;
import com.lanrovo.flashcards.widget.FlipImageView;
import com.lanrovo.flashcards.widget.SlidingLayer;

import java.util.ArrayList;

public class WordListBaseActivity extends BaseActivity {

    protected ListView mListView;
    protected WordListAdapter mWordListAdapter;
    /**
     * The list every word action indexes into; the adapter is built over this same list, and an
     * empty search restores it as the adapter's list.
     */
    protected ArrayList<Word> wordList;
    protected RelativeLayout overlay;
    protected TransitionDrawable overlay_bg;
    protected LinearLayout full_word_wrapper;
    /**
     * Read only by initUI, so a subclass must assign it before calling initUI for it to appear.
     */
    protected LinearLayout mListHeaderView;
    protected SlidingLayer wordSlidingLayer;

    /**
     * Milliseconds, used both for the overlay fade and as the delay before the overlay is set to
     * GONE, so the view disappears just as the reverse fade ends.
     */
    protected static int OVERLAY_TRANSITION_DURATION = 300;
    /**
     * True only between showOverlay and the next hideOverlay, so a second close cannot reverse the
     * transition twice.
     */
    protected Boolean allow_overlay_hide = false;

    /**
     * Set by a subclass; when true, rows show the word's level instead of its status, the learnt
     * controls are hidden, and removing a bookmark drops the word from the list.
     */
    protected Boolean BOOKMARKS_MODE = false;
    /**
     * True from the moment the sliding layer starts opening until it has fully closed; read by
     * subclasses to refuse collapsing the search while a card is showing.
     */
    protected boolean WORD_CARD_OPEN = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after setContentView, because it looks up the overlay, list and sliding layer by
     * id, and before the adapter is set, since header views are added here.
     */
    protected void initUI() {

        overlay = (RelativeLayout) findViewById(R.id.overlay);
        overlay_bg = (TransitionDrawable) overlay.getBackground();
        mListView = (ListView) findViewById(R.id.listview);

        wordSlidingLayer = (SlidingLayer) findViewById(R.id.wordSlidingLayer);
        full_word_wrapper = (LinearLayout) findViewById(R.id.full_word_wrapper);

        // Use the custom header view if one was set, otherwise an empty one
        if(mListHeaderView != null) {
            mListView.addHeaderView(mListHeaderView);
        } else {
            // A header is always added, so ListView positions are offset by one; the row listeners
            // in getView pass wordList indexes instead, so that offset never reaches the word
            // methods.
            mListView.addHeaderView(new View(this));
        }

        mListView.addFooterView(new View(this));

        // Closing the card starts the overlay fade-out right away, while WORD_CARD_OPEN stays true
        // until the layer has fully closed.
        wordSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener(){
            @Override
            public void onOpen() { WORD_CARD_OPEN = true;}
            @Override
            public void onClose() { hideOverlay(); }

            @Override
            public void onOpened() {}

            @Override
            public void onClosed() { WORD_CARD_OPEN = false; }

        });

    }

    /**
     * position is an index into wordList, not a ListView or filtered position.
     */
    protected void speakWord(int position) {
        final Word word = wordList.get(position);
        speakText(word.word);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               myApp.gaTrackEvent("word", "spoken", word.word);
            }
        });
    }

    /**
     * Speech runs in the TTS service; the text goes in the "word" extra and the call returns at
     * once.
     */
    protected void speakText(String text) {
        Context ctx = getApplicationContext();
        Intent speechIntent = new Intent(ctx, TTS.class);
        speechIntent.putExtra("word", text);
        ctx.startService(speechIntent);
    }

    /**
     * The background is a TransitionDrawable, so startTransition fades from its first layer to its
     * second over 300 ms.
     */
    protected void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
        overlay_bg.startTransition(OVERLAY_TRANSITION_DURATION);
        allow_overlay_hide = true;
    }

    protected void hideOverlay() {
        if(allow_overlay_hide) {
            allow_overlay_hide = false;
            overlay_bg.reverseTransition(OVERLAY_TRANSITION_DURATION);
            // After the 300 ms reverse fade the overlay is hidden and the transition reset, so the
            // next showOverlay starts again from the first layer.
            overlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlay.setVisibility(View.GONE);
                    overlay_bg.resetTransition();
                }
            }, OVERLAY_TRANSITION_DURATION);
        }
    }

    /**
     * view is the tapped row; its status labels and bookmark icon are handed to the full card so
     * toggles on the card also update the row.
     */
    protected void onWordMiniCardClicked(View view, final int position) {
        Word word = wordList.get(position);

        myApp.gaTrackEvent("word", "viewed", word.word);

        final TextView tv_status_new = (TextView) view.findViewById(R.id.tv_word_status_new);
        final TextView tv_status_seen = (TextView) view.findViewById(R.id.tv_word_status_seen);
        final TextView tv_status_learnt = (TextView) view.findViewById(R.id.tv_word_status_learnt);
        final FlipImageView bookmark_fiv = (FlipImageView) view.findViewById(R.id.iv_bookmark);

        // Only one full card is shown at a time, so any earlier card is removed before the new one
        // is added.
        full_word_wrapper.removeAllViews();

        final View word_full_card = buildWordFullCard(position, bookmark_fiv, tv_status_seen, tv_status_learnt); // Create a layout to show popup

        full_word_wrapper.addView(word_full_card);

        // The first view of a word outside bookmarks mode stores seen = 1; after 500 ms the row's
        // "new" label swaps to "seen", so the change is visible behind the opening card.
        if(!BOOKMARKS_MODE && !word.seen) {
            dbHandler.updateWordParam(word.id, "seen", "1", null);
            word.seen = true;
            tv_status_new.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_status_new.setVisibility(View.GONE);
                    tv_status_seen.setVisibility(View.VISIBLE);
                }
            }, 500);
        }

        // Overlay before the layer, so the fade runs alongside the slide-in; closing the layer
        // later calls hideOverlay through the listener from initUI.
        showOverlay();

        wordSlidingLayer.openLayer(true);

    }

    /**
     * word_index is a wordList index; the three outside views belong to the list row and are kept
     * in step with the card's own controls.
     */
    protected View buildWordFullCard(final Integer word_index, final FlipImageView fiv_bookmark_outside, final TextView tv_seen_outside, final TextView tv_learnt_outside) {
        final Word word = wordList.get(word_index);

        // Inflated with the wrapper as parent but not attached, so its layout params fit the
        // wrapper and onWordMiniCardClicked adds it afterwards.
        View word_card = getLayoutInflater().inflate(R.layout.partial_word_full, full_word_wrapper, false);

        TextView tv_word = (TextView) word_card.findViewById(R.id.tv_word);
        TextView tv_meaning = (TextView) word_card.findViewById(R.id.tv_meaning);
        TextView tv_example = (TextView) word_card.findViewById(R.id.tv_example);
        TextView tv_mnemonic = (TextView) word_card.findViewById(R.id.tv_mnemonic);
        TextView tv_synonyms = (TextView) word_card.findViewById(R.id.tv_synonyms);
        TextView tv_antonyms = (TextView) word_card.findViewById(R.id.tv_antonyms);

        final TextView tv_seen = (TextView) word_card.findViewById(R.id.tv_seen);
        final TextView tv_learnt = (TextView) word_card.findViewById(R.id.tv_learnt);

        final FlipImageView bookmark_fiv = (FlipImageView) word_card.findViewById(R.id.iv_bookmark);
        final FlipImageView learnt_fiv = (FlipImageView) word_card.findViewById(R.id.iv_learnt);
        final FlipImageView speaker_fiv = (FlipImageView) word_card.findViewById(R.id.iv_speaker);

        tv_word.setText(word.word);
        tv_meaning.setText(word.meaning);
        tv_example.setText(word.example);
        tv_mnemonic.setText(word.mnemonic);
        tv_synonyms.setText(word.synonyms);
        tv_antonyms.setText(word.antonyms);

        // Outside bookmarks mode exactly one of the "learnt" and "seen" labels shows; in bookmarks
        // mode both labels and the learnt toggle are hidden.
        if(!BOOKMARKS_MODE) {
            if (word.learnt) {
                learnt_fiv.setFlipped(true);
                tv_learnt.setVisibility(View.VISIBLE);
            } else {
                tv_seen.setVisibility(View.VISIBLE);
            }
        } else {
            learnt_fiv.setVisibility(View.GONE);
            tv_learnt.setVisibility(View.GONE);
            tv_seen.setVisibility(View.GONE);
        }

        if(word.bookmarked) {
            bookmark_fiv.setFlipped(true);
        } else {
            bookmark_fiv.setFlipped(false);
        }

        bookmark_fiv.setAnimated(true);

        // The learnt toggle swaps the seen and learnt labels on both the card and the row, based
        // on the new state that updateWordLearnt returns.
        learnt_fiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean learnt = updateWordLearnt(word_index, learnt_fiv);
                if(learnt) {
                    tv_learnt.setVisibility(View.VISIBLE);
                    tv_learnt_outside.setVisibility(View.VISIBLE);
                    tv_seen.setVisibility(View.GONE);
                    tv_seen_outside.setVisibility(View.GONE);
                } else {
                    tv_learnt.setVisibility(View.GONE);
                    tv_learnt_outside.setVisibility(View.GONE);
                    tv_seen.setVisibility(View.VISIBLE);
                    tv_seen_outside.setVisibility(View.VISIBLE);
                }
            }
        });

        // The row's icon is passed as the required view and the card's icon as the optional one,
        // so both flip; in bookmarks mode the word leaves the list, so the card is closed.
        bookmark_fiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWordBookmark(word_index, fiv_bookmark_outside, bookmark_fiv);
                if(BOOKMARKS_MODE) {
                    wordSlidingLayer.closeLayer(true);
                }
            }
        });

        speaker_fiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakWord(word_index);
                speaker_fiv.setFlipped(true);
                // The speaker icon stays flipped for 1000 ms as feedback, whether or not speech
                // has finished.
                speaker_fiv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speaker_fiv.setFlipped(false);
                    }
                }, 1000);
            }
        });

        return word_card;
    }

    /**
     * Flips learnt on the shared Word object, mirrors it on the icon, saves it and returns the new
     * value, so true means the word is now learnt.
     */
    protected Boolean updateWordLearnt(int word_index, FlipImageView fiv_learnt) {
        final Word word = wordList.get(word_index);
        word.learnt = !word.learnt;
        fiv_learnt.setFlipped(word.learnt);
        dbHandler.updateWordLearntStatus(word.id, word.learnt);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(word.learnt) {
                    myApp.gaTrackEvent("word", "learnt", word.word);
                } else {
                    myApp.gaTrackEvent("word", "unlearnt", word.word);
                }
            }
        });

        wordList.set(word_index, word);
        return word.learnt;
    }

    /**
     * fiv_full_card is null when the toggle comes from a list row. In bookmarks mode the word is
     * dropped from wordList and from the adapter's filtered list, so the row disappears after
     * notifyDataSetChanged.
     */
    protected void updateWordBookmark(int word_index, FlipImageView fiv, FlipImageView fiv_full_card) {
        final Word word = wordList.get(word_index);
        word.bookmarked = !word.bookmarked;
        // fiv is always flipped, so callers must pass a non-null row icon; only fiv_full_card may
        // be null.
        fiv.setFlipped(word.bookmarked);
        if(fiv_full_card != null) {
            fiv_full_card.setFlipped(word.bookmarked);
        }
        dbHandler.updateWordBookmarkStatus(word.id, word.bookmarked);
        // Outside bookmarks mode the word stays listed with its new flag; inside it, unbookmarking
        // removes it by index from wordList and by object from the adapter's current list.
        if(!BOOKMARKS_MODE) {
            wordList.set(word_index, word);
        } else {
            wordList.remove(word_index);
            mWordListAdapter.mList.remove(word); // a search's filtered list drops it too
            mWordListAdapter.notifyDataSetChanged();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(word.bookmarked) {
                    myApp.gaTrackEvent("word", "bookmarked", word.word);
                } else {
                    myApp.gaTrackEvent("word", "unbookmarked", word.word);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open word card first and consumes the key; only with the card closed does
        // back reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wordSlidingLayer.isOpened()) {
            wordSlidingLayer.closeLayer(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows either the full list or the last search result; ArrayAdapter's own storage is bypassed
     * by overriding getCount, getItem and getItemId.
     */
    protected class WordListAdapter extends ArrayAdapter<Word> implements Filterable  {

        int layoutResourceId;
        @SuppressWarnings("unused")
        Context mContext;
        /**
         * Starts as the list given to the constructor and is replaced by each filter result, so it
         * is always the list currently shown.
         */
        private ArrayList<Word> mList;    // List used to fill the adapter
        /**
         * Non-null only while a non-empty search constraint is applied; then it is the same list
         * as mList.
         */
        private ArrayList<Word> mFilteredList = null;
        WordsFilter mWordsFilter;

        public WordListAdapter(Context context, int res, ArrayList<Word> aList) {
            super(context, res, aList);

            mContext = context;
            layoutResourceId = res;
            mList = aList;
        }

        /**
         * Gets the number of items shown, filtered if a filter is active
         */
        @Override
        public int getCount() {
            return (mFilteredList != null) ? mFilteredList.size() : mList.size();
        }

        /**
         * Gets the number of items matching the filter
         */
        public int getFilteredCount() {
            // Returns 0 when no search is active, even if the list has words.
            return (mFilteredList != null) ? mFilteredList.size() : 0;
        }

        @Override
        public Word getItem(int position) {
            // Reads mList, which after filtering is the filtered list, so position i matches what
            // getCount counted.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList.get(position).id;
        }

        @Override
        public Filter getFilter() {
            if( mWordsFilter == null )
                mWordsFilter = new WordsFilter();
            return mWordsFilter;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Rows are recycled, so a reused view keeps its old visibility, listeners and icon
            // width until reset below.
            if(view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(layoutResourceId, parent, false);
            }

            final Word word = getItem(i);
            final int position = wordList.indexOf(word); // the row's index in wordList, even when filtered

            TextView tv_word = (TextView) view.findViewById(R.id.tv_word);
            TextView tv_meaning = (TextView) view.findViewById(R.id.tv_word_meaning);

            final TextView tv_status_new = (TextView) view.findViewById(R.id.tv_word_status_new);
            TextView tv_status_seen = (TextView) view.findViewById(R.id.tv_word_status_seen);
            TextView tv_status_learnt = (TextView) view.findViewById(R.id.tv_word_status_learnt);
            final TextView tv_level = (TextView) view.findViewById(R.id.tv_word_level);

            final FlipImageView speaker_fiv = (FlipImageView) view.findViewById(R.id.iv_speaker);
            final FlipImageView bookmark_fiv = (FlipImageView) view.findViewById(R.id.iv_bookmark);

            tv_word.setText(word.word);
            tv_meaning.setText(word.meaning);

            // All four labels are hidden first so a recycled row never shows a status left over
            // from another word.
            tv_status_new.setVisibility(View.GONE);
            tv_status_seen.setVisibility(View.GONE);
            tv_status_learnt.setVisibility(View.GONE);
            tv_level.setVisibility(View.GONE);

            // Outside bookmarks mode the label is "new" when unseen, otherwise "learnt" or "seen";
            // in bookmarks mode the level name is shown instead.
            if(!BOOKMARKS_MODE) {
                if(word.seen) {
                    if(word.learnt) {
                        tv_status_learnt.setVisibility(View.VISIBLE);
                    } else {
                        tv_status_seen.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_status_new.setVisibility(View.VISIBLE);
                }
            } else {
                tv_level.setText( Utils.getLevelName(word.level));
                tv_level.setVisibility(View.VISIBLE);
            }

            if(!BOOKMARKS_MODE) {
                if (word.bookmarked) {
                    bookmark_fiv.setFlipped(true);
                } else {
                    bookmark_fiv.setFlipped(false);
                }

                bookmark_fiv.setAnimated(true);

                bookmark_fiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateWordBookmark(position, bookmark_fiv, null);
                    }
                });
            } else {
                // In bookmarks mode the bookmark icon is collapsed to zero width and given no
                // listener, so unbookmarking happens only from the full card.
                bookmark_fiv.getLayoutParams().width = 0;
                bookmark_fiv.requestLayout();
            }

            speaker_fiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speakWord(position);
                    speaker_fiv.setFlipped(true);
                    speaker_fiv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speaker_fiv.setFlipped(false);
                        }
                    }, 1000);
                }
            });

            // The whole row opens the full card; position is the word's index in wordList.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onWordMiniCardClicked(view, position);
                }
            });

            return view;

        }

        private class WordsFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if( constraint != null && constraint.length() != 0 ) {
                    ArrayList<Word> filteredList = new ArrayList<Word>();
                    for( Word word : wordList ){
                        // Case-insensitive substring match on the word text only; for example the
                        // constraint "Ab" matches "cabin", since both sides are lowercased to "ab"
                        // and "cabin".
                        if( word.word.toLowerCase().contains(constraint.toString().toLowerCase()) )
                            filteredList.add(word);
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                } else {
                    // With no constraint the result is wordList itself, not a copy, so the adapter
                    // shows the full list again.
                    results.values = wordList;
                    results.count = wordList.size();
                }
                return results;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mList = (ArrayList<Word>) results.values;
                // Set here on the UI thread, so getCount never runs ahead of mList. With no
                // constraint, a null mFilteredList makes getCount fall back to mList, which is
                // wordList again.
                mFilteredList = (constraint != null && constraint.length() != 0) ? mList : null;
                notifyDataSetChanged();
            }
        }
    }



}
