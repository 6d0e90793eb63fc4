/*
 * Shared constants for the Parse client setup, the push channel and the notification id;
 * TaxiAppInitializer reads several of them when it initializes the SDK.
 */
package com.meldenex;

public class Utility {
    public static final String ApplicationId = "myAppId";
    public static final String ClientKey = "myClientKey";
    public static final String MasterKey = "myMasterKey";
    public static final String Server_URL = "https://203.0.113.10:1337/parse/api";
    public static final String TAXI_DRIVER = "fvOWmnQgTK";

    public static final String PARSE_CHANNEL = "TaxiDriver";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final int NOTIFICATION_ID = 100;
}
