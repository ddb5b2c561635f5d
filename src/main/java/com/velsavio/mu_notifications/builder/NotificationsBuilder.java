/*
 * Builds Android notifications from NotificationData and, when a notification is stackable, an
 * inbox-style group summary. A static table keeps the text of every notification built so far for
 * each group name, and the summaries are drawn from it. OnNotificationDeleted and
 * ClearTableOfBuiltNotifications empty that table. Each build runs in a fixed order: resolve
 * icons, record the text, create the main builder, handle stacking, attach the tap and delete
 * intents, let a custom hook adjust the builders, then build both into a Result.
 */
package com.velsavio.mu_notifications.builder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velsavio.mu_notifications.DeleteIntentReceiver;
import com.velsavio.mu_notifications.IntentUtils;
import com.velsavio.mu_notifications.NotificationData;
import com.velsavio.mu_notifications.RawResourceUtil;
import com.velsavio.mu_notifications.actions.ActionDefinition;
import com.velsavio.mu_notifications.actions.ActionsDefinitionsRetriver;
import com.velsavio.mu_notifications.groups.GroupDefinition;
import com.velsavio.mu_notifications.groups.NotificationsGroupDefinitions;
import com.velsavio.mu_notifications.service.NotificationsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

final public class NotificationsBuilder {

    /**
     * Shared by every build in the process, with one list per group name holding texts in the
     * order they were built. A list grows until its group is removed or the whole table is
     * cleared.
     */
    private static Hashtable<String, ArrayList<String>> builtNotificationsTextsByGroupName = new Hashtable<String, ArrayList<String>>();

    private final Result result;
    private Context context;
    private NotificationData notification;
    private int smallIconResourceId;
    private Bitmap largeIcon;
    private NotificationCompat.Builder builder;
    private NotificationCompat.Builder summaryBuilder;
    private final String payloadKey;

    /**
     * The local and remote entry points differ only in the payload key they store.
     */
    public static Result BuildLocalNotification(Context context, NotificationData notification) {
        NotificationsBuilder builder = new NotificationsBuilder(context, notification, "localNotification");
        return builder.Build();
    }

    public static Result BuildRemoteNotification(Context context, NotificationData notification) {
        NotificationsBuilder builder = new NotificationsBuilder(context, notification, "remoteNotification");
        return builder.Build();
    }

    /**
     * A null or empty group name is ignored. Otherwise the group's recorded texts are dropped, so
     * the group's next summary starts with only the new notification.
     */
    public static void OnNotificationDeleted(String groupName) {
        if (groupName == null || groupName.isEmpty()) {
            return;
        }
        RemoveNotificationsForGroupFromTable(groupName);
    }

    private static void RemoveNotificationsForGroupFromTable(String groupName) {
        if (!builtNotificationsTextsByGroupName.containsKey(groupName)) {
            return;
        }
        builtNotificationsTextsByGroupName.remove(groupName);
    }

    private NotificationsBuilder(Context context, NotificationData notification, String payloadKey) {
        this.context = context;
        this.notification = notification;
        this.payloadKey = payloadKey;
        this.result = new Result();
        this.GetIcons(context, notification);
    }

    /**
     * Both icons are reset first, so a group missing from the definitions leaves the small icon id
     * at 0, and Build then returns an empty Result. getIdentifier returns 0 for a name it cannot
     * find, so the large icon is decoded only when its drawable exists.
     */
    private void GetIcons(Context context, NotificationData notification) {
        this.smallIconResourceId = 0;
        this.largeIcon = null;
        HashMap<String, GroupDefinition> groupDefinitions = NotificationsGroupDefinitions.LoadGroupDefinitions(context);
        if (!groupDefinitions.containsKey(notification.groupName)) {
            return;
        }
        if (context != null) {
            Resources resources = context.getResources();
            String smallIcon = groupDefinitions.get(notification.groupName).smallIconResourceName;
            if (smallIcon != null) {
                this.smallIconResourceId = resources.getIdentifier(smallIcon, "drawable", context.getPackageName());
            }
            String largeIcon = groupDefinitions.get(notification.groupName).largeIconResourceName;
            int largeIconResourceId = 0;
            if (largeIcon != null) {
                largeIconResourceId = resources.getIdentifier(largeIcon, "drawable", context.getPackageName());
            }
            if (largeIconResourceId != 0) {
                this.largeIcon = BitmapFactory.decodeResource(resources, largeIconResourceId);
            }
        }
    }

