/*
 * Keeps the stored schedule in memory as a map keyed by notification id. Load merges stored
 * entries into the map, and Save writes the map's entries back through the persistence tasks. Load
 * and Save do nothing when no Android context was given. Callers use it in the order Load, Add or
 * Remove, Save, and then Clear.
 */
package com.velsavio.mu_notifications.local_notifications;

import android.content.Context;

import com.velsavio.mu_notifications.NotificationData;
import com.velsavio.mu_notifications.local_notifications.persistence.LoadScheduledNotifications;
import com.velsavio.mu_notifications.local_notifications.persistence.SaveScheduledNotifications;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SchedulingContext {

    public Context androidContext;
    /**
     * Holds at most one entry per notification id.
     */
    private HashMap<Integer, ScheduledNotification> notificationsById;

    public SchedulingContext(Context androidContext) {
        this.androidContext = androidContext;
        this.notificationsById = new HashMap<Integer, ScheduledNotification>();
    }

    public void Load() {
        if (this.androidContext == null) {
            return;
        }
        LoadScheduledNotifications task = new LoadScheduledNotifications(this.androidContext);
        task.Load();
        // Add merges the stored entries, so an entry already in the map for the same id keeps its
        // own data and date.
        Add(task.GetScheduledNotifications());
    }

    public void Save() {
        if (this.androidContext == null) {
            return;
        }
        SaveScheduledNotifications task = new SaveScheduledNotifications(this.androidContext);
        task.Save(GetNotifications());
    }

    /**
     * The first entry for an id wins. Adding id 7 for 10:00 and then id 7 for 11:00 keeps 10:00,
     * so changing a time takes a Remove followed by an Add.
     */
    public void Add(final NotificationData notification, final Date date) {

        if (this.notificationsById.containsKey(notification.notificationId)) {
            return;
        }

        ScheduledNotification scheduledNotification = new ScheduledNotification(notification, date);
        this.notificationsById.put(notification.notificationId, scheduledNotification);
    }

    public void Add(List<ScheduledNotification> scheduledNotifications) {
        for (ScheduledNotification scheduledNotification : scheduledNotifications) {
            Add(scheduledNotification.notification, scheduledNotification.date);
        }
    }

    public void Remove(NotificationData notification) {
        int notificationId = notification.notificationId;
        // Matches by id alone, and removing an id that is not present does nothing.
        if (this.notificationsById.containsKey(notificationId)) {
            this.notificationsById.remove(notificationId);
        }
    }

    public void Clear() {
        this.notificationsById.clear();
    }

    /**
     * Returns a new list in HashMap order, not sorted by date. Changing the list leaves the map as
     * it is, but the entries in it are the same objects.
     */
    public List<ScheduledNotification> GetNotifications() {
        return new ArrayList<ScheduledNotification>(this.notificationsById.values());
    }
}
