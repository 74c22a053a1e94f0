/*
 * Logs the Firebase instance ID token each time it is refreshed, and gives static access to the
 * current token and instance id.
 */
package com.dratelor.yash.timetableditu;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Log.e("MyFirebaseIIDService", "Refreshed token: " + getToken());
    }

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static String getInstanceId() {
        return FirebaseInstanceId.getInstance().getId();
    }
}
