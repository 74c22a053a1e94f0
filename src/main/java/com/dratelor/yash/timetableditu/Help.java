/*
 * Help and feedback screen. When the shared "user" preferences have "helpn" set to 1, onCreate
 * finishes this activity and opens Browser on the stored "help" address. Otherwise the feedback
 * form is prefilled with the saved name and class. submit validates the form, checks connectivity
 * and starts a FeedbackTask. The task posts the fields with the value from
 * MyFirebaseInstanceIDService.getInstanceId() on a background thread and, back on the UI thread,
 * shows the success text only for one exact server reply. The page button opens a social page, in
 * its installed app when possible.
 */
package com.dratelor.yash.timetableditu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Help extends AppCompatActivity {

    private TextView statusView;
    private LinearLayout feedbackLayout;
    private EditText nameField;
    private EditText classField;
    private EditText messageField;
    private EditText phoneField;
    String facebookUrl="https://www.facebook.com/examplepage";
    String facebookPageId="100000000000000";

    /**
     * True only when there is an active network that reports itself connected; when there is no
     * active network, the null result gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
 
    /**
     * getPackageInfo throws NameNotFoundException when that package is not installed, and the
     * plain web address is returned. With the app present, a version code of 3002850 or more gets
     * the facewebmodal link wrapping the web address. A code of 3002849 or less gets the page link
     * built from the numeric page id.
     */
    public String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + facebookUrl;
            } else { //older versions of fb app
                return "fb://page/" + facebookPageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookUrl;
        }
    }

    /**
     * finish is called before Browser starts, so this screen is removed and back from Browser does
     * not return here.
     */
    void openBrowser(String url)
    {
        finish();
        Intent i= new Intent(Help.this,Browser.class);
        i.putExtra("url",url);
        startActivity(i);
    }

    public void facebook(View view)
    {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        // This local shadows the field, which keeps the web address that getFacebookUrl wraps or
        // falls back to.
        String facebookUrl = getFacebookUrl(this);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
    }

    public void showSubmitSuccess()
    {
        // Replaces the form with the confirmation text on this screen instance.
        feedbackLayout.setVisibility(View.GONE);
        statusView.setText("Your request has been submitted successfully!!");
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        SharedPreferences preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
        int helpPage=preferences.getInt("helpn",0);
        String url=preferences.getString("help","http://www.facebook.com/examplepage");
        if(helpPage==1)
        {
          // onCreate carries on after this call, so the views below are still looked up and filled
          // on the finishing activity.
          openBrowser(url);
        }
        SharedPreferences shared = ( getSharedPreferences("user", Context.MODE_PRIVATE));
        String name = shared.getString("username", "");
        String classSection=shared.getString("clsec","");

        nameField = (EditText)findViewById(R.id.fname);
        classField = (EditText)findViewById(R.id.fclass);
        messageField = (EditText)findViewById(R.id.fmsg);
        phoneField = (EditText)findViewById(R.id.fphone);
        statusView = (TextView)findViewById(R.id.fdsend);
        feedbackLayout = (LinearLayout)findViewById(R.id.feedback);


        nameField.setText(name);
        classField.setText(classSection);
    }


    /**
     * Each required field is checked even after an earlier one fails, so every empty field shows
     * its error at once. Because of the trim, input of only spaces counts as empty. The phone is
     * optional and may be sent as an empty string.
     */
    public void submit(View view){
        String name = nameField.getText().toString().trim();
        boolean problem = false;
        if(name.equals("")) {
            nameField.setError("Name is Required");
            problem = true;
        }

        String clas = classField.getText().toString().trim();
        if(clas.equals("")) {
            classField.setError("Class is Required");
            problem = true;
        }

        String msg = messageField.getText().toString().trim();
        if(msg.equals("")) {
            messageField.setError("Message is Required");
            problem = true;
        }

        String phone = phoneField.getText().toString().trim();

        if(!problem){
            // Connectivity is checked only before starting; a network that drops mid-request ends
            // in the null branch of handleSubmitResult.
            if(isNetworkAvailable())
                (new FeedbackTask()).execute("1", name, clas, msg, phone);
            else
                Toast.makeText(Help.this, "Internet not available!!", Toast.LENGTH_SHORT).show();
        }
    }

    class FeedbackTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog;

        public FeedbackTask() {
            progressDialog = new ProgressDialog(Help.this);
        }

        /**
         * Expects the order used by submit: a "1" command, then name, class, message and phone;
         * any other command returns null. The list below adds them in a different order, but each
         * value goes under its own key.
         */
        protected String submitFeedback(String... params) {
            if(params[0].equals("1")) {
                String name = params[1];
                String clas = params[2];
                String msg = params[3];
                String phone = params[4];
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://backend.example/feedbackaccept.php");
                String insId = MyFirebaseInstanceIDService.getInstanceId();
                BasicNameValuePair paramName = new BasicNameValuePair("name", name);
                BasicNameValuePair paramClass = new BasicNameValuePair("clas", clas);
                BasicNameValuePair paramMsg = new BasicNameValuePair("msg", msg);
                BasicNameValuePair paramPhone = new BasicNameValuePair("phone", phone);
                BasicNameValuePair paramId = new BasicNameValuePair("fbinsid", insId);
                List<BasicNameValuePair> accountData = new ArrayList<>();
                accountData.add(paramName);
                accountData.add(paramMsg);
                accountData.add(paramClass);
                accountData.add(paramPhone);
                accountData.add(paramId);
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(accountData));
                    try {
                        HttpResponse response = httpClient.execute(httpPost);

                        HttpEntity responseEntity = response.getEntity();

                        InputStream responseStream = responseEntity.getContent();

                        InputStreamReader responseFull = new InputStreamReader(responseStream);

                        BufferedReader reader = new BufferedReader(responseFull);

                        StringBuilder responseStringBuilder = new StringBuilder();

                        String data = "";
                        // readLine drops line endings, so the success sentence followed by a
                        // newline still matches exactly in handleSubmitResult.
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
                    // Shuts the client down on every path, after the body has been read into the
                    // builder.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        protected void handleSubmitResult(String result) {
            // A null or empty reply only shows a toast and keeps the form open, so the user can
            // submit again.
            if (result != null && !result.equals("")) {
                Log.v("Help", result);
                // Any other text is treated as a failure, including the same sentence with
                // different case or extra words.
                if(result.equals("Your request has been accepted successfully"))
                {
                    showSubmitSuccess();
                } else
                    Toast.makeText(Help.this, "An Error Occured!! Please try again later", Toast.LENGTH_SHORT).show();
                // Dismissed on both branches, so the dialog does not outlive the request.
                progressDialog.dismiss();
            }
            else{
                Toast.makeText(Help.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

        protected void reportProgress(Void... progressCode) {
            super.onProgressUpdate(progressCode);
        }

        @Override
        protected String doInBackground(String... params) {
            return submitFeedback(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progressDialog.setMessage("Loading... Please Wait");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            reportProgress(values);
        }
    }
}
