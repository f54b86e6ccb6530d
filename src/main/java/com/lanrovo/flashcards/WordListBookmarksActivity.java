/*
 * Bookmarks screen built on the word-list base: it turns on bookmark mode, loads every bookmarked
 * word in the background, and shows either an empty-state view or the list. A search action
 * filters the rows through the adapter's filter when a query is submitted, and clears the filter
 * when the search view detaches.
 */
package com.lanrovo.flashcards;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

public class WordListBookmarksActivity extends WordListBaseActivity {

    private RelativeLayout mEmptyBookmarks;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        // Setup action bar
        getActionBarToolbar();
        setActionBarToolbarBackground(getResources().getDrawable(R.color.bookmark_bg));
        setActionBarToolbarBackFinish();

        // The status bar gets the bookmark color lightened by 0.15, and only on Lollipop and
        // later.
        if(deviceSDKVersion>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Utils.lighten_color(getResources().getColor(R.color.bookmark_bg), 0.15f));
        }

        /**
         * Track GA Screen
         */
        myApp.gaTrackScreen("Bookmarked Words Activity");

        setActionBarToolbarTitle("Bookmarks");

        // initUI runs after setContentView so its view lookups succeed; bookmark mode is set
        // before the load starts, so every row is drawn in bookmark mode.
        initUI();

        mEmptyBookmarks = (RelativeLayout) findViewById(R.id.empty_bookmarks);

        BOOKMARKS_MODE = true;

        LoadWordsTask task = new LoadWordsTask();
        task.execute();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmarks_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener(){
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false refuses to collapse the search while a word card is open, so the
                // current filter stays in place.
                return !WORD_CARD_OPEN;
            }

        });


        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Enable Search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only on submit; onQueryTextChange returns false without
                // filtering, so typing alone leaves the list unchanged.
                filterWords(query);
                // The query is set again without resubmitting, and focus is cleared so the field
                // stops taking input.
                searchView.setQuery(query, false);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mWordListAdapter != null) {
                    // A null constraint makes the filter return the full wordList, so leaving
                    // search restores every bookmark.
                    mWordListAdapter.getFilter().filter(null);
                }
            }

            @Override
            public void onViewAttachedToWindow(View v) {
            }
        });

        return true;
    }

    /**
     * Does nothing while no adapter exists, which is the case when there are no bookmarks.
     */
    private void filterWords(String query) {
        if (mWordListAdapter != null) {
            if (query != null && !TextUtils.isEmpty(query)) {
                // Trimming means "  cab " filters as "cab", and a whitespace-only query trims to
                // an empty one, which the filter treats as no constraint and shows all words.
                query = query.trim();
            }
            mWordListAdapter.getFilter().filter(query);
        }
    }

    protected final class LoadWordsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String where = "bookmarked = 1";
            String orderBy = "word ASC ";

            // Runs on a background thread; 99999 is the row limit passed to getWords, and the
            // result is read in onPostExecute on the UI thread.
            wordList = dbHandler.getWords( where, orderBy, 99999);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no bookmarks, no adapter is created, so searches and the banner ad are skipped.
            if(wordList.isEmpty()) {
                mEmptyBookmarks.setVisibility(View.VISIBLE);
            } else {
                // Initialize our List View Adapter and set it up to our List View
                mWordListAdapter = new WordListAdapter(getApplicationContext(), R.layout.partial_word_mini, wordList);
                mListView.setAdapter(mWordListAdapter);
                mEmptyBookmarks.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBannerAd(false);
                    }
                }, 50);
            }
        }

    }

}
