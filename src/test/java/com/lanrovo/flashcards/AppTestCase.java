package com.lanrovo.flashcards;

import android.app.Application;

import com.lanrovo.flashcards.utils.AppUsageTracker;
import com.parse.ParseTestState;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Base of the app's tests: clears the app's per-process statics after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @After
    public void resetStatics() throws Exception {
        Field tracker = AppUsageTracker.class.getDeclaredField("appUsageTracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        myApplication.googleAnalytics = null;
        myApplication.googleAnalyticsTracker = null;
        ParseTestState.reset();
    }
}
