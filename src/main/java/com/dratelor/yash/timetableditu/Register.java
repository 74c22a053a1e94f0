/*
 * Registers or logs in a user for a chosen class table and then loads that table's JSON before
 * moving to Settings. onCreate reads the table name, class, section and year from the intent
 * extras, stores the table and class label in the "user" preferences, and prefills the form with
 * any stored name, email and password. register and login validate the three fields, save them,
 * and start a RegisterTask whose first argument selects the job: "1" registers, "3" logs in, "2"
 * fetches the timetable JSON. onPostExecute chains the steps: a "done" or "tt" reply starts a
 * table fetch, error replies mark the form fields, and any other non-empty reply is saved as the
 * timetable and opens Settings with it.
 */
package com.dratelor.yash.timetableditu;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.TextView;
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

public class Register extends AppCompatActivity {

    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText nameEditText;


    /**
     * Shared loop variable for reading response lines in the table-fetch branch.
     */
    String lastLine;
    /**
     * Copied from the intent extras in onCreate and later sent in the registration form as clas,
     * sec and year.
     */
    String className, section, year;
    /**
     * Written by every onPostExecute, even with null, and passed to Settings as "json_data" by
     * openSettings.
     */
    String result;
    /**
     * Table name from the "tab" extra; it selects which timetable JSON is fetched and is sent with
     * both register and login requests.
     */
    String tab;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Only overwrites the stored JSON; unlike the refresh screen it does not touch the "run"
     * counter.
     */
    void saveJson(String strJson) {                 //method to save the json string
        SharedPreferences preferences = getSharedPreferences("JSON", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("JSON", strJson);
        editor.commit();
    }

    /**
     * Fetches the table named by the tab field; it is the follow-up after a "done" registration
     * reply.
     */
    public void loadTable() {
            if (isNetworkAvailable())
                new RegisterTask().execute("2", tab);
            else {
                Toast.makeText(Register.this, "Internet not available!!", Toast.LENGTH_SHORT).show();
            }

    }


    /**
     * All three fields are checked before returning so every empty one shows its error at once,
     * not just the first.
     */
    public void login(View view) {
        boolean hasError = false;
        emailEditText = (EditText) findViewById(R.id.remail);
        String email = emailEditText.getText().toString().trim();
        if (email.equals("")) {
            emailEditText.setError("Username is Required");
            hasError = true;
        }
        passwordEditText = (EditText) findViewById(R.id.rpassword);
        String password = passwordEditText.getText().toString().trim();
        if (password.equals("")) {
            passwordEditText.setError("Password is Required");
            hasError = true;
        }


        nameEditText = (EditText) findViewById(R.id.rname);
        String name = nameEditText.getText().toString().trim();
        if (name.equals("")) {
            nameEditText.setError("Name is Required");
            hasError = true;
        }

        // Credentials are saved before the network check, so they are kept and prefilled next time
        // even when the device is offline.
        if (!hasError) {
            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("email", email);
            editor.putString("pass", password);
            editor.putString("username", name);
            editor.commit();

            // The table name travels as args[3], but the login branch reads the tab field
            // directly.
            if (isNetworkAvailable())
                new RegisterTask().execute("3", email, password, tab);
            else {
                Toast.makeText(Register.this, "Internet not available!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // getExtras() is null for an intent without extras, so this screen must be started with
        // "tab", "cla", "sec" and "yr" present.
        tab = getIntent().getExtras().getString("tab");
        className = getIntent().getExtras().getString("cla");
        section = getIntent().getExtras().getString("sec");
        year = getIntent().getExtras().getString("yr");

        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("table", tab);
        // Stored label has spaces around the dash ("A - 2"), while the on-screen label below uses
        // "A-2".
        editor.putString("clsec", className +" - " + section);
        editor.commit();

        // Values saved by an earlier register or login attempt are read back to prefill the form;
        // first use gives empty fields.
        String username = preferences.getString("username", "");
        String email = preferences.getString("email", "");
        String pass = preferences.getString("pass", "");

        EditText nameField = (EditText) findViewById(R.id.rname);
        EditText emailField = (EditText) findViewById(R.id.remail);
        EditText passField = (EditText) findViewById(R.id.rpassword);

        nameField.setText(username);
        emailField.setText(email);
        passField.setText(pass);

        TextView classView = (TextView) findViewById(R.id.regclas);
        classView.setText(className +"-"+ section);
        TextView yearView = (TextView) findViewById(R.id.regsec);
        yearView.setText(year + " year");
    }



    /**
     * Same validation as login, in a different order; every empty field is flagged before the
     * request is skipped.
     */
    public void register(View view) {
        boolean hasError = false;
        emailEditText = (EditText) findViewById(R.id.remail);
        String email = emailEditText.getText().toString().trim();
        if (email.equals("")) {
            emailEditText.setError("Username is Required");
            hasError = true;
        }



        nameEditText = (EditText) findViewById(R.id.rname);
        String name = nameEditText.getText().toString().trim();
        if (name.equals("")) {
            nameEditText.setError("Name is Required");
            hasError = true;
        }

        passwordEditText = (EditText) findViewById(R.id.rpassword);
        String password = passwordEditText.getText().toString().trim();
        if (password.equals("")) {
            passwordEditText.setError("Password is Required");
            hasError = true;
        }

        if (!hasError) {
            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("username", name);
            editor.putString("email", email);
            editor.putString("pass", password);
            editor.commit();

            // className and section are passed but doInBackground reads the fields for them; only
            // name, email and password are taken from args.
            if (isNetworkAvailable())
                new RegisterTask().execute("1", name, email, password, className, section);
            else {
                Toast.makeText(Register.this, "Internet not available!!", Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Moves the "run" counter from 2 to 3 only; any other value is left unchanged before Settings
     * opens.
     */
    public void openSettings() {
        SharedPreferences preferences = getSharedPreferences("run", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int run = preferences.getInt("run", 1);
        if(run==2)
        {
            editor.putInt("run", 3);
            editor.commit();
        }


        Intent intent = new Intent(this, Settings.class);
        // Called only from onPostExecute after a non-code reply, so result here is the timetable
        // JSON just saved.
        intent.putExtra("json_data", result);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Unlike loadTable there is no network check; offline, the fetch throws, returns null and
     * onPostExecute shows the network error toast.
     */
    public void skip(View v) {
        new RegisterTask().execute("2", tab);
    }

    /**
     * args[0] chooses the job: "1" registration form, "3" login form, "2" table JSON fetch with
     * args[1] as the table name; any other value returns null. Each instance shows its own
     * progress dialog from onPreExecute until onPostExecute dismisses it.
     */
    class RegisterTask extends AsyncTask<String, Void, String> {         // asynctask to register, log in or load timetable json
        ProgressDialog progressDialog;

        RegisterTask() {
            super();
            // The dialog is bound to this activity, so the task must be created while Register is
            // alive.
            progressDialog = new ProgressDialog(Register.this);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The message is set after show(); the dialog updates its text while already visible.
            progressDialog.show();
            progressDialog.setMessage("Loading... Please Wait");
        }

        protected String doInBackground(String... args) {

            if (args[0].equals("1")) {
                String username = args[1];
                String email = args[2];
                String pass = args[3];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://timetable-server.example/regis.php");
                // The messaging token is sent as "fbinsid" so the server gets it with the new
                // account.
                String regid = MyFirebaseInstanceIDService.getToken();

                BasicNameValuePair nameBasicNameValuePair = new BasicNameValuePair("name", username);
                BasicNameValuePair passPair = new BasicNameValuePair("pass", pass);

                BasicNameValuePair emailBasicNameValuePair = new BasicNameValuePair("email", email);
                // Class, section, year and table come from the activity fields set in onCreate,
                // not from the task arguments.
                BasicNameValuePair clasPair = new BasicNameValuePair("clas", className);
                BasicNameValuePair secPair = new BasicNameValuePair("sec", section);
                BasicNameValuePair yrPair = new BasicNameValuePair("year", year);
                BasicNameValuePair tablePair = new BasicNameValuePair("tab", tab);
                BasicNameValuePair fbinsidPair = new BasicNameValuePair("fbinsid", regid);

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(nameBasicNameValuePair);
                nameValuePairList.add(passPair);
                nameValuePairList.add(emailBasicNameValuePair);
                nameValuePairList.add(clasPair);
                nameValuePairList.add(secPair);
                nameValuePairList.add(yrPair);
                nameValuePairList.add(tablePair);
                nameValuePairList.add(fbinsidPair);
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

                        // Lines are joined without separators, so a reply such as "done_..."
                        // arrives as one string for the underscore split.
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
                    // Runs after both a returned reply and a caught exception, releasing the
                    // client's connections either way.
                    httpClient.getConnectionManager().shutdown();
                }

            }else if (args[0].equals("3")) {
                // Only email and password come from args; the table name is taken from the tab
                // field.
                String email = args[1];
                String pass = args[2];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://timetable-server.example/login.php");
                String regid = MyFirebaseInstanceIDService.getToken();

                BasicNameValuePair passPair = new BasicNameValuePair("pass", pass);

                BasicNameValuePair emailPair = new BasicNameValuePair("email", email);
                BasicNameValuePair tablePair = new BasicNameValuePair("tab", tab);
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
                    httpClient.getConnectionManager().shutdown();
                }

            }
            else if (args[0].equals("2")) {
                // The table name is appended to the query unencoded, so it must already be
                // URL-safe.
                String table = args[1];
                String url = "http://timetable-server.example/jsontable.php?" + "table=" + table;
                URL tableURL = null;
                HttpURLConnection httpGet = null;
                try {

                    tableURL = new URL(url);
                    httpGet = (HttpURLConnection) tableURL.openConnection();
                    InputStream inputStream = httpGet.getInputStream();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();

                    // A "\n" is added after each line and the final trim drops the trailing one,
                    // keeping the JSON lines intact.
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
            // Reached after a caught exception or an unknown job code; onPostExecute turns null
            // into a network error toast.
            return null;
        }


        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(String result) {
            // Stored before the check, so a failed task leaves null in the field.
            Register.this.result = result;
            if (result != null && !result.equals("")) {
                // The reply code is the text before the first underscore; a body with no
                // underscore is compared as a whole.
                String arr[] = result.split("_");
                Log.v("Register",  result);
                // "done" means the account was created, so the table fetch starts and shows its
                // own dialog before this one is dismissed below.
                if (arr[0].equals("done")) {
                    loadTable();
                } else if (arr[0].equals("already")) {
                    Toast.makeText(Register.this, "User Already Exist!! Please Login", Toast.LENGTH_SHORT).show();
                    // emailEditText is assigned in register or login; replies reaching this path
                    // come from those requests.
                    emailEditText.setError("This Username Already Exist");

                } else if (arr[0].equals("tt"))
                    fetchTable(result);
                else if (arr[0].equals("wrong")) {
                    // Both fields are marked because the reply does not say which credential
                    // failed.
                    emailEditText.setError("Wrong Username or Password");
                    passwordEditText.setError("Wrong Username or Password");
                } else {
                    // Anything that is not a known code is treated as timetable JSON, saved, and
                    // shown next in Settings.
                    saveJson(Register.this.result);
                    openSettings();
                }
                // Dismissed after the branch so a follow-up fetch started above briefly overlaps
                // with this dialog.
                progressDialog.dismiss();
            } else {
                Toast.makeText(Register.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

        /**
         * Starts a table fetch for the given name only when a network is active; otherwise a toast
         * is shown and no task runs.
         */
        public void fetchTable(String tabName) {
            if (isNetworkAvailable())
                new RegisterTask().execute("2", tabName);
            else {
                Toast.makeText(Register.this, "Internet not available!!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
