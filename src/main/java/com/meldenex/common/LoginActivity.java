/*
 * Runs the driver login screen. It checks for a network connection and that both fields are
 * filled. It then finds the user by email and signs in with that user's username and the typed
 * password. On success it copies the phone, name, email and object id into SessionPreference,
 * marks the session as established, and replaces itself with MainActivity. The register button
 * opens the registration screen, and the forgot-password button asks Parse to email a reset link.
 * Every server call runs in the background and reports back through a Parse callback, which hides
 * the progress bar and shows the result in a Snackbar.
 */
package com.meldenex.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldenex.Preference.SessionPreference;
import com.meldenex.R;
import com.meldenex.helper.Helper;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class LoginActivity extends AppCompatActivity {

    private EditText editTexteail, editTextPassword;
    private Button loginBtn, registrationBtn, forgotPassBtn;
    private RelativeLayout rootView;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_fragment);
        // No activity transition animation
        overridePendingTransition(0, 0);

        // Status Bar color change on activity, it will required more than api 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // Must come after setContentView, because it looks up views in that layout.
        getId();
    }

    private void getId(){
        // If any lookup throws, the exception is caught and printed, and the listeners for the
        // lines after it are not attached.
        try {
            rootView = findViewById(R.id.parent_layout);
            progressBar = findViewById(R.id.progressBar);
            inputLayoutEmail = findViewById(R.id.inputEmail);
            inputLayoutPassword = findViewById(R.id.inputPassword);
            editTexteail = findViewById(R.id.mail);
            editTextPassword = findViewById(R.id.password);
            loginBtn = findViewById(R.id.login);
            registrationBtn = findViewById(R.id.signUpBtn);
            forgotPassBtn = findViewById(R.id.forgotpassBtn);

            loginBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    try
                    {
                        // The network check runs first, so with no connection the network error
                        // appears even when the fields are empty.
                        if ( Helper.isInternetAvailable( LoginActivity.this ) ) {
                            // Only empty fields are rejected; the email's format is not checked,
                            // so any text reaches the server query.
                            if ( editTexteail.getText().toString().length() == 0||
                                    editTextPassword.getText().toString().length() == 0) {
                                showSnakeBar(getResources().getString(R.string.some_field_error));
                            } else {
                                // The progress bar is hidden again only inside the doLogin
                                // callbacks.
                                progressBar.setVisibility(View.VISIBLE);
                                doLogin(editTexteail.getText().toString(), editTextPassword.getText().toString());
                            }
                        } else {
                            showSnakeBar(getResources().getString(R.string.network_error));
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });

            registrationBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Registration needs a connection before its screen opens; forgot password
                    // makes no such check.
                    if ( Helper.isInternetAvailable( LoginActivity.this ) ) {
                        doSignUp();
                    } else {
                        showSnakeBar(getResources().getString(R.string.network_error));
                    }
                }
            });

            forgotPassBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    forgotPassword();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    private void showSnakeBar(String msg){
        try{
            Snackbar.make(rootView,msg,Snackbar.LENGTH_LONG).show();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Logs in in two steps: Parse signs in by username, so the email is first matched against the
     * user table to find the username, and that username is then sent with the password.
     */
    private void doLogin(final String email, final String password){
        try {
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            // An exact match on the stored email field, so case differences between the typed
            // email and the stored one give no result.
            query.whereEqualTo("email", email);
            query.getFirstInBackground(new GetCallback<ParseUser>() {
                public void done(ParseUser user, ParseException e) {
                    // A null user covers both no matching email and a failed query, and both show
                    // the same login error.
                    if (user == null) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("DRIVER_LOG", "error: " + e.getMessage());
                        showSnakeBar(getResources().getString(R.string.login_error));
                        e.printStackTrace();
                    } else {
                        String username = user.getUsername().toString();
                        Log.d("DRIVER_LOG", "username: " + username);
                        // Runs only after the lookup has returned; a wrong password comes back
                        // here with a null user.
                        ParseUser.logInInBackground(username, password, new LogInCallback() {
                            public void done(ParseUser user, ParseException e) {
                                if (user != null) {
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        Log.d("DRIVER_LOG", "after login obj Id: " + user.getObjectId());
                                        // Each profile field is written in its own try block, so a
                                        // failure on the phone number does not skip the name.
                                        SessionPreference preference = new SessionPreference(LoginActivity.this);
                                        try {
                                            // A missing phoneNumber is stored as an empty string,
                                            // the same value getMobileNo returns when nothing was
                                            // saved.
                                            if (user.get("phoneNumber") != null) {
                                                preference.setMobileNo(user.get("phoneNumber").toString());
                                            } else {
                                                preference.setMobileNo("");
                                            }
                                        }catch (NullPointerException l){
                                            l.printStackTrace();
                                        }
                                        catch (Exception l) {
                                            l.printStackTrace();
                                        }
                                        try{
                                            // The check uses get, but the value is stored through
                                            // getString, which returns null when name is not a
                                            // string.
                                            if (user.get("name") != null) {
                                                preference.setUserName(user.getString("name"));
                                            } else {
                                                preference.setUserName("");
                                            }
                                        }catch (NullPointerException l){
                                            l.printStackTrace();
                                        }
                                        catch (Exception l) {
                                            l.printStackTrace();
                                        }
                                        // The email is stored as the user typed it, not as it is
                                        // held on the server.
                                        preference.setUserEmailId(email);
                                        preference.setUserObjectId(user.getObjectId());
                                        // The session flag is set last, after every profile field
                                        // has been committed, so a true getSession means those
                                        // fields were already written.
                                        preference.setSessionKey(SessionPreference.SESSION_EST);
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        // SINGLE_TOP reuses MainActivity if it is already on top;
                                        // finish removes the login screen so Back does not return
                                        // to it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception l) {
                                        l.printStackTrace();
                                    }
                                } else {
                                    showSnakeBar(getResources().getString(R.string.login_error));
                                    progressBar.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    private void doSignUp(){
        try {
            startActivity(new Intent(LoginActivity.this, RegisterationActivity.class));
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Uses the email field's current text, and empty input is rejected before any request is sent.
     */
    private void forgotPassword(){
        final String email = editTexteail.getText().toString();
        if (email.length() == 0) {
            showSnakeBar(getResources().getString(R.string.some_field_error));
            return;
        }
        // The server sends the reset email; the callback shows either the confirmation or the
        // server's error message.
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    showSnakeBar("A password reset link has been sent to " + email);
                } else {
                    showSnakeBar("The reset link could not be sent: " + e.getMessage());
                }
            }
        });
    }
}
