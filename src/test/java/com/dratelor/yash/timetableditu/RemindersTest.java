package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dratelor.yash.timetableditu.utilities.AttendenceIntentService;
import com.dratelor.yash.timetableditu.utilities.BootReceiver;
import com.dratelor.yash.timetableditu.utilities.WakefulReceiver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Class reminders: the alarm posts the notification; Attend, Bunk and Dismiss; re-arming at boot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Calls BootReceiver with the alarm's own intent, as the alarm would; 7 is the id given to
     * scheduleNotification.
     */
    private Notification post(Intent alarm) {
        new BootReceiver().onReceive(app, alarm);
        return notes.getNotification(7);
    }

    private String tap(Notification n, int action) {
        // The action's saved intent is fed to AttendenceIntentService by hand, standing for the
        // PendingIntent firing.
        Intent intent = shadowOf(n.actions[action].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(AttendenceIntentService.class, intent).create().handleIntent();
        // The counts live in prefs named by the subject code passed when scheduling.
        SharedPreferences sub = app.getSharedPreferences("CS302", Context.MODE_PRIVATE);
        return n.actions[action].title + " " + sub.getInt("Att", 0) + "/" + sub.getInt("Tot", 0);
    }

    @Test
    public void reminderPostsAndActionsRecordAttendance() {
        Calendar at = Calendar.getInstance();
        // One hour ahead keeps the trigger in the future.
        at.add(Calendar.HOUR, 1);
        new WakefulReceiver().scheduleNotification(app, 7, "Operating Systems", "2:00-2:55 R102", "CS302", at);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // WINDOW_EXACT shows an exact alarm, not a windowed or inexact one.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BootReceiver.class.getName(), fired.getComponent().getClassName());

        Notification n = post(fired);
        assertEquals("Operating Systems", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2:00-2:55 R102", n.extras.getString(Notification.EXTRA_TEXT));
        // Attend adds to both counts (1/1), Bunk only to Tot (1/2), and Dismiss to neither (1/2).
        // Each tap removes notification 7, so it is posted again before the next tap.
        assertEquals("Attend 1/1", tap(n, 0));
        assertNull(notes.getNotification(7));
        assertEquals("Bunk 1/2", tap(post(fired), 1));
        assertNull(notes.getNotification(7));
        assertEquals("Dismiss 1/2", tap(post(fired), 2));
        assertNull(notes.getNotification(7));
    }

    @Test
    public void bootReArms() {
        // At boot the alarm is set again with WakefulReceiver as its target, and no notification
        // is posted yet.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle();
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(WakefulReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(0, notes.size());
    }
}
