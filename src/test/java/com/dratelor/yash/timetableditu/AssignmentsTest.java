/*
 * Drives the Assignments screen as a user reaches it from My Schedule, with one stored assignment
 * and two scheduled reminders. It checks the first row's text and that a click swaps the collapsed
 * view for the expanded one. It also checks that a long click opens the send menu only after the
 * user is marked as class representative. Last, it checks that a left swipe removes the row from
 * the database, cancels only that row's alarm and leaves the empty-list view showing.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.yash.timetableditu.model.AssignmentItem;
import com.dratelor.yash.timetableditu.utilities.AssignmentDbHelper;
import com.dratelor.yash.timetableditu.utilities.BootReceiver;
import com.dratelor.yash.timetableditu.utilities.WakefulReceiver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The Assignments screen reached from My Schedule: the list, expanding, a class representative's send, and swiping one away. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsExpandsAndClassRepSends() throws Exception {
        AppRun.start();
        AppRun.setUpUser("asg@college.example");
        // as MyFirebaseMessagingService stores a pushed one, the due date as submit date
        new AssignmentDbHelper(app).insertAssignment(new AssignmentItem(0, "CS301", "Exercise 4", "", "20/05/2030", "cr@college.example", 1234));
        // Two reminders are scheduled so the swipe can be shown to cancel only the one whose id
        // (1234) matches the deleted assignment, leaving 1235 in place.
        new WakefulReceiver().scheduleAssignmentAlarm(app, 1234, "CS301\nExercise 4", Calendar.getInstance());
        new WakefulReceiver().scheduleAssignmentAlarm(app, 1235, "CS302\nEssay", Calendar.getInstance());

        Activity main = AppRun.launch(new Intent(app, Main2Activity.class));
        // Selecting the menu item only records a started intent; follow launches it to reach the
        // Assignments screen.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.asg));
        Activity a = AppRun.follow(main);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.notificationsRecyclerView);
        View item = rv.getChildAt(0);
        assertEquals("CS301", ((TextView) item.findViewById(R.id.asgsub)).getText().toString());
        assertEquals("20/05/2030", ((TextView) item.findViewById(R.id.asgtime)).getText().toString());

        item.findViewById(R.id.asgl).performClick();
        AppRun.idle();
        // The row is looked up again after idling, since the click may have rebound the list.
        item = rv.getChildAt(0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.assgexp).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.assg).getVisibility());

        item.findViewById(R.id.asgl).performLongClick();
        AppRun.idle();
        // Without a clrep value the long click shows no popup at all.
        assertNull(shadowOf(app).getLatestPopupWindow());

        // Once clrep holds YES1, the same long click opens the menu.
        app.getSharedPreferences("user", 0).edit().putString("clrep", "YES1").commit();
        item.findViewById(R.id.asgl).performLongClick();
        AppRun.idle();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(R.id.sendasg, ((MenuItem) menu.getAdapter().getItem(0)).getItemId());
        // Clicking the first entry, which the line above shows is sendasg, triggers the send.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AppRun.idle();
        assertEquals("Assignment Sent", ShadowToast.getTextOfLatestToast());

        // a swipe deletes it and cancels its reminder
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        AppRun.swipeLeft(rv, 0);
        assertEquals(0, new AssignmentDbHelper(app).getAllAssignments().size());
        // Going from two alarms to one shows that only the swiped assignment's reminder was
        // cancelled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // the receiver that posts the other reminder stays on
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptynotification).getVisibility());
    }
}
