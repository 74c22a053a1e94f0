/*
 * Tests Main2Activity, whose behaviour depends on the int "run" in the "run" preferences. launch()
 * writes that value, builds and sets up the activity with the given intent, and idles. started()
 * names the next started screen, gives action plus data for intents without a component, or
 * returns null. One test walks the run values, one shifts the default time zone so today's
 * reminders still lie ahead, and one follows drawer items. restoreZone puts the default zone back
 * after each test, because the default is shared by the whole process.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.model.AttendanceRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main2Activity: the launcher's run states, today's classes with attendance and reminders, and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Main2Activity launch(int run, Intent intent) {
        prefs("run").edit().putInt("run", run).commit();
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        AppRun.idle();
        return a;
    }

    private static String started(Main2Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Example: an ACTION_VIEW intent on a url yields "android.intent.action.VIEW" followed by
        // a space and the url.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void runStatesRouteTheLauncher() throws Exception {
        AppRun.setUpUser("states@college.example");
        Intent plain = new Intent(app, Main2Activity.class);
        // run 1 routes to MainActivity and is bumped to 2, and 2 routes there again. 3 goes to
        // Settings and 6 to RefreshData. 99 shows the ban toast and finishes without starting
        // anything.
        assertEquals(".MainActivity", started(launch(1, plain)));
        assertEquals(2, prefs("run").getInt("run", 0));
        assertEquals(".MainActivity", started(launch(2, plain)));
        assertEquals(".Settings", started(launch(3, plain)));
        assertEquals(".RefreshData", started(launch(6, plain)));
        Main2Activity banned = launch(99, plain);
        assertEquals("You have been banned from using this app", ShadowToast.getTextOfLatestToast());
        assertTrue(banned.isFinishing());
        assertNull(started(banned));
        // With the "refresh" extra, both 5 and 6 stay on the schedule instead of routing
        // elsewhere.
        for (int run : new int[] {5, 6}) {
            Main2Activity a = launch(run, new Intent(plain).putExtra("refresh", true));
            assertEquals("My Schedule", a.getTitle().toString());
            assertNull(started(a));
        }
        // Setup for the run values 88, 77 and 66. 88 shows msg in a dialog, 77 opens the store
        // page, and 66 opens updateurl. Each is expected to reset run to 5.
        prefs("run").edit().putString("msg", "Classes start at 10 tomorrow").putString("updateurl", "https://example.com/app.apk").commit();
        launch(88, plain);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Classes start at 10 tomorrow", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(5, prefs("run").getInt("run", 0));
        assertEquals(Intent.ACTION_VIEW + " " + Main2Activity.STORE_PAGE, started(launch(77, plain)));
        assertEquals(5, prefs("run").getInt("run", 0));
        assertEquals(Intent.ACTION_VIEW + " https://example.com/app.apk", started(launch(66, plain)));
        assertEquals(5, prefs("run").getInt("run", 0));
    }

    @Test
    public void todaysClassesWithAttendanceAndReminders() throws Exception {
        // Chooses a whole-hour offset that makes local time about 6 in the morning. With UTC hour
        // 20, (6 - 20 + 24) % 24 = 10, so UTC+10 gives 06:xx. Offsets above 14 are turned negative
        // to stay in the range of real zones, so 23 becomes -1, which gives the same local hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (6 - utcHour + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 14 ? offset - 24 : offset) * 3600000, "Before9"));
        AppRun.setUpUser("today@college.example");
        JSONArray days = new JSONObject(AppRun.data("tt_cse_3a.json")).getJSONArray("timetable");
        JSONArray same = new JSONArray();
        // Copies the second day of the sample timetable to days 1 through 6, so any weekday but
        // Sunday shows the same classes.
        for (int d = 1; d <= 6; d++) {
            same.put(new JSONObject(days.getJSONObject(1).toString()).put("day", "" + d));
        }
        prefs("JSON").edit().putString("JSON", new JSONObject().put("timetable", same).toString()).commit();
        prefs("user").edit().putInt("labb", 2).putInt("tutb", 3).putInt("notif", 1).commit();
        // The CS351 counts of 3 attended out of 4 produce the lab row's "Attended 3/4" and 75%.
        prefs("CS351").edit().putInt("Att", 3).putInt("Tot", 4).commit();

        Main2Activity a = launch(5, new Intent(app, Main2Activity.class));
        ListView list = (ListView) a.findViewById(R.id.listvi);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Calendar now = Calendar.getInstance();
        // Sunday has no entry, so the list, the alarms and the visible empty view are checked, and
        // the test ends there.
        if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
            assertEquals(0, alarms.size());
            return;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AttendanceRecord r = (AttendanceRecord) list.getAdapter().getItem(i);
            rows.add(r.getSubject() + "|" + r.getTime() + "|" + r.getBunk() + "|" + r.getAttendance() + "|" + r.getLocation());
        }
        // Each row is subject|time|count text|percentage|location. Only the lab has stored
        // attendance, and only Discrete Mathematics has a room.
        assertEquals("[Data Structures Lab|9:00-10:55|Attended 3/4|75%|, "
                + "Database Management Systems|11:00-11:55|Attended 0/0|0%|, Lunch|12:00-12:55|Attended 0/0|0%|, "
                + "Discrete Mathematics|1:00-1:55|Attended 0/0|0%|R103, Operating Systems|2:00-2:55|Attended 0/0|0%|, "
                + "LIBRARY|3:00-3:55|Attended 0/0|0%|]", rows.toString());
        assertFalse(a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // Four alarms for six rows: there is none for Lunch or LIBRARY. Each fires at its class's
        // start hour in 24-hour form, so 1:00 becomes 13, and all fall today as RTC_WAKEUP.
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        assertEquals("[9, 11, 13, 14]", hours.toString());
        // The first alarm, the lab's, carries a built Notification whose first action is tagged
        // with CS351, the same name as the attendance preferences file.
        Notification lab = shadowOf(alarms.get(0).operation).getSavedIntent().getParcelableExtra("Notification");
        assertEquals("CS351", shadowOf(lab.actions[0].actionIntent).getSavedIntent().getStringExtra("sub"));
    }

    @Test
    public void drawerOpensScreens() throws Exception {
        AppRun.setUpUser("drawer@college.example");
        Main2Activity a = launch(5, new Intent(app, Main2Activity.class));
        NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a tap would. atten_me opens
        // Attendence and fulltt opens TabView2.
        nav.getMenu().performIdentifierAction(R.id.atten_me, 0);
        assertEquals(".Attendence", started(a));
        nav.getMenu().performIdentifierAction(R.id.fulltt, 0);
        assertEquals(".TabView2", started(a));
    }
}
