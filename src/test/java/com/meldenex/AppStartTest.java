/*
 * Checks that starting the app saves a Parse installation subscribed to the app's push channel.
 */
package com.meldenex;

import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends ServerTest {

    @Test
    public void appStartSavesInstallationSubscribedToTaxiDriver() throws Exception {
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        final JSONObject[] saved = new JSONObject[1];
        // Waits for both the installation's objectId and the channels on the server's copy,
        // because the save runs in the background.
        waitFor(() -> {
            if (installation.getObjectId() == null) {
                return false;
            }
            saved[0] = serverObject("_Installation", installation.getObjectId());
            return saved[0].has("channels");
        });
        assertEquals(Utility.PARSE_CHANNEL, saved[0].getJSONArray("channels").getString(0));
    }
}
