/*
 * Holds a notification's fields and converts them to and from a JSONObject under the field names.
 * A null String field is left out of the encoded object and decodes back to null, so the round
 * trip keeps nulls.
 */
package com.velsavio.mu_notifications;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {

    public int notificationId;
    public String messageId;
    public String text;
    public String payload;
    public String soundFileName;
    public String groupName;
    public String channelId;
    public String title;
    public String summaryText;
    public int priority;
    public boolean isStackable;

    public JSONObject encodeJson() {
        JSONObject json = new JSONObject();
        try {
            // With Android's org.json, put with a null value removes the key instead of storing
            // JSON null.
            json.put("notificationId", this.notificationId);
            json.put("messageId", this.messageId);
            json.put("text", this.text);
            json.put("payload", this.payload);
            json.put("soundFileName", this.soundFileName);
            json.put("groupName", this.groupName);
            json.put("channelId", this.channelId);
            json.put("title", this.title);
            json.put("summaryText", this.summaryText);
            json.put("priority", this.priority);
            json.put("isStackable", this.isStackable);
        }
        catch (JSONException e) {
            // On an exception, the object built so far is still returned, without the fields after
            // the failing put.
            e.printStackTrace();
        }

        return json;
    }

    public static NotificationData decodeJson(final JSONObject json) {
        NotificationData notification = new NotificationData();
        // A missing key gives 0 here and for priority.
        notification.notificationId = json.optInt("notificationId");
        // The null fallback makes a missing key decode to null rather than an empty string.
        notification.messageId = json.optString("messageId", null);
        notification.text = json.optString("text", null);
        notification.payload = json.optString("payload", null);
        notification.soundFileName = json.optString("soundFileName", null);
        notification.groupName = json.optString("groupName", null);
        notification.channelId = json.optString("channelId", null);
        notification.title = json.optString("title", null);
        notification.summaryText = json.optString("summaryText", null);
        notification.priority = json.optInt("priority");
        // A missing key gives false. A "true" string is also read as true.
        notification.isStackable = json.optBoolean("isStackable");
        return notification;
    }
}
