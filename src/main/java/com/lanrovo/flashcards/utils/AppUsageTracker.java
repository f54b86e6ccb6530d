/*
 * Keeps app usage counters in one private preferences file: launch count, first launch date, how
 * often and when a rating prompt was shown, and whether the app was rated. One lazily created
 * instance holds the application context and a single cached editor that every write method
 * shares, so each write puts its values and then calls apply. A launch count stored under an older
 * key is read as a fallback, and that key is dropped on the next tracked launch.
 */
package com.lanrovo.flashcards.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppUsageTracker {

    private static final String TAG = "AppUsageTracker";

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static AppUsageTracker appUsageTracker = null;

    private static final String SHARED_PREF_NAME = "wp_flashcards_pref";
    private static final String LAUNCH_COUNT = "LAUNCH_COUNT";
    private static final String LAST_RATING_PROMPT_DATE = "LAST_RATING_PROMPT_DATE";
    private static final String RATING_PROMPT_COUNT = "RATING_PROMPT_COUNT";
    private static final String APP_RATED = "APP_RATED";
    private static final String FIRST_LAUNCH_DATE = "FIRST_LAUNCH_DATE";
    /**
     * Older key for the launch count, read only when the current key holds no count.
     */
    private static final String OLD_LAUNCH_COUNT = "open_count";


    private Context context;

    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor sharedPreferencesEditor = null;

    private AppUsageTracker(Context context) {
        // The application context is kept instead of the caller's, so the single instance does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static AppUsageTracker getInstance(Context context){
        if(appUsageTracker == null)
            appUsageTracker = new AppUsageTracker(context);
        return appUsageTracker;
    }

    private SharedPreferences getSharedPreferences(){
        if(sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    private SharedPreferences.Editor getSharedPreferencesEditor(){
        // The editor is created once and reused; values put through it stay pending until some
        // method calls apply.
        if(sharedPreferencesEditor == null)
            sharedPreferencesEditor = getSharedPreferences().edit();
        return sharedPreferencesEditor;
    }

    public long trackAppLaunch(){
        // Builds on whatever getAppLaunchCount returns, so a count of 20 under the old key is
        // stored as 21 under the new one.
        long launchCount = getAppLaunchCount() + 1;
        getSharedPreferencesEditor().putLong(LAUNCH_COUNT, launchCount);
        Log.d(TAG, "Launch Count: " + launchCount);

        // The first launch date is written only once; later launches keep it.
        if(!getSharedPreferences().contains(FIRST_LAUNCH_DATE)) {
            // Past the 15th launch this is moved back five days, 1000*60*60*24*5 = 432,000,000 ms,
            // which still fits in an int.
            long firstLaunchDate = System.currentTimeMillis();
            /// reduce a few days from today's date for existing users
            if(launchCount > 15)
                firstLaunchDate -= 1000*60*60*24*5;
            getSharedPreferencesEditor().putLong(FIRST_LAUNCH_DATE, firstLaunchDate);
        }

        // The new count is applied before the old key is removed, so a count taken from the old
        // key is saved first.
        getSharedPreferencesEditor().apply();
        // remove old pref key
        getSharedPreferencesEditor().remove(OLD_LAUNCH_COUNT).apply();
        return launchCount;
    }

    public long getAppLaunchCount(){
        long launch_count = getSharedPreferences().getLong(LAUNCH_COUNT, 0);

        // Zero means the current key is missing, so the old key is tried instead; if it is absent
        // too the result stays 0.
        if(launch_count == 0) {
            // the old key may have been stored as an int or a long
            try {
                launch_count = getSharedPreferences().getInt(OLD_LAUNCH_COUNT, 0);
            } catch (ClassCastException e){
                launch_count = getSharedPreferences().getLong(OLD_LAUNCH_COUNT, 0);
            }
        }
        return launch_count;
    }

    public long getFirstAppLaunchDate(){
       // With no stored date this returns the current time, so a caller before the first tracked
       // launch sees no time elapsed.
       return getSharedPreferences().getLong(FIRST_LAUNCH_DATE, System.currentTimeMillis());
    }

    public void trackRatingPrompt(){
        long ratingPromptCount = getRatingPromptCount() + 1;
        getSharedPreferencesEditor().putLong(RATING_PROMPT_COUNT, ratingPromptCount);
        Log.d(TAG, "Rating Prompt Count: " + ratingPromptCount);
        // The count and the timestamp go out together in a single apply.
        getSharedPreferencesEditor().putLong(LAST_RATING_PROMPT_DATE, System.currentTimeMillis());
        getSharedPreferencesEditor().apply();
    }

    public long getRatingPromptCount(){
        return getSharedPreferences().getLong(RATING_PROMPT_COUNT, 0);
    }

    public long getLastRatingPromptDate(){
        // 0 means no prompt has been recorded yet.
        return getSharedPreferences().getLong(LAST_RATING_PROMPT_DATE, 0);
    }

    public void setAppRated(){
        // Nothing in this class clears the flag once it is set.
        getSharedPreferencesEditor().putBoolean(APP_RATED, true).apply();
    }

    public boolean getAppRated(){
       return getSharedPreferences().getBoolean(APP_RATED, false);
    }
}
