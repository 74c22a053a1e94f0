/*
 * Shows a list of Notification2 items in a RecyclerView where at most one row is expanded at a
 * time, tracked by selectedPosition. A tap on a row toggles that position, marks the item read
 * both in NotificationStore and on the object, animates the change and rebinds every row. On bind,
 * the body text is split on '#' to decide whether the row carries a link or an image URL. Only the
 * expanded row gets click handlers: a link opens in the Browser activity or through a system view
 * intent, and an image URL starts an ImageLoadTask when a network is available. ImageLoadTask
 * downloads the bitmap off the UI thread and applies it only if the ImageView's tag still names
 * its URL.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.transition.TransitionManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelor.yash.timetableditu.Browser;
import com.dratelor.yash.timetableditu.R;
import com.dratelor.yash.timetableditu.model.Notification2;
import com.dratelor.yash.timetableditu.utilities.NotificationStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Index of the one expanded row, or -1 when every row is collapsed. Every bind compares its
     * position against this single value, so expanding one row collapses the others.
     */
    private int selectedPosition = -1;
    private ArrayList<Notification2> items;
    private Context context;
    private RecyclerView recyclerView;
    private NotificationStore store;
    /**
     * Overwritten with the holder of each bind, so it refers to the most recently bound row.
     */
    NotificationViewHolder currentHolder;

    public NotificationAdapter(ArrayList<Notification2> items, Context context, RecyclerView recyclerView){
        this.items = items;
        store = new NotificationStore(context);
        this.recyclerView = recyclerView;
        this.context = context;
    }

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    private boolean hasNetwork() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView,bodyView,dateView,initialView,expandedTitleView,actionLabelView;
        public ImageView iconView;
        public LinearLayout textLayout;
        public ImageView actionImageView;
        public ProgressBar progressBar;
        public RelativeLayout progressContainer;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.notif_title);
            bodyView = (TextView)itemView.findViewById(R.id.notif_body);
            dateView = (TextView)itemView.findViewById(R.id.notif_date_time);
            iconView = (ImageView)itemView.findViewById(R.id.notif_image);
            initialView = (TextView)itemView.findViewById(R.id.imageText);
            textLayout = (LinearLayout)itemView.findViewById(R.id.textLayout);
            expandedTitleView = (TextView)itemView.findViewById(R.id.textView3);
            actionImageView = (ImageView)itemView.findViewById(R.id.notif_im);
            actionLabelView = (TextView)itemView.findViewById(R.id.imgaval);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressBarImage);
            progressContainer = (RelativeLayout)itemView.findViewById(R.id.progressBarImage1);

        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notifications_item,parent,false);

        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {

        currentHolder = holder;

        final Notification2 notification = items.get(position);
        // Holders are recycled, so every visibility below is set on each bind rather than only
        // when the row changes state.
        boolean isSelected = position == selectedPosition;

        holder.expandedTitleView.setVisibility(isSelected? View.VISIBLE:View.GONE);
        holder.bodyView.setVisibility(isSelected?View.GONE:View.VISIBLE);
        holder.itemView.setActivated(isSelected);

        // Holds the row's state at bind time for the listener. With selectedPosition 3, a tap on
        // row 3 sets it to -1 and collapses the row, and a tap on row 5 sets it to 5.
        final boolean expanded = isSelected;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = expanded ? -1:position;
                store.markAsRead(notification);
                notification.markAsRead();
                // The transition must begin before the rebind so the visibility changes it causes
                // are animated. A full refresh is needed because the previously expanded row has
                // to collapse too.
                TransitionManager.beginDelayedTransition(recyclerView);
                notifyDataSetChanged();
            }
        });

        holder.titleView.setText(notification.getTitle());
        // Only the exact string "YES" counts as read; any other flag shows the title in bold.
        if(notification.getReadFlag().equals("YES")){
            holder.titleView.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.titleView.setTypeface(null, Typeface.BOLD);
        }
        // The body has the form "text#link" when it carries a link.
        String[] data = notification.getBody().split("#");
        // typeFlag becomes 1 only when the second segment is exactly "link": "Exam moved#link"
        // gives ["Exam moved", "link"] and 1, while "a#b" gives 0. split drops trailing empty
        // strings, so "text#" yields just ["text"] and stays 0.
        int typeFlag = 0;
        if(data.length>1 && data[1].equals("link")){
            typeFlag = 1;
        }
        // A link takes precedence over an image URL. A collapsed row shows a text hint, and an
        // expanded row shows the action image in its place.
        if(typeFlag == 1){
            holder.actionLabelView.setText("Click to Open Link");
            holder.actionLabelView.setVisibility(isSelected?View.GONE:View.VISIBLE);
            holder.actionImageView.setVisibility(isSelected? View.VISIBLE:View.GONE);
        }
        else if(!notification.getImageUrl().equals("")){
            holder.actionLabelView.setText("Click to view Image");
            holder.actionLabelView.setVisibility(isSelected?View.GONE:View.VISIBLE);
            holder.actionImageView.setVisibility(isSelected? View.VISIBLE:View.GONE);
        }
        else{
            holder.actionLabelView.setVisibility(View.GONE);
        }

        // Only the text before the first '#' is shown, in both the collapsed body view and the
        // expanded title view.
        holder.bodyView.setText(data[0]);
        holder.expandedTitleView.setText(data[0]);

        holder.dateView.setText(notification.getDate());
        final String imageUrl = notification.getImageUrl();
        // The tag records which URL this view currently belongs to, so a download that finishes
        // after the view was rebound for another item is discarded.
        holder.actionImageView.setTag(imageUrl);

        if(isSelected){

            if(typeFlag == 1){
                holder.actionImageView.setImageResource(R.drawable.clickhere);

                holder.actionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For a link row, imageUrl holds the link target. Targets beginning with
                        // "ht" open in the in-app Browser through the "url" extra, and anything
                        // else goes to the system ACTION_VIEW handler. A target shorter than two
                        // characters makes substring throw StringIndexOutOfBoundsException.
                        if(imageUrl.substring(0,2).equals("ht")) {
                            Intent intent = new Intent(context, Browser.class);
                            intent.putExtra("url",imageUrl);
                            context.startActivity(intent);
                        }
                        else{
                            Uri uri = Uri.parse(imageUrl);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK lets this intent start an activity even when context is not
                            // an Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
                });
            }
            else if(!imageUrl.equals("")) {
                // Without a connection, only a toast appears, and neither a click handler nor a
                // download is set.
                if (hasNetwork()) {

                    holder.actionImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl));
                            context.startActivity(intent);
                        }
                    });

                    // A new download starts on every bind of the expanded row, including the
                    // rebinds triggered by taps on other rows.
                    new ImageLoadTask(imageUrl, holder.actionImageView).execute();
                } else {
                    Toast.makeText(context, "Please enable internet to view available image", Toast.LENGTH_SHORT).show();
                }
            }
        }

        holder.iconView.setColorFilter(Color.parseColor("#f40000"));

        // For an empty or null title, the initial view keeps whatever text it already had.
        if(!TextUtils.isEmpty(notification.getTitle())){
            holder.initialView.setText(Character.toString(notification.getTitle().charAt(0)).toUpperCase());

        }

    }

    /**
     * Fetches one bitmap on a background thread and delivers it to the UI thread through
     * onPostExecute.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>{

        private String imageUrl;
        private ImageView target;

        public ImageLoadTask(String imageUrl, ImageView target) {
            this.imageUrl = imageUrl;
            this.target = target;
        }

        /**
         * Any exception, such as a malformed URL or an IO failure, is printed and null is
         * returned. decodeStream also yields null for data it cannot decode, and the connection is
         * always disconnected in finally.
         */
        protected Bitmap downloadBitmap(Void... params){
            Bitmap bitmap = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(imageUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            catch (Exception exception){
                exception.printStackTrace();
            }
            finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap){
            super.onPostExecute(bitmap);
            // The bitmap is applied only while the view's tag still equals this task's URL. A null
            // bitmap from a failed download clears the image.
            if (imageUrl.equals(target.getTag())) target.setImageBitmap(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return downloadBitmap(params);
        }
    }
}
