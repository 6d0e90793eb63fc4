/*
 * Takes card details, has CardPaymentService charge the amount passed in the "amount" extra, and
 * after an approval records the payment on the Parse Order named by "orderObjectId". The activity
 * is itself the PaymentForm the charge receives, so the getters below answer from the four text
 * fields as they stand when pay() runs. The order is fetched and saved through Parse's background
 * calls, and the screen closes only after that save succeeds; a decline or an empty field leaves
 * it open.
 */
package com.meldenex.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meldenex.PaymentForm;
import com.meldenex.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import cardpayment.CardPaymentService;

/**
 * The card form that TripFareReceipt opens. An approved charge marks the order paid by card, which
 * the receipt's OK button then accepts.
 */
public class PaymentActivity extends AppCompatActivity implements PaymentForm {

    /**
     * Bound in onCreate; the PaymentForm getters read them, so they must be set before any charge.
     */
    EditText cardNumberText, cvcText, expMonthText, expYearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_layout);

        cardNumberText = findViewById(R.id.cardNumber);
        cvcText = findViewById(R.id.cvc);
        expMonthText = findViewById(R.id.expMonth);
        expYearText = findViewById(R.id.expYear);

        findViewById(R.id.payBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        // Every field is checked before charging, so an empty CVC, for example, stops here with a
        // toast and the service is never called.
        for (EditText field : new EditText[]{cardNumberText, cvcText, expMonthText, expYearText}) {
            if (field.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Please fill in all the card details.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final String amount = getIntent().getStringExtra("amount");
        // The charge gets this activity as its form; false means declined, and the order is left
        // untouched.
        if (!CardPaymentService.charge(this, amount)) {
            Toast.makeText(this, "The card was declined.", Toast.LENGTH_LONG).show();
            return;
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");
        query.getInBackground(getIntent().getStringExtra("orderObjectId"), new GetCallback<ParseObject>() {
            public void done(ParseObject order, ParseException e) {
                if (e == null) {
                    order.put("paymentMode", "card");
                    // The string that was charged is stored as a number, so "44.0" becomes 44.0;
                    // text that is not a decimal throws NumberFormatException here.
                    order.put("paymentAmount", Double.valueOf(amount));
                    order.put("paymentStatus", "done");
                    order.saveInBackground(new SaveCallback() {
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast.makeText(PaymentActivity.this, "Payment done!", Toast.LENGTH_SHORT).show();
                                // Closing waits for the saved order, so the order already reads
                                // paymentStatus "done" when the calling screen returns.
                                finish();
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getCardNumber() {
        return cardNumberText.getText().toString().trim();
    }

    @Override
    public String getCurrency() {
        // Fixed, so every charge from this form is in US dollars.
        return "usd";
    }

    @Override
    public String getCvc() {
        return cvcText.getText().toString().trim();
    }

    @Override
    public Integer getExpMonth() {
        // Parses the trimmed text, so "12" gives 12; text that is not an integer throws
        // NumberFormatException, and no range is checked.
        return Integer.valueOf(expMonthText.getText().toString().trim());
    }

    @Override
    public Integer getExpYear() {
        return Integer.valueOf(expYearText.getText().toString().trim());
    }
}
