/*
 * Static helpers shared across the app: hiding the keyboard, reading the device id, checking
 * connectivity, opening Play Store and dialer intents, and formatting today's date and time. It
 * also works out ages and membership length from "year-month-day" strings, turns Parse objects
 * into JSON, and runs simple input checks. getConnectivityStatus maps the active network to the
 * private type codes, and isInternetAvailable turns those codes into a boolean. The only state
 * held is those fixed codes.
 */
package com.meldenex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common functions that use in the app
 */
public class Helper {

    /**
     * Private status codes, separate from the ConnectivityManager constants; only TYPE_WIFI and
     * TYPE_MOBILE count as connected.
     */
    private static int TYPE_WIFI = 1;
    private static int TYPE_MOBILE = 2;
    private static int TYPE_NOT_CONNECTED = 0;

    /**
     * For closing soft-keyboard
     *
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // The focused view's window token identifies the keyboard to close. With no focused view
        // there is none to close.
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /*************************************************
     * Method Name: getIMEI
     * ---------------------------------------------------------
     * Purpose: Get the unique id of the device
     * 
     * @param context
     * @return a unique id of the device
     ************************************************************************/
    public static String getIMEI(Context context) {
        // getDeviceId needs the phone-state permission and can return null, for example on devices
        // without telephony.
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = mngr.getDeviceId();
        return imei;
    }