    /**
     * With no small icon, the build stops before recording any text, so the table is left
     * unchanged. The text must be recorded before HandleStackability, because the summary reads
     * the table and must include this notification. Customization runs after every default is set,
     * so the hook can override them before build().
     */
    private Result Build() {
        if (this.smallIconResourceId == 0) {
            return new Result();
        }
        this.AddNotificationToTable();
        this.CreateNotificationBuilder();
        this.HandleStackability();
        this.SetContentLaunchIntent();
        this.SetDeleteIntent();
        this.DelegateGameToCustomizeBuilders();
        this.CreateResultsNotifications();
        return this.result;
    }

    private void CreateResultsNotifications() {
        this.result.notification = this.builder.build();
        // summaryBuilder stays null when the notification is not stackable, when the device is
        // older than N, or when the group has no recorded texts.
        if (this.summaryBuilder != null) {
            this.result.summary = this.summaryBuilder.build();
        }
    }

    /**
     * For example, building two notifications in group "news" with texts "a" and then "b" leaves
     * the table entry as ["a", "b"].
     */
    private void AddNotificationToTable() {
        ArrayList<String> notificationsTexts;
        if (!builtNotificationsTextsByGroupName.containsKey(this.notification.groupName)) {
            notificationsTexts = new ArrayList<String>();
        }
        else {
            notificationsTexts = builtNotificationsTextsByGroupName.get(this.notification.groupName);
        }
        notificationsTexts.add(this.notification.text);
        builtNotificationsTextsByGroupName.put(this.notification.groupName, notificationsTexts);
    }

