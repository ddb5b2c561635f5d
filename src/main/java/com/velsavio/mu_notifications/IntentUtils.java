package com.velsavio.mu_notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velsavio.mu_notifications.actions.ActionDefinition;
import com.velsavio.mu_notifications.local_notifications.LocalNotifications;

public final class IntentUtils {

    // Opens the app's launch activity with the notification's payload and the chosen action (none for a tap on the notification)
    public static PendingIntent GetLaunchIntent(Context context, NotificationData notification, ActionDefinition action) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("payload", notification.payload);
        int requestCode = notification.notificationId;
        if (action != null) {
            intent.putExtra("action", action.title);
            requestCode = (notification.notificationId + "_" + action.title).hashCode();
        }
        return PendingIntent.getActivity(context, requestCode, intent, LocalNotifications.GetIntentFlags());
    }
}
