/*
 * Schedules and cancels alarms that later deliver a notification's data to
 * LocalNotificationsReceiver as a broadcast. SetupAlarm first cancels any alarm for the same
 * notification id. It then computes a fire time from the current clock plus a number of seconds,
 * packs the notification fields into an intent, and hands the resulting PendingIntent to
 * AlarmManager. Cancelling works because the cancel path rebuilds an intent with the same receiver
 * class, action and request code, so Android matches it to the scheduled PendingIntent.
 */
package com.velsavio.mu_notifications.local_notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velsavio.mu_notifications.NotificationData;

import java.util.Calendar;
import java.util.List;

public final class LocalNotifications {

    /**
     * Cancels the alarm for each entry in the list through AlarmManager only; it does not remove
     * the entries from any stored schedule.
     */
    public static void ClearAllScheduledNotifications(Context context, List<ScheduledNotification> scheduledNotifications) {
        for (ScheduledNotification scheduledNotification : scheduledNotifications) {
            LocalNotifications.RemoveAlarmForScheduledNotification(context, scheduledNotification.notification.notificationId);
        }
    }

    private static void RemoveAlarmForScheduledNotification(Context context, int notificationId) {
        Intent intent = new Intent(context, LocalNotificationsReceiver.class);
        // Android ignores extras when it compares intents, so the id as the action text is what
        // keeps intents for different ids distinct.
        intent.setAction(notificationId + "");
        intent.putExtra("notification_id", notificationId);

        // The request code and flags are the same as in CreatePendingIntent, so this yields a
        // PendingIntent equal to the scheduled one, and cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, GetIntentFlags());
        if (pendingIntent != null) {
            AlarmManager alarmManager = GetAlarmManager(context);
            alarmManager.cancel(pendingIntent);
        }
    }

    public static Calendar SetupAlarm(Context context, NotificationData notification, int seconds) {
        // Cancelling first leaves at most one alarm for this id, so scheduling the same id again
        // replaces its earlier time.
        LocalNotifications.RemoveAlarmForScheduledNotification(context, notification.notificationId);
        Calendar alarmTime = CreateAlarmCalendar(seconds);
        PendingIntent pendingIntent = CreatePendingIntent(context, notification);
        SetAlarm(context, pendingIntent, alarmTime.getTimeInMillis());

        return alarmTime;
    }

    /**
     * Adds the given seconds to the current time. For example, 90 seconds at 12:00:00 gives
     * 12:01:30, and a negative value gives a time in the past.
     */
    private static Calendar CreateAlarmCalendar(int seconds) {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        alarmTime.add(Calendar.SECOND, seconds);
        return alarmTime;
    }

    private static PendingIntent CreatePendingIntent(Context context, NotificationData notification) {
        return PendingIntent.getBroadcast(context, notification.notificationId, CreateIntent(context, notification), GetIntentFlags());
    }

    /**
     * From Android 12 (API 31) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
     * added there. FLAG_UPDATE_CURRENT makes a reused PendingIntent carry the newest extras.
     */
    public static int GetIntentFlags() {
        int flags;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return flags;
    }

    /**
     * These keys must match the ones read in LocalNotificationsReceiver.CreateNotification. A key
     * renamed on only one side arrives as null, 0 or false.
     */
    private static Intent CreateIntent(Context context, NotificationData notification) {
        Intent intent = new Intent(context, LocalNotificationsReceiver.class);

        intent.putExtra("notification_id", notification.notificationId);
        intent.putExtra("notification_msg_id", notification.messageId);
        intent.putExtra("notification_text", notification.text);
        intent.putExtra("localNotification", notification.payload);
        intent.putExtra("sound_file_name", notification.soundFileName);
        intent.putExtra("notification_group", notification.groupName);
        intent.putExtra("notification_channel_id", notification.channelId);
        intent.putExtra("notification_title", notification.title);
        intent.putExtra("notification_summary_text", notification.summaryText);
        intent.putExtra("notification_priority", notification.priority);
        intent.putExtra("notification_is_stackable", notification.isStackable);
        intent.setAction(notification.notificationId + "");

        return intent;
    }

    /**
     * Picks the most exact call the platform allows. On API 21 and later, setAlarmClock is used
     * unless API 31+ denies exact alarms, in which case the inexact set is used. API 19-20 use
     * setExact, and older versions use set, which was still exact before KitKat.
     */
    private static void SetAlarm(Context context, PendingIntent pendingIntent, long time) {
        AlarmManager alarmManager = GetAlarmManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
            else {
                // The same PendingIntent serves as both the alarm's operation and the info that
                // the system shows for the alarm clock.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pendingIntent), pendingIntent);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
            else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
    }

    private static AlarmManager GetAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

}
