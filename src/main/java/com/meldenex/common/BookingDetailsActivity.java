package com.meldenex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.meldenex.R;

/**
 * Shows the details of one job that NewJobsFragment hands on in its extras.
 */
public class BookingDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_details);
        showJobDetails(this);

        Intent intent = getIntent();
        showText(this, R.id.tripDistance, "Trip distance: " + intent.getStringExtra("TripDistance"));
        showText(this, R.id.estimatedFare, "Estimated fare: $" + intent.getStringExtra("estimatedFare"));
        showText(this, R.id.cabType, "Cab type: " + intent.getStringExtra("cabType"));
        // timeLeft is the countdown's remaining milliseconds, as a string
        long minutesLeft = Long.parseLong(intent.getStringExtra("timeLeft")) / 60000;
        showText(this, R.id.timeLeft, "Time left: " + minutesLeft + " minutes");
    }

    /**
     * Fills the job_details views of the activity from the extras that both job screens get.
     */
    static void showJobDetails(Activity activity) {
        Intent intent = activity.getIntent();
        showText(activity, R.id.customerName, "Customer: " + intent.getStringExtra("DriverName"));
        showText(activity, R.id.customerContact, "Contact: " + intent.getStringExtra("DriverNumber"));
        showText(activity, R.id.source, "Pickup: " + intent.getStringExtra("Source"));
        showText(activity, R.id.destination, "Destination: " + intent.getStringExtra("Destination"));
    }

    private static void showText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
