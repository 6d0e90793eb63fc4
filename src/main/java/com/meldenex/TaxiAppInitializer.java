/*
 * Sets up the Parse SDK once per process, before any activity runs. It turns on the local
 * datastore, initializes the client from Utility's settings, saves this device's installation and
 * subscribes it to the push channel. It also holds a static JSON object for error data that other
 * code sets and reads; it starts null, and nothing in this class fills it.
 */
package com.meldenex;

import android.app.Application;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import org.json.JSONObject;

public class TaxiAppInitializer extends Application {

    /**
     * Static, so a single value is shared by all callers for the life of the process.
     */
    public static JSONObject errorDataProvider;
    public void onCreate() {
        super.onCreate();
        // Must run before Parse.initialize, as the SDK rejects enabling the local datastore
        // afterwards.
        Parse.enableLocalDatastore(this.getApplicationContext());
        // The system property parse.server points runs and tests at a server on this machine
        Parse.initialize(new Parse.Configuration.Builder(this.getApplicationContext())
                .applicationId(Utility.ApplicationId)
                .clientKey(Utility.ClientKey)
                .server(System.getProperty("parse.server", Utility.Server_URL))
                .build()
        );
        // Saves this device's installation record to the server in the background; push delivery
        // to the device depends on that record.
        ParseInstallation.getCurrentInstallation().saveInBackground();
        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
        // The subscribe finishes asynchronously, and the callback only logs the outcome, so a
        // failed subscription is not retried here.
        ParsePush.subscribeInBackground(Utility.PARSE_CHANNEL, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.e("DRIVER_LOG", "Successfully subscribed to Parse!");
                } else {
                    Log.e("DRIVER_LOG", "Failed to subscribe to Parse: " + e.getMessage());
                }
            }
        });
    }

    public static JSONObject getErrorDataProvider() {
        return errorDataProvider;
    }

    /**
     * Setter for the static error data property.
     * @param errorparam
     */
    public static void setErrorDataProvider(JSONObject errorparam) {
        errorDataProvider = errorparam;
    }

}
