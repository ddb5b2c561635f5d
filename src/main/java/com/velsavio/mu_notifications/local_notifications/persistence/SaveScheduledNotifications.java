/*
 * Writes scheduled notifications to private shared preferences as one JSON array string under a
 * fixed key, replacing whatever was stored, for LoadScheduledNotifications to read back.
 */
package com.velsavio.mu_notifications.local_notifications.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavio.mu_notifications.local_notifications.ScheduledNotification;

import org.json.JSONArray;

import java.util.List;

public class SaveScheduledNotifications {

    /**
     * Package-private so that LoadScheduledNotifications reads the same file and key.
     */
    static final String PreferencesName = "velsavio_scheduled_notifications";
    static final String NotificationsKey = "scheduled_notifications";

    private final Context context;

    public SaveScheduledNotifications(Context context) {
        this.context = context;
    }

    public void Save(List<ScheduledNotification> scheduledNotifications) {
        JSONArray json = new JSONArray();
        for (ScheduledNotification scheduledNotification : scheduledNotifications) {
            json.put(scheduledNotification.encodeJson());
        }
        SharedPreferences preferences = this.context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        preferences.edit().putString(NotificationsKey, json.toString()).apply();
    }
}
