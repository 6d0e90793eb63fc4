package com.meldenex;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.meldenex.Preference.SessionPreference;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests against the Parse server of stubs/, which the surefire setting parse.server points the app
 * at. Each test makes its own data, so tests never see each other's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
        // The support library's singleton outlives the test, with the receivers of its screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper until the condition holds, while Parse works on its own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One object as the server holds it, read with the master key. */
    public static JSONObject serverObject(String className, String objectId) throws Exception {
        return masterKeyRequest("GET", "/classes/" + className + "/" + objectId, null);
    }

    /** A REST request to the server with the master key, as another app or an admin makes it. */
    public static JSONObject masterKeyRequest(String method, String path, JSONObject body) throws Exception {
        URL url = new URL(System.getProperty("parse.server") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", Utility.ApplicationId);
        connection.setRequestProperty("X-Parse-Master-Key", Utility.MasterKey);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner response = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(response.useDelimiter("\\A").next());
        }
    }

    /** What a stand-in of stubs/ recorded: mail.jsonl or push.jsonl. */
    public static List<JSONObject> outbox(String file) throws Exception {
        List<JSONObject> entries = new ArrayList<>();
        if (Files.exists(Paths.get("stubs/outbox", file))) {
            for (String line : Files.readAllLines(Paths.get("stubs/outbox", file), StandardCharsets.UTF_8)) {
                entries.add(new JSONObject(line));
            }
        }
        return entries;
    }

    /** Ends the user's session on the server, as a password change ends it: the app's requests then fail. */
    public static void endSession(ParseUser user) throws Exception {
        String where = URLEncoder.encode(new JSONObject().put("sessionToken", user.getSessionToken()).toString(), "UTF-8");
        String session = masterKeyRequest("GET", "/sessions?where=" + where, null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        masterKeyRequest("DELETE", "/sessions/" + session, null);
    }

    public static String uniqueEmail() {
        return "driver-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs a user up, who is then the current user. */
    public static ParseUser signUp(String email, String password) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.put("name", "Dan Driver");
        user.put("phoneNumber", "5550100100");
        user.signUp();
        return user;
    }

    /** A driver with a vehicle of a company whose requests time out after the given minutes. */
    public static ParseUser driverWithVehicle(int minutes) throws Exception {
        ParseUser driver = signUp(uniqueEmail(), "secret1");
        ParseObject company = new ParseObject("CabCompany");
        company.put("minutes", minutes);
        company.save();
        driver.put("CompanyId", company);
        driver.save();
        ParseObject vehicle = new ParseObject("Vehicles");
        vehicle.put("assignTo", driver);
        vehicle.put("companyId", company);
        vehicle.save();
        new SessionPreference(RuntimeEnvironment.getApplication()).setUserObjectId(driver.getObjectId());
        return driver;
    }

    /** A pending ride request for the driver, with its order; cabType is the id of a cab type. */
    public static ParseObject newJob(ParseUser driver, String pickup, String cabType) throws Exception {
        Map<String, Object> orderDetail = new HashMap<>();
        orderDetail.put("customername", "Cora Customer");
        orderDetail.put("contact", "5550100300");
        orderDetail.put("from", pickup);
        orderDetail.put("to", "Airport");
        orderDetail.put("tripDistance", "3.5");
        ParseObject order = new ParseObject("Order");
        order.put("status", 0);
        order.put("orderDetail", orderDetail);
        order.save();
        Map<String, Object> cabDetail = new HashMap<>();
        cabDetail.put("estfare", "20");
        cabDetail.put("cabType", cabType);
        cabDetail.put("drivername", "Dan Driver");
        ParseObject request = new ParseObject("CabRequest");
        request.put("requestStatus", 0);
        request.put("driverId", driver);
        request.put("orderId", order);
        request.put("cabDetail", cabDetail);
        request.save();
        return request;
    }
}
