/*
 * Posts a local notification. NotificationsBuilder turns the data into a notification and an
 * optional group summary, then both go to the system NotificationManager under their own ids.
 */
package com.velsavio.mu_notifications.service;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.velsavio.mu_notifications.NotificationData;
import com.velsavio.mu_notifications.builder.NotificationsBuilder;

public final class NotificationsService {

    // Set by the game to change the builders before the notifications are built
    public static CustomBuilder customBuilder;

    public interface CustomBuilder {
        // summaryBuilder is null when the notification has no summary
        void CustomizeBuilders(NotificationData notification, NotificationCompat.Builder builder, NotificationCompat.Builder summaryBuilder);
    }

    public static void TriggerLocalNotification(Context context, NotificationData notification) {
        NotificationsBuilder.Result result = NotificationsBuilder.BuildLocalNotification(context, notification);
        // A null notification means nothing could be built, so nothing is posted, not even a
        // summary.
        if (result.notification == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification shown earlier under that id.
        notificationManager.notify(result.notificationId, result.notification);
        // The summary goes out after its child notification, under its own summaryId.
        if (result.summary != null) {
            notificationManager.notify(result.summaryId, result.summary);
        }
    }
}
