/*
 * Runs on IntentService's worker thread: it hands the intent's action and "sub" extra to
 * Attendence.recordAttendance, then cancels the notification whose id came in the "id" extra.
 */
package com.dratelor.yash.timetableditu.utilities;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dratelor.yash.timetableditu.Attendence;

public class AttendenceIntentService extends IntentService {

    public AttendenceIntentService() {
        // Names the worker thread.
        super("AttendenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        String sub = intent.getStringExtra("sub");
        // Without an "id" extra this is 0, so notification 0 is the one cancelled.
        int id = intent.getIntExtra("id", 0);

        Attendence.recordAttendance(this, action, sub);

        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
