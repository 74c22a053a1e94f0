/*
 * Works out an attendance percentage from two typed counts when calculate runs. It also reports
 * how many classes can be missed while staying at 75%, or how many more must be attended to reach
 * it.
 */
package com.dratelor.yash.timetableditu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AttendanceCalculator extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_calculator);
    }

    public void calculate(View view) {
        EditText attendedField = (EditText) findViewById(R.id.catt);
        EditText totalField = (EditText) findViewById(R.id.ctot);
        TextView result = (TextView) findViewById(R.id.cresult);
        String attended = attendedField.getText().toString().trim();
        String total = totalField.getText().toString().trim();
        if (attended.equals("") || total.equals("")) {
            result.setText("Enter attended and total classes");
            return;
        }
        int att = Integer.parseInt(attended), tot = Integer.parseInt(total);
        // A total of 0 is rejected here together with attended above total, so the division below
        // never sees tot 0.
        if (tot == 0 || att > tot) {
            totalField.setError("Total classes must be more than attended");
            return;
        }
        // One decimal is kept through integer division: att 7 and tot 9 give 7000 / 9 = 777, then
        // 77.7%.
        String text = "Attendance " + (att * 1000 / tot) / 10.0f + "%\n";
        // att*4 >= tot*3 tests att/tot >= 75% without division. Bunk example: att 30, tot 36 gives
        // 3000 / 75 - 36 = 4, and 30/40 is exactly 75%. Attend example: att 6, tot 10 gives 30 -
        // 24 = 6, and 12/16 is 75%.
        if (att * 4 >= tot * 3) {
            // classes that can be missed while staying at 75%
            text += "You can bunk " + ((100 * att) / 75 - tot) + " classes";
        } else {
            // classes needed to get back to 75%
            text += "Attend " + (tot * 3 - att * 4) + " more classes";
        }
        result.setText(text);
    }
}
