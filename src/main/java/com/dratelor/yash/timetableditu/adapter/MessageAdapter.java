/*
 * Renders ChatMessage objects as chat bubbles, showing the user's own messages on the right and
 * everyone else's on the left, with sender name, time, text and class label. Ownership is decided
 * by comparing each message's username with the "email" stored in the "user" preferences. Messages
 * whose show value is "false" are left out by addMessage. If such a message is already in the
 * list, getView returns an unfilled layout for its row.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.R;
import com.dratelor.yash.timetableditu.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MessageAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * The same list object passed to the constructor, so edits through addMessage and setMessages
     * change what getItem returns.
     */
    ArrayList<ChatMessage> messages;

    Context context;
    /**
     * Formats epoch milliseconds as day/short month/year with a 12-hour clock and AM/PM, with
     * English month names via Locale.US.
     */
    public static String formatTime(long stime){
        String pattern = "dd/MMM/yyyy hh:mm a";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);

        return simpleDateFormat.format(stime);
    }

    public MessageAdapter(Context context, int textViewResourceId, ArrayList<ChatMessage> objects) {
        super(context, textViewResourceId, objects);

        messages = objects;
        this.context = context;

    }

    /**
     * Converts dp to pixels as dp times densityDpi over 160, e.g. 30 dp at 320 dpi gives 60 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Hidden messages are not added, yet the list still notifies and redraws.
     */
    public void addMessage(ChatMessage msg) {
        if (!msg.getShow().equals("false"))
        messages.add(msg);
        this.notifyDataSetChanged();
    }

    public void setMessages(ArrayList<ChatMessage> msgs) {
        // Clears first, so passing the adapter's own list leaves it empty.
        this.messages.clear();
        this.messages.addAll(msgs);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Is the view not there yet, or have we received null for convertView ??
        if (v == null) {
            // Requires an Activity context because the context is cast to Activity to get the
            // inflater.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            v = inflater.inflate(R.layout.item_message, parent, false);
        }

        TextView tvTime = (TextView)v.findViewById(R.id.timeTextView);
        TextView tvClass = (TextView)v.findViewById(R.id.clasTextView);
        TextView tvMessage = (TextView)v.findViewById(R.id.messageTextView);
        TextView tvName = (TextView)v.findViewById(R.id.nameTextView);
        LinearLayout messageLayout = (LinearLayout)v.findViewById(R.id.msgitem);

        //Now we can fill the layout with the right values
        SharedPreferences sf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The default "null" is used when no email is stored, so only a username of exactly "null"
        // would count as the user's own.
        String myEmail = sf.getString("email","null");
        CardView cardView = (CardView) v.findViewById(R.id.msgcard);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.RIGHT;

        ChatMessage msg = getItem(position);
        // For a hidden message a new item_message view is inflated and returned unfilled, instead
        // of the recycled view. With a null parent, the root's layout parameters from the XML are
        // not applied.
        if (msg.getShow().equals("false"))
        { LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            v = inflater.inflate(R.layout.item_message, null);
            return v;
        }
        else {


            // Own messages stay right-aligned with a 30 dp left margin; others move left with a 30
            // dp right margin.
            if (myEmail.equals(msg.getUsername())) {
                messageLayout.setBackgroundColor(Color.parseColor("#eafcde"));
                params.setMargins(dpToPx(30), 0, 0, 0);
                cardView.setLayoutParams(params);
            }
            else {
                messageLayout.setBackgroundColor(Color.parseColor("#defcf7"));
                params.gravity = Gravity.LEFT;
                params.setMargins(0, 0, dpToPx(30), 0);
                cardView.setLayoutParams(params);
            }
            tvMessage.setVisibility(View.VISIBLE);
            tvTime.setText("" + formatTime(msg.getStime()));
            tvMessage.setText(msg.getText());
            tvName.setText(msg.getName());
            // The class label is filled here, unlike the filtered variant, which hides it.
            tvClass.setText(msg.getClas());
        }
        return v;
    }
}