    /**************************************************************************
     * Purpose: Method to check internet connectivity status.
     ***********************************************************/
    private static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when there is no default network. That case, and any
        // network type other than Wi-Fi or mobile, falls through to TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }

        }

        return TYPE_NOT_CONNECTED;

    }

    /**************************************************************************
     * Purpose: Method to check internet connectivity.
     ***********************************************************/
    public static boolean isInternetAvailable(Context context) {
        // True for a Wi-Fi or mobile connection, false otherwise.
        boolean res = false;
        int conn = getConnectivityStatus(context);
        if (conn == TYPE_WIFI) {
            res = true;
        } else if (conn == TYPE_MOBILE) {
            res = true;
        } else if (conn == TYPE_NOT_CONNECTED) {
            res = false;
        }
        return res;
    }

    public static void visitPlayStore(String pckgName, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pckgName)));
    }

    /*************************************************************************
     * Purpose: Calculating the age between today's date and given date
     * 
     * @param dob
     * @param todayDate
     * @return age
     **************************************************************************/
    public static String getAge(String dob, String todayDate) {
        String age = "";
        try {
            Log.d("OM", "get DOB: " + dob + ", today date : " + todayDate);
            // Both dates are split on "-" and read as year, month, day. Example: "2023-01-15" to
            // "2023-07-02" gives "6 months ", and different years give the whole years, such as
            // "1 years ", one less while the birthday is still ahead in the year. Malformed input
            // is caught and returns "".
            String[] bornDate = dob.split("-");
            String[] tdaynDate = todayDate.split("-");
            Log.d("OM",
                    "After split DOB day: " + bornDate[2] + ", today date : "
                            + tdaynDate[2]);
            Log.d("OM",
                    "After split DOB: mon" + bornDate[1] + ", today date : "
                            + tdaynDate[1]);
            Log.d("OM",
                    "After split DOB: year" + bornDate[0] + ", today date : "
                            + tdaynDate[0]);
            // In the same year only months are compared and days are ignored, so month 1 day 31 to
            // month 2 day 1 still gives "1 months ".
            if (bornDate[0].equalsIgnoreCase(tdaynDate[0])) {
                int ageInMonth = Integer.parseInt(tdaynDate[1])
                        - Integer.parseInt(bornDate[1]);
                age = ageInMonth + " months ";
            } else {
                int ageInYears = Integer.parseInt(tdaynDate[0])
                        - Integer.parseInt(bornDate[0]);
                // Month and day are packed as month × 100 + day to compare positions in the year.
                // Born month 5 day 20 and today month 3 day 10 gives 310 < 520, so one year is
                // taken off.
                if (Integer.parseInt(tdaynDate[1]) * 100 + Integer.parseInt(tdaynDate[2])
                        < Integer.parseInt(bornDate[1]) * 100 + Integer.parseInt(bornDate[2])) {
                    ageInYears--;
                }
                age = ageInYears + " years ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("OM", "***** calculated age " + age);
        return age;
    }

    /*************************************************************************
     * Purpose: Calculating the age between two dates
     * 
     * @param registerdate
     * @param todaydate
     * @return age
     **************************************************************************/
    public static String calculateMemberSince(String registerdate,
            String todaydate) {
        // The result is "Today", "N days", "N months ", bare years "N", "Y D days" or "Y M months
        // ". Malformed input is caught and leaves the result empty.
        String age = "";
        try {
            Log.d("OM", "get register date: " + registerdate + ", today date : "
                    + todaydate);
            String[] bornDate = registerdate.split("-");
            String[] tdaynDate = todaydate.split("-");
            Log.d("OM",
                    "After split register day: " + bornDate[2]
                            + ", today date : " + tdaynDate[2]);
            Log.d("OM",
                    "After split register: mon" + bornDate[1]
                            + ", today date : " + tdaynDate[1]);
            Log.d("OM",
                    "After split register: year" + bornDate[0]
                            + ", today date : " + tdaynDate[0]);
            // Checks year, then month, then day; each finer part counts only when all coarser
            // parts are equal.
            if (bornDate[0].equalsIgnoreCase(tdaynDate[0])) {
                if (bornDate[1].equalsIgnoreCase(tdaynDate[1])) {
                    if (bornDate[2].equalsIgnoreCase(tdaynDate[2])) {
                        age = "Today";
                    } else {
                        int ageInDays = Integer.parseInt(tdaynDate[2])
                                - Integer.parseInt(bornDate[2]);
                        age = ageInDays + " days";
                    }

                } else {
                    int ageInMonth = Integer.parseInt(tdaynDate[1])
                            - Integer.parseInt(bornDate[1]);
                    age = ageInMonth + " months ";
                }
            } else {
                int ageInyears = Integer.parseInt(tdaynDate[0])
                        - Integer.parseInt(bornDate[0]);
                if (bornDate[1].equalsIgnoreCase(tdaynDate[1])) {
                    if (bornDate[2].equalsIgnoreCase(tdaynDate[2])) {
                        // Exactly whole years come back as the number alone, with no unit.
                        age = ageInyears + "";
                    } else {
                        int ageInDays = Integer.parseInt(tdaynDate[2])
                                - Integer.parseInt(bornDate[2]);
                        age = ageInyears + " " + ageInDays + " days";
                    }
                } else {
                    // Registered in month 3 and now in month 1, three years later, gives -2
                    // months, which the borrow turns into 2 years and 10 months, or "2 10 months
                    // ".
                    int ageInMonth = Integer.parseInt(tdaynDate[1])
                            - Integer.parseInt(bornDate[1]);
                    // An earlier month this year borrows the twelve months of the last year
                    if (ageInMonth < 0) {
                        ageInyears--;
                        ageInMonth += 12;
                    }
                    age = ageInyears + " " + ageInMonth + " months ";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /*************************************************************************
     * Purpose: Getting Today's date with pattern
     * 
     * @return ToDay's Date
     **************************************************************************/
    public static String getTodayDate() {
        // Today's Date
        Date date = Calendar.getInstance().getTime();
        // Day, short month name and four-digit year, with the month name in the device's default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        return sdf.format(date);
    }

    /*************************************************************************
     * Purpose: Getting current time with pattern
     * 
     * @return current time
     **************************************************************************/
    public static String getCurrentTime() {
        // Current time with pattern
        Date date = Calendar.getInstance().getTime();
        // A 12-hour clock with an AM/PM marker.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        return dateFormat.format(date);
    }

    /*************************************************************************
     * Purpose: Converting ParseObject to json object
     * 
     * @param parseObject
     * @return json object based on parse object
     **************************************************************************/
    public static JSONObject parseObjectToJson(ParseObject parseObject)
            throws ParseException, JSONException {
        JSONObject jsonObject = new JSONObject();
        // fetchIfNeeded can block on a network fetch when the object's data is not loaded, so
        // callers must run this off the main thread. Failures surface as ParseException.
        parseObject.fetchIfNeeded();
        Set<String> keys = parseObject.keySet();
        for (String key : keys) {
            Object objectValue = parseObject.get(key);
            // Nested Parse objects are converted recursively, each fetched in turn; every other
            // value is stored as its toString text, so numbers and dates become strings.
            if (objectValue instanceof ParseObject) {
                jsonObject.put(key,
                        parseObjectToJson(parseObject.getParseObject(key)));
            } else if (!(objectValue instanceof ParseRelation)) {
                // Relations are skipped
                jsonObject.put(key, objectValue.toString());
            }
        }
        return jsonObject;
    }

    /*************************************************************************
     * Purpose: Validating date and time
     *
     * @param date
     * @param time
     * @return boolean flag to indicate valid date or not
     **************************************************************************/
    public static boolean validDateTime(String date, String time) {
        boolean isValid = true;
        return isValid;
    }

    /*************************************************************************
     * Purpose: Call a number
     *
     * @param context
     * @param mobileNumber
     **************************************************************************/
    public static void dialNumber(Context context, String mobileNumber) {

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Uri number = Uri.parse("tel:" + mobileNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        context.startActivity(callIntent);
    }

    /*************************************************************************
     * Purpose: Validating email address
     *
     * @param email
     * @return isValid
     **************************************************************************/
    public static boolean vaidateEmail(String email) {
        boolean isValid = false;
        try {
            // TextUtils.isEmpty rejects both null and "", and the whole string has to match the
            // platform's email pattern.
            if (!TextUtils.isEmpty(email)
                    && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /*************************************************************************
     * Purpose: Validating mobile number
     *
     * @param mob
     * @return isValid
     **************************************************************************/
    public static boolean validateMobileNo(String mob) {
        boolean isValid = false;
        try {
            // Only the length is checked, so any 10 or more characters pass. A null value throws
            // inside the try and returns false.
            if (mob.length() >= 10) {
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /*************************************************************************
     * Purpose: Validating password
     *
     * @param password
     * @return isValid
     **************************************************************************/
    public static boolean validatePassword(String password) {
        boolean isValid = false;
        try {
            // Any password of 6 or more characters passes; null is caught and returns false.
            if (password.length() >= 6) {
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

}
