/*
 * Collects the username, password and auto-login choice that SapAtt uses to log in, and keeps them
 * in the "sap" preferences under "username", "password" and "run". On start, if "run" is 1 and the
 * launch intent has no extras or carries run=1, the form is skipped and SapAtt opens at once.
 * Otherwise the form is filled from the stored values. saplogin writes the fields back and opens
 * SapAtt, which reads the same keys to build its POST.
 */
package com.dratelor.yash.timetableditu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class SapAttendance extends AppCompatActivity {

    EditText usernameField,passwordField;
    Switch loginSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sap_attendance);
        SharedPreferences sp= getSharedPreferences("sap",MODE_PRIVATE);
        int run =sp.getInt("run",0);
        int autoOpen;
        // With no extras at all, autoOpen defaults to 1. If extras exist but lack "run", getInt
        // returns 0 and the form is shown. SapAtt's edit menu passes run=0 to force the form.
        if(getIntent().getExtras()!=null) {
            Bundle extras = getIntent().getExtras();
            autoOpen = extras.getInt("run");
        }else autoOpen=1;
        if(run==1&&autoOpen==1) {
            // Finishing before starting SapAtt removes this screen from the back stack, so Back
            // from SapAtt does not return to a blank form.
            finish();
            Intent in = new Intent(SapAttendance.this, SapAtt.class);

            startActivity(in);
        }
        else {
            String username=sp.getString("username","");
            String pass=sp.getString("password","");
            usernameField=(EditText)findViewById(R.id.sapemail);
            passwordField=(EditText)findViewById(R.id.sappassword);
            loginSwitch=(Switch)findViewById(R.id.switch2);
            usernameField.setText(username);
            passwordField.setText(pass);
            if(run==1)loginSwitch.setChecked(true);
            else loginSwitch.setChecked(false);
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                    // Either an action id equal to R.id.saplog or IME_NULL (Enter from a hardware
                    // keyboard) submits the form. Any other editor action is left to the default
                    // handling by returning false.
                    if (actionId == R.id.saplog || actionId == EditorInfo.IME_NULL) {
                        // saplogin does not read its View argument, so any view works here.
                        saplogin(findViewById(R.id.sapattpage));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * commit writes synchronously, so the new values are on disk before SapAtt reads them in its
     * onCreate. This form stays open behind SapAtt.
     */
    public void saplogin(View view) {
        SharedPreferences sp= getSharedPreferences("sap",MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        String username=usernameField.getText().toString();
        String pass=passwordField.getText().toString();
        if(loginSwitch.isChecked())editor.putInt("run",1);
        else editor.putInt("run",0);
        editor.putString("username",username);
        editor.putString("password",pass);
        editor.commit();
        Intent in=new Intent(SapAttendance.this,SapAtt.class);
        startActivity(in);
    }




}
