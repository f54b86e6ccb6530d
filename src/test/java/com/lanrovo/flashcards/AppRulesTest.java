package com.lanrovo.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanrovo.flashcards.model.Word;
import com.lanrovo.flashcards.utils.AppUsageTracker;
import com.lanrovo.flashcards.widget.TextView.*;
import com.parse.ParseTestState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppRulesTest extends AppTestCase {

    private static final long DAY = 86400000L;
    private myApplication a;
    private SharedPreferences p;

    @Before
    public void init() {
        a = (myApplication) app();
        p = app().getSharedPreferences("wp_flashcards_pref", 0);
    }

    /** A new start of the app's process with the stored preferences edited first. */
    private void launch(SharedPreferences.Editor prefs) throws Exception {
        prefs.commit();
        for (String f : new String[] {"session_banner_ad_check_count", "session_interstitial_ad_check_count"}) {
            Field field = myApplication.class.getDeclaredField(f);
            field.setAccessible(true);
            field.setInt(a, 0);
        }
        Field tracker = AppUsageTracker.class.getDeclaredField("appUsageTracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        ParseTestState.reset();
        a.onCreate();
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private ActivityController<? extends Activity> start(Activity from) throws Exception {
        Intent sent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(sent.getComponent().getClassName()).asSubclass(Activity.class), sent).setup();
    }

    private Activity easy(MainActivity home, int nav) throws Exception {
        home.findViewById(nav).performClick();
        home.findViewById(R.id.tv_level_easy).performClick();
        return start(home).get();
    }

    private boolean banner(Activity screen) {
        ViewGroup wrapper = screen.findViewById(R.id.adViewWrapper);
        if (wrapper.getChildCount() == 0) {
            return false;
        }
        AdView ad = (AdView) wrapper.getChildAt(0);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertEquals("banner-ad-unit", ad.getAdUnitId());
        return ad.isLoaded();
    }

    @Test
    public void screensLoadBannersOnTheSecondLaunchByItsChecks() throws Exception {
        launch(p.edit().putLong("LAUNCH_COUNT", 1));
        MainActivity home = home();
        assertTrue(banner(easy(home, R.id.nav_quiz)));
        assertFalse(banner(easy(home, R.id.nav_learn)));
        new DatabaseHandler(app()).updateWordBookmarkStatus(new DatabaseHandler(app()).getAllWords().get(0).id, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home.findViewById(R.id.nav_bookmarks).performClick();
        Activity bookmarks = start(home).get();
        idle(50);
        assertTrue(banner(bookmarks));
    }

    @Test
    public void resultScreenShowsItsInterstitialWhenLeftFromTheFifthLaunch() throws Exception {
        launch(p.edit().putLong("LAUNCH_COUNT", 4));
        Activity quiz = easy(home(), R.id.nav_quiz);
        for (int i = 0; i < 5; i++) {
            ((ViewGroup) quiz.findViewById(R.id.options_wrapper)).getChildAt(0).performClick();
            idle(500);
            quiz.findViewById(R.id.btn_continue).performClick();
            idle(1000);
        }
        ActivityController<? extends Activity> result = start(quiz);
        ResultActivity screen = (ResultActivity) result.get();
        assertEquals("interstitial-ad-unit", screen.mInterstitialAd.getAdUnitId());
        assertTrue(screen.mInterstitialAd.isLoaded());
        assertFalse(screen.mInterstitialAd.isShown());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        result.pause().stop().destroy();
        assertTrue(screen.mInterstitialAd.isShown());
    }

    @Test
    public void everyStartCountsALaunchAndRatingPromptsAreRecorded() throws Exception {
        assertEquals(1, a.app_open_count);
        long first = p.getLong("FIRST_LAUNCH_DATE", 0);
        assertNotEquals(0, first);
        launch(p.edit());
        assertEquals(2, a.app_open_count);
        assertEquals(2, p.getLong("LAUNCH_COUNT", 0));
        assertEquals(first, p.getLong("FIRST_LAUNCH_DATE", 0));
        launch(p.edit().putLong("LAUNCH_COUNT", 4).putLong("FIRST_LAUNCH_DATE", first - 5 * DAY));
        MainActivity home = home();
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
        assertEquals(1, p.getLong("RATING_PROMPT_COUNT", 0));
        assertTrue(p.getLong("LAST_RATING_PROMPT_DATE", 0) >= first);
    }

    @Test
    public void screensAndEventsReachTheTracker() {
        MainActivity home = home();
        List<Map<String, String>> hits = myApplication.googleAnalyticsTracker.getHits();
        assertEquals(Map.of("type", "screenview", "screen", "Main Activity"), hits.get(0));
        home.findViewById(R.id.nav_learn).performClick();
        assertEquals(Map.of("type", "event", "screen", "Main Activity", "category", "home_menu",
                "action", "select_option", "label", "learn words"), hits.get(1));
        home.findViewById(R.id.tv_level_medium).performClick();
        assertEquals(Map.of("type", "event", "screen", "Main Activity", "category", "home_level_menu",
                "action", "select_level", "label", "medium"), hits.get(2));
        a.gaTrackEvent("c", "a", "", 7L);
        assertEquals(Map.of("type", "event", "screen", "Main Activity", "category", "c", "action", "a", "value", "7"), hits.get(3));
    }

    private String checks(BooleanSupplier check, int count) {
        StringBuilder seen = new StringBuilder();
        while (count-- > 0) {
            seen.append(check.getAsBoolean() ? 'Y' : '-');
        }
        return seen.toString();
    }

    @Test
    public void adEligibilityByLaunch() throws Exception {
        assertEquals("------", checks(a::isEligibleForBannerAd, 6));
        assertEquals("----", checks(a::isEligibleForInterstitialAd, 4));
        launch(p.edit());
        assertEquals("Y-Y-YYY", checks(a::isEligibleForBannerAd, 7));
        launch(p.edit());
        assertEquals("YYYYY", checks(a::isEligibleForBannerAd, 5));
        launch(p.edit().putLong("LAUNCH_COUNT", 3));
        assertEquals("----", checks(a::isEligibleForInterstitialAd, 4));
        launch(p.edit());
        assertEquals("Y-Y--Y--Y-", checks(a::isEligibleForInterstitialAd, 10));
    }

    @Test
    public void oldLaunchCountCarriesOverAsIntOrLong() throws Exception {
        launch(p.edit().clear().putLong("open_count", 3));
        assertEquals(4, a.app_open_count);
        long firstDate = p.getLong("FIRST_LAUNCH_DATE", 0);
        launch(p.edit().clear().putInt("open_count", 20));
        assertEquals(21, a.app_open_count);
        assertFalse(p.contains("open_count"));
        assertEquals(5 * DAY, firstDate - p.getLong("FIRST_LAUNCH_DATE", 0), 60000);
        launch(p.edit().putInt("open_count", 50));
        assertEquals(22, a.app_open_count);
        assertFalse(p.contains("open_count"));
    }
}
