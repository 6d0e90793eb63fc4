package com.meldenex;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

public class TaxiPushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive (Context context, Intent intent){
        Log.d("DRIVER_LOG", "Get Receive Notification.");
        super.onPushReceive(context, intent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Log.d("DRIVER_LOG", "Get Generate Notification.");
        return super.getNotification(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
    }
}
