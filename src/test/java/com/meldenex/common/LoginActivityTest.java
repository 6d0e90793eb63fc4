/*
 * Drives LoginActivity against the Parse server: each case types credentials, taps a button and
 * reads either the snackbar text or the next started activity. Users are signed up first with
 * unique emails, so accounts from other tests never match.
 */
package com.meldenex.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldenex.Preference.SessionPreference;
import com.meldenex.R;
import com.meldenex.ServerTest;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    private LoginActivity activity;

    /** On a new login screen, types the email and password, taps the button and waits for the snackbar or the next screen. */
    private String tap(int button, String email, String password) throws Exception {
        // Each tap builds a new activity, so no snackbar or error from an earlier check lingers;
        // the field is replaced every time.
        activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.mail)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(button).performClick();
        // Either outcome ends the wait: a refused request shows a snackbar, and a good login
        // finishes the screen.
        waitFor(() -> snackbar() != null || activity.isFinishing());
        return snackbar();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String snackbar() {
        // Null until a snackbar has been shown, which is how tap tells the two outcomes apart.
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void goodLoginSavesSessionAndOpensMainActivity() throws Exception {
        String email = uniqueEmail();
        ParseUser driver = signUp(email, "secret1");
        tap(R.id.login, email, "secret1");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SessionPreference session = new SessionPreference(activity);
        assertTrue(session.getSession());
        assertEquals(driver.getObjectId(), session.getUserObjectId());
        assertEquals(email, session.getUserEmailId());
        assertEquals("Dan Driver", session.getUserName());
        assertEquals("5550100100", session.getMobileNo());
        // The stored password is expected to be empty, not the one that was typed.
        assertEquals("", session.getPassword());
    }

    @Test
    public void refusedLoginsShowTheirErrors() throws Exception {
        String email = uniqueEmail();
        signUp(email, "secret1");
        assertEquals(text(R.string.some_field_error), tap(R.id.login, email, ""));
        // An unknown email and a wrong password both give the same login error.
        assertEquals(text(R.string.login_error), tap(R.id.login, uniqueEmail(), "secret1"));
        assertEquals(text(R.string.login_error), tap(R.id.login, email, "wrong-password"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set on the application's connectivity service, so it still holds for the new activity
        // the next tap builds; with no network the network error is expected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(text(R.string.network_error), tap(R.id.login, email, "secret1"));
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        String email = uniqueEmail();
        signUp(email, "secret1");
        assertEquals(text(R.string.some_field_error), tap(R.id.forgotpassBtn, "", ""));

        assertEquals("A password reset link has been sent to " + email, tap(R.id.forgotpassBtn, email, ""));
        boolean mailed = false;
        // The outbox may hold mail from other tests, so any entry to this unique address that
        // contains a reset token is enough.
        for (JSONObject mail : outbox("mail.jsonl")) {
            mailed |= mail.getString("to").equals(email) && mail.getString("text").contains("token=");
        }
        assertTrue(mailed);
    }
}
