/*
 * Binds Parse query results into job rows. Each row shows the pickup address and the age of the
 * order linked to the item. Each row wires three taps (the card, accept and cancel) to listeners
 * the owner sets, and each tap passes that row's ParseObject. Rows are recycled, so every bind
 * resets the accept and cancel text colours that an earlier tap turned orange. The query factory
 * is also stored in a field here; setQueryFactory replaces only that field, which getQueryFactory
 * returns.
 */
package com.meldenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenex.R;
import com.parse.ParseObject;
import com.parse.ParseQueryAdapter;

import java.util.Date;

public class OnlineDriversAdapter extends ParseQueryAdapter {

    /**
     * Set by the owner through the setters below; the click handlers call them with no null check,
     * so they must be set before any row can be tapped.
     */
    ItemViewClickListener itemViewClickListener;
    AcceptClickListener acceptClickListener;
    CancelClickListener cancelClickListener;

    /**
     * Overwritten on every bind, so they hold the views of whichever row was bound last.
     */
    protected TextView acceptTextView;
    protected TextView cancelTextView;
    ParseQueryAdapter.QueryFactory<ParseObject> queryFactory;
    Context mContext;
    public interface AcceptClickListener{
        void onAcceptClicked(ParseObject obj);
    }
    public interface CancelClickListener{
        void onCancelClicked(ParseObject obj);
    }
    public interface ItemViewClickListener{
        void onItemChildClicked(ParseObject obj);
    }

    public OnlineDriversAdapter(Context context, QueryFactory<ParseObject> queryFactory) {
        super(context, queryFactory);
        this.queryFactory = queryFactory;
        mContext = context;
    }

    public View getItemView(final ParseObject object, View v, ViewGroup parent) {
        // The view returned by the base class is not used; this method inflates its own row layout
        // or reuses the recycled one.
        super.getItemView(object, v, parent);
        if (v == null) {
            v = View.inflate(getContext(), R.layout.newjob_list_item_pickup_drop, null);
        }
        // The age is measured from the creation time of the linked orderId object, not from the
        // creation time of this item.
        Date oldDate = object.getParseObject("orderId").getCreatedAt();
        Date currentDate = new Date();
        long diff = currentDate.getTime() - oldDate.getTime();
        // Each step uses integer division: a gap of 7,500,000 ms gives 7500 s, 125 min, 2 h and 0
        // days, so the row reads 2 hours ago.
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        String text = null;
        // If the order is not older than now, or is less than one second old, text stays null and
        // the time view is set to null.
        if( oldDate.before(currentDate)){
            if (days > 0) {
                text = Long.toString(days) + " days ago";
            } else if (hours > 0) {
                text = Long.toString(hours) + " hours ago";
            } else if (minutes > 0) {
                text = Long.toString(minutes) + " minutes ago";
            } else if (seconds > 0) {
                text = Long.toString(seconds) + " seconds ago";
            }

        }
        TextView pickupAddress = v.findViewById(R.id.pickAddId);
        // Shows the string form of the from entry in the order's orderDetail map.
        pickupAddress.setText(object.getParseObject("orderId").getMap("orderDetail").get("from").toString());

        TextView requestTime = v.findViewById(R.id.timeId);
        requestTime.setText(text);

        // A tap anywhere on the card reports the item, separately from the accept and cancel taps.
        CardView cardview = v.findViewById(R.id.userpopstcardview);
        cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.onItemChildClicked(object);
            }
        });

        acceptTextView = v.findViewById(R.id.acceptid);
        // A reused row drops the colour that a tap on another job gave it
        acceptTextView.setTextColor(pickupAddress.getTextColors());
        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour the clicked row's view, not the last one bound
                ((TextView) v).setTextColor(Color.parseColor("#ffa001"));
                acceptClickListener.onAcceptClicked(object);
            }
        });

        cancelTextView = v.findViewById(R.id.cancelid);
        // Reset in the same way as accept, using the address text's colours as the default.
        cancelTextView.setTextColor(pickupAddress.getTextColors());
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(Color.parseColor("#ffa001"));
                cancelClickListener.onCancelClicked(object);
            }
        });
        return v;
    }



    @Override
    public int getCount() {
        return super.getCount();
    }

    public void setItemViewClickListener(ItemViewClickListener viewClickListener){
        itemViewClickListener = viewClickListener;
    }
    public void setAcceptClickListener(AcceptClickListener viewClickListener){
        acceptClickListener = viewClickListener;
    }
    public void setCancelClickListener(CancelClickListener viewClickListener){
        cancelClickListener = viewClickListener;
    }
    /**
     * The next-page row reuses the job row layout and binds no data into it.
     */
    public View getNextPageView(View v, ViewGroup parent) {
        if (v == null) {
            v = View.inflate(getContext(), R.layout.newjob_list_item_pickup_drop, null);
        }
        return v;
    }

    public void setQueryFactory(QueryFactory<ParseObject> queryFactory) {
        this.queryFactory = queryFactory;
    }
    public QueryFactory<ParseObject> getQueryFactory() {
        return this.queryFactory;
    }
}
