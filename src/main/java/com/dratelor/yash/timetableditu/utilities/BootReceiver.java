/*
 * Receives the alarm broadcasts that WakefulReceiver schedules. When the intent carries a
 * parcelled Notification, it posts that notification under the "NotificationId" extra. On every
 * broadcast, it then sets an exact RTC wakeup alarm that targets WakefulReceiver.
 */
package com.dratelor.yash.timetableditu.utilities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, WakefulReceiver.class);
        // Request code 0 with no extras gives the same PendingIntent on every call, so each
        // setExact below replaces the previous alarm for it.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Date now = calendar.getTime();
        Notification notification;

        // Posts the notification that was scheduled with this broadcast.
        if(intent.getParcelableExtra("Notification")!= null)
        {
            notification = intent.getParcelableExtra("Notification");
            // An intent that lacks the id is posted under id 0.
            int notificationId = intent.getIntExtra("NotificationId",0);
            notificationManager.notify(notificationId, notification);
        }

        // The trigger time is the moment read above, so the alarm is due at once, and RTC_WAKEUP
        // wakes the device for it.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, now.getTime(), alarmPendingIntent);

    }
}
