/*
 * Handles taps on Parse push notifications. It records the open with ParseAnalytics, then reads
 * the JSON in the "com.parse.Data" extra. A true "au" opens the app's store page; otherwise a
 * non-empty "u" string is opened as a URL. Data that fails to parse is only logged.
 */
package com.lanrovo.flashcards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiverExtended extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        ParseAnalytics.trackAppOpened(intent);

        try {
            JSONObject push_data = new JSONObject(intent.getStringExtra("com.parse.Data"));
            Boolean is_app_update_broadcast = false;
            if(push_data.has("au")){
                // optBoolean also accepts the strings "true" and "false", and any other value
                // yields false.
                is_app_update_broadcast = push_data.optBoolean("au");
            }

            if(is_app_update_broadcast) {
                // app update broadcast
                Utils.openAppOnPlayStore(context);
            } else {
                // normal push broadcast
                if(push_data.has("u")){
                    // intent action for the push is URL
                    String url = push_data.optString("u", "");
                    // A "u" present but empty opens nothing.
                    if(!TextUtils.isEmpty(url)) {
                        Intent url_intent = new Intent(Intent.ACTION_VIEW);
                        url_intent.setData(Uri.parse(url));
                        // NEW_TASK is required because the activity is started from a receiver's
                        // context, not from an activity.
                        url_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(url_intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
