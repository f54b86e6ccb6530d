/*
 * Hosts the daily-word screens in one fragment container. On first creation it adds the list
 * fragment, and on Lollipop and later it tints the status bar with a lightened learn_bg colour.
 * When the list reports a selection, the word is passed through DailyWordDetailsFragment's static
 * field, and the details fragment replaces the list on the back stack.
 */
package com.lanrovo.flashcards;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanrovo.flashcards.model.DailyWord;

public class DailyWordsActivity extends BaseActivity implements DailyWordsListFragment.OnFragmentInteractionListener {

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_words);

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            DailyWordsListFragment mWordListFragment = new DailyWordsListFragment();
            fragmentTransaction.add(R.id.fragment_container, mWordListFragment);

            fragmentTransaction.commit();
        }

        // Update System Statusbar color
        if(this.deviceSDKVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Utils.lighten_color(getResources().getColor(R.color.learn_bg), 0.15f));
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onWordSelected(DailyWord word) {
        System.out.println(word.word);

        // Must be set before the transaction runs, because the new fragment's onCreateView reads
        // it.
        DailyWordDetailsFragment.word = word;
        DailyWordDetailsFragment mWordDetailsFragment = new DailyWordDetailsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, mWordDetailsFragment);
        // The back-stack entry lets Back, and the details toolbar arrow, return to the list.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