    private void CreateNotificationBuilder() {

        this.builder = new NotificationCompat.Builder(this.context, this.notification.channelId);
        this.builder.setContentTitle(this.notification.title);
        this.builder.setContentText(this.notification.text);

        this.builder.setSmallIcon(this.smallIconResourceId);
        this.builder.setChannelId(this.notification.channelId);
        this.builder.setGroup(this.notification.groupName);
        this.builder.setPriority(this.notification.priority);
        // Invalid action definitions are skipped. Each valid one gets its own launch intent, built
        // from that action.
        List<ActionDefinition> actions = ActionsDefinitionsRetriver.getActionDefinitionsByGroupName(this.notification.groupName, this.context);
        for (ActionDefinition action : actions) {
            if (!ActionDefinition.isValid(action)){
                continue;
            }
            this.builder.addAction(NotificationsBuilder.definitionToAction(action, this.context, IntentUtils.GetLaunchIntent(this.context, this.notification, action)));
        }
        this.builder.setAutoCancel(true);

        if (this.largeIcon != null) {
            this.builder.setLargeIcon(this.largeIcon);
        }

    // From Android O on, sound and defaults come from the notification channel, so they are set on
    // the builder only for older versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        this.AddSoundSettingsToBuilder();
    }
    }

    private void AddSoundSettingsToBuilder() {
        int defaultsFlag = Notification.DEFAULT_ALL;

        // When no URI is found for the sound file, DEFAULT_ALL stays unchanged, which includes the
        // system default sound.
        Uri soundUri = RawResourceUtil.getUri(this.notification.soundFileName, this.context);
        if (soundUri != null) {
            // keep every default except the sound, which is replaced by the custom one
            defaultsFlag = Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND;
        }
        this.builder.setDefaults(defaultsFlag);
        if (soundUri != null) {
            this.builder.setSound(soundUri);
        }
    }

    /**
     * The action has no icon (0), only the definition's title and the given intent.
     */
    public static NotificationCompat.Action definitionToAction(ActionDefinition action, Context context, PendingIntent intent){
        return new NotificationCompat.Action(
                0,
                action.title,
                intent
        );
    }

    /**
     * Every notification in a group shares one summary id, the hash of the group name, so each new
     * summary replaces the one posted before it. A notification that is not stackable keeps its
     * own id and gets no summary.
     */
    private void HandleStackability() {
        this.result.notificationId = this.notification.notificationId;
        this.result.summaryId = this.notification.groupName.hashCode();
        if (!this.notification.isStackable) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.CreateSummaryNotificationBuilder();
        }
        else {
            // Before N there is no bundling, so the main notification itself becomes the inbox
            // summary and takes the summary id. Each new one then replaces the previous one
            // instead of adding to it.
            this.UseTextFromNotificationsInGroupAsInboxStyle();
            this.result.notificationId = this.result.summaryId;
        }
    }

    private void CreateSummaryNotificationBuilder() {
        ArrayList<String> notificationsTextsForGroupName = this.GetBuiltNotificationsTextsForGroup(this.notification.groupName);
        if (notificationsTextsForGroupName.isEmpty()) {
            return;
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Lines are added newest first, so ["a", "b"] shows "b" above "a".
        for (int i = notificationsTextsForGroupName.size() - 1; i >= 0; i--) {
            style.addLine(notificationsTextsForGroupName.get(i));
        }
        style.setBigContentTitle(this.notification.title);
        style.setSummaryText(this.notification.summaryText);
        // The summary gets only a title, the icons and the inbox style, with no content text or
        // intents of its own.
        this.summaryBuilder = new NotificationCompat.Builder(this.context, this.notification.channelId);
        this.summaryBuilder.setContentTitle(this.notification.title);
        this.summaryBuilder.setSmallIcon(smallIconResourceId);
        this.summaryBuilder.setStyle(style);
        this.summaryBuilder.setGroup(this.notification.groupName);
        this.summaryBuilder.setPriority(this.notification.priority);
        this.summaryBuilder.setGroupSummary(true);
        if (this.largeIcon != null) {
            this.summaryBuilder.setLargeIcon(this.largeIcon);
        }
    }

    private void UseTextFromNotificationsInGroupAsInboxStyle() {
        ArrayList<String> notificationsTextsForGroupName = this.GetBuiltNotificationsTextsForGroup(this.notification.groupName);
        if (notificationsTextsForGroupName.isEmpty()) {
            return;
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (int i = notificationsTextsForGroupName.size() - 1; i >= 0; i--) {
            style.addLine(notificationsTextsForGroupName.get(i));
        }
        style.setBigContentTitle(this.notification.title);
        style.setSummaryText(this.notification.summaryText);
        this.builder.setStyle(style);
        this.builder.setGroup(this.notification.groupName);
        // Shows how many texts are stacked, for example 3 after three builds in the group.
        this.builder.setNumber(notificationsTextsForGroupName.size());
        this.builder.setGroupSummary(true);
    }

    /**
     * Returns the list stored in the table itself, so changes to it affect the table. A missing
     * group gets a new empty list, which is not stored.
     */
    private ArrayList<String> GetBuiltNotificationsTextsForGroup(String groupName) {
        if (!builtNotificationsTextsByGroupName.containsKey(groupName)) {
            return new ArrayList<String>();
        }
        return builtNotificationsTextsByGroupName.get(groupName);
    }

    private void SetContentLaunchIntent() {
        // A null action marks this as the intent for tapping the notification body, as opposed to
        // an action button.
        PendingIntent launchIntent = IntentUtils.GetLaunchIntent(this.context, this.notification, null);
        this.builder.setContentIntent(launchIntent);
    }

    private void SetDeleteIntent() {
        // The "group" extra tells the receiver which group's texts to drop when the notification
        // is dismissed.
        Intent intent = new Intent(this.context, DeleteIntentReceiver.class);
        intent.setAction("velsavio.intent.action.DELETE_NOTIFICATION");
        intent.putExtra("group", this.notification.groupName);
        int flags;
        // Android 12 (S) and later require a PendingIntent to declare whether it is mutable, so
        // FLAG_IMMUTABLE is added there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code is the group name's hash, so all notifications in a group share one
        // broadcast PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, this.notification.groupName.hashCode(), intent, flags);
        this.builder.setDeleteIntent(pendingIntent);
    }

    private void DelegateGameToCustomizeBuilders() {
        if (NotificationsService.customBuilder != null) {
            // summaryBuilder may be null here, and the hook receives it as it is.
            NotificationsService.customBuilder.CustomizeBuilders(this.notification, this.builder, summaryBuilder);
        }
    }

    /**
     * An inner class, so each Result belongs to a builder instance. The early-return Result keeps
     * both ids at 0 and both notifications null.
     */
    public class Result {

        public Notification notification;
        public Notification summary;
        public int notificationId;
        public int summaryId;

        public Result() {
            this.notification = null;
            this.summary = null;
        }
    }

    /**
     * Each list is cleared before the map, so any list obtained from the table earlier is emptied
     * as well.
     */
    public static void ClearTableOfBuiltNotifications() {
        for (String groupName : builtNotificationsTextsByGroupName.keySet()) {
            builtNotificationsTextsByGroupName.get(groupName).clear();
        }
        builtNotificationsTextsByGroupName.clear();
    }

}
