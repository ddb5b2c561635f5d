/*
 * Restores the scheduled notifications that SaveScheduledNotifications stored in shared
 * preferences as a JSON array string. Each Load call appends to the same list, so calling it twice
 * adds the entries again.
 */
package com.velsavio.mu_notifications.local_notifications.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavio.mu_notifications.local_notifications.ScheduledNotification;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class LoadScheduledNotifications {

    private final Context context;
    private final List<ScheduledNotification> scheduledNotifications;

    public LoadScheduledNotifications(Context context) {
        this.context = context;
        this.scheduledNotifications = new ArrayList<ScheduledNotification>();
    }

    public void Load() {
        SharedPreferences preferences = this.context.getSharedPreferences(SaveScheduledNotifications.PreferencesName, Context.MODE_PRIVATE);
        try {
            // When nothing is stored, the default "[]" leaves the list empty.
            JSONArray json = new JSONArray(preferences.getString(SaveScheduledNotifications.NotificationsKey, "[]"));
            for (int i = 0; i < json.length(); i++) {
                this.scheduledNotifications.add(ScheduledNotification.decodeJson(json.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<ScheduledNotification> GetScheduledNotifications() {
        // Returns the internal list itself, which stays empty until Load runs.
        return this.scheduledNotifications;
    }
}
