/*
 * Receives Parse push messages and lets the base class build and show the usual system
 * notification. It then rebroadcasts the payload inside the app as a local broadcast with the
 * action ridepushNotification. The broadcast carries the payload's type field and the whole
 * payload as a JSON string, so in-process listeners never parse the push intent themselves.
 */
package com.meldenex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

public class TaxiPushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive (Context context, Intent intent){
        Log.d("DRIVER_LOG", "Get Receive Notification.");
        super.onPushReceive(context, intent);
        // Hand the push on to NewJobsFragment, which listens for this local broadcast
        JSONObject pushData = getPushData(intent);
        // getPushData gives null when the intent holds no readable JSON; in that case nothing is
        // rebroadcast.
        if (pushData != null) {
            Intent ridePush = new Intent("ridepushNotification");
            // optString yields an empty string when the payload has no type key.
            ridePush.putExtra("type", pushData.optString("type"));
            ridePush.putExtra("message", pushData.toString());
            LocalBroadcastManager.getInstance(context).sendBroadcast(ridePush);
        }
    }

    @Override
    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        Log.d("DRIVER_LOG", "Get Generate Notification.");
        return super.getNotification(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
    }
}
