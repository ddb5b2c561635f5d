/*
 * Handles the alarm broadcasts created by LocalNotifications, as well as the system broadcasts for
 * device boot and for changes to the exact-alarm permission. An alarm broadcast is turned back
 * into NotificationData, dropped from the stored schedule and passed to NotificationsService to be
 * shown. The boot and permission path reloads the stored schedule, drops entries whose time has
 * passed, and sets alarms again for the rest. Both paths use a fresh SchedulingContext, called in
 * the order Load, change, Save, Clear.
 */
package com.velsavio.mu_notifications.local_notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velsavio.mu_notifications.NotificationData;
import com.velsavio.mu_notifications.service.NotificationsService;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        // Any other action, including the id-as-text actions set by LocalNotifications, is treated
        // as a scheduled alarm going off.
        if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")))  {
            TriggerLostNotifications(context);
        }
        else {
            TriggerNotification(context, intent);
        }

    }

    private void TriggerLostNotifications(Context context) {
        SchedulingContext schedulingContext = new SchedulingContext(context);
        schedulingContext.Load();

        List<ScheduledNotification> notificationsToAlarm = schedulingContext.GetNotifications();
        final List<ScheduledNotification> notificationsToRemove = new ArrayList<ScheduledNotification>();
        final List<ScheduledNotification> notificationsToReSchedule = new ArrayList<ScheduledNotification>();

        // Example: an entry due 30.5 s ahead gives 30 and is rescheduled. One due 0.4 s ago gives
        // -400/1000 = 0 by truncation, so it is also rescheduled and fires at once. One due 1.2 s
        // ago gives -1 and is removed.
        for (final ScheduledNotification notification : notificationsToAlarm) {
            if (CalculateSecondsDifferenceFromNow(notification) >= 0) {
                notificationsToReSchedule.add(notification);
            }
            else {
                notificationsToRemove.add(notification);
            }
        }

        // Dropping expired entries from the in-memory schedule before Save keeps them from being
        // stored again.
        for (ScheduledNotification notification : notificationsToRemove) {
            schedulingContext.Remove(notification.notification);
        }

        for (ScheduledNotification notification : notificationsToReSchedule) {
            // The seconds are computed again here, so the value can be slightly smaller than the
            // one used in the check above.
            LocalNotifications.SetupAlarm(context, notification.notification, CalculateSecondsDifferenceFromNow(notification));
        }

        schedulingContext.Save();
        // Clear empties only the in-memory map, after Save has written it.
        schedulingContext.Clear();
    }

    /**
     * Whole seconds until the entry's date, truncated toward zero by integer division.
     */
    private int CalculateSecondsDifferenceFromNow(ScheduledNotification scheduledNotification) {
        return (int) ((scheduledNotification.date.getTime() - System.currentTimeMillis()) / 1000);
    }

    private void TriggerNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        NotificationData notification = this.CreateNotification(bundle);

        SchedulingContext schedulingContext = new SchedulingContext(context);
        schedulingContext.Load();
        // Removing the fired entry by id keeps a later reboot from setting its alarm again.
        schedulingContext.Remove(notification);
        schedulingContext.Save();
        schedulingContext.Clear();

        NotificationsService.TriggerLocalNotification(context, notification);
    }

    /**
     * Missing keys read as defaults: getInt gives 0, getString gives null and getBoolean gives
     * false.
     */
    private NotificationData CreateNotification(Bundle bundle) {
        NotificationData notification = new NotificationData();
        notification.notificationId = bundle.getInt("notification_id");
        notification.messageId = bundle.getString("notification_msg_id");
        notification.text = bundle.getString("notification_text");
        notification.payload = bundle.getString("localNotification");
        notification.soundFileName = bundle.getString("sound_file_name");
        notification.groupName = bundle.getString("notification_group");
        notification.channelId = bundle.getString("notification_channel_id");
        notification.title = bundle.getString("notification_title");
        notification.summaryText = bundle.getString("notification_summary_text");
        notification.priority = bundle.getInt("notification_priority");
        notification.isStackable = bundle.getBoolean("notification_is_stackable");
        return notification;
    }
}
