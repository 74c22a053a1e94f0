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

    private AlarmManager alarmManager;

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

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void scheduleNotification(Context context, int notificationId, String subject, String roomNo, String timeSlot, Calendar calendar) {

        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, Main2Activity.class);
        PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.c bigTextStyle = new NotificationCompat.c();
        bigTextStyle.b(roomNo);
        bigTextStyle.a(subject);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.a(R.mipmap.mysche)
                .c(subject)
                .a(0L)
                .a(false)
                .a(contentIntent)
                .a(subject)
                .a(R.mipmap.mysche)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .b(roomNo)
                .b(Color.WHITE)
                .c(1)
                .setStyle(bigTextStyle)
                .addAction(createAttendAction(context, notificationId, timeSlot))
                .addAction(createBunkAction(context, notificationId, timeSlot))
                .addAction(createDismissAction(context, notificationId, timeSlot))
                .a();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.c(1);
        }

        Date calendar2 = calendar.getTime();

        // BootReceiver posts the prepared notification when the alarm fires.
        Intent alarmIntent = new Intent(context, BootReceiver.class);
        alarmIntent.putExtra("NotificationId", notificationId);
        alarmIntent.putExtra("Notification", notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar2.getTime(), pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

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

        NotificationCompat.c bigTextStyle = new NotificationCompat.c();
        bigTextStyle.b(subject);
        bigTextStyle.a("You have a pending assignment!");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.a(R.mipmap.mysche)
                .c("You have a pending assignment!")
                .a(0L)
                .a(true)
                .a(contentIntent)
                .a("You have a pending assignment!")
                .a(R.mipmap.mysche)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .b(subject)
                .b(Color.WHITE)
                .c(1)
                .setStyle(bigTextStyle)
                .a();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Date calendar2 = calendar.getTime();

        Intent alarmIntent = new Intent(context, BootReceiver.class);
        alarmIntent.putExtra("NotificationId", notificationId);
        alarmIntent.putExtra("Notification", notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar2.getTime(), pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    public void cancelAssignmentAlarm(Context context, int notificationId, String subject, Calendar cldr) {

        Log.d("WakefulAlarmReceiver", "{cancelAlarm}");
        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent receiverIntent = new Intent(context, WakefulReceiver.class);
        PendingIntent.getBroadcast(context, 0, receiverIntent, 0);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.c bigTextStyle = new NotificationCompat.c();
        bigTextStyle.b(subject);
        bigTextStyle.a("You have a pending assignment!");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.a(R.mipmap.mysche)
                .c("You have a pending assignment!")
                .a(0L)
                .a(true)
                .a(contentIntent)
                .a("You have a pending assignment!")
                .a(R.mipmap.mysche)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .b(subject)
                .b(Color.WHITE)
                .c(1)
                .setStyle(bigTextStyle)
                .a();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        cldr.getTime();

        // Rebuilds the scheduled broadcast so the matching alarm can be cancelled.
        Intent alarmIntent = new Intent(context, BootReceiver.class);
        alarmIntent.putExtra("NotificationId", notificationId);
        alarmIntent.putExtra("Notification", notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        completeWakefulIntent(intent);
    }
}
