package com.meldenex.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.meldenex.R;

/**
 * The trip screen after a job is accepted: it shows the customer and the route, takes the trip's
 * figures and ends the trip in TripFareReceipt. Once the receipt is settled, NewJobsFragment is
 * told to reload its list.
 */
public class NavigateToCustomer extends AppCompatActivity {

    private static final int ADD_NEW_CLIENT_REQUESTCODE = 201;
    private static final int TRIP_FARE_REQUESTCODE = 202;

    EditText distanceText, durationText, waitingText, pickupWaitingText, tollText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigate_to_customer);
        BookingDetailsActivity.showJobDetails(this);

        distanceText = findViewById(R.id.tripDistance);
        durationText = findViewById(R.id.tripDuration);
        waitingText = findViewById(R.id.waitingMinutes);
        pickupWaitingText = findViewById(R.id.pickupWaitingMinutes);
        tollText = findViewById(R.id.tollCharges);

        findViewById(R.id.endTripBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTrip();
            }
        });
    }

    private void endTrip() {
        // TripFareReceipt reads every figure but the toll as a number, so none may be empty
        for (EditText field : new EditText[]{distanceText, durationText, waitingText, pickupWaitingText}) {
            if (field.getText().toString().trim().length() == 0) {
                field.setError("Please enter this figure.");
                field.requestFocus();
                return;
            }
        }
        Intent receipt = new Intent(NavigateToCustomer.this, TripFareReceipt.class);
        receipt.putExtra("orderObjectId", getIntent().getStringExtra("orderObjectId"));
        receipt.putExtra("cabType", getIntent().getStringExtra("cabType"));
        receipt.putExtra("Distance", distanceText.getText().toString().trim());
        receipt.putExtra("Duration", durationText.getText().toString().trim());
        receipt.putExtra("WaitingMinutes", waitingText.getText().toString().trim());
        receipt.putExtra("PickupWaitingMinutes", pickupWaitingText.getText().toString().trim());
        receipt.putExtra("TollCharges", tollText.getText().toString().trim());
        startActivityForResult(receipt, TRIP_FARE_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TripFareReceipt finishes with 202 and "again" once the order is paid and the driver free
        if (resultCode == TRIP_FARE_REQUESTCODE && data != null
                && "again".equals(data.getStringExtra("reloadOnlineFragment"))) {
            Intent intent = new Intent();
            intent.putExtra("reloadOnlineFragment", "yes");
            setResult(ADD_NEW_CLIENT_REQUESTCODE, intent);
            finish();
        }
    }
}
