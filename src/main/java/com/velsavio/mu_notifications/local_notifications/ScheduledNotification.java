/*
 * Pairs a notification with its due time and converts the pair to and from JSON for storage. The
 * date is written as US-locale "MM/dd/yyyy HH:mm:ss" text, so seconds are kept and milliseconds
 * are lost. When decoding, a missing or unreadable date becomes the current time.
 */
package com.velsavio.mu_notifications.local_notifications;

import com.velsavio.mu_notifications.NotificationData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledNotification {

    public NotificationData notification;
    public Date date;

    /**
     * One static formatter is shared by all instances. It uses the device's default time zone for
     * both formatting and parsing.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    public ScheduledNotification(final NotificationData notification, final Date date) {
        this.notification = notification;
        this.date = date;
    }

    public JSONObject encodeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("notification", this.notification.encodeJson());
            json.put("date", dateFormat.format(this.date));
        }
        catch (JSONException e) {
            // If a put fails, the partly filled object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    public static ScheduledNotification decodeJson(final JSONObject json) {
        final NotificationData notification = NotificationData.decodeJson(json.optJSONObject("notification"));
        final Date date = GetDateValue(json, "date");
        return new ScheduledNotification(notification, date);
    }

    /**
     * An empty or missing value, or text that fails to parse, yields the current time, so such an
     * entry counts as due now.
     */
    private static Date GetDateValue(final JSONObject json, final String key) {

        try {
            final String str = json.optString(key);
            if (str.isEmpty()) {
                return new Date();
            }
            return dateFormat.parse(str);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

}
