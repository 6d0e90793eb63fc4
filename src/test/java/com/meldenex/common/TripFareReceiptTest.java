/*
 * Runs the path from an accepted job's trip screen through TripFareReceipt to payment, against the
 * Parse server. startTrip creates a driver, company, cab type, pricing and pending job, then opens
 * NavigateToCustomer; openReceipt types fixed trip figures and opens the receipt from the intent
 * that the trip screen started. The tests then pay by cash or by card and check what the server
 * holds. Card approval is switched by the static field approving, which is reset after every test
 * so that an approval never carries into another test.
 */
package com.meldenex.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meldenex.R;
import com.meldenex.ServerTest;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cardpayment.CardPaymentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripFareReceiptTest extends ServerTest {

    private ParseUser driver;
    private String orderId;
    private NavigateToCustomer trip;
    private Intent receiptIntent;
    private TripFareReceipt receipt;

    @After
    public void declineCards() {
        ReflectionHelpers.setStaticField(CardPaymentService.class, "approving", false);
    }

    /** The trip screen of an accepted job, for a driver whose company prices its cab type. */
    private void startTrip() throws Exception {
        // This company's requests time out after 5 minutes, and the pricing below is tied to the
        // same company.
        driver = driverWithVehicle(5);
        ParseObject cabType = new ParseObject("CabType");
        cabType.put("name", "Sedan");
        cabType.save();
        ParseObject pricing = new ParseObject("CabCompanyPricing");
        pricing.put("companyId", driver.getParseObject("CompanyId"));
        pricing.put("cabTypeId", cabType);
        pricing.put("baseFare", 5);
        pricing.put("perMileFare", 2);
        pricing.put("perMintFare", 1);
        pricing.put("perStopMintFare", 2);
        pricing.put("perStopFare", 4);
        pricing.save();
        // The trip screen gets the order's id and the cab type's id, the extras that
        // NavigateToCustomer passes on to the receipt.
        orderId = newJob(driver, "12 Main Street", cabType.getObjectId()).getParseObject("orderId").getObjectId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigateToCustomer.class)
                .putExtra("orderObjectId", orderId)
                .putExtra("cabType", cabType.getObjectId());
        trip = Robolectric.buildActivity(NavigateToCustomer.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) trip.findViewById(id)).setText(text);
    }

    private String shown(int id) {
        return ((TextView) receipt.findViewById(id)).getText().toString();
    }

    /** Ends a trip of 3.5 miles in 12 minutes, 5 minutes waiting at stops, 3 at the pickup and $3 toll. */
    private void endTrip() throws Exception {
        openReceipt();
        // The receipt loads its pricing from the server, so the total appears later; $44.0 is the
        // total expected for these figures under startTrip's pricing.
        waitFor(() -> "$44.0".equals(shown(R.id.totalFareId)));
    }

    private void openReceipt() {
        type(R.id.tripDistance, "3.5");
        type(R.id.tripDuration, "12");
        type(R.id.waitingMinutes, "5");
        type(R.id.pickupWaitingMinutes, "3");
        type(R.id.tollCharges, "3");
        trip.findViewById(R.id.endTripBtn).performClick();
        // The trip screen only starts the receipt, so the receipt activity is built by hand from
        // that intent, which is kept to return its result later.
        receiptIntent = shadowOf(trip).getNextStartedActivity();
        receipt = Robolectric.buildActivity(TripFareReceipt.class, receiptIntent).setup().get();
    }

    @Test
    public void cashTripIsPaidThenReleasesTheDriver() throws Exception {
        startTrip();
        endTrip();
        assertEquals("$5", shown(R.id.basefare));
        assertEquals("$17", shown(R.id.waitingcharges));

        // Pressing OK before any payment is refused with an alert.
        receipt.findViewById(R.id.okBtnId).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please do payment first.", shadowOf(alert).getMessage().toString());

        receipt.findViewById(R.id.cashBtn).performClick();
        // The cash button saves the order in the background, so the wait polls the server until
        // the order shows as paid.
        waitFor(() -> "done".equals(serverObject("Order", orderId).optString("paymentStatus")));
        JSONObject order = serverObject("Order", orderId);
        assertEquals("cash", order.getString("paymentMode"));
        assertEquals(44.0, order.getDouble("paymentAmount"), 0.001);

        receipt.findViewById(R.id.okBtnId).performClick();
        waitFor(receipt::isFinishing);
        // After OK on a paid receipt the driver is free again, stored as driverstatus 0.
        assertEquals(0, serverObject("_User", driver.getObjectId()).getInt("driverstatus"));
        // Feeds the receipt's result back to the trip screen, which answers with 201 and "yes" so
        // the jobs list reloads.
        shadowOf(trip).receiveResult(receiptIntent, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        assertTrue(trip.isFinishing());
        assertEquals(201, shadowOf(trip).getResultCode());
        assertEquals("yes", shadowOf(trip).getResultIntent().getStringExtra("reloadOnlineFragment"));
    }

    @Test
    public void failedFareQueryIsShown() throws Exception {
        startTrip();
        // Deleting the session on the server makes the receipt's fare query fail, and its error
        // message is shown in an alert.
        endSession(driver);
        openReceipt();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid session token", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void missingTripFigureIsRefused() throws Exception {
        startTrip();
        type(R.id.tripDistance, "3.5");
        // Only the distance is set, so the check stops at duration, the first empty figure, and no
        // receipt is started.
        trip.findViewById(R.id.endTripBtn).performClick();
        assertNull(shadowOf(trip).getNextStartedActivity());
        assertEquals("Please enter this figure.", ((EditText) trip.findViewById(R.id.tripDuration)).getError().toString());
    }

    /** Pays the receipt by card, on the card form that its Card button opens. */
    private PaymentActivity payByCard() throws Exception {
        startTrip();
        endTrip();
        // The Card button starts PaymentActivity, and the form is built from that intent so it
        // carries the receipt's extras.
        receipt.findViewById(R.id.cardBtn).performClick();
        PaymentActivity form = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(receipt).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.cardNumber)).setText("4242424242424242");
        ((EditText) form.findViewById(R.id.cvc)).setText("123");
        ((EditText) form.findViewById(R.id.expMonth)).setText("12");
        ((EditText) form.findViewById(R.id.expYear)).setText("2030");
        form.findViewById(R.id.payBtn).performClick();
        return form;
    }

    @Test
    public void cardChargeIsDeclinedAndOrderStaysUnpaid() throws Exception {
        PaymentActivity form = payByCard();
        // approving is not set true here, so the charge is declined and the order is not touched.
        assertEquals("The card was declined.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.cvc)).setText("");
        form.findViewById(R.id.payBtn).performClick();
        assertEquals("Please fill in all the card details.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(serverObject("Order", orderId).has("paymentStatus"));
    }

    @Test
    public void approvedCardChargeMarksOrderPaidByCard() throws Exception {
        // Switches the service to approving; declineCards resets it after the test.
        ReflectionHelpers.setStaticField(CardPaymentService.class, "approving", true);
        PaymentActivity form = payByCard();
        // The form finishes only after the order is saved, so reading the order after this wait
        // sees the card payment.
        waitFor(form::isFinishing);
        JSONObject order = serverObject("Order", orderId);
        assertEquals("card", order.getString("paymentMode"));
        assertEquals(44.0, order.getDouble("paymentAmount"), 0.001);
        assertEquals("done", order.getString("paymentStatus"));
    }
}
