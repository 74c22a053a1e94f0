/*
 * Builds and posts notifications that open a given activity when tapped. builder makes the shared
 * base (icon, title, text, auto-cancel, tap intent), the two public show methods add a style to
 * it, and notify posts the result. The big-picture variant first fetches its image over HTTP
 * through downloadBitmap and posts the unstyled base when that returns null.
 */
package com.dratelor.yash.timetableditu;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    NotificationCompat.Builder builder(String title, String message, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the current time in milliseconds reduced below Integer.MAX_VALUE, so
        // pending intents made in different milliseconds stay distinct and one tap target does not
        // overwrite another's extras through FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() % Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.mysche)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    void notify(NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the clock in the same way, so each notification gets a new id and is
        // shown beside earlier ones instead of replacing them.
        notificationManager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    public void showNotification(String title, String message, Intent intent) {
        notify(builder(title, message, intent).setStyle(new NotificationCompat.BigTextStyle().bigText(message)));
    }

    public void showBigPictureNotification(String title, String message, String imageUrl, Intent intent) {
        NotificationCompat.Builder builder = builder(title, message, intent);
        // The download blocks the calling thread until the image arrives or fails.
        Bitmap bitmap = downloadBitmap(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(message).bigPicture(bitmap));
        }
        notify(builder);
    }

    /**
     * Returns null on any exception while connecting or reading, and also when BitmapFactory
     * cannot decode the bytes; the connection is disconnected in every case.
     */
    Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
