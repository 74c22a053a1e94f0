/*
 * Refreshes the cached timetable data when the app starts this screen, then hands over to
 * Main2Activity. onCreate first checks for an active network, then runs a DataFetchTask that
 * probes a fixed external page; its "true" result triggers loadData, which starts three further
 * tasks for the timetable JSON, the subject list and a login. Each task's onPostExecute looks at
 * its own result: the subject list is saved and opens the main screen, timetable JSON is saved to
 * the "JSON" preferences, and login replies are only logged. A "false" probe or no network shows a
 * toast and opens Main2Activity with a "refresh" extra, while a null or empty result shows a
 * network error and finishes the activity.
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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RefreshData extends AppCompatActivity {

    /**
     * Loop variable for reading response lines, shared by every DataFetchTask because it is a
     * field of the activity.
     */
    String lastLine;
    /**
     * Holds the most recent non-empty task result; onPostExecute writes it before saving so the
     * save methods read this copy.
     */
    String result;

    /**
     * getActiveNetworkInfo returns null when no network is active, so the null check comes first
     * and a present but disconnected network also counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stores the timetable JSON under key "JSON" in the "JSON" preferences, then moves the "run"
     * counter from 6 to 5 if it is at 6; any other value is left as it is, and the default 1 is
     * never written.
     */
    void saveJson(String strJson) {                 //method to save the json string
        SharedPreferences preferences = getSharedPreferences("JSON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("JSON", strJson);
        editor.commit();
        preferences = getSharedPreferences("run", Context.MODE_PRIVATE);
        editor = preferences.edit();
        int run = preferences.getInt("run", 1);
        if(run==6)
            editor.putInt("run", 5);
        editor.commit();
    }

    void saveSubList(String strJson) {                 //method to save the json string
        SharedPreferences preferences = getSharedPreferences("SubList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SubList", strJson);
        editor.commit();
    }

    /**
     * Starts three independent tasks with the saved table name, "sublist" and "login" plus the
     * table name; each handles its own result in onPostExecute, so they can finish in any order.
     * An empty stored table name still goes through the table branch with an empty table
     * parameter.
     */
    void loadData() {
        SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userTable = pref.getString("table", "");

        new DataFetchTask().execute(userTable);
        new DataFetchTask().execute("sublist");
        new DataFetchTask().execute("login", userTable);
    }

    /**
     * CLEAR_TASK together with NEW_TASK clears the existing task so Main2Activity becomes its root
     * and back does not return to this screen.
     */
    void openMainActivity() {
        Intent mainIntent = new Intent(this, Main2Activity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);

    }

    /**
     * The "run" counter only chooses the toast text: 6 means the update is reported as postponed;
     * the editor is created but nothing is written.
     */
    void showOfflineMessage() {
        SharedPreferences preferences = getSharedPreferences("run", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int run = preferences.getInt("run", 1);
        if(run==6)
        {
            Toast.makeText(RefreshData.this, "Network Unavailable, Data Update has been postponed to next app restart", Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(RefreshData.this, "Network Unavailable", Toast.LENGTH_LONG).show();

        // Unlike openMainActivity, this start keeps the current task and marks the launch with
        // "refresh" = 1 for Main2Activity.
        Intent mainIntent = new Intent(this, Main2Activity.class);
        mainIntent.putExtra("refresh", 1);
        startActivity(mainIntent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                setContentView(R.layout.waiting);

        // The network check happens before any task so an offline device goes straight to the
        // offline message without a request.
        if (isNetworkAvailable()) {
            new DataFetchTask().execute("refresh");
        } else {
            showOfflineMessage();
        }
    }

    /**
     * args[0] picks the job: "sublist", "refresh" and "login" are fixed words, and any other value
     * is taken as a table name. Every branch that fails with an exception falls through to return
     * null, which onPostExecute turns into a "Network Error" toast and finish().
     */
    class DataFetchTask extends AsyncTask<String, Void, String> {         // asynctask to check the connection, log in, or load timetable json or subject list json

        /**
         * Set only in the sublist branch; the table branch declares its own local url, so
         * onPostExecute can use this field to recognise a subject-list result.
         */
        String url = "";

        DataFetchTask() {
            super();
        }
        protected void onPreExecute(){
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {


            if (args[0].equals("sublist")) {
                Log.v("RefreshData", "sublist");
                URL tableURL = null;
                HttpURLConnection httpGet = null;
                try {
                    url = "http://timetable-server.example/sublist.php";
                    tableURL = new URL(url);
                    httpGet = (HttpURLConnection) tableURL.openConnection();
                    InputStream inputStream = httpGet.getInputStream();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();

                    // Each line gets a "\n" appended, and the final trim removes the trailing one,
                    // so a two-line body "a", "b" comes back as "a\nb".
                    while ((lastLine = bufferedReader.readLine()) != null) {
                        sb.append(lastLine + "\n");
                    }
                    bufferedReader.close();
                    inputStream.close();

                    String jsonString = sb.toString();
                    jsonString = jsonString.trim();
                    return jsonString;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (httpGet != null) httpGet.disconnect();
                }
            }
            else if(args[0].equals("refresh"))
            {
                Log.v("RefreshData", "check");
                try {
                    // A plain reachability probe: the result is "true" only when the response code
                    // is exactly 200, so redirects or errors produce "false".
                    final URL url = new URL("http://www.google.com");
                    final HttpURLConnection urlc = (HttpURLConnection) url
                            .openConnection();
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // 1500 ms bounds only the connect phase; reading the response code has no
                    // timeout set here.
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    final String response = String.valueOf(urlc.getResponseCode() == 200);
                    urlc.disconnect();
                    return response;
                } catch (IOException e) {
                    Log.e("RefreshData", "Error checking internet connection", e);
                }

                // An IOException in the probe also yields "false", so onPostExecute treats it as
                // being offline rather than as a network error.
                return "false";
            }
            else if(args[0].equals("login"))
            {
                // The credentials and table come from the "user" preferences saved at
                // registration, and the table name is also passed in as args[1] by loadData.
                SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                String email = preferences.getString("email", "");
                String password = preferences.getString("pass", "");
                String myTable = args[1];
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://timetable-server.example/login.php");
                // The messaging token is sent as "fbinsid" with the login form.
                String regid = MyFirebaseInstanceIDService.getToken();

                BasicNameValuePair passPair = new BasicNameValuePair("pass", password);

                BasicNameValuePair emailPair = new BasicNameValuePair("email", email);
                BasicNameValuePair tablePair = new BasicNameValuePair("tab", myTable);
                BasicNameValuePair fbinsidPair = new BasicNameValuePair("fbinsid", regid);

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(passPair);
                nameValuePairList.add(emailPair);
                nameValuePairList.add(fbinsidPair);
                nameValuePairList.add(tablePair);
                try {
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;

                        // Lines are joined without separators here, unlike the JSON branches, so
                        // the reply is read as one flat string.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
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
                    // The finally block shuts the client down both after a successful return and
                    // after a caught exception.
                    httpClient.getConnectionManager().shutdown();
                }

            }
            else {
                Log.v("RefreshData", "table");
                String table = args[0];
                // The table name is concatenated into the query string without encoding, so it
                // must already be URL-safe.
                String url = "http://timetable-server.example/jsontable.php?" + "table=" + table;
                URL tableURL = null;
                HttpURLConnection httpGet = null;
                try {

                    tableURL = new URL(url);
                    httpGet = (HttpURLConnection) tableURL.openConnection();
                    InputStream inputStream = httpGet.getInputStream();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();

                    while ((lastLine = bufferedReader.readLine()) != null) {
                        sb.append(lastLine + "\n");
                    }
                    bufferedReader.close();
                    inputStream.close();

                    String jsonString = sb.toString();
                    jsonString = jsonString.trim();
                    return jsonString;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (httpGet != null) httpGet.disconnect();
                }
            }
            // Reached only after a caught exception in a branch that has no return of its own; the
            // caller treats null as a network error.
            return null;
        }


        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(String result) {

            // Null and the empty string both go to the error branch that toasts and finishes the
            // activity.
            if (result != null && !result.equals("")) {
                RefreshData.this.result = result;
                Log.v("RefreshData", result);
                // Replies are classified by the text before the first underscore: a reply "tt_x"
                // gives "tt", and a body with no underscore keeps its whole text in arr[0].
                String arr[] = result.split("_");
                // Probe results come first, then the subject list by its URL, and only then login
                // codes; anything left over is stored as timetable JSON.
                if(arr[0].equals("true"))
                    loadData();
                else if(arr[0].equals("false"))
                    showOfflineMessage();
                else if(url.equals("http://timetable-server.example/sublist.php")) {
                    // Opening the main screen is tied to the subject-list result, not to the
                    // timetable save.
                    saveSubList(RefreshData.this.result);
                    openMainActivity();
                }
                else{
                    // Login replies are only logged here; no state changes for "tt" or "wrong".
                    if(arr[0].equals("tt"))
                    {
                        Log.v("Login", "Successful");
                    }
                    else if(arr[0].equals("wrong"))
                    {
                        Log.v("Login", "Unsuccessful");
                    }
                    else {
                        // Any reply that is not a probe result, the subject list or a login code
                        // is assumed to be timetable JSON.
                        saveJson(RefreshData.this.result);
                    }

                }
            } else {
                Toast.makeText(RefreshData.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                RefreshData.this.finish();
            }
        }
    }
}
