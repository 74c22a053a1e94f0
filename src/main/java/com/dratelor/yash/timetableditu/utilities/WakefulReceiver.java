/*
 * Builds notifications and hands each one to AlarmManager inside a broadcast to BootReceiver,
 * which posts it when the exact alarm fires. Class reminders carry Attend, Bunk and Dismiss
 * buttons that start AttendenceIntentService with the action name, the subject key and the
 * notification id. Assignment reminders open AssignmentsView and carry no buttons.
 * cancelAssignmentAlarm rebuilds the same broadcast so AlarmManager can match and cancel it. The
 * class's own onReceive does no work beyond releasing the wakeful intent.
 */
package com.dratelor.yash.timetableditu.utilities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dratelor.yash.timetableditu.AssignmentsView;
import com.dratelor.yash.timetableditu.Main2Activity;
import com.dratelor.yash.timetableditu.R;

import java.util.Calendar;
import java.util.Date;

public class WakefulReceiver extends WakefulBroadcastReceiver {

    /**
     * Fetched again at the start of each method, so it holds the service from the latest call.
     */
    private AlarmManager alarmManager;

    /**
     * The request code is the notification id, so each notification's buttons stay separate. The
     * three actions share that code and the service but differ in their action string, so they do
     * not overwrite each other. FLAG_UPDATE_CURRENT refreshes the extras when the same id is
     * scheduled again.
     */
    private static NotificationCompat.Action createAttendAction(Context context, int notificationId, String sub) {

        Intent intent = new Intent(context, AttendenceIntentService.class);
        intent.setAction("attended");
        intent.putExtra("sub", sub);
        intent.putExtra("id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action(
                R.drawable.ic_noti_att, "Attend", pendingIntent);
    }


    /**
     * Same construction as the Attend action, sent under the action "dismiss".
     */
    private static NotificationCompat.Action createDismissAction(Context context, int notificationId, String sub) {

        Intent intent = new Intent(context, AttendenceIntentService.class);
        intent.setAction("dismiss");
        intent.putExtra("sub", sub);
        intent.putExtra("id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action(
                R.drawable.ic_dismiss, "Dismiss", pendingIntent);
    }

    /**
     * Same construction as the Attend action, sent under the action "bunked".
     */
    private static NotificationCompat.Action createBunkAction(Context context, int notificationId, String sub) {

        Intent intent = new Intent(context, AttendenceIntentService.class);
        intent.setAction("bunked");
        intent.putExtra("sub", sub);
        intent.putExtra("id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action(
                R.drawable.ic_noti_bunk, "Bunk", pendingIntent);
    }

    /**
     * Builds a class reminder with the subject as title and roomNo as body, which opens
     * Main2Activity when tapped. The reminder stays after a tap because auto-cancel is off, and it
     * fires at the calendar's time. subjectKey is passed only to the action buttons.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void scheduleNotification(Context context, int notificationId, String subject, String roomNo, String subjectKey, Calendar calendar) {

        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, Main2Activity.class);
        PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        // Using notificationId as the request code keeps each reminder's tap target distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(roomNo);
        bigTextStyle.setBigContentTitle(subject);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.setSmallIcon(R.mipmap.mysche)
                .setTicker(subject)
                .setWhen(0L)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setContentTitle(subject)
                .setSmallIcon(R.mipmap.mysche)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(roomNo)
                .setColor(Color.WHITE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(bigTextStyle)
                .addAction(createAttendAction(context, notificationId, subjectKey))
                .addAction(createBunkAction(context, notificationId, subjectKey))
                .addAction(createDismissAction(context, notificationId, subjectKey))
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The calendar is used as given; if its time is already past, AlarmManager delivers the
        // alarm right away.
        Date alarmTime = calendar.getTime();

        // BootReceiver posts the prepared notification when the alarm fires.
        Intent alarmIntent = new Intent(context, BootReceiver.class);
        alarmIntent.putExtra("NotificationId", notificationId);
        alarmIntent.putExtra("Notification", notification);
        // Intent extras play no part in PendingIntent matching, so the request code keeps alarms
        // for different ids apart. FLAG_CANCEL_CURRENT drops any earlier broadcast for the same
        // id, so scheduling an id twice leaves only the latest alarm and Notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enables BootReceiver on each schedule so it can receive the alarm, and DONT_KILL_APP
        // keeps the app's process running through the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Same scheduling path as scheduleNotification, but with a fixed title, the subject as body
     * and a tap that opens AssignmentsView.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void scheduleAssignmentAlarm(Context context, int notificationId, String subject, Calendar calendar) {

        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, AssignmentsView.class);
        PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(subject);
        bigTextStyle.setBigContentTitle("You have a pending assignment!");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.setSmallIcon(R.mipmap.mysche)
                .setTicker("You have a pending assignment!")
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle("You have a pending assignment!")
                .setSmallIcon(R.mipmap.mysche)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(subject)
                .setColor(Color.WHITE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(bigTextStyle)
                .build();

        // Also sets the auto-cancel flag directly on the built notification, so a tap removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Date alarmTime = calendar.getTime();

        Intent alarmIntent = new Intent(context, BootReceiver.class);
        alarmIntent.putExtra("NotificationId", notificationId);
        alarmIntent.putExtra("Notification", notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * AlarmManager.cancel matches intents by component, action, data and request code and ignores
     * extras. Only notificationId therefore decides which alarm is cancelled, and subject and
     * calendar have no effect on that.
     */
    public void cancelAssignmentAlarm(Context context, int notificationId, String subject, Calendar calendar) {

        Log.d("WakefulAlarmReceiver", "{cancelAlarm}");
        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent receiverIntent = new Intent(context, WakefulReceiver.class);
        PendingIntent.getBroadcast(context, 0, receiverIntent, 0);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(subject);
        bigTextStyle.setBigContentTitle("You have a pending assignment!");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.setSmallIcon(R.mipmap.mysche)
                .setTicker("You have a pending assignment!")
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle("You have a pending assignment!")
                .setSmallIcon(R.mipmap.mysche)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(subject)
                .setColor(Color.WHITE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(bigTextStyle)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        calendar.getTime();

        // Rebuilds the scheduled broadcast so the matching alarm can be cancelled.
        Intent alarmIntent = new Intent(context, BootReceiver.class);
        alarmIntent.putExtra("NotificationId", notificationId);
        alarmIntent.putExtra("Notification", notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // the receiver also posts the other scheduled reminders, so it stays enabled
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Only calls completeWakefulIntent, which releases a wake lock when the intent was started
     * through startWakefulService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        completeWakefulIntent(intent);
    }
}
