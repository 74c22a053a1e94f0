/*
 * Edits per-user options kept in the "user" preferences: username, lab batch (1 to 2), tutorial
 * batch (1 to 3) and a notification flag. The screen opens only when the "run" value in the "run"
 * preferences is 3 or 5. Any other value, including the default 1, sends the user to Main2Activity
 * as the root of a fresh task. The plus and minus handlers write each change at once. save writes
 * the username and the flag, and on the first save after state 3 it moves "run" to 5 and resets
 * attendance. clear sets "run" back to 1 and opens Main2Activity.
 */
package com.dratelor.yash.timetableditu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class Settings extends AppCompatActivity {

    Switch notifSwitch;

    /**
     * Setting "run" to 1 makes this screen's onCreate redirect from now on, until the value is set
     * to 3 or 5 again.
     */
    public void clear(View view) {
        SharedPreferences sp = getSharedPreferences("run", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int rs = sp.getInt("run", 1);
        editor.putInt("run", 1);
        editor.commit();
        Intent in = new Intent(this, Main2Activity.class);
        startActivity(in);
    }

    /**
     * Lowers the lab batch by one, down to a floor of 1; for example 2 becomes 1. At 1 nothing is
     * written and the label is left unchanged.
     */
    public void labm(View view) {
        SharedPreferences ser = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = ser.edit();
        int batch = ser.getInt("labb", 1);
        TextView t = (TextView) findViewById(R.id.lab);
        if (batch > 1) {
            int c = batch - 1;
            t.setText("" + c);
            editor.putInt("labb", c);
        }
        editor.commit();
    }

    /**
     * Raises the lab batch by one, up to a ceiling of 2.
     */
    public void labp(View view) {
        SharedPreferences ser = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = ser.edit();
        int batch = ser.getInt("labb", 1);
        TextView t = (TextView) findViewById(R.id.lab);
        if (batch < 2) {
            int c = batch + 1;
            t.setText("" + c);
            editor.putInt("labb", c);
        }
        editor.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("run", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int rs = sp.getInt("run", 1);

        if (rs == 3 || rs == 5) {

            setContentView(R.layout.activity_settings);

            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);

            String username = user.getString("username", "");
            // Both batches default to 1 when nothing is stored.
            int lb = user.getInt("labb", 1);
            int tb = user.getInt("tutb", 1);

            (((EditText) findViewById(R.id.editText))).setText(username);
            (((TextView) findViewById(R.id.lab))).setText("" + lb);
            (((TextView) findViewById(R.id.tut))).setText("" + tb);

            notifSwitch = (Switch) findViewById(R.id.switch1);

            int x = user.getInt("notif", 0);

            // Only a stored 1 turns the switch on; an unset or other value leaves it off.
            if (x == 1) {
                notifSwitch.setChecked(true);
            } else {
                notifSwitch.setChecked(false);
            }
        } else {
            Intent in = new Intent(this, Main2Activity.class);
            // setFlags replaces any earlier flags before the others are added. CLEAR_TASK together
            // with NEW_TASK empties the current task, so Main2Activity becomes its root.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    public void save(View view) {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String username = sp.getString("username", "");

        editor.putString("username", (((EditText) findViewById(R.id.editText))).getText().toString());
        SharedPreferences sp1 = getSharedPreferences("run", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sp1.edit();
        int rs = sp1.getInt("run", 1);
        // Only the first save in state 3 resets attendance and moves to state 5. Later saves in
        // state 5 leave attendance as it is.
        if (rs == 3) {
            editor1.putInt("run", 5);
            Attendence attendence = new Attendence();
            attendence.resetAttendance(this);
            editor1.commit();
        }

        boolean c = notifSwitch.isChecked();

        // The switch is stored as 1 when on and 0 when off, which is what onCreate reads back.
        if (c) editor.putInt("notif", 1);
        else if (!c) editor.putInt("notif", 0);

        // The "user" values are committed before Main2Activity starts, so it reads them updated.
        editor.commit();
        Intent in = new Intent(this, Main2Activity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(in);
    }

    /**
     * Lowers the tutorial batch by one, down to a floor of 1.
     */
    public void tutm(View view) {
        SharedPreferences ser = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = ser.edit();
        int batch = ser.getInt("tutb", 1);
        TextView t = (TextView) findViewById(R.id.tut);
        if (batch > 1) {
            int c = batch - 1;
            t.setText("" + c);
            editor.putInt("tutb", c);
        }
        editor.commit();
    }

    /**
     * Raises the tutorial batch by one, up to a ceiling of 3, matching the three batches shown for
     * a tutorial in Search.
     */
    public void tutp(View view) {
        SharedPreferences ser = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = ser.edit();
        int batch = ser.getInt("tutb", 1);
        TextView t = (TextView) findViewById(R.id.tut);
        if (batch < 3) {
            int c = batch + 1;
            t.setText("" + c);
            editor.putInt("tutb", c);
        }
        editor.commit();
    }
}
