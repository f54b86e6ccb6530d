/*
 * Application object that initialises Parse at process start, records the launch count, and serves
 * shared helpers to activities. It keeps one cached preferences instance for a persisted
 * tests-taken counter, answers banner and interstitial ad eligibility from the launch count plus
 * per-process call counters, and sends Google Analytics screens and events through one lazily
 * built tracker. The session counters live only in memory and restart with each process, while
 * app_open_count comes from AppUsageTracker.
 */
package com.lanrovo.flashcards;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrovo.flashcards.utils.AppUsageTracker;
import com.parse.Parse;

public class myApplication extends Application {

	public static GoogleAnalytics googleAnalytics;
	public static Tracker googleAnalyticsTracker;
	
	private static String SHARED_PREF_NAME = "wp_flashcards_pref";
	public static final Integer[] ga_track_test_counts = new Integer[] {5, 10, 20, 30, 40, 50, 100};
	public static final Integer[] parse_channel_test_counts = new Integer[] {5, 20, 50, 100};
	private SharedPreferences pref = null;
	/**
	 * Defaults to 1 until onCreate replaces it with the tracked launch count.
	 */
	public long app_open_count = 1;
	private int session_banner_ad_check_count = 0, session_interstitial_ad_check_count = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Parse must be set up before its push receiver tracks an opened push.
		Parse.initialize(new Parse.Configuration.Builder(this).applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key)).server(getString(R.string.parse_server_url)).build());
		
		app_open_count = AppUsageTracker.getInstance(this).trackAppLaunch();
	}
	
	private SharedPreferences getAppSharedPref() {
		if (pref==null) {
			pref = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		}
		return pref;
	}
	
	public long incrementTestsTakenCount() {
		// Reads, adds one and stores, e.g. a stored 0 becomes 1 and 1 is returned.
		long taken_count = getAppSharedPref().getLong("tests_taken_count", 0) + 1;
		getAppSharedPref().edit().putLong("tests_taken_count", taken_count).commit();
		return taken_count;
	}
	
	private void parseSubscribeChannelCountTestsTaken(long count) {
	}
	
	public boolean isEligibleForBannerAd() {
		// Each call counts. On the second launch only checks 1, 3 and from 5 on return true (2 and
		// 4 return false); from the third launch every check is true; on the first launch none
		// are.
		if (app_open_count >= 2) {
			session_banner_ad_check_count++;
			
			if (app_open_count < 3) {
				if (session_banner_ad_check_count != 1 && session_banner_ad_check_count !=3 && session_banner_ad_check_count < 5) {
					return false;
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	public boolean isEligibleForInterstitialAd() {
		// From the fifth launch, check 1 and every multiple of 3 (3, 6, 9...) return true; other
		// checks and earlier launches return false.
		if (app_open_count >= 5) {
			session_interstitial_ad_check_count++;
			
			if (session_interstitial_ad_check_count != 1 && session_interstitial_ad_check_count % 3 != 0) {
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized Tracker getTracker() {
		// Both statics are rebuilt together if either is missing; synchronized so concurrent first
		// calls share one tracker.
		if (googleAnalytics==null || googleAnalyticsTracker==null) {
			googleAnalytics = GoogleAnalytics.getInstance(this);
			googleAnalytics.setDryRun(false);
			googleAnalytics.setLocalDispatchPeriod(120);
			googleAnalyticsTracker = googleAnalytics.newTracker(R.xml.ga_tracker_config);
		}
		return googleAnalyticsTracker;
	}

	public void gaTrackScreen(String screen_name) {
		Tracker t = getTracker();
		t.setScreenName(screen_name);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void gaTrackEvent(String category, String action, String label) {
		gaTrackEvent(category, action, label, null);
	}
	
	public void gaTrackEvent(String category, String action, String label, Long value) {
		Tracker t = getTracker();
		HitBuilders.EventBuilder event_builder = new HitBuilders.EventBuilder();
		event_builder.setCategory(category);
		event_builder.setAction(action);
		// An empty or null label is left off the event rather than sent as blank.
		if (!TextUtils.isEmpty(label)) {
			event_builder.setLabel(label);
		}
		if (value!=null) {
			event_builder.setValue(value);
		}
		t.send(event_builder.build());
	}
}
