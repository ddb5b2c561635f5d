package com.velsavio.mu_notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsavio.mu_notifications.builder.NotificationsBuilder;

// Told by the system when the player dismisses a notification (its delete intent)
public class DeleteIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        NotificationsBuilder.OnNotificationDeleted(intent.getStringExtra("group"));
    }
}
