/*
 * Keeps the signed-in driver's session in a private SharedPreferences file: a boolean session flag
 * plus string profile fields. Each setter opens a fresh editor, writes one key and commits
 * synchronously, so the value is on disk when the setter returns. Each getter reads straight from
 * the file, with false or an empty string when the key is absent. clearSession empties only the
 * session file, not the other two files opened in the constructor. LoginActivity fills these
 * fields after a successful sign-in.
 */
package com.meldenex.Preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPreference {
    private static final String SESSION_PREFERENCE_NAME = "taxi_driver_sessionpref";
    private static final String NOTIFICATION_PREFERENCE_NAME = "taxi_driver_NotificationPref";
    private static final String VEHICLE_PREFERENCE_NAME = "taxi_driver_vehiclePref";

    /**
     * Values passed to setSessionKey; getSession also returns false when no flag was ever stored
     * or after clearSession.
     */
    public static final boolean SESSION_EXPIRE = false;
    public static final boolean SESSION_EST = true;

    private static final String SESSION_KEY = "taxi_driver_session";
    private static final String SESSION_USER_NAME_KEY = "user_name";
    private static final String SESSION_USER_ID_KEY = "user_object_Id";
    private static final String SESSION_PASSWORD_KEY = "user_password";
    private static final String SESSION_CUSTOMER_KEY = "taxi_customer";
    private static final String SESSION_MOBILE_NO_KEY = "user_mobile_no";
    private static final String SESSION_EMAIL_KEY = "user_email_id";

    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced by a new editor in every setter and in clearSession, so it carries nothing from one
     * call to the next.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences notiicationPreference;
    private SharedPreferences vehiclePreference;

    /**
     * The context must be non-null; all three preference files are opened once here and kept for
     * the life of this object.
     */
    public SessionPreference(Context mContext){
        this.context = mContext;
        this.sharedPreferences = this.context.getSharedPreferences(SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.notiicationPreference = this.context.getSharedPreferences(NOTIFICATION_PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.vehiclePreference = this.context.getSharedPreferences(VEHICLE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Removes every key in the session file, so getSession then gives false and each string getter
     * gives an empty string.
     */
    public void clearSession(){
        this.editor = this.sharedPreferences.edit();
        this.editor.clear();
        this.editor.commit();
    }

    /**
     * True only after setSessionKey(SESSION_EST) with no later clear or SESSION_EXPIRE; false when
     * the key is missing.
     */
    public boolean getSession(){
        return  this.sharedPreferences.getBoolean(SESSION_KEY, false);
    }

    public void setSessionKey(boolean sessionkey){
        this.editor = this.sharedPreferences.edit();
        this.editor.putBoolean(SESSION_KEY, sessionkey);
        this.editor.commit();
    }

    /**
     * An empty result can mean either that nothing was saved or that LoginActivity stored an empty
     * string for a user without a name.
     */
    public String getUserName(){
        return this.sharedPreferences.getString( SESSION_USER_NAME_KEY, "" );
    }

    public void setUserName(String username){
        this.editor = this.sharedPreferences.edit();
        this.editor.putString(SESSION_USER_NAME_KEY, username);
        this.editor.commit();
    }

    public String getUserObjectId(){
        return this.sharedPreferences.getString( SESSION_USER_ID_KEY, "" );
    }

    /**
     * LoginActivity stores the logged-in user's Parse object id here.
     */
    public void setUserObjectId(String userid){
        this.editor = this.sharedPreferences.edit();
        this.editor.putString(SESSION_USER_ID_KEY, userid);
        this.editor.commit();
    }

    public String getPassword(){
        return this.sharedPreferences.getString( SESSION_PASSWORD_KEY, "" );
    }

    public void setPassword(String password){
        this.editor = this.sharedPreferences.edit();
        this.editor.putString(SESSION_PASSWORD_KEY, password);
        this.editor.commit();
    }

    public String getCustomerId(){
        return this.sharedPreferences.getString( SESSION_CUSTOMER_KEY, "" );
    }

    public void setCustomerId(String customerId){
        this.editor = this.sharedPreferences.edit();
        this.editor.putString(SESSION_CUSTOMER_KEY, customerId);
        this.editor.commit();
    }

    /**
     * Returns an empty string both when nothing was saved and when LoginActivity saved an empty
     * string for a user with no phoneNumber.
     */
    public String getMobileNo(){
        return this.sharedPreferences.getString( SESSION_MOBILE_NO_KEY, "" );
    }

    public void setMobileNo(String mobileno){
        this.editor = this.sharedPreferences.edit();
        this.editor.putString(SESSION_MOBILE_NO_KEY, mobileno);
        this.editor.commit();
    }

    public String getUserEmailId(){
        return this.sharedPreferences.getString( SESSION_EMAIL_KEY, "" );
    }

    /**
     * LoginActivity passes the email exactly as typed at login, not a value read back from the
     * user record.
     */
    public void setUserEmailId(String email){
        this.editor = this.sharedPreferences.edit();
        this.editor.putString(SESSION_EMAIL_KEY, email);
        this.editor.commit();
    }
}
