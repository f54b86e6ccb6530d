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
import com.lanrovo.flashcards.widget.TextView.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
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
        resetStatics();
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

    /** Bookmarks the first word and opens the bookmarks screen from home. */
    private Activity bookmarks(MainActivity home) throws Exception {
        new DatabaseHandler(app()).updateWordBookmarkStatus(new DatabaseHandler(app()).getAllWords().get(0).id, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home.findViewById(R.id.nav_bookmarks).performClick();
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
        Activity bookmarks = bookmarks(home);
        idle(50);
        assertTrue(banner(bookmarks));
    }

    /** The screen's content ends where its 50 dp banner begins, at the bottom of a phone's screen. */
    private void aboveBanner(Activity screen, View content) {
        idle(50);
        View wrapper = screen.findViewById(R.id.adViewWrapper);
        assertTrue(banner(screen));
        assertEquals(150, wrapper.getHeight());
        assertEquals(((View) wrapper.getParent()).getHeight(), wrapper.getBottom());
        assertEquals(wrapper.getTop(), content.getBottom());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannersLeaveEachScreenItsContentOnAPhone() throws Exception {
        Activity quiz = easy(home(), R.id.nav_quiz);
        idle(50);
        View cont = quiz.findViewById(R.id.btn_continue);
        assertTrue(cont.getTop() >= quiz.findViewById(R.id.tv_header_level).getBottom());
        assertEquals(((View) cont.getParent()).getHeight(), cont.getBottom());
        launch(p.edit().putLong("LAUNCH_COUNT", 2));
        MainActivity home = home();
        Activity learn = easy(home, R.id.nav_learn);
        ViewGroup list = learn.findViewById(R.id.listview);
        aboveBanner(learn, list);
        assertTrue(list.getChildCount() > 1 && list.getChildAt(1).getHeight() > 0);
        quiz = easy(home, R.id.nav_quiz);
        cont = quiz.findViewById(R.id.btn_continue);
        aboveBanner(quiz, cont);
        assertTrue(cont.getHeight() > 0 && cont.getTop() >= quiz.findViewById(R.id.card_section).getBottom());
        Activity bookmarks = bookmarks(home);
        list = bookmarks.findViewById(R.id.listview);
        aboveBanner(bookmarks, list);
        assertTrue(list.getChildCount() > 1 && list.getChildAt(1).getHeight() > 0);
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

    /** A flashcards.db as an older version left it: two asset words with progress and old content. */
    private JSONArray oldDb(int version, boolean counts) throws Exception {
        JSONArray asset = new DatabaseHandler(app()).getAssetWordsData();
        File file = app().getDatabasePath("flashcards.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE words(_id INTEGER PRIMARY KEY, word TEXT, meaning TEXT, mnemonic TEXT, example TEXT, level INTEGER,"
                + " synonyms TEXT, antonyms TEXT, seen INTEGER, learnt INTEGER, bookmarked INTEGER" + (counts ? ", count_failed INTEGER, count_cleared INTEGER)" : ")"));
        for (int i = 0; i < 2; i++) {
            db.execSQL("INSERT INTO words VALUES(?, 'w" + i + "', 'old', '', '', 1, '', '', 1, ?, ?" + (counts ? ", 2, 3)" : ")"),
                    new Object[] {asset.getJSONObject(i).getInt("_id"), i, 1 - i});
        }
        db.setVersion(version);
        db.close();
        return asset;
    }

    private void assertRefreshedKeeping(JSONArray asset, int i, int failed, int cleared) throws Exception {
        JSONObject json = asset.getJSONObject(i);
        Word w = new DatabaseHandler(app()).getWords("_id = " + json.getInt("_id"), null, 1).get(0);
        assertEquals(List.of(json.getString("word"), json.getString("meaning"), true, i == 1, i == 0, failed, cleared),
                List.of(w.word, w.meaning, w.seen, w.learnt, w.bookmarked, w.count_failed, w.count_cleared));
    }

    @Test
    public void versionOneDatabaseIsUpgradedWhenTheAppOpensIt() throws Exception {
        JSONArray asset = oldDb(1, false);
        home();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("flashcards.db").getPath(), null, 0);
        assertEquals(11, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tests"));
        db.close();
        assertEquals(asset.length(), new DatabaseHandler(app()).getAllWords().size());
        assertRefreshedKeeping(asset, 0, 0, 0);
        assertRefreshedKeeping(asset, 1, 0, 0);
    }

    @Test
    public void upgradeKeepsQuizCounts() throws Exception {
        JSONArray asset = oldDb(10, true);
        assertRefreshedKeeping(asset, 0, 2, 3);
        assertRefreshedKeeping(asset, 1, 2, 3);
    }

    @Test
    public void textViewsShowTheirFontsEachLoadedOnce() {
        TextView[] views = {new TextViewRegular(app()), new TextViewLight(app()), new TextViewMedium(app()), new TextViewSemiBold(app()),
                new TextViewBold(app()), new TextViewCustom(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "Base-Light.ttf").build())};
        int[] fonts = {R.string.font_base_regular, R.string.font_base_light, R.string.font_base_medium, R.string.font_base_semibold,
                R.string.font_base_bold, R.string.font_base_light};
        for (int i = 0; i < views.length; i++) {
            String font = app().getString(fonts[i]);
            assertEquals("fonts/" + font, shadowOf(views[i].getTypeface()).getFontDescription().getFamilyName());
            assertSame(TextViewBase.typefaces.get(font), views[i].getTypeface());
        }
        assertEquals(new TextView(app()).getTypeface(), new TextViewCustom(app(), Robolectric.buildAttributeSet().build()).getTypeface());
    }
}
