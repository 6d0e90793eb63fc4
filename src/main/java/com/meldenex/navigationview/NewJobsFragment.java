/*
 * Shows a driver the cab requests waiting for them and lets them open, accept or cancel one, while
 * a countdown keeps reloading the list. A vehicle lookup sets the countdown length from the
 * company's "minutes". Each minute-long tick records the time left and rebuilds the list through
 * setData, and when the timer ends the last handled request is set to status 3. A local broadcast
 * of a ride push stores the sender as customer id and restarts the countdown. The toolbar switch
 * writes the user's driverstatus and swaps between the online list and an offline layout.
 */
package com.meldenex.navigationview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenex.Preference.SessionPreference;
import com.meldenex.R;
import com.meldenex.adapter.OnlineDriversAdapter;
import com.meldenex.common.BookingDetailsActivity;
import com.meldenex.common.NavigateToCustomer;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row-click, accept and cancel listener for OnlineDriversAdapter; setData hands this
 * instance to every adapter it creates.
 */
public class NewJobsFragment extends BaseFragment implements OnlineDriversAdapter.ItemViewClickListener, OnlineDriversAdapter.AcceptClickListener, OnlineDriversAdapter.CancelClickListener {

    String TAG = "RAJAT";
    /**
     * Request code for every child activity started here; onActivityResult reloads only when the
     * child's result code equals this same value, 201.
     */
    private static final int ADD_NEW_CLIENT_REQUESTCODE = 201;
    ParseUser currentUser;
    View mainView;
    OnlineDriversAdapter onlineDriversAdapterobj;
    /**
     * Set by the last row tap, accept or cancel, and read later by MyCountDownTimer.onFinish to
     * choose which CabRequest to expire.
     */
    String cabRequestObjectId;
    String orderObjectId;
    TextView noDataView;
    private SessionPreference preference;
    SwitchCompat switchCompat;
    /**
     * Milliseconds left at the latest tick, passed on as a "timeLeft" string extra; stays 0 until
     * the first tick.
     */
    long timeRemaining=0;
    private MyCountDownTimer myCountDownTimer;
    /**
     * Reset to false in each onCreateView; onResume rebuilds the timer from saved preferences only
     * while it is true.
     */
    Boolean restoreTimer;
    /**
     * Built in onCreateView, registered in onResume and unregistered in onPause, so it hears
     * broadcasts only while the fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        restoreTimer=false;

        mainView = inflater.inflate(R.layout.online_drivers, container, false);
        currentUser = ParseUser.getCurrentUser();
        // init must run before notifyIncomingData and the receiver, because both read preference.
        init();
        noDataView = mainView.findViewById(R.id.noData);
        // The larger text size applies only to this first layout; a noDataView found later by
        // setViewLayout keeps its layout's own size.
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        // Starts the countdown; the list itself is loaded by the timer's ticks or by switching
        // online, not here.
        notifyIncomingData();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent){
                Log.d("MAA","In receiver ");
                // Both the action and the "type" extra must equal "ridepushNotification"; other
                // broadcasts are ignored.
                if (intent.getAction().equals("ridepushNotification")){
                    Log.e("MAA","In Req receiver ");
                    if(intent.getStringExtra("type").equals("ridepushNotification")) {
                        JSONObject js;
                        try {
                            try {
                                js = new JSONObject(intent.getStringExtra("message"));
                                // The push sender becomes the stored customer id, which
                                // onAcceptClicked later sends as customerId. A message that is not
                                // valid JSON is only printed, and the countdown below is still
                                // restarted.
                                preference.setCustomerId(js.getString("senderId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            /**
                             * Update Online Jobs
                             */
                            notifyIncomingData();
                            Log.d(TAG, "Log: save customer Id: " + preference.getCustomerId());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        };


        return mainView;
    }
    /**
     * Reads the countdown length for the driver's vehicle: the first Vehicles row assigned to the
     * stored user, with its companyId pointer included so "minutes" arrives in the same request.
     */
    private void notifyIncomingData(){
        try{
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Vehicles");
            // The user pointer is built from the stored session id, not from currentUser.
            ParseObject obj = ParseObject.createWithoutData("_User", preference.getUserObjectId());
            query.whereEqualTo("assignTo", obj);
            query.include("companyId");
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // No vehicle, or a vehicle whose companyId is not set, starts no countdown.
                    if (object == null || object.getParseObject("companyId") == null) {
                        Log.d("score", "The getFirst request failed.");
                    } else {
                        int timeLeft = object.getParseObject("companyId").getInt("minutes");
                        // Minutes to milliseconds, e.g. 5 minutes gives 5*60*1000 = 300000 ms.
                        int millis= timeLeft*60*1000;
                        // Each call cancels the running timer, then starts a new one in its place.
                        if (myCountDownTimer != null) {
                            myCountDownTimer.cancel();
                        }
                        // One-minute interval, so a 300000 ms timer ticks about five times, each
                        // tick reloading the list, before onFinish runs.
                        myCountDownTimer = new MyCountDownTimer(millis, 60000);
                        myCountDownTimer.start();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates the session preferences that supply the user id and customer id; an exception here
     * is only printed and leaves preference null.
     */
    private void init() {
        try {
            preference = new SessionPreference(getActivity());
            Log.i(TAG, "id info: " + preference.getUserObjectId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BookingDetailsActivity for the tapped request with customer, fare, cab, route and trip
     * details plus the remaining countdown time. When location is not fully enabled, the settings
     * alert is shown instead.
     */
    @Override
    public void onItemChildClicked(ParseObject parseObject) {
        if (canGetLocation()) {
            cabRequestObjectId = parseObject.getObjectId();
            orderObjectId = parseObject.getParseObject("orderId").getObjectId();

            Log.d(TAG, "onclick hello testing: " + cabRequestObjectId + " and from db: " + preference.getUserObjectId());

            // These reads need orderId to be included by the list query and each orderDetail and
            // cabDetail key to be present; a missing key throws when toString is called.
            String driver_name = parseObject.getParseObject("orderId").getMap("orderDetail").get("customername").toString();
            String driver_estimatedfare = parseObject.getMap("cabDetail").get("estfare").toString();
            String driver_cabType = parseObject.getMap("cabDetail").get("cabType").toString();
            String driver_number = parseObject.getParseObject("orderId").getMap("orderDetail").get("contact").toString();
            String source_address = parseObject.getParseObject("orderId").getMap("orderDetail").get("from").toString();
            String destination_address = parseObject.getParseObject("orderId").getMap("orderDetail").get("to").toString();
            String tripDistance = parseObject.getParseObject("orderId").getMap("orderDetail").get("tripDistance").toString();



            // SINGLE_TOP stops a second tap from stacking another copy when the details screen is
            // already on top.
            Intent booking = new Intent(getActivity(), BookingDetailsActivity.class);
            booking.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            booking.putExtra("DriverName", driver_name);
            booking.putExtra("estimatedFare", driver_estimatedfare);
            booking.putExtra("cabType", driver_cabType);
            booking.putExtra("DriverNumber", driver_number);
            booking.putExtra("Source", source_address);
            booking.putExtra("Destination", destination_address);
            booking.putExtra("TripDistance", tripDistance);
            booking.putExtra("cabRequestObjectId", cabRequestObjectId);
            booking.putExtra("orderObjectId", orderObjectId);
            booking.putExtra("timeLeft", Long.toString(timeRemaining));
            // Started for a result so the child can ask for the list to be reloaded through
            // onActivityResult.
            startActivityForResult(booking, ADD_NEW_CLIENT_REQUESTCODE);
        }
        else {
            showSettingsAlert();
        }

    }

    /**
     * Accepts a request: notifies through the "acceptByDriver" cloud function, sets the CabRequest
     * and its Order to status 1, sets the driver's driverstatus to 1, and opens
     * NavigateToCustomer. The writes run in the background and the next screen starts without
     * waiting for them.
     */
    @Override
    public void onAcceptClicked(ParseObject ParseObj) {
        if (canGetLocation()) {
            //region push
            Map<String, String> params = new HashMap<>();
            // customerId is the sender stored from the last ride push, not a value read from the
            // accepted request.
            params.put("customerId", preference.getCustomerId());
            params.put("driverId", preference.getUserObjectId());
            ParseCloud.callFunctionInBackground("acceptByDriver", params, new FunctionCallback<Map<String, Object>>() {
                @Override
                public void done(Map<String, Object> object, ParseException e) {
                    // A failed cloud call is only logged; the status updates below still go ahead.
                    if (e == null) {
                        Log.d("GARG", "Push SUccess.");
                    } else {
                        Log.d("GARG", "Push Fail." + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            //endregion
            cabRequestObjectId = ParseObj.getObjectId();
            // Both ids are stored before the queries below use them; onFinish later reads
            // cabRequestObjectId too.
            orderObjectId = ParseObj.getParseObject("orderId").getObjectId();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("CabRequest");
            // Retrieve the object by id
            query.getInBackground(cabRequestObjectId, new GetCallback<ParseObject>() {
                public void done(final ParseObject cabRequest, ParseException e) {
                    if (e == null) {
                        // Status 1 keeps the request out of the list, which queries only status 0,
                        // and stops onFinish from changing it to status 3.
                        cabRequest.put("requestStatus", 1);
                        cabRequest.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // The driver's status is written only after the request is
                                    // saved, so a failed request save leaves driverstatus
                                    // unchanged.
                                    ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
                                    query.getInBackground(preference.getUserObjectId(), new GetCallback<ParseObject>() {
                                        public void done(ParseObject object, ParseException e) {
                                            if (e == null) {
                                                object.put("driverstatus",1);
                                                object.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if(e==null){
                                                            Log.d("RAJAT", "success");
                                                        }else {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });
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
                }
            });
            // The Order update runs alongside the CabRequest chain, not after it; a fetch error
            // skips the update with no log.
            ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Order");
            query1.getInBackground(orderObjectId, new GetCallback<ParseObject>() {
                public void done(ParseObject order, ParseException e) {
                    if (e == null) {
                        order.put("status", 1);
                        order.saveInBackground();
                    }
                }
            });
            String driver_name = ParseObj.getParseObject("orderId").getMap("orderDetail").get("customername").toString();
            String driver_estimatedfare = ParseObj.getMap("cabDetail").get("estfare").toString();
            String driver_cabType = ParseObj.getMap("cabDetail").get("cabType").toString();
            String driver_number = ParseObj.getParseObject("orderId").getMap("orderDetail").get("contact").toString();
            String source_address = ParseObj.getParseObject("orderId").getMap("orderDetail").get("from").toString();
            String destination_address = ParseObj.getParseObject("orderId").getMap("orderDetail").get("to").toString();

            // Unlike the details screen, navigation gets no TripDistance or timeLeft extras.
            Intent booking = new Intent(getActivity(), NavigateToCustomer.class);
            booking.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            booking.putExtra("DriverName", driver_name);
            booking.putExtra("estimatedFare", driver_estimatedfare);
            booking.putExtra("cabType", driver_cabType);
            booking.putExtra("DriverNumber", driver_number);
            booking.putExtra("Source", source_address);
            booking.putExtra("Destination", destination_address);
            booking.putExtra("cabRequestObjectId", cabRequestObjectId);
            booking.putExtra("orderObjectId", orderObjectId);
            startActivityForResult(booking, ADD_NEW_CLIENT_REQUESTCODE);
        }else {
            showSettingsAlert();
        }
    }

    /*
        * When Activity returns result
    */

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("GARG", "onActivityResult: ");


        // Reloads only when the child returns a result code equal to its request code, 201,
        // together with a "reloadOnlineFragment" extra of "yes".
        if (requestCode == resultCode) {
            final String reLoadOnlineFragment = data.getStringExtra("reloadOnlineFragment");
            Log.d("GARG", "onActivityResult: reload Online Fragment: " + reLoadOnlineFragment);
            if (reLoadOnlineFragment.equals("yes")) {
                Log.d("GARG", "onActivityResult: say YES!");
                // Same filter as setData: this driver's CabRequests with requestStatus 0 whose
                // order has status 0.
                ParseQueryAdapter.QueryFactory<ParseObject> factory1 = new ParseQueryAdapter.QueryFactory<ParseObject>() {
                    public ParseQuery<ParseObject> create() {
                        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("CabRequest");
                        query1.whereEqualTo("requestStatus", 0);
                        ParseObject obj = ParseObject.createWithoutData("_User", preference.getUserObjectId());
                        query1.whereEqualTo("driverId", obj);
                        query1.include("orderId");
                        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Order");
                        query2.whereEqualTo("status",0);
                        query1.whereMatchesQuery("orderId", query2);
                        return query1;
                    }
                };
                // The adapter created by setData is reused with a new factory, and its items are
                // cleared before loadObjects runs the query.
                onlineDriversAdapterobj.setQueryFactory(factory1);
                onlineDriversAdapterobj.clear();
                onlineDriversAdapterobj.loadObjects();
                onlineDriversAdapterobj.notifyDataSetChanged();
                // The empty message follows the adapter count at this point; the load listener
                // added in setData sets it again when the query finishes.
                if (onlineDriversAdapterobj.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText("No Jobs!");
                    Log.d("GARG", "onActivityResult: NO JOB");
                } else {
                    noDataView.setVisibility(View.GONE);
                    Log.d("GARG", "onActivityResult: HAVE JOB");
                }
            }

        }
    }

    /**
     * Opens BookingDetailsActivity with the same extras as a row tap; no status is written here.
     */
    @Override
    public void onCancelClicked(ParseObject parseObject) {
        if (canGetLocation()) {
            cabRequestObjectId = parseObject.getObjectId();
            orderObjectId = parseObject.getParseObject("orderId").getObjectId();

            // The driver name comes from cabDetail's "drivername", whereas a row tap sends the
            // order's customer name under the same key.
            String driver_name = parseObject.getMap("cabDetail").get("drivername").toString();
            String driver_estimatedfare = parseObject.getMap("cabDetail").get("estfare").toString();
            String driver_cabType = parseObject.getMap("cabDetail").get("cabType").toString();
            String driver_number = parseObject.getParseObject("orderId").getMap("orderDetail").get("contact").toString();
            String source_address = parseObject.getParseObject("orderId").getMap("orderDetail").get("from").toString();
            String destination_address = parseObject.getParseObject("orderId").getMap("orderDetail").get("to").toString();
            String tripDistance = parseObject.getParseObject("orderId").getMap("orderDetail").get("tripDistance").toString();

            Intent booking = new Intent(getActivity(), BookingDetailsActivity.class);
            booking.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            booking.putExtra("DriverName", driver_name);
            booking.putExtra("estimatedFare", driver_estimatedfare);
            booking.putExtra("cabType", driver_cabType);
            booking.putExtra("DriverNumber", driver_number);
            booking.putExtra("Source", source_address);
            booking.putExtra("Destination", destination_address);
            booking.putExtra("TripDistance", tripDistance);
            booking.putExtra("cabRequestObjectId", cabRequestObjectId);
            booking.putExtra("orderObjectId", orderObjectId);
            booking.putExtra("timeLeft", Long.toString(timeRemaining));
            startActivityForResult(booking, ADD_NEW_CLIENT_REQUESTCODE);
        }else {
            showSettingsAlert();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the online switch is built.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.switch_compat);
        item.setActionView(R.layout.menu_switch);
        switchCompat = MenuItemCompat.getActionView(item).findViewById(R.id.on_off_switch);
        // The switch is set back to checked each time the menu is created, without saving
        // driverstatus.
        switchCompat.setChecked(true);
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click listener runs, so unchecked
                // means going offline.
                if (!switchCompat.isChecked()) {
                    // driverstatus 4 marks offline and 0 online; the title, colour and layout
                    // change only after a successful save.
                    currentUser.put("driverstatus", 4);
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                getActionBar().setTitle("Offline");
                                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
                                        .getColor(R.color.colorActionBarOffline)));
                                setViewLayout(R.layout.offline_view);
                            }
                        }
                    });
                } else {
                    currentUser.put("driverstatus", 0);
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                getActionBar().setTitle("Online");
                                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
                                        .getColor(R.color.colorAppBar)));
                                setViewLayout(R.layout.online_drivers);
                                // setData is needed because the freshly inflated online layout
                                // starts with an empty list.
                                setData();
                            }
                        }
                    });
                }
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The switch is handled by its click listener, so every item falls through to the
        // superclass.
        if (id == R.id.on_off_switch) {

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces every child of the fragment's root with the new layout and points mainView, and
     * noDataView, at it. getView() must be non-null, so this only works while the view exists.
     */
    private void setViewLayout(int view) {
        mainView = ((LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(view, null);
        noDataView = mainView.findViewById(R.id.noData);
        ViewGroup rootView = (ViewGroup) getView();
        // Old children are removed first so the root holds only the newly inflated layout.
        rootView.removeAllViews();
        rootView.addView(mainView);
    }

    /**
     * Builds a new OnlineDriversAdapter for the current list view, wiring this fragment as its
     * three click listeners and adding a load listener that drives noDataView. Each timer tick
     * calls it, so the adapter and query are rebuilt about once a minute.
     */
    public void setData() {
        Log.d("GARG", "set data: ");
        // While offline the offline layout has no list, so the countdown's ticks leave it alone
        if (currentUser != null && mainView.findViewById(R.id.online_drivers_list) != null) {
            // This driver's CabRequests still at requestStatus 0 whose order is also at status 0;
            // accepted (1) or expired (3) requests drop out.
            ParseQueryAdapter.QueryFactory<ParseObject> factory1 = new ParseQueryAdapter.QueryFactory<ParseObject>() {
                public ParseQuery<ParseObject> create() {
                    ParseQuery<ParseObject> query1 = ParseQuery.getQuery("CabRequest");
                    query1.whereEqualTo("requestStatus", 0);
                    ParseObject obj = ParseObject.createWithoutData("_User", preference.getUserObjectId());
                    query1.whereEqualTo("driverId", obj);
                    query1.include("orderId");
                    ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Order");
                    query2.whereEqualTo("status",0);
                    query1.whereMatchesQuery("orderId", query2);
                    return query1;
                }
            };
            // A new adapter replaces the old one on each call; UpdateData and onActivityResult use
            // whichever one was created last.
            onlineDriversAdapterobj = new OnlineDriversAdapter(getActivity(), factory1);
            ListView online_drivers_list = mainView.findViewById(R.id.online_drivers_list);
            onlineDriversAdapterobj.setItemViewClickListener(this);
            onlineDriversAdapterobj.setAcceptClickListener(this);
            onlineDriversAdapterobj.setCancelClickListener(this);
            online_drivers_list.setAdapter(onlineDriversAdapterobj);
            onlineDriversAdapterobj.addOnQueryLoadListener(new ParseQueryAdapter.OnQueryLoadListener() {
                @Override
                public void onLoading() {
                    // Shown during every load, including the reload on each tick.
                    noDataView.setText("Waiting...");
                }

                @Override
                public void onLoaded(List list, Exception e) {
                    // A failed load has no list; the next reload tries again
                    if (e != null) {
                        return;
                    }
                    Log.d("GARG", "list size: " + list.size());
                    if (list.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("No Jobs!");
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }

                }
            });

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is not left registered while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        Log.e("GARG", "On Pause time are: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown works on this view; onCreateView starts a new one with the next view
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("GARG", "On Resume time are: ");
        // Registered for the "ridepushNotification" action through the local broadcast manager, so
        // only broadcasts sent inside this app reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("ridepushNotification"));

        // The timer is restored from the "Timer" preferences only when restoreTimer is true. A
        // missing TIME_LEFT gives 0, which finishes the timer at once.
        if(restoreTimer) {
            SharedPreferences preferences = getActivity().getSharedPreferences("Timer", Context.MODE_PRIVATE);
            Long timeLeft=preferences.getLong("TIME_LEFT", 0);
            Log.d("RAJAT", "On Resume time are: " + timeLeft);
            // Uses the same one-minute interval as notifyIncomingData.
            myCountDownTimer = new MyCountDownTimer(timeLeft, 60000);
            myCountDownTimer.start();
        }
    }


    /**
     * Returns true only when both the GPS and network providers are enabled; a provider whose
     * check throws counts as disabled. Example: GPS on and network off gives false, so the click
     * handlers show the settings alert.
     */
    public boolean canGetLocation() {
        boolean result = true;
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled || !network_enabled) {
            result = false;
        }
        return result;
    }

//Function to show settings alert dialog
    public void showSettingsAlert(){
        // The dialog's single positive button opens the system location source settings.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Setting Dialog Title
        alertDialog.setTitle("Alert!");
        // Setting Dialog Message
        alertDialog.setMessage("Please enable location!");

        // On pressing Settings button
        alertDialog.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    /**
     * Countdown whose ticks reload the list and whose finish expires the last handled request; the
     * fragment keeps one instance in myCountDownTimer.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Converted to seconds, so the log shows 240 for 240000 ms.
            long timeleft = millisUntilFinished / 1000;
            Log.d("RAJAT", "minutes remaining " + timeleft);
            // Stored for the "timeLeft" extra sent by onItemChildClicked and onCancelClicked.
            timeRemaining=millisUntilFinished;
            setData();
        }

        @Override
        public void onFinish() {
            Log.e("GARG", "Time is Over: " + cabRequestObjectId);
            // Works on cabRequestObjectId, the request the driver last tapped, accepted or
            // cancelled, not on every waiting request.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("CabRequest");
            // Retrieve the object by id
            query.getInBackground(cabRequestObjectId, new GetCallback<ParseObject>() {
                public void done(ParseObject cabRequest, ParseException e) {
                    Log.d("RAJAT", "onFinish cabRequestObjectId: " + cabRequestObjectId);
                    if (e == null) {
                        // Status 3 is written when the timer runs out, unless the request was
                        // accepted meanwhile. Because the list only queries status 0, the request
                        // drops out of the reload once it is saved.
                        if (cabRequest.getInt("requestStatus") == 0) {
                            cabRequest.put("requestStatus", 3);
                        }
                        // Saved whether or not the status changed, and setData reloads the list
                        // once the save finishes, even if it fails.
                        cabRequest.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                setData();
                            }
                        });
                        Log.d("GARG", "sTATUS updates: " + cabRequestObjectId);
                    } else {
                        // If the fetch fails, the list is still reloaded.
                        setData();
                        Log.d("GARG", "parse ex: " + e.getMessage() + ", ******* " + e.getLocalizedMessage() + ", cabRequestObjectId: " + cabRequestObjectId);
                        e.printStackTrace();
                    }

                }
            });
        }
    }
    /**
     * Reloads the existing adapter with the waiting-request query and sets noDataView from its
     * count. It needs setData to have created onlineDriversAdapterobj first; otherwise the
     * exception is caught and only printed.
     */
    private void UpdateData() {
        try {
            ParseQueryAdapter.QueryFactory<ParseObject> factory2 = new ParseQueryAdapter.QueryFactory<ParseObject>() {
                public ParseQuery<ParseObject> create() {
                    ParseQuery<ParseObject> query1 = ParseQuery.getQuery("CabRequest");
                    query1.whereEqualTo("requestStatus", 0);
                    ParseObject obj = ParseObject.createWithoutData("_User", preference.getUserObjectId());
                    query1.whereEqualTo("driverId", obj);
                    query1.include("orderId");
                    ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Order");
                    query2.whereEqualTo("status", 0);
                    query1.whereMatchesQuery("orderId", query2);
                    return query1;
                }
            };
            onlineDriversAdapterobj.setQueryFactory(factory2);
            onlineDriversAdapterobj.clear();
            onlineDriversAdapterobj.loadObjects();
            onlineDriversAdapterobj.notifyDataSetChanged();
            if (onlineDriversAdapterobj.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText("No Jobs!");
            } else {
                noDataView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Converts a ParseObject into a JSONObject, recursing into nested ParseObjects, skipping
     * ParseRelation fields and storing every other value as its toString text.
     */
    private JSONObject parseObjectToJson(ParseObject parseObject) throws ParseException, JSONException {

        JSONObject jsonObject = new JSONObject();

        // Fetches the data first if the object is only a pointer; this call is synchronous and may
        // need the network.
        parseObject.fetchIfNeeded();

        Set<String> keys = parseObject.keySet();
        for (String key : keys) {
            Object objectValue = parseObject.get(key);
            if (objectValue instanceof ParseObject) {
                // Nested objects become nested JSON objects, and the recursive call fetches each
                // one in turn.
                jsonObject.put(key, parseObjectToJson(parseObject.getParseObject(key)));
            } else if (objectValue instanceof ParseRelation) {

            } else {
                // Any other value, e.g. the number 3, is stored as its string form "3".
                jsonObject.put(key, objectValue.toString());
            }
        }

        return jsonObject;
    }
}
