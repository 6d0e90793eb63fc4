/*
 * Drives the driver's pending-jobs screen in MainActivity under Robolectric against a live server,
 * covering the list, the countdown kept in the fragment's timeRemaining, accepting a job, going
 * offline, time-outs and ride-request pushes. Each test saves its data through ServerTest helpers
 * first and only then calls openJobsList, because setup runs the activity's whole start-up at once
 * and the first load reads the server straight away. Server replies land on the main looper, so
 * tests poll with waitFor or settle, and move the countdown forward by advancing the main looper's
 * clock with idleFor. The screen, main and fragment fields are set only by openJobsList, and list
 * and row read through them.
 */
package com.meldenex.navigationview;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenex.R;
import com.meldenex.ServerTest;
import com.meldenex.common.BookingDetailsActivity;
import com.meldenex.common.MainActivity;
import com.meldenex.common.NavigateToCustomer;
import com.meldenex.Preference.SessionPreference;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewJobsFragmentTest extends ServerTest {

    /**
     * Kept after setup so a test can take the activity through pause, stop and destroy and check
     * what outlives it.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private NewJobsFragment fragment;

    /**
     * Turns the GPS and network providers on or off together, so the app sees the same answer
     * whichever provider it asks about.
     */
    private static void location(boolean on) {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Opens the jobs list as login does, on a phone whose location is on. */
    private void openJobsList() throws Exception {
        location(true);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // The cast only works if the activity has put the jobs fragment in the content container
        // by the end of setup; any other fragment there throws ClassCastException.
        fragment = (NewJobsFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Gives the app two seconds to hear back from the server. */
    private static void settle() throws Exception {
        // Forty rounds of 50 ms give two seconds. Idling after each sleep runs whatever the
        // background replies have posted to the main thread by then, which matters where a test
        // checks that something did not change and so has no condition for waitFor to wait on.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListView list() {
        return (ListView) fragment.getView().findViewById(R.id.online_drivers_list);
    }

    /**
     * The position indexes the rows now laid out as children of the ListView, not adapter items;
     * asking past the last one returns null and the chained lookup throws.
     */
    private TextView row(int position, int id) {
        return (TextView) list().getChildAt(position).findViewById(id);
    }

    @Test
    public void listsPendingJobsWithPickupAndAge() throws Exception {
        ParseUser driver = driverWithVehicle(5);
        newJob(driver, "12 Main Street", "cab");
        newJob(driver, "3 Station Road", "cab");
        // Puts time between saving the jobs and listing them, so each row's age is measured over a
        // real gap.
        Thread.sleep(1000);
        openJobsList();
        waitFor(() -> list().getChildCount() == 2);

        // timeRemaining is in milliseconds and is rounded to whole minutes: a countdown started
        // from 5 minutes that has ticked to 298,000 ms gives 4.97, which rounds to 5.
        assertEquals(5, Math.round(fragment.timeRemaining / 60000.0));
        // Compared as a set because the order of the two rows is not pinned down.
        Set<String> pickups = new HashSet<>();
        pickups.add(row(0, R.id.pickAddId).getText().toString());
        pickups.add(row(1, R.id.pickAddId).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("12 Main Street", "3 Station Road")), pickups);
        assertTrue(row(0, R.id.timeId).getText().toString().matches("\\d+ (seconds|minutes) ago"));
        assertEquals(View.GONE, fragment.noDataView.getVisibility());
    }

    @Test
    public void failedReloadIsLeftToTheNextTick() throws Exception {
        ParseUser driver = driverWithVehicle(5);
        openJobsList();
        waitFor(() -> "No Jobs!".equals(fragment.noDataView.getText().toString()));
        // The session ends only after the first load has succeeded, so the next reload fails. One
        // minute on, the countdown still reads 4: 240,000 ms divided by 60,000 is 4.
        endSession(driver);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
        assertEquals(4, Math.round(fragment.timeRemaining / 60000.0));
    }

    @Test
    public void vehicleWithoutCompanyStartsNoCountdown() throws Exception {
        ParseUser driver = signUp(uniqueEmail(), "secret1");
        ParseObject vehicle = new ParseObject("Vehicles");
        vehicle.put("assignTo", driver);
        vehicle.save();
        // Stored by hand because this driver is built without driverWithVehicle; the vehicle
        // points at the driver but has no company.
        new SessionPreference(RuntimeEnvironment.getApplication()).setUserObjectId(driver.getObjectId());
        openJobsList();
        settle();
        // Zero here means no countdown was ever started.
        assertEquals(0, fragment.timeRemaining);
    }

    /** A driver's only pending job, listed and then opened by a tap on its row. */
    private ParseObject openTheOnlyJob(int minutes) throws Exception {
        ParseObject job = newJob(driverWithVehicle(minutes), "12 Main Street", "cab");
        openJobsList();
        waitFor(() -> list().getChildCount() == 1);
        // The tap goes to the card view inside the row, which is the view that carries the click
        // handler.
        list().getChildAt(0).findViewById(R.id.userpopstcardview).performClick();
        return job;
    }

    @Test
    public void tappingAJobOrItsCancelOpensItsDetails() throws Exception {
        ParseObject job = openTheOnlyJob(5);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(job.getObjectId(), details.getStringExtra("cabRequestObjectId"));
        BookingDetailsActivity screen = Robolectric.buildActivity(BookingDetailsActivity.class, details).setup().get();
        assertEquals("Customer: Cora Customer", ((TextView) screen.findViewById(R.id.customerName)).getText().toString());
        assertEquals("Pickup: 12 Main Street", ((TextView) screen.findViewById(R.id.source)).getText().toString());
        // The countdown of 5 minutes has just started
        assertTrue(((TextView) screen.findViewById(R.id.timeLeft)).getText().toString().matches("Time left: [45] minutes"));

        // The row's cancel button also opens the details screen; this time the intent carries the
        // driver's name.
        row(0, R.id.cancelid).performClick();
        details = shadowOf(main).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Dan Driver", details.getStringExtra("DriverName"));
    }

    @Test
    public void acceptingAJobTellsTheCustomerAndStartsTheTrip() throws Exception {
        ParseUser customer = signUp(uniqueEmail(), "secret1");
        // The customer's phone, as the customers' app registers it
        String customerPhone = masterKeyRequest("POST", "/installations", new JSONObject()
                .put("deviceType", "android").put("deviceToken", "token-" + customer.getObjectId())
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User")
                        .put("objectId", customer.getObjectId()))).getString("objectId");
        ParseUser driver = driverWithVehicle(5);
        // The same customer whose installation is registered above, so a push tied to this
        // customer can be counted against that phone.
        new SessionPreference(RuntimeEnvironment.getApplication()).setCustomerId(customer.getObjectId());
        ParseObject job = newJob(driver, "12 Main Street", "cab");
        String orderId = job.getParseObject("orderId").getObjectId();
        openJobsList();
        waitFor(() -> list().getChildCount() == 1);
        // With location off, Accept only asks for it
        location(false);
        // With both providers off, the tap shows a dialog and starts no activity; the assertions
        // below check both.
        row(0, R.id.acceptid).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        location(true);

        row(0, R.id.acceptid).performClick();
        Intent trip = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigateToCustomer.class.getName(), trip.getComponent().getClassName());
        NavigateToCustomer screen = Robolectric.buildActivity(NavigateToCustomer.class, trip).setup().get();
        assertEquals("Pickup: 12 Main Street", ((TextView) screen.findViewById(R.id.source)).getText().toString());
        // Accepting must set the request, the driver's status and the order to 1 and send exactly
        // one push to the customer's phone. optInt gives -1 while the driver has no driverstatus,
        // so the check cannot pass too early.
        waitFor(() -> serverObject("CabRequest", job.getObjectId()).getInt("requestStatus") == 1
                && serverObject("_User", driver.getObjectId()).optInt("driverstatus", -1) == 1
                && serverObject("Order", orderId).getInt("status") == 1
                && pushesTo(customerPhone, driver.getObjectId()) == 1);

        // The trip screen's result, once the fare is settled, reloads the list without the job
        shadowOf(main).receiveResult(trip, 201, new Intent().putExtra("reloadOnlineFragment", "yes"));
        // The reload is set off by result code 201 and the reloadOnlineFragment extra set to
        // "yes".
        waitFor(() -> list().getChildCount() == 0 && "No Jobs!".equals(fragment.noDataView.getText().toString()));
        // Still one push, so reloading the list does not tell the customer again.
        assertEquals(1, pushesTo(customerPhone, driver.getObjectId()));
        // The countdown's end leaves the accepted request as it is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle();
        assertEquals(1, serverObject("CabRequest", job.getObjectId()).getInt("requestStatus"));
    }

    /**
     * Counts the push outbox entries whose data names this driver and whose installation list
     * contains the given id. The match on the array's text is a substring test.
     */
    private static int pushesTo(String installationId, String driverId) throws Exception {
        int pushes = 0;
        for (JSONObject push : outbox("push.jsonl")) {
            if (push.getJSONObject("data").optString("driverId").equals(driverId)
                    && push.getJSONArray("installations").toString().contains(installationId)) {
                pushes++;
            }
        }
        return pushes;
    }

    @Test
    public void switchGoesOfflineAndBackOnlineWithAFreshList() throws Exception {
        ParseUser driver = driverWithVehicle(5);
        openJobsList();
        waitFor(() -> fragment.switchCompat != null && "No Jobs!".equals(fragment.noDataView.getText().toString()));

        // Going offline sets driverstatus to 4 and swaps in a layout that has no jobs list, so the
        // lookup below returns null.
        fragment.switchCompat.performClick();
        waitFor(() -> "Offline".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertEquals(4, serverObject("_User", driver.getObjectId()).getInt("driverstatus"));
        assertNull(fragment.getView().findViewById(R.id.online_drivers_list));
        // The countdown ticks on while offline
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        // Going back online sets driverstatus to 0.
        fragment.switchCompat.performClick();
        waitFor(() -> "Online".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertEquals(0, serverObject("_User", driver.getObjectId()).getInt("driverstatus"));
        // The new layout's own empty-state view tells that there are no jobs
        TextView noData = (TextView) fragment.getView().findViewById(R.id.noData);
        waitFor(() -> "No Jobs!".equals(noData.getText().toString()));
    }

    @Test
    public void timedOutRequestIsMarkedAndNoJobsShown() throws Exception {
        // A two-minute countdown on the only job: once two minutes pass, the request is set to 3
        // and the empty-state view shows "No Jobs!".
        ParseObject job = openTheOnlyJob(2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> serverObject("CabRequest", job.getObjectId()).getInt("requestStatus") == 3);
        waitFor(() -> list().getChildCount() == 0 && fragment.noDataView.getVisibility() == View.VISIBLE
                && "No Jobs!".equals(fragment.noDataView.getText().toString()));
    }

    @Test
    public void leavingTheScreenStopsTheCountdown() throws Exception {
        ParseObject job = openTheOnlyJob(2);
        // The activity is destroyed before the clock moves, so when the two minutes end the
        // request must still read 0.
        screen.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle();
        assertEquals(0, serverObject("CabRequest", job.getObjectId()).getInt("requestStatus"));
    }

    /** A ride-request push from the customer, delivered to the app as the push service does. */
    private static void ridePush(String senderId) {
        // Sent with the push-receive action and the app's own package name, so only this app's
        // receivers get it. The data names the type ridepushNotification and the sender.
        Intent push = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"alert\":\"New ride request\","
                        + "\"type\":\"ridepushNotification\",\"senderId\":\"" + senderId + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    @Test
    public void ridePushIsShownAndRefreshesTheList() throws Exception {
        ParseUser driver = driverWithVehicle(5);
        openJobsList();
        waitFor(() -> "No Jobs!".equals(fragment.noDataView.getText().toString()));

        newJob(driver, "12 Main Street", "cab");
        ridePush("customer42");
        waitFor(() -> list().getChildCount() == 1);
        // The push's senderId is saved as the session's customer id, and exactly one notification
        // is posted.
        assertEquals("customer42", new SessionPreference(main).getCustomerId());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void ridePushRestartsTheCountdown() throws Exception {
        // Timeline for a two-minute countdown: at minute 1 the push restarts it at 2 minutes; at
        // minute 2 the request is still 0; at minute 3 the new countdown ends and the request
        // becomes 3.
        ParseObject job = openTheOnlyJob(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        ridePush("customer42");
        waitFor(() -> Math.round(fragment.timeRemaining / 60000.0) == 2);
        // The first countdown would have ended here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
        assertEquals(0, serverObject("CabRequest", job.getObjectId()).getInt("requestStatus"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> serverObject("CabRequest", job.getObjectId()).getInt("requestStatus") == 3);
    }
}
