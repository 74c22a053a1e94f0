/*
 * Startup screen that confirms a working connection, downloads two lists and hands the timetable
 * list to ttListJson. onCreate checks for an active network, then runs a ConnectionTask that
 * fetches a fixed page; its "true" result starts two more tasks, one for the subject list and one
 * for the timetable list. Each task's text result reaches handleResult on the main thread, which
 * stores it in jsonData and in its own SharedPreferences file; the timetable result also opens the
 * next screen and closes this one. An empty or failed result shows a toast and closes the
 * activity.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the body of whichever task finished last; openTimetable and timetable pass it to
     * ttListJson as "json_data".
     */
    String jsonData;
    ConnectionTask subListTask, ttListTask, refreshTask;
    /**
     * Line buffer for the read loop in ConnectionTask.doInBackground; because it is a field, every
     * task of this activity shares it.
     */
    String currentLine;

    /**
     * Reports only that a network is connected, not that the internet is reachable, so onCreate
     * follows it with the "refresh" request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Saves the timetable list body under key "JSONList" in the preferences file of the same name;
     * commit writes before returning.
     */
    void saveJsonList(String ttList) {

        SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("JSONList", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("JSONList", ttList);
        editor.commit();

    }

    /**
     * Same as saveJsonList, for the subject list under "SubList".
     */
    void saveSubList(String subList) {

        SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("SubList", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SubList", subList);
        editor.commit();

    }


    public void showNoInternet() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("run", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Reads the shared "run" value, defaulting to 0; MyFirebaseMessagingService writes other
        // values into the same file.
        int run = sharedPreferences.getInt("run", 0);

        // With run at 2 the value becomes 1 and the whole task of activities closes with a
        // relaunch hint; with any other value only this activity finishes.
        if (run == 2) {
            editor.putInt("run", 1);
            editor.commit();
            Toast.makeText(this, "Internet not available! Please enable internet and relaunch the app", Toast.LENGTH_LONG).show();
            android.support.v4.app.ActivityCompat.finishAffinity(this);
            finish();
        } else {
            Toast.makeText(this, "Internet not available! Please enable internet", Toast.LENGTH_LONG).show();

            finish();
        }
    }


    public void startLoadingLists() {

        // Both tasks start one after the other; each ends in handleResult, which tells them apart
        // by their resolved request URL.
        subListTask = new ConnectionTask();
        subListTask.execute("sublist");
        ttListTask = new ConnectionTask();
        ttListTask.execute("ttlist");
    }


    public void openTimetable() {
        Intent intent = new Intent(MainActivity.this, ttListJson.class);
        intent.putExtra("json_data", jsonData);
        startActivity(intent);
        // Finishing removes the waiting screen from the back stack, unlike timetable, which leaves
        // this activity open.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The waiting layout stays up until a task result opens the timetable or finishes the
        // activity.
        setContentView(R.layout.waiting);

        if (isNetworkAvailable()) {
            refreshTask = new ConnectionTask();
            refreshTask.execute("refresh");
        } else {
            showNoInternet();
        }

    }


    /**
     * Runs one named request off the main thread: "refresh" checks reachability and returns "true"
     * or "false", while "sublist" and "ttlist" are replaced by their endpoint URLs and return the
     * trimmed response body, or null if the request throws.
     */
    class ConnectionTask extends AsyncTask<String, Void, String> {
        /**
         * After doInBackground this holds "refresh" or the resolved endpoint URL; handleResult
         * compares it against the timetable URL.
         */
        String request;

        @Override
        protected String doInBackground(String... params) {
            request = params[0];
            String result = null;
            if (request.equals("refresh")) {
                Log.v("MainActivity", "check");
                try {
                    HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // A 1.5 second connect limit keeps the check short; only HTTP 200 gives
                    // "true", and any I/O error gives "false".
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    result = String.valueOf((urlc.getResponseCode() == 200));
                    urlc.disconnect();
                } catch (IOException e) {
                    Log.e("MainActivity", "Error checking internet connection", e);
                    result = "false";
                }
            } else {
                // Any other request string is used directly as a URL.
                if (request.equals("sublist")) request = "http://data-host.example/sublist.php";
                else if (request.equals("ttlist")) request = "http://data-host.example/ttlist.php";
                HttpURLConnection con = null;
                try {
                    URL url = new URL(request);
                    con = (HttpURLConnection) url.openConnection();
                    InputStream is = con.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder sb = new StringBuilder();


                    while ((currentLine = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with newlines and the final trim drops the last one,
                        // so a blank body becomes an empty string and counts as a failure in
                        // handleResult.
                        sb.append(currentLine + "\n");
                    }
                    bufferedReader.close();
                    is.close();
                    result = sb.toString().trim();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection whether the read succeeded
                    // or threw.
                    if (con != null) con.disconnect();
                }

            }
            return result;
        }

        protected void handleResult(String result) {

            // Null comes from a failed list download and empty from a blank body; both close the
            // activity.
            if (result == null || result.equals("")) {
                Toast.makeText(MainActivity.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                jsonData = result;

                // Branch order matters: connectivity answers are matched first, then the timetable
                // URL, and anything else is saved as the subject list, so a "refresh" result never
                // reaches the save calls.
                if (result.equals("true")) {
                    startLoadingLists();

                } else if (result.equals("false")) {
                    showNoInternet();
                } else if (request.equals("http://data-host.example/ttlist.php")) {
                    saveJsonList(jsonData);
                    openTimetable();
                } else {
                    saveSubList(jsonData);
                }

            }


        }


        /**
         * Forwards to the base onProgressUpdate; nothing in this class publishes progress.
         */
        protected void handleProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }


    /**
     * Click handler that opens the timetable with the current jsonData and keeps this activity on
     * the back stack.
     */
    public void timetable(View view) {
        Intent intent = new Intent(MainActivity.this, ttListJson.class);
        intent.putExtra("json_data", jsonData);
        startActivity(intent);
    }


}
