/*
 * Shows the fare receipt for one trip order and lets the driver take payment before the trip is
 * closed. onCreate reads the order id, cab type, distance, duration, tolls and waiting minutes
 * from the launching intent. It then loads every CabCompanyPricing row and, in the callback,
 * prices the trip with the row whose cab type and company match the driver. The waiting charges
 * and totalFare it computes there are shared with the cash and card handlers. The OK button
 * re-reads the Order and closes the screen only once its paymentStatus is "done", after setting
 * the driver's driverstatus to 0.
 */
package com.meldenex.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenex.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class TripFareReceipt extends AppCompatActivity {

    /**
     * Kept as a field so the asynchronous pricing callback can write the base fare into it.
     */
    TextView baseFareView;
    Toolbar toolbar;
    /**
     * Object id of the current user's CompanyId pointer; a pricing row is used only when its
     * companyId points to this same id.
     */
    String driverCompanyId;
    /**
     * cabType is compared with the object id of each pricing row's cabTypeId. Distance and
     * duration stay as intent strings until the total parses them as doubles.
     */
    String cabType, tripDistance, tripDuration;
    ParseUser currentUser;
    /**
     * Per-unit rates copied from the matching pricing row; they stay 0 until the pricing callback
     * finds a match.
     */
    int perStopMinFare, perStopFare, perMintFare, perMileFare;
    /**
     * Set only inside the pricing callback, and read by onCashClick as the stored payment amount
     * and by onCardClick as the amount passed on.
     */
    double totalFare;
    /**
     * order_ObjectId names the Order row fetched by the OK and cash handlers; an empty tollCharges
     * string means no toll.
     */
    String order_ObjectId, tollCharges;
    int waitingCharges;

    /**
     * Used both as the request code for the card payment screen and as the result code this
     * activity returns.
     */
    private static final int ADD_NEW_CLIENT_REQUESTCODE = 202;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_fare_receipt_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The same id is shown in the title and used for every Order lookup below.
        order_ObjectId = getIntent().getStringExtra("orderObjectId");


        getSupportActionBar().setTitle("Current Trip(#" + order_ObjectId + ")");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        cabType = getIntent().getStringExtra("cabType");
        tripDistance = getIntent().getStringExtra("Distance");
        tripDuration = getIntent().getStringExtra("Duration");

        TextView distanceView = findViewById(R.id.distance);
        distanceView.setText(tripDistance+" Miles");

        tollCharges = getIntent().getStringExtra("TollCharges");
        TextView tollChargesView = findViewById(R.id.tollCharges);
        if(tollCharges.equals("")){
            tollChargesView.setText("$0");
        }else{
            tollChargesView.setText("$"+tollCharges);
        }



        baseFareView = findViewById(R.id.basefare);

        currentUser = ParseUser.getCurrentUser();
        driverCompanyId = currentUser.getParseObject("CompanyId").getObjectId();

        // No constraint is added, so every pricing row is fetched and the company and cab-type
        // match is done on the client in the loop.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CabCompanyPricing");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objectList,
                             ParseException e) {
                // On a query error only the alert is shown, so base fare, waiting charges and
                // total keep their layout defaults.
                if (e != null) {
                    showAlert("Alert!", e.getMessage());
                    return;
                }
                for (ParseObject object : objectList) {

                    String companyId = object.getParseObject("companyId").getObjectId();
                    String cabTypeId = object.getParseObject("cabTypeId").getObjectId();

                    // Each row that matches overwrites the rates and views, so if several rows
                    // match, the last one in the list wins.
                    if (cabTypeId.equals(cabType) && companyId.equals(driverCompanyId)) {

                        perStopMinFare = object.getInt("perStopMintFare");
                        perStopFare = object.getInt("perStopFare");
                        perMintFare = object.getInt("perMintFare");
                        perMileFare = object.getInt("perMileFare");
                        // Read as text for display, but the total later parses it with
                        // Integer.valueOf, so it has to hold a whole number.
                        String baseFare = object.get("baseFare").toString();
                        baseFareView.setText("$" + baseFare);

                        String waitingMinutes = getIntent().getStringExtra("WaitingMinutes");
                        String pickupWaitingMins = getIntent().getStringExtra("PickupWaitingMinutes");


                        // Stop waiting is billed per minute at perStopMinFare and pickup waiting
                        // at perMintFare. With perStopMinFare 2, WaitingMinutes "5", perMintFare 1
                        // and PickupWaitingMinutes "3" this gives 10 + 3 = 13. A positive
                        // WaitingMinutes then adds perStopFare once, so with perStopFare 4 the
                        // charge is 17.
                        waitingCharges = perStopMinFare*Integer.valueOf(waitingMinutes)+perMintFare*Integer.valueOf(pickupWaitingMins);
                        if(Integer.valueOf(waitingMinutes)>0){
                            waitingCharges = waitingCharges+perStopFare;
                        }

                        TextView waitingChargesView = findViewById(R.id.waitingcharges);
                        waitingChargesView.setText("$" + Integer.toString(waitingCharges));


                        // An empty toll amount counts as no toll
                        totalFare = Integer.valueOf(baseFare) + perMileFare * (Double.valueOf(tripDistance)) + perMintFare * Double.valueOf(tripDuration) + waitingCharges + (tollCharges.equals("") ? 0 : Integer.valueOf(tollCharges));

                        // The total is baseFare + perMileFare × distance + perMintFare × duration
                        // + waitingCharges + toll. With base 5, 2 per mile over 3.5 miles, 1 per
                        // minute for 10 minutes, waiting 17 and toll 2, it is 5 + 7 + 10 + 17 + 2
                        // = 41.0, shown with one decimal as "$41.0".
                        TextView totalFareView = findViewById(R.id.totalFareId);
                        totalFareView.setText("$" + String.format("%.1f",totalFare));
                    }
                }
            }
        });


        // This button is the only way off the screen, and it works only after payment, since back
        // presses are ignored.
        Button okButton = findViewById(R.id.okBtnId);

        okButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view){

                // The Order is fetched fresh on each click so that a payment saved by the cash
                // handler or the card screen is seen.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");

                query.getInBackground(order_ObjectId, new GetCallback<ParseObject>() {
                    public void done(ParseObject order, ParseException e) {
                        if (e == null) {
                            // A missing paymentStatus becomes the empty string, which is treated
                            // as unpaid.
                            String paymentStatus="";
                            if(order.get("paymentStatus")!=null) {
                                paymentStatus = order.get("paymentStatus").toString();
                            }
                            if(paymentStatus.equals("done")){
                                // The activity finishes only after the driverstatus save succeeds;
                                // a failed save leaves the screen open with no message.
                                currentUser.put("driverstatus",0);
                                currentUser.saveInBackground(new SaveCallback() {
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("reloadOnlineFragment","again");
                                            // The extra reloadOnlineFragment="again" goes back
                                            // with the result, whose result code is the request
                                            // code value.
                                            setResult(ADD_NEW_CLIENT_REQUESTCODE, intent);
                                            finish();
                                        }
                                    }
                                });
                            }else{
                                showAlert("Alert!","Please do payment first.");
                            }
                        }
                    }
                });


            }
        });

    }

    /**
     * Fetches the Order and saves it as paid in cash for the current totalFare, setting
     * paymentStatus to "done" so the OK button will then close the screen. A failed fetch does
     * nothing, and a failed save only prints its stack trace.
     */
    public void onCashClick(View view) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");

        query.getInBackground(order_ObjectId, new GetCallback<ParseObject>() {
            public void done(ParseObject order, ParseException e) {
                if (e == null) {
                    order.put("paymentMode","cash");
                    order.put("paymentAmount",totalFare);
                    order.put("paymentStatus","done");
                    order.saveInBackground(new SaveCallback() {
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast.makeText(TripFareReceipt.this,"Payment done!",Toast.LENGTH_SHORT).show();
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Hands the total to PaymentActivity as a string, together with the order id, and waits for a
     * result. SINGLE_TOP stops a second copy from being created if PaymentActivity is already on
     * top of the task.
     */
    public void onCardClick(View view) {

        Intent i = new Intent(TripFareReceipt.this, PaymentActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("amount",Double.toString(totalFare));
        i.putExtra("orderObjectId",order_ObjectId);
        startActivityForResult(i, ADD_NEW_CLIENT_REQUESTCODE);

    }

    /**
     * Left empty so the system back action does nothing and the receipt cannot be dismissed before
     * payment.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows a modal message whose Ok button only dismisses it.
     */
    private void showAlert(String title,String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TripFareReceipt.this);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
