/*
 * Fetches another class's timetable from the server in the background and hands it to TabView2 for
 * display. onCreate starts TableTask with the table name from the tab_na extra. The task reads the
 * whole response on a worker thread, then on the main thread either opens TabView2 with the JSON
 * and the class title or shows a network error toast. In both cases it closes this activity.
 */
package com.dratelor.yash.timetableditu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TimeTable extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_view2);
        setTitle(getIntent().getStringExtra("clas"));
        new TableTask().execute(getIntent().getStringExtra("tab_na"));
    }

    class TableTask extends AsyncTask<String, Void, String> {         // downloads another class's timetable json

        protected String doInBackground(String... args) {
            HttpURLConnection httpGet = null;
            try {
                // The table name is appended to the query as given, without encoding.
                URL tableURL = new URL("http://timetable-server.example/jsontable.php?" + "table=" + args[0]);
                httpGet = (HttpURLConnection) tableURL.openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpGet.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                bufferedReader.close();
                // Lines are rejoined with newlines and the ends trimmed, so a blank body becomes
                // the empty string that onPostExecute treats as a failure.
                return sb.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpGet != null) httpGet.disconnect();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            if (result != null && !result.equals("")) {
                Intent intent = new Intent(TimeTable.this, TabView2.class);
                intent.putExtra("json_data", result);
                intent.putExtra("clas", getIntent().getStringExtra("clas"));
                startActivity(intent);
            } else {
                Toast.makeText(TimeTable.this, "Network Error! Please Try Again", Toast.LENGTH_SHORT).show();
            }
            // Finishing in both branches keeps this placeholder screen out of the back stack.
            finish();
        }
    }
}
