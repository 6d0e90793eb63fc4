/*
 * Covers sign-up through RegisterationActivity: a valid form yields an account that can then log
 * in, and a bad mobile number is refused and no account is made.
 */
package com.meldenex.common;

import android.content.Intent;
import android.widget.EditText;

import com.meldenex.R;
import com.meldenex.ServerTest;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterationActivityTest extends ServerTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh screen.
     */
    private final RegisterationActivity activity = Robolectric.setupActivity(RegisterationActivity.class);

    private void fill(String name, String email, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.mail)).setText(email);
        ((EditText) activity.findViewById(R.id.mobileNo)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signUpBtn).performClick();
    }

    @Test
    public void signedUpDriverCanLogIn() throws Exception {
        String email = uniqueEmail();
        fill("Sam Driver", email, "5550100200", "secret1");
        // The screen finishes only after the server accepts the sign-up.
        waitFor(activity::isFinishing);
        // Sign-up leaves the new user current; logging out makes the login below a real one.
        ParseUser.logOut();

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mail)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void invalidMobileNumberIsRefusedAndNoUserMade() throws Exception {
        String email = uniqueEmail();
        fill("Sam Driver", email, "12345", "secret1");
        EditText mobile = (EditText) activity.findViewById(R.id.mobileNo);
        // Validation is synchronous, so the error is already set without waiting; "12345" has
        // fewer than 10 digits.
        assertEquals("Please enter a mobile number of at least 10 digits.", mobile.getError().toString());
        assertFalse(activity.isFinishing());
        // Confirms that no account with this email exists on the server.
        assertTrue(ParseUser.getQuery().whereEqualTo("email", email).find().isEmpty());
    }
}
