/*
 * Checks both push paths. A Firebase message must post one notification with the given body, both
 * icons and a title that falls back to "Flashcards"; firing that notification opens either the
 * home screen or the store page. A Parse open broadcast starts an activity only for store or URL
 * payloads. Each helper returns the activity intent that was started, or null when none was.
 */
package com.lanrovo.flashcards;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    private static final Uri STORE = Uri.parse("market://details?id=com.lanrovo.flashcards");

    /**
     * Asserting exactly one notification on every call, including repeated calls in one test,
     * means each message replaces the earlier notification instead of adding another.
     */
    private Intent firebase(Map<String, String> data, String title, String body) throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, title, body));
        ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.size());
        Notification n = nm.getNotification(0);
        assertEquals(title == null || title.isEmpty() ? "Flashcards" : title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_info_white_24dp, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // Sends the notification's PendingIntent, so the returned intent is the activity that
        // tapping it would start.
        n.contentIntent.send();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void firebaseMessageIsShownAndOpensHomeOrStore() throws Exception {
        Intent home = firebase(Collections.<String, String>emptyMap(), "New words", "Ten words added");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, home).setup().get().findViewById(R.id.nav_learn));
        // Having the app_update key present selects the store page whatever its value, even ""; a
        // null title and body still post a notification.
        Intent store = firebase(Collections.singletonMap("app_update", ""), "", "Update now");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getData());
        assertEquals(STORE, firebase(Collections.singletonMap("app_update", "1"), null, null).getData());
    }

    private Intent parseOpen(String json) {
        app().sendBroadcast(new Intent("com.parse.push.intent.OPEN")
                .setClass(app(), ParsePushBroadcastReceiverExtended.class).putExtra("com.parse.Data", json));
        // Lets the broadcast be delivered before reading the started activity.
        idle(0);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void parsePushOpenFollowsItsData() {
        assertEquals(STORE, parseOpen("{\"au\": true}").getData());
        Intent url = parseOpen("{\"u\": \"https://lanrovo.com/w\"}");
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://lanrovo.com/w", url.getDataString());
        assertTrue((url.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An empty URL, au set to false and unparsable JSON each start nothing, so
        // getNextStartedActivity returns null.
        assertNull(parseOpen("{\"u\": \"\"}"));
        assertNull(parseOpen("{\"au\": false}"));
        assertNull(parseOpen("{au"));
    }
}
