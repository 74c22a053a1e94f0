/*
 * Shows the static activity_home layout; Main2Activity's navigate opens it for R.id.abt.
 */
package com.dratelor.yash.timetableditu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Welcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
