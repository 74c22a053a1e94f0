/*
 * Shows assignment items in a RecyclerView, where tapping a row expands it, and lets class
 * representatives long-press a row to post that assignment to a server. Every bound row shares one
 * selectedPosition. A click flips it and calls notifyDataSetChanged, so all rows rebind with the
 * new expanded or collapsed state. A long press reads the "clrep" value from the "user"
 * preferences before opening a popup menu. Choosing send checks connectivity, starts a
 * SendAssignmentTask and stores the subject plus assignment text under "sentasg". The task posts a
 * form on a background thread and reports the reply with a toast on the main thread.
 */
package com.dratelor.yash.timetableditu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.transition.TransitionManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelor.yash.timetableditu.Attendence;
import com.dratelor.yash.timetableditu.R;
import com.dratelor.yash.timetableditu.model.AssignmentItem;
import com.dratelor.yash.timetableditu.utilities.AssignmentDbHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AssignmentAdapter extends RecyclerView.Adapter{

    /**
     * The caller's list is kept by reference, so getItemCount and bindViewHolder always read its
     * current contents.
     */
    private ArrayList<AssignmentItem> items;

    private AssignmentDbHelper helper;

    /**
     * Index of the single expanded row; -1 means no row is expanded.
     */
    private int selectedPosition = -1;

    /**
     * Overwritten on every bind, so it holds whichever holder was bound most recently.
     */
    AssignmentViewHolder currentHolder;

    /**
     * Used as the scene root for the delayed transition that animates expanding and collapsing.
     */
    private RecyclerView recyclerView;

    /**
     * Holds the most recent send task; each send replaces it with a new instance.
     */
    private SendAssignmentTask sendTask;

    private Context context;



    /**
     * Returns false when there is no active network, and true only when that network reports it is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the views of one asgitem row once, so binding does not search the view tree again.
     */
    public class AssignmentViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectText;
        public TextView assignmentText;
        public TextView timeText;
        public TextView expiryText;
        public LinearLayout container;
        public TextView senderText;

        public AssignmentViewHolder(View itemView) {

            super(itemView);

            subjectText = (TextView) itemView.findViewById(R.id.asgsub);
            assignmentText = (TextView)itemView.findViewById(R.id.assg);
            timeText = (TextView)itemView.findViewById(R.id.asgtime);
            expiryText = (TextView)itemView.findViewById(R.id.assgexp);
            container = (LinearLayout)itemView.findViewById(R.id.asgl);
            senderText = (TextView)itemView.findViewById(R.id.sender);
        }
    }

    public AssignmentAdapter(ArrayList<AssignmentItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        helper = new AssignmentDbHelper(context);
        this.recyclerView = recyclerView;
        this.context=context;

    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    public AssignmentViewHolder createAssignmentViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.asgitem, parent, false);
        return new AssignmentViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAssignmentViewHolder(parent,viewType);
    }

    /**
     * Builds the long-press menu for one item; the listener captures that item so the chosen
     * action sends the right assignment.
     */
    public void showPopupMenu(View v, final AssignmentItem assignmentItem) {

        PopupMenu popup = new PopupMenu(context, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new Attendence();
                switch (item.getItemId()) {

                    case R.id.sendasg:

                        // Without a connection nothing is sent and the preference is left
                        // unchanged.
                        if (isNetworkAvailable()) {
                            // A new task is created each time because an AsyncTask instance can be
                            // executed only once.
                            sendTask = new SendAssignmentTask();
                            // Argument order is the command "send", then subject, assignment and
                            // submit date, matching message[0] to message[3] in sendAssignment.
                            sendTask.execute("send", assignmentItem.getSubject(), assignmentItem.getAssignment(), assignmentItem.getSubmitDate());
                            SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Stores the two strings joined with no separator, e.g. subject
                            // "Maths" and assignment "Ex 3" give "MathsEx 3". It is written right
                            // after execute, before any reply, so it is saved even if the send
                            // later fails.
                            editor.putString("sentasg", assignmentItem.getSubject() + assignmentItem.getAssignment());
                            editor.commit();
                        }

                        else
                            Toast.makeText(context, "Internet not available! Please enable internet", Toast.LENGTH_LONG).show();

                        break;

                }
                // Returns true for every menu item, so each click counts as handled.
                return true;
            }
        });
        // The menu resource must be inflated before show, or the popup has no items.
        popup.inflate(R.menu.sendasg);

        popup.show();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AssignmentViewHolder) holder,position);
    }

    /**
     * Sets row visibility from selectedPosition. For example, with selectedPosition 2, row 2 shows
     * expiryText and hides assignment and sender, while every other row does the reverse.
     */
    public void bindViewHolder(final AssignmentViewHolder holder, final int position){
        currentHolder=holder;
        final AssignmentItem assignmentItem = items.get(position);
        // Captured at bind time, so the click toggles below stay correct only because every change
        // triggers a full rebind.
        final boolean selected = (position == selectedPosition);
        holder.expiryText.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.assignmentText.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.senderText.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.itemView.setActivated(selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on an expanded row resets the index to -1, and a click on any other row
                // expands it, which collapses the previous one.
                selectedPosition = selected ? -1 : position;
                // The transition must begin before notifyDataSetChanged so the visibility changes
                // from the rebind are animated.
                TransitionManager.beginDelayedTransition(recyclerView);
                notifyDataSetChanged();
            }
        });
        holder.subjectText.setText(assignmentItem.getSubject());
        holder.assignmentText.setText(assignmentItem.getAssignment());
        holder.expiryText.setText(assignmentItem.getAssignment());
        holder.timeText.setText(assignmentItem.getSubmitDate());
        holder.senderText.setText(assignmentItem.getSender());
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    String clrep = preferences.getString("clrep", "NO");
                    // Only "YES" or "YES1" open the menu; a missing value defaults to "NO".
                    // Returning false leaves the long press unhandled.
                    if (clrep.equals("YES") || clrep.equals("YES1")) {
                        showPopupMenu(view, assignmentItem);
                        return true;
                    }
                    return false;
                }
        });
        // Repeats the item-view toggle so that taps landing on the container also expand or
        // collapse the row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = selected ? -1 : position;
                TransitionManager.beginDelayedTransition(recyclerView);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A raw AsyncTask whose parameters are cast to String and whose result is the server reply or
     * null.
     */
    class SendAssignmentTask extends AsyncTask{

        /**
         * Built from the adapter's context when the task object is created; it is shown in
         * onPreExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);
        HttpPost request;

        String response = "";

        /**
         * Acts only when message[0] is "send", then reads "table" and "email" from preferences,
         * with "" as the default for each. It returns null for any other command or any caught
         * failure.
         */
        protected String sendAssignment(String... message) {

            if (message[0].equals("send")) {
                String title = message[1];
                String messageBody = message[2];
                String datetime = message[3];

                SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                String table = preferences.getString("table", "");
                String email = preferences.getString("email", "");
                HttpClient httpClient = new DefaultHttpClient();

                // Stored in a field so handleResult can abort it when the reply is not a success.
                request = new HttpPost("http://timetable.example/fcm/SendAssignment.php");
                BasicNameValuePair tablePair = new BasicNameValuePair("table", table);
                BasicNameValuePair titlePair = new BasicNameValuePair("title", title);
                BasicNameValuePair messagePair = new BasicNameValuePair("message", messageBody);
                // The stored email is sent under the form field "image".
                BasicNameValuePair imagePair = new BasicNameValuePair("image", email);
                BasicNameValuePair updatePair = new BasicNameValuePair("update", "assignment");
                BasicNameValuePair datetimePair = new BasicNameValuePair("datetime", datetime);

                // The pairs are encoded into the form body in the order they are added.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(tablePair);
                nameValuePairList.add(titlePair);
                nameValuePairList.add(messagePair);
                nameValuePairList.add(imagePair);
                nameValuePairList.add(updatePair);
                nameValuePairList.add(datetimePair);

                try {
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    request.setEntity(urlEncodedFormEntity);
                    try {
                        HttpResponse httpResponse = httpClient.execute(request);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;

                        // readLine strips line breaks, so a reply spanning several lines is joined
                        // with no separator.
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        return stringBuilder.toString();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after the return as well, so the connection manager is shut down after
                    // every attempt.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return null;
        }

        protected void handleResult(String result) {
            // Null and empty replies take the same path; only the exact reply "sent[]" counts as
            // success.
            if (result != null&&!result.equals("")) {
                Log.v("AssignmentAdapter", result);
                if (result.equals("sent[]"))
                    Toast.makeText(context, "Assignment Sent", Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(context, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                    request.abort();
                }
                progressDialog.dismiss();
            } else {
                Toast.makeText(context, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                request.abort();
            }
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Arrays.copyOf with String[].class turns the Object[] parameters into a String[]; a
            // non-String argument would raise ArrayStoreException.
            return sendAssignment(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so the toasts and the dialog dismissal are called from the
            // UI thread.
            handleResult((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts.
            progressDialog.show();
            progressDialog.setMessage("Sending... Please Wait");

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[])values);
        }

        protected void updateProgress(Void... progress) {

            super.onProgressUpdate(progress);
        }

    }

}
