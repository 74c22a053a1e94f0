/*
 * Receives push messages and acts on their data payload: a command field named update changes
 * values in the "run" and "user" preference files or schedules an assignment reminder, and most
 * messages are also stored and shown as a notification. onMessageReceived parses the payload map
 * as JSON and hands it to handleNotificationData, which reads every field from a nested "data"
 * object before acting. The command checks are separate ifs on distinct strings, so at most one
 * runs; several reuse the image field as their text value and then clear it so it is not later
 * shown as a picture. Any exception is logged and drops the rest of the message.
 */
package com.dratelor.yash.timetableditu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dratelor.yash.timetableditu.model.AssignmentItem;
import com.dratelor.yash.timetableditu.model.Notification2;
import com.dratelor.yash.timetableditu.utilities.AssignmentDbHelper;
import com.dratelor.yash.timetableditu.utilities.NotificationStore;
import com.dratelor.yash.timetableditu.utilities.WakefulReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Recreated for each incoming message in onMessageReceived and used by handleNotificationData
     * to save shown notifications.
     */
    NotificationStore notificationStore;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notificationStore = new NotificationStore(getApplicationContext());

        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.e("MyFirebaseMsgService", "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map's string form is parsed as a JSON object that must contain a "data"
                // entry holding the actual fields; messages with no data entries are ignored.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleNotificationData(json);
            } catch (Exception e) {
                Log.e("MyFirebaseMsgService", "Exception: " + e.getMessage());
            }
        }

    }


    private void handleNotificationData(JSONObject json) {
        //parsing data


        Log.e("MyFirebaseMsgService", "Notification JSON " + json.toString());

        try {
            // All five fields below are required: a missing one throws JSONException, which is
            // logged and skips every action, including the notification.
            JSONObject data = json.getJSONObject("data");

            // parsing json data
            String title = data.getString("title");
            String message = data.getString("message");
            String imageUrl = data.getString("image");
            String update = data.getString("update");
            String datetime = data.getString("datetime");

            // Each of the following commands writes one number into the "run" preferences that
            // MainActivity.showNoInternet also reads; the numbers are stored exactly as given.
            if (update.equals("updatedata")) {
                Log.v("MyFirebaseMsgService", "Updating data");

                SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("run", 6);
                editor.commit();

            }

            if(update.equals("ban")){
                SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("run", 99);
                editor.commit();
            }

            // Version-gated commands read the target version code from title; a non-numeric title
            // throws NumberFormatException, caught by the outer handler, so nothing further
            // happens for that message.
            if(update.equals("updatetoast")){
                int currentVersion = 0;
                try {
                    // If the package lookup fails, currentVersion stays 0 and every version check
                    // passes.
                    currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int updateVersion = Integer.parseInt(title);
                Log.v("MyFirebaseMsgService", updateVersion + " ver " + currentVersion);

                // Equal versions also pass: with title "12" and an installed version code of 12,
                // run becomes 88 and the text from the image field is saved under "msg".
                if(updateVersion >= currentVersion){
                    SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("run", 88);
                    Log.v("MyFirebaseMsgService", updateVersion + " msg saved");
                    editor.putString("msg",imageUrl);
                    // Clearing imageUrl makes the notification below take the plain-text path
                    // instead of loading this text as a picture.
                    imageUrl = "";
                    editor.commit();
                }

            }

            if(update.equals("updateapp")){
                int currentVersion = 0;
                try {
                    currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int updateVersion = Integer.parseInt(title);
                Log.v("title",""+updateVersion);

                if(updateVersion >= currentVersion){
                    SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("run", 77);
                    editor.commit();
                }
            }

            if(update.equals("updateappurl")){
                int currentVersion = 0;
                try {
                    currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int updateVersion = Integer.parseInt(title);
                Log.v("title",""+updateVersion);

                if(updateVersion >= currentVersion){
                    SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The first commit persists the run value on its own; the second adds
                    // "updateurl" taken from the image field.
                    editor.putInt("run", 66);
                    editor.commit();
                    editor.putString("updateurl",imageUrl);
                    imageUrl = "";
                    editor.commit();

                }
            }

            if(update.equals("unban")){
                SharedPreferences sharedPreferences = getSharedPreferences("run", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("run", 5);
                editor.commit();
            }


            // URL, ad and role commands write to the "user" preferences; Papers reads "showAds"
            // from there and loads its ad only when the value is 1.
            if (update.equals("updateurl")) {
                Log.v("MyFirebaseMsgService", "Updating URL");

                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("url", imageUrl);
                imageUrl = "";
                editor.commit();
            }
            if (update.equals("enableads")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("showAds", 1);
                editor.commit();
            }
            if (update.equals("disableads")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("showAds", 0);
                editor.commit();
            }
            if (update.equals("urlundo")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Restores the default download address in place of one set by "updateurl".
                editor.putString("url", "http://www.campus-portal.example/download.php");
                imageUrl = "";
                editor.commit();
            }

            // Stores the help page address from the image field and turns its flag on; "helpundo"
            // turns the flag off without erasing the address.
            if (update.equals("helppage")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("help", imageUrl);
                editor.putInt("helpn", 1);
                imageUrl = "";
                editor.commit();
            }
            if (update.equals("helpundo")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("helpn", 0);
                imageUrl = "";
                editor.commit();
            }
            if (update.equals("undoclrep")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("clrep", "NO");
                editor.commit();
            }
            if (update.equals("makeclrep")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("clrep", "YES1");
                editor.commit();
            }
            if (update.equals("makeadmin")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("admin", "YES");
                editor.commit();
            }
            if (update.equals("undoadmin")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("admin", "NO");
                editor.commit();
            }

            // Scheduling is skipped when title plus message equals the "sentasg" value in the user
            // preferences; otherwise a reminder alarm is set and the assignment is saved to the
            // local database.
            if (update.equals("assignment")) {
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                String sentAssignment = sharedPreferences.getString("sentasg", "");


                if (!sentAssignment.equals(title + message)) {

                    WakefulReceiver wakefulReceiver = new WakefulReceiver();


                    Calendar dt = Calendar.getInstance();
                    DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    Date d = new Date();
                    try {
                        // datetime must be day/month/year; if parsing fails, d keeps the current
                        // time and the reminder is based on today.
                        d = format.parse(datetime);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dt.setTime(d);


                    // reminder at 18:00 on the day before the due date
                    dt.add(Calendar.DATE, -1);
                    // Example: a due day of the 10th yields an alarm at 18:00:00.000 on the 9th in
                    // the device time zone; Calendar rolls the month and year back when the due
                    // day is the 1st.
                    dt.set(Calendar.HOUR_OF_DAY, 18);
                    dt.set(Calendar.MINUTE, 0);
                    dt.set(Calendar.SECOND, 0);
                    dt.set(Calendar.MILLISECOND, 0);
                    Log.v("DATE", "" + dt.getTimeInMillis());


                    int min = 1000;
                    int max = 9999;
                    Random random = new Random();
                    // nextInt(8999) returns 0 to 8998, so key lies in 1000 to 9998; the same key
                    // goes to the alarm and into the saved row.
                    int key = random.nextInt(max - min) + min;

                    String msg = title + "\n" + message;

                    AssignmentDbHelper dbHelper = new AssignmentDbHelper(getApplicationContext());

                    //wakeful
                    wakefulReceiver.scheduleAssignmentAlarm(getApplicationContext(), key, msg, dt);

                    // The row keeps the original title, message, due date string and image field
                    // alongside the alarm key.
                    AssignmentItem assignment = new AssignmentItem(0, title, message, "", datetime, imageUrl, key);
                    dbHelper.insertAssignment(assignment);

                }

                // These rewrites run even for a skipped duplicate, so it is still shown: the old
                // title heads the body, a fixed title replaces it, and the cleared image forces
                // the plain notification.
                message = title + "\n" + message;

                imageUrl = "";
                title = "You have a new assignment!";
            }

            // A message of exactly "nonotification" suppresses both storing and showing, so a
            // command can be applied with no visible notification.
            if (!(message.equals("nonotification"))) {

                // A message such as "Read this#link" splits into "Read this" and "link" and sets
                // link; only the part before the first "#" is then shown, and only on the picture
                // path.
                String[] msgArray = message.split("#");

                boolean link = false;

                if (msgArray.length > 1 && msgArray[1].equals("link")) {
                    link = true;
                }

                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

                // The literal string "null" is treated like an empty image; both store the
                // notification without an image and show plain text with the full message.
                if ((imageUrl.equals("null") || imageUrl.equals(""))) {

                    Intent intent;
                    // Assignment notifications open AssignmentsView; all others open
                    // NotificationsView.
                    if (update.equals("assignment")) {
                        intent = new Intent(getApplicationContext(), AssignmentsView.class);
                    } else {
                        intent = new Intent(getApplicationContext(), NotificationsView.class);
                    }
                    notificationStore.insertNotification(new Notification2(title, message, "NO", datetime, "", 1));
                    notificationHelper.showNotification(title, message, intent);
                } else {
                    Intent intent;
                    if (update.equals("assignment")) {
                        intent = new Intent(getApplicationContext(), AssignmentsView.class);
                    } else {
                        intent = new Intent(getApplicationContext(), NotificationsView.class);
                    }
                    // With a picture, the stored entry keeps the image URL even when link is set
                    // and only text is shown.
                    notificationStore.insertNotification(new Notification2(title, message, "NO", datetime, imageUrl, 1));
                    if (link)
                        notificationHelper.showNotification(title, msgArray[0], intent);
                    else
                        notificationHelper.showBigPictureNotification(title, message, imageUrl, intent);
                }
            }

        } catch (JSONException e) {
            Log.e("MyFirebaseMsgService", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("MyFirebaseMsgService", "Exception: " + e.getMessage());
        }
    }

}
