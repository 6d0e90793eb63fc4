/*
 * Validates a driver's name, email, mobile number and password, then creates a Parse user in the
 * background and closes the screen once the server accepts it. The checks run in order and stop at
 * the first failure, and only that field gets an error; nothing is sent until all of them pass.
 */
package com.meldenex.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meldenex.R;
import com.meldenex.helper.Helper;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * A driver's sign-up. The account is made with the email as its username, and with the fields that
 * LoginActivity reads back after login.
 */
public class RegisterationActivity extends AppCompatActivity {

    private EditText nameText, emailText, mobileText, passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeration_layout);

        nameText = findViewById(R.id.name);
        emailText = findViewById(R.id.mail);
        mobileText = findViewById(R.id.mobileNo);
        passwordText = findViewById(R.id.password);

        findViewById(R.id.signUpBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    private void doRegister() {
        String name = nameText.getText().toString().trim();
        String email = emailText.getText().toString().trim();
        String mobile = mobileText.getText().toString().trim();
        // The password is taken as typed and not trimmed, so spaces count toward its length.
        String password = passwordText.getText().toString();

        // Only the first failing check marks its field; an empty name together with a bad email
        // shows just the name error.
        if (name.length() == 0) {
            nameText.setError("Please enter your name.");
        } else if (!Helper.vaidateEmail(email)) {
            emailText.setError("Please enter a valid email.");
        } else if (!Helper.validateMobileNo(mobile)) {
            mobileText.setError("Please enter a mobile number of at least 10 digits.");
        } else if (!Helper.validatePassword(password)) {
            passwordText.setError("The password needs at least 6 characters.");
        } else {
            ParseUser user = new ParseUser();
            // Username and email are both set to the email, so the email is what logs the driver
            // in.
            user.setUsername(email);
            user.setEmail(email);
            user.setPassword(password);
            user.put("name", name);
            user.put("phoneNumber", mobile);
            user.signUpInBackground(new SignUpCallback() {
                public void done(ParseException e) {
                    if (e == null) {
                        Toast.makeText(RegisterationActivity.this, "Registration done! Please log in.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // The server's own message is shown, for example when the email is already
                        // taken as a username; the screen stays open for another try.
                        Toast.makeText(RegisterationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
