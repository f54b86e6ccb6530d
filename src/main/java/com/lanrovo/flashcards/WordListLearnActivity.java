/*
 * Shows one level's words as a list, narrowed by a status filter, a search query and a sort order
 * chosen by the user. onCreate reads the level from the launching intent, builds the filter panel,
 * and starts a LoadWordsTask; applying filters, submitting a search or collapsing the search view
 * each start a fresh task. The task turns the shared fields filter_status, filter_order and
 * search_query into a where clause and sort order for dbHandler.getWords on a background thread.
 * Back on the UI thread it rebuilds the adapter and a summary header, using the inherited
 * mListView, mWordListAdapter, mListHeaderView and wordList.
 */
package com.lanrovo.flashcards;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrovo.flashcards.widget.SlidingLayer;

import java.util.ArrayList;

public class WordListLearnActivity extends WordListBaseActivity {

	private MenuItem searchMenuItem;
	private SearchView searchView;

	SlidingLayer filterSlidingLayer;

	Spinner mSpinnerStatus;
	Spinner mSpinnerOrder;
	View mBtnApplyFilters;

	/**
	 * filter_status holds the status spinner position (0 all, 1 new, 2 seen, 3 learnt) and
	 * filter_order the order spinner position (0 alphabetical, 1 random); both are read by
	 * LoadWordsTask.
	 */
	int  filter_status = 0, filter_order = 0;
	private Integer level;
	/**
	 * search_query stays null when no search is active, which LoadWordsTask uses to skip the word
	 * match and the search header text.
	 */
	private String search_query, level_name;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_word_list);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			level = extras.getInt("level");
			level_name = extras.getString("level_name");
		}
		// Bundle.getInt returns 0 for a missing key, so a level of 0 also covers an intent without
		// a level.
		if (level==null || level==0 || TextUtils.isEmpty(level_name)) {
			finish();
		}

		getActionBarToolbar();
		setActionBarToolbarBackground(getResources().getDrawable(R.color.learn_bg));
		setActionBarToolbarBackFinish();
		if (deviceSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Utils.lighten_color(getResources().getColor(R.color.learn_bg), 0.15f));
		}

		myApp.gaTrackScreen("Learn " + level_name + " Words Activity");
		setActionBarToolbarTitle("Learn - "+level_name+" words");

		// Emptied and refilled by every LoadWordsTask.onPostExecute, so it only ever holds the
		// header of the latest load.
		mListHeaderView = new LinearLayout(this);
		mListHeaderView.setOrientation(LinearLayout.VERTICAL);
		mListHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		initUI();
		initFilters();

		LoadWordsTask task = new LoadWordsTask();
		task.execute();
		
		loadBannerAd(false);
	}


	private void initFilters() {
		mSpinnerStatus = (Spinner) findViewById(R.id.spinner_filter_status);
		ArrayList<String> mFilterStatusOptions = new ArrayList<String>();
		mFilterStatusOptions.add("All words");
		mFilterStatusOptions.add("New words");
		mFilterStatusOptions.add("Seen words");
		mFilterStatusOptions.add("Learnt words");
		ArrayAdapter<String> adapter_filter_status = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, mFilterStatusOptions);
		adapter_filter_status.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		mSpinnerStatus.setAdapter(adapter_filter_status);
		mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Recolours the spinner's displayed item black after each choice; selecting alone does
			// not reload, since the positions are only read in applyFilters.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}	
		});

		mSpinnerOrder = (Spinner) findViewById(R.id.spinner_filter_order);
		ArrayList<String> mFilterOrderOptions = new ArrayList<String>();
		mFilterOrderOptions.add("Alphabetically");
		mFilterOrderOptions.add("Randomly");
		ArrayAdapter<String> adapter_filter_order = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, mFilterOrderOptions);
		adapter_filter_order.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		mSpinnerOrder.setAdapter(adapter_filter_order);
		mSpinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}	
		});

		mBtnApplyFilters = findViewById(R.id.btn_apply_filters);
		mBtnApplyFilters.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilters();
				filterSlidingLayer.closeLayer(true);
			}
		});

		filterSlidingLayer = (SlidingLayer)findViewById(R.id.filterSlidingLayer);
		filterSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {


			@Override
			public void onOpen() {

			}

			@Override
			public void onClose() {
				// Pairs with showOverlay in onOptionsItemSelected, so the overlay goes away
				// however the panel is closed.
				hideOverlay();
			}

			@Override
			public void onOpened() {

			}

			@Override
			public void onClosed() {

			}
		});
	}

	private void applyFilters() {
		filter_status = mSpinnerStatus.getSelectedItemPosition();
		filter_order = mSpinnerOrder.getSelectedItemPosition();
		// Detaching the adapter empties the list while the new task runs, so stale rows are not
		// shown under new filters.
		mListView.setAdapter(null);
		LoadWordsTask task = new LoadWordsTask();
		task.execute();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.learn_menu, menu);
		searchMenuItem = menu.findItem(R.id.action_search);

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Returning false while a word card is open refuses the collapse, keeping the
				// search view (and its query) in place; otherwise collapsing proceeds.
				return !WORD_CARD_OPEN;
			}
		});

		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchWords(query);
				// Rewrites the query text with submit set to false, so it does not fire
				// onQueryTextSubmit again.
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
			public void onViewDetachedFromWindow(View arg0) {
				// Collapsing the search action detaches this view, which drops the query and
				// reloads the unsearched list.
				clearSearch();
			}

			@Override
			public void onViewAttachedToWindow(View arg0) {
				
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.action_filter) {
			showOverlay();
			filterSlidingLayer.openLayer(true);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	
	private void searchWords(String query) {
		// Searching only runs after the first load has built an adapter.
		if (mWordListAdapter != null) {
			// Non-empty queries are trimmed, e.g. "  cat " becomes "cat"; an empty string is kept
			// rather than nulled, so it still adds a match on '%%' and shows a search header.
			search_query = (query==null || TextUtils.isEmpty(query)) ? query : query.trim();
			mListView.setAdapter(null);
			LoadWordsTask task = new LoadWordsTask();
			task.execute();
		}
	}

	private void clearSearch() {
		search_query = null;
		LoadWordsTask task = new LoadWordsTask();
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first closes an open filter panel and only then falls through to the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && filterSlidingLayer.isOpened()) {
			filterSlidingLayer.closeLayer(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	
	/**
	 * An AsyncTask instance can run only once, so every reload creates a new one.
	 */
	protected final class LoadWordsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Example: level 3, filter_status 2 and search "it's" give "level = 3 AND seen = 1 AND
			// learnt = 0 AND word like '%it''s%'"; filter_status 0 adds no status condition.
			String whereArg = "level = "+level;

			switch (filter_status) {

			case 1:
				whereArg += " AND seen = 0";
				break;

			case 2:
				whereArg += " AND seen = 1 AND learnt = 0";
				break;

			case 3:
				whereArg += " AND learnt = 1";
				break;
			}

			if (search_query!=null) {
				// Escape single quotes for the SQL string literal
				whereArg += " AND word like '%"+search_query.replace("'", "''")+"%'";
			}
			Log.d("whereArg", whereArg);

			// Position 0 sorts by word; any other position asks the database for random order.
			String order = filter_order==0 ? "word ASC " : "RANDOM()";

			wordList = dbHandler.getWords(whereArg, order, 99999);	// Get words

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mListHeaderView.removeAllViews();
			mWordListAdapter = new WordListAdapter(getApplicationContext(), R.layout.partial_word_mini, wordList);

			mListView.setAdapter(mWordListAdapter);

			// The header is only filled when a filter or search is active; with neither, it stays
			// empty after removeAllViews.
			if (filter_status>0 || search_query!=null) {

				int words_count = mWordListAdapter.getCount();
				String text = "";
				String filter_name = "";

				switch (filter_status) {

				case 1:
					filter_name = "new";
					break;

				case 2:
					filter_name = "seen";
					break;

				case 3:
					filter_name = "learnt";
					break;
				}

				if (filter_status>0 && search_query==null) { // Filter

					if (words_count > 0) {
						// Example: 1 row gives "Showing 1 new word", 4 rows give "Showing 4 new
						// words".
						text = "Showing "+words_count+" "+filter_name+" word"+(words_count > 1 ? "s" : "");
					} else {
						text = "No "+filter_name+" words found";
					}
				} else if (filter_status<=0 && search_query!=null) { // Search

					if (words_count > 0) {
						text = words_count+" word"+(words_count > 1 ? "s" : "")+" found for "+search_query;
					} else {
						text = "No results found for "+search_query;
					}
				} else if (filter_status>0 && search_query!=null) { // Search and Filter

					if (words_count > 0) { 
						text = words_count+" "+filter_name+" word"+(words_count > 1 ? "s" : "")+" found for "+search_query;
					} else {
						text = "No filtered results found for "+search_query;
					}
				}

				View list_header_view = getLayoutInflater().inflate(R.layout.partial_word_list_header, mListHeaderView, false);

				TextView tv_text = (TextView) list_header_view.findViewById(R.id.tv_text);
				tv_text.setText(text);

				// Green marks a non-empty result; an empty one uses the bookmark colour.
				if (words_count > 0) {
					tv_text.setTextColor(getResources().getColor(R.color.btn_green_bg));
				} else {
					tv_text.setTextColor(getResources().getColor(R.color.bookmark_bg));
				}

				mListHeaderView.addView(list_header_view);
			}
		}
	}
}
