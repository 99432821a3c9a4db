/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real one is fed by Google's
 * servers, which no run here may reach): a plain Service whose onMessageReceived the push host
 * calls with a RemoteMessage it built from a map.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message delivered to this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is issued. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
