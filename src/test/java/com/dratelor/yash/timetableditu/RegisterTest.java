/*
 * Drives the Register screen reached by tapping the first row of the seeded class list under run
 * 2. Each test fills the three fields and calls register, login or skip directly with a null view.
 * AppRun.idle() runs between each action and the checks. Results are read from the stored JSON
 * pref, the run pref, field errors, toasts and the next started screen. A successful register,
 * login or skip stores the sample CSE 3A table and opens Settings; failures show errors and start
 * nothing.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration, login and skip on the Register screen opened from the class list. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        // Seeds the class list that open() relies on for its first row to be CSE - A.
        app.getSharedPreferences("JSONList", 0).edit().putString("JSONList", AppRun.data("ttlist.json")).commit();
    }

    /** Taps CSE - A in the class list of a new install (run 2) and opens the Register screen it starts. */
    private Register open() throws Exception {
        // Run is reset on each call because a successful register moves it to 3, and a second
        // open() in the same test still needs the new-install path.
        app.getSharedPreferences("run", 0).edit().putInt("run", 2).commit();
        Activity list = AppRun.launch(new Intent(app, ttListJson.class));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        return (Register) AppRun.launch(shadowOf(list).getNextStartedActivity());
    }

    private void fill(Register r, String name, String email, String pass) {
        ((EditText) r.findViewById(R.id.rname)).setText(name);
        ((EditText) r.findViewById(R.id.remail)).setText(email);
        ((EditText) r.findViewById(R.id.rpassword)).setText(pass);
    }

    private String error(Register r, int id) {
        // String.valueOf turns a missing error into "null", so an absent error fails the equality
        // checks with a readable value.
        return String.valueOf(((EditText) r.findViewById(id)).getError());
    }

    private void assertStored(Register r) throws Exception {
        assertEquals(AppRun.data("tt_cse_3a.json").trim(), app.getSharedPreferences("JSON", 0).getString("JSON", ""));
        assertEquals(Settings.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerStoresTableThenSameEmailIsRefused() throws Exception {
        Register r = open();
        fill(r, "Ravi", "ravi@reg.example", "pw1");
        r.register(null);
        // The checks that follow read the action's result only after idle() has let the queued
        // work finish.
        AppRun.idle();
        assertStored(r);
        // Run 3 after registering is the state in which Settings, as SettingsTest shows, treats
        // the next save as the first.
        assertEquals(3, app.getSharedPreferences("run", 0).getInt("run", 0));

        Register again = open();
        again.register(null);
        AppRun.idle();
        // A repeat registration gives both a toast and an error on the email field.
        assertEquals("User Already Exist!! Please Login", ShadowToast.getTextOfLatestToast());
        assertEquals("This Username Already Exist", error(again, R.id.remail));
    }

    @Test
    public void loginRightStoresTableWrongShowsErrors() throws Exception {
        Register r = open();
        fill(r, "Mira", "mira@reg.example", "pw2");
        r.register(null);
        AppRun.idle();
        // Consumes the Settings start from the registration; clearing JSON next makes the later
        // checks depend on login alone.
        shadowOf(r).getNextStartedActivity();
        app.getSharedPreferences("JSON", 0).edit().clear().commit();

        Register l = open();
        fill(l, "Mira", "mira@reg.example", "bad");
        l.login(null);
        AppRun.idle();
        assertEquals("Wrong Username or Password", error(l, R.id.remail));
        assertEquals("Wrong Username or Password", error(l, R.id.rpassword));
        // A wrong password starts nothing and leaves JSON at the cleared empty value.
        assertNull(shadowOf(l).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("JSON", 0).getString("JSON", ""));

        // The same screen is reused for the retry; only the password changes from bad to pw2.
        fill(l, "Mira", "mira@reg.example", "pw2");
        l.login(null);
        AppRun.idle();
        assertStored(l);
    }

    @Test
    public void emptyFieldsShowTheirErrors() throws Exception {
        Register r = open();
        // Empty strings in all three fields give one error per field from a single call.
        fill(r, "", "", "");
        r.register(null);
        AppRun.idle();
        assertEquals("Name is Required", error(r, R.id.rname));
        assertEquals("Username is Required", error(r, R.id.remail));
        assertEquals("Password is Required", error(r, R.id.rpassword));
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void skipStoresTableAndOpensSettings() throws Exception {
        Register r = open();
        // Skip needs no field input and still stores the table and opens Settings.
        r.skip(null);
        AppRun.idle();
        assertStored(r);
    }
}
