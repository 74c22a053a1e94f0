/*
 * Lets the signed-in user apply for class-representative rights against a backend and remembers
 * the outcome in the shared "user" preferences. onCreate reads the stored "clrep" flag. For "YES"
 * or "YES1" it hides the request button and form and shows the status text; otherwise the logincr
 * handler starts a LoginTask. The task shows a progress dialog and posts the stored email, pass
 * and table values as form fields on a background thread. Back on the UI thread, "right" stores
 * "YES1" and switches the views, "wrong" shows a refusal, and anything else reports a network
 * error.
 */
package com.dratelor.yash.timetableditu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ClassRepresentative extends AppCompatActivity {

    TextView clrepStatusView;
    TextView emailView;
    LinearLayout clrepLayout;
    Button clrepButton;
    public void help(View view)
    {
        Intent i = new Intent(this, Help.class);
        startActivity(i);
    }

    /**
     * commit saves synchronously, so on the next launch onCreate finds "YES1" and starts in the
     * granted state.
     */
    public void showClassRepSuccess() {
        SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("clrep", "YES1");
        editor.commit();
        clrepButton.setVisibility(View.GONE);
        clrepLayout.setVisibility(View.GONE);
        clrepStatusView.setVisibility(View.VISIBLE);
        Snackbar.make(findViewById(R.id.clrep), "Congratulations! Now You can send your assignments to your classmates.", Snackbar.LENGTH_LONG).show();
    }

    public void logincr(View view) {
        (new LoginTask()).execute("login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_representative);
        emailView = (TextView) findViewById(R.id.username);
        clrepButton=(Button)findViewById(R.id.button7);
        clrepStatusView=(TextView)findViewById(R.id.yesclrep);
        clrepLayout=(LinearLayout)findViewById(R.id.clasrep);
        SharedPreferences user = getSharedPreferences("user", Context.MODE_PRIVATE);
        String clrep= user.getString("clrep", "NO");
        if(clrep.equals("YES") || clrep.equals("YES1")) {
            clrepButton.setVisibility(View.GONE);
            clrepLayout.setVisibility(View.GONE);
            clrepStatusView.setVisibility(View.VISIBLE);
        }
        String email = user.getString("email", "");
        emailView.setText(email);
    }

    /**
     * Declared with a raw AsyncTask type, so doInBackground receives Object[] and onPostExecute an
     * Object; the overrides convert these back to a String array and a String.
     */
    class LoginTask extends AsyncTask
    {
        ProgressDialog progressDialog;
        String message;

        public LoginTask() {
            message = "";
            progressDialog = new ProgressDialog(ClassRepresentative.this);
        }

        /**
         * Only the "login" command does any work; any other first argument skips the request and
         * returns null. Each form value comes straight from preferences and defaults to an empty
         * string when missing.
         */
        protected String login(String... params) {
            if(params[0].equals("login")) {
                SharedPreferences shared = ( getSharedPreferences("user", Context.MODE_PRIVATE));
                String email = shared.getString("email", "");
                String pass = shared.getString("pass", "");
                String table = shared.getString("table", "");
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://backend.example/clreplogin.php");
                String insId = MyFirebaseInstanceIDService.getInstanceId();
                BasicNameValuePair paramPass = new BasicNameValuePair("pass", pass);
                BasicNameValuePair paramEmail = new BasicNameValuePair("email", email);
                BasicNameValuePair paramTable = new BasicNameValuePair("tab", table);
                List<BasicNameValuePair> accountData = new ArrayList<>();
                accountData.add(paramPass);
                accountData.add(paramEmail);
                accountData.add(paramTable);
                try {
                    // The outer catch covers building the form entity, and the inner catches cover
                    // sending and reading. Every failure falls through to return null.
                    httpPost.setEntity(new UrlEncodedFormEntity(accountData));
                    try {
                        HttpResponse response = httpClient.execute(httpPost);

                        HttpEntity responseEntity = response.getEntity();

                        InputStream responseStream = responseEntity.getContent();

                        InputStreamReader responseFull = new InputStreamReader(responseStream);

                        BufferedReader reader = new BufferedReader(responseFull);

                        StringBuilder responseStringBuilder = new StringBuilder();

                        String data = "";
                        // readLine drops line endings, so a body of "right" followed by a newline
                        // becomes exactly "right" and passes the check in handleLoginResult; a
                        // body on several lines is joined with no separator.
                        while ((data = reader.readLine()) != null) {
                            responseStringBuilder.append(data);
                        }

                        return responseStringBuilder.toString();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including after the return above, whose value has
                    // already been read fully into the builder.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        protected void handleLoginResult(String result) {
            // A null or empty reply, whether from a failed request or an empty body, closes this
            // screen after the toast; any non-empty reply keeps it open.
            if (result != null && !result.equals("")) {
                Log.v("ClassRepresentative", result);
                if (result.equals("right")) {
                    showClassRepSuccess();
                }
                else if (result.equals("wrong"))
                {
                    Snackbar.make(findViewById(R.id.clrep), "Sorry! You are currently not allowed to use this feature", Snackbar.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(ClassRepresentative.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();

                // Dismissed on both branches, so the dialog does not outlive the request.
                progressDialog.dismiss();
            }
            else{
                Toast.makeText(ClassRepresentative.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                finish();
            }
        }

        protected void reportProgress(Void... progressCode) {
            super.onProgressUpdate(progressCode);
        }

        @Override
        protected String doInBackground(Object[] params) {
            // Copies the arguments into a String array; execute("login") supplies one String, and
            // a non-String element would make the copy throw ArrayStoreException.
            String[] strings =  Arrays.copyOf(params,params.length,String[].class);
            return login(strings);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLoginResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the dialog is up while the
            // request is in flight.
            progressDialog.show();
            progressDialog.setMessage("Logging in... Please Wait");
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Forwarded to the base implementation; nothing here displays progress.
            reportProgress((Void[])values);
        }
    }
}
