/*
 * Hands made-up push messages straight to the messaging service and checks their effects. Command
 * messages should only change preferences, plain messages are stored and posted as notifications,
 * and assignments are saved with a reminder alarm. send() wraps the fields as a JSON string under
 * the "data" key. posted() requires exactly one notification since its last call and then cancels
 * all, so each check sees only the latest message.
 */
package com.dratelor.yash.timetableditu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.SharedPreferences;

import com.dratelor.yash.timetableditu.model.AssignmentItem;
import com.dratelor.yash.timetableditu.model.Notification2;
import com.dratelor.yash.timetableditu.utilities.AssignmentDbHelper;
import com.dratelor.yash.timetableditu.utilities.NotificationStore;
import com.google.firebase.messaging.RemoteMessage;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Pushed messages: commands change settings, messages are stored and notified, assignments get a reminder. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One service instance is created per test instance and handles every message that test sends.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * update picks the kind of message: a command name, "none" for a plain message, or
     * "assignment". The date is day/month/year, as the assignment test's 15/03/2030 shows.
     */
    private void send(String title, String message, String image, String update, String date) throws Exception {
        JSONObject data = new JSONObject().put("title", title).put("message", message).put("image", image)
                .put("update", update).put("datetime", date);
        service.onMessageReceived(new RemoteMessage(Map.of("data", data.toString())));
    }

    /** The one notification posted since the last call: title|text|the screen it opens. */
    private String posted() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        nm.cancelAll();
        Notification n = all.get(0);
        // Example result: "Holiday|No classes|.NotificationsView", where the last part is the
        // short class name of the screen the tap intent opens.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + "|" + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    @Test
    public void commandsChangeSettingsWithoutNotifying() throws Exception {
        // Each row is update|title|image|preferences file|expected key=value pairs. So
        // "updatetoast|1|Go|run|run=88,msg=Go" sends title 1 and image Go, and expects run=88 and
        // msg=Go in the "run" file. Title 0 is expected to change nothing, which the second
        // updatetoast row checks as run reading "null".
        String[] rows = {"updatedata|1||run|run=6", "ban|1||run|run=99", "unban|1||run|run=5", "updatetoast|1|Go|run|run=88,msg=Go",
                "updatetoast|0|Go|run|run=null", "updateapp|1||run|run=77", "updateappurl|1|http://u|run|run=66,updateurl=http://u",
                "updateurl|1|http://p|user|url=http://p", "urlundo|1||user|url=http://www.campus-portal.example/download.php",
                "enableads|1||user|showAds=1", "disableads|1||user|showAds=0", "helppage|1|http://h|user|help=http://h,helpn=1",
                "helpundo|1||user|helpn=0", "makeclrep|1||user|clrep=YES1", "undoclrep|1||user|clrep=NO",
                "makeadmin|1||user|admin=YES", "undoadmin|1||user|admin=NO"};
        for (String row : rows) {
            String[] r = row.split("\\|");
            SharedPreferences prefs = app.getSharedPreferences(r[3], Context.MODE_PRIVATE);
            // Clearing the file first means each expected value comes from this one message, and
            // an unset key reads back as "null" through String.valueOf.
            prefs.edit().clear().commit();
            send(r[1], "nonotification", r[2], r[0], "01/01/2030");
            for (String kv : r[4].split(",")) {
                // The row itself is the failure message, so a failure names the command. Ints and
                // strings are both compared as text.
                assertEquals(row, kv.split("=")[1], String.valueOf(prefs.getAll().get(kv.split("=")[0])));
            }
        }
        // The commands, sent with the text "nonotification", are expected to leave both the store
        // and the notification shade empty.
        assertTrue(new NotificationStore(app).getAllNotifications().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void messagesAreStoredAndNotified() throws Exception {
        AppRun.start();
        send("Holiday", "No classes", "", "none", "01/01/2030");
        assertEquals("Holiday|No classes|.NotificationsView", posted());
        // The store keeps the full text "Register#link", but the notification shows only the part
        // before '#'.
        send("Fest", "Register#link", "http://timetable.example/fest", "none", "02/01/2030");
        assertEquals("Fest|Register|.NotificationsView", posted());
        send("Map", "Campus map", "http://timetable.example/img.png", "none", "03/01/2030");
        assertEquals("Map|Campus map|.NotificationsView", posted());
        List<Notification2> stored = new NotificationStore(app).getAllNotifications();
        assertEquals(3, stored.size());
        // Index 0 is the message sent last, so the store lists newest first. The image url is
        // kept, and a new message is unread ("NO").
        assertEquals("Campus map http://timetable.example/img.png NO", stored.get(0).getBody() + " " + stored.get(0).getImageUrl() + " " + stored.get(0).getReadFlag());
        assertEquals("Register#link", stored.get(1).getBody());
    }

    @Test
    public void assignmentIsStoredWithReminderTheEveningBefore() throws Exception {
        send("CS301", "Lab report", "", "assignment", "15/03/2030");
        AssignmentItem item = new AssignmentDbHelper(app).getAllAssignments().get(0);
        assertEquals("CS301 Lab report 15/03/2030", item.getSubject() + " " + item.getAssignment() + " " + item.getSubmitDate());
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A due date of 15/03/2030 puts the reminder at 18:00 local time on the 14th. The alarm's
        // intent carries the item's notification id, which ties the two together.
        assertEquals(LocalDateTime.of(2030, 3, 14, 18, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime);
        assertEquals(item.getNotificationId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("NotificationId", 0));
        assertEquals("You have a new assignment!|CS301\nLab report|.AssignmentsView", posted());

        // sentasg holds the subject and text of an assignment already handled. A message matching
        // it is expected not to be stored again but still to be notified, so the count stays at 1.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("sentasg", "CS302Essay").commit();
        send("CS302", "Essay", "", "assignment", "16/03/2030");
        assertEquals(1, new AssignmentDbHelper(app).getAllAssignments().size());
        assertEquals("You have a new assignment!|CS302\nEssay|.AssignmentsView", posted());
    }
}
