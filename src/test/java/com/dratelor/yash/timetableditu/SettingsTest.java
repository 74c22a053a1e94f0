/*
 * Tests Settings built directly by Robolectric after open() sets up a user and writes the run
 * pref. Each test calls the screen's button handlers with a null view and reads the user, run and
 * per-subject prefs. Runs 3 and 5 show the form, while run 1 shows no form and goes straight to
 * Main2Activity. Saving under run 3 zeroes attendance counts, saving under run 5 keeps them, and
 * clear sets run back to 1.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: the form for run 3 and 5, batch limits, the first save and clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Settings open(int run) throws Exception {
        AppRun.setUpUser("set@college.example");
        prefs("run").edit().putInt("run", run).commit();
        // setup() drives the activity through create, start and resume, so any redirect for the
        // run value has already happened when get() returns.
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static void assertStarted(Settings s, Class<?> screen) {
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherRunsGoToSchedule() throws Exception {
        Settings s = open(1);
        // No editText view means the form layout was never set for run 1.
        assertNull(s.findViewById(R.id.editText));
        assertStarted(s, Main2Activity.class);
    }

    @Test
    public void batchesStopAtLimits() throws Exception {
        Settings s = open(5);
        TextView lab = (TextView) s.findViewById(R.id.lab), tut = (TextView) s.findViewById(R.id.tut);
        assertEquals("1", lab.getText().toString());
        s.labm(null);
        // The default of 1 lets this pass whether labm left labb unset or wrote 1; either way it
        // did not go below 1.
        assertEquals(1, prefs("user").getInt("labb", 1));
        s.labp(null);
        s.labp(null);
        // Two plus taps from 1 stop at 2, so the lab batch limit is 2, and the shown text and the
        // pref agree.
        assertEquals("2", lab.getText().toString());
        assertEquals(2, prefs("user").getInt("labb", 0));
        // Three plus taps from 1 give 3 instead of 4, and three minus taps then give 2, 1, 1, so
        // tutorial batches stay within 1 to 3 and each step is written to the pref.
        for (int i = 0; i < 3; i++) s.tutp(null);
        assertEquals("3", tut.getText().toString());
        assertEquals(3, prefs("user").getInt("tutb", 0));
        for (int i = 0; i < 3; i++) s.tutm(null);
        assertEquals("1", tut.getText().toString());
        assertEquals(1, prefs("user").getInt("tutb", 0));
    }

    @Test
    public void firstSaveStoresAndResetsAttendance() throws Exception {
        Settings s = open(3);
        // Attendance is seeded after the screen is built, so it is the save, not onCreate, that
        // resets it.
        prefs("CS351").edit().putInt("Att", 4).putInt("Tot", 5).commit();
        prefs("HU301").edit().putInt("Att", 2).putInt("Tot", 2).commit();
        assertEquals("Asha", ((EditText) s.findViewById(R.id.editText)).getText().toString());
        ((EditText) s.findViewById(R.id.editText)).setText("Ravi");
        ((Switch) s.findViewById(R.id.switch1)).setChecked(true);
        s.save(null);
        assertEquals("Ravi", prefs("user").getString("username", ""));
        // A checked reminder switch is stored as notif 1 and an unchecked one as 0.
        assertEquals(1, prefs("user").getInt("notif", 0));
        assertEquals(5, prefs("run").getInt("run", 0));
        // CS351 (from 4/5) and HU301 (from 2/2) are both reset; the -1 defaults make an unset key
        // fail rather than pass as 0.
        assertEquals(0, prefs("CS351").getInt("Tot", -1));
        assertEquals(0, prefs("HU301").getInt("Att", -1));
        assertTrue(s.isFinishing());
        assertStarted(s, Main2Activity.class);
    }

    @Test
    public void laterSaveKeepsAttendanceAndClearRestarts() throws Exception {
        // notif 1 is stored before the screen is built so that the switch starts checked.
        prefs("user").edit().putInt("notif", 1).commit();
        Settings s = open(5);
        prefs("CS351").edit().putInt("Att", 4).putInt("Tot", 5).commit();
        Switch remind = (Switch) s.findViewById(R.id.switch1);
        assertTrue(remind.isChecked());
        remind.setChecked(false);
        s.save(null);
        assertEquals(0, prefs("user").getInt("notif", 1));
        // Under run 5 the save leaves CS351 at 5 total, unlike the first save.
        assertEquals(5, prefs("CS351").getInt("Tot", 0));
        assertStarted(s, Main2Activity.class);
        // clear runs on the same activity, sets run to 1 and opens Main2Activity again.
        s.clear(null);
        assertEquals(1, prefs("run").getInt("run", 0));
        assertStarted(s, Main2Activity.class);
    }
}
