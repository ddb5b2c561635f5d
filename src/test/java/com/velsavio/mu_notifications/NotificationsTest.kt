/*
 * Exercises the notification library end to end under Robolectric: arming alarms, firing them,
 * posting through the receiver, rebooting, grouping, and building channels and notifications.
 * Notifications come from data(), are scheduled through LocalNotifications and SchedulingContext,
 * and are checked through the shadow AlarmManager and NotificationManager. saved() reloads the
 * stored schedule into a fresh SchedulingContext, so it shows what was saved rather than what one
 * instance holds. setUp registers a launcher activity for content intents to resolve to, and
 * tearDown clears the static builder state between tests.
 */
package com.velsavio.mu_notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.velsavio.mu_notifications.builder.NotificationsBuilder
import com.velsavio.mu_notifications.channels.ChannelDefinition
import com.velsavio.mu_notifications.channels.NotificationsChannelsBuilder
import com.velsavio.mu_notifications.local_notifications.LocalNotifications
import com.velsavio.mu_notifications.local_notifications.SchedulingContext
import com.velsavio.mu_notifications.service.NotificationsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use takes a fresh shadow of the current system service.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val posted get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * The launcher activity that content intents are expected to open.
     */
    private val game = ComponentName(context.packageName, "Game")

    /**
     * Every field the builders read is filled in; stackable and group vary per test, while the
     * channel is always chan.
     */
    private fun data(id: Int, text: String, stackable: Boolean = false, group: String = "general") = NotificationData().apply {
        notificationId = id; this.text = text; title = "Title"; payload = "p$id"; groupName = group
        channelId = "chan"; summaryText = "sum"; isStackable = stackable
    }

    /**
     * Reads one extra as text, by default the body text.
     */
    private fun Notification.text(key: String = Notification.EXTRA_TEXT) = extras.getCharSequence(key).toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Loads from storage through a new instance, so only what was saved appears.
     */
    private fun saved() = SchedulingContext(context).apply { Load() }.GetNotifications().map { it.notification.notificationId }

    @Before
    fun setUp() {
        // the game's launch activity
        shadowOf(context.packageManager).addActivityIfNotPresent(game)
        // A MAIN/LAUNCHER filter, so Game is found as the package's launch activity.
        shadowOf(context.packageManager).addIntentFilterForActivity(game,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @After
    fun tearDown() {
        // Both are static: a customBuilder or a table of built notifications left behind would
        // change what later tests build.
        NotificationsService.customBuilder = null
        NotificationsBuilder.ClearTableOfBuiltNotifications()
    }

    // Schedule, fire the alarm, the receiver posts the notification and drops it from the schedule
    @Test
    fun scheduledNotificationIsPostedWhenItsAlarmFires() {
        val notification = data(1, "Hello")
        // Arming the alarm does not save the schedule, so the entry is added and saved separately
        // for the receiver to remove.
        LocalNotifications.SetupAlarm(context, notification, 60)
        SchedulingContext(context).apply { Add(notification, Date(System.currentTimeMillis() + 60000)); Save() }
        assertEquals(listOf(1), saved())

        // Firing the next alarm delivers its broadcast; idle() lets the receiver post.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        idle()

        val shown = posted.getNotification(1)
        assertEquals("Title", shown.text(Notification.EXTRA_TITLE))
        assertEquals("Hello", shown.text())
        assertEquals("chan", shown.channelId)
        assertEquals("general", shown.group)
        // A single Play action is added, and its intent carries "Play" as the action extra.
        assertEquals("Play", shown.actions.single().title)
        // The content intent opens Game and carries the payload.
        val launch = shadowOf(shown.contentIntent).savedIntent
        assertEquals(game, launch.component)
        assertEquals("p1", launch.getStringExtra("payload"))
        assertEquals("Play", shadowOf(shown.actions[0].actionIntent).savedIntent.getStringExtra("action"))
        // After posting, the fired notification is gone from the stored schedule.
        assertEquals(emptyList<Int>(), saved())
    }

    // Stackable notifications of a group get a summary on its channel; deleting one clears that group's texts only
    @Test
    fun stackedGroupSummaryListsTextsUntilDeleted() {
        NotificationsService.TriggerLocalNotification(context, data(1, "a", true))
        NotificationsService.TriggerLocalNotification(context, data(2, "b", true))
        NotificationsService.TriggerLocalNotification(context, data(4, "e", true, group = "events"))
        // A group's summary is posted under the hash code of the group name; its text lines come
        // newest first.
        fun lines(group: String = "general") = posted.getNotification(group.hashCode()).extras
            .getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() }
        // It is flagged as a group summary and posted on the same channel as its members.
        assertTrue(posted.getNotification("general".hashCode()).flags and Notification.FLAG_GROUP_SUMMARY != 0)
        assertEquals("chan", posted.getNotification("general".hashCode()).channelId)
        assertEquals(listOf("b", "a"), lines())

        // Deleting a general notification goes through its delete intent; idle() lets that
        // broadcast run.
        posted.getNotification(2).deleteIntent.send()
        idle()
        NotificationsService.TriggerLocalNotification(context, data(3, "c", true))
        // The group's earlier texts are cleared, so the next summary lists only c.
        assertEquals(listOf("c"), lines())
        NotificationsService.TriggerLocalNotification(context, data(5, "f", true, group = "events"))
        // The events group was untouched: its summary still holds e below the new f.
        assertEquals(listOf("f", "e"), lines("events"))
    }

    // After a reboot a notification still ahead is re-armed (and later shown), a past one is dropped
    @Test
    fun bootReArmsPendingAndDropsPastNotifications() {
        val now = System.currentTimeMillis()
        SchedulingContext(context).apply {
            // One hour (3600000 ms) ahead and one hour past.
            Add(data(1, "ahead"), Date(now + 3600000))
            Add(data(2, "past"), Date(now - 3600000))
            Save()
        }

        // The boot broadcast is limited to this package.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        idle()

        // Only the future notification gets an alarm, and the past one is removed from the stored
        // schedule.
        assertEquals(1, alarms.scheduledAlarms.size)
        assertEquals(listOf(1), saved())
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        idle()
        // The re-armed alarm still posts the original text.
        assertEquals("ahead", posted.getNotification(1).text())
    }

    // Clearing all scheduled notifications cancels their alarms
    @Test
    fun clearAllCancelsTheAlarms() {
        val scheduling = SchedulingContext(context)
        for (id in 1..2) {
            // Alarms at 60 and 120, so both are pending; the entries are added but never saved,
            // and the clear call takes the in-memory list directly.
            LocalNotifications.SetupAlarm(context, data(id, "t"), 60 * id)
            scheduling.Add(data(id, "t"), Date())
        }
        assertEquals(2, alarms.scheduledAlarms.size)

        LocalNotifications.ClearAllScheduledNotifications(context, scheduling.GetNotifications())
        // Both alarms are cancelled, leaving none scheduled.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    // A channel from its definition, with a raw resource as its sound
    @Test
    fun channelIsBuiltFromItsDefinition() {
        val channel = NotificationsChannelsBuilder.BuildChannel(context, ChannelDefinition().apply {
            // Importance and lock-screen visibility are given as names and map to the platform
            // constants checked below.
            id = "chan"; name = "News"; description = "Daily news"; importance = "High"; lockScreenVisibility = "Secret"
            // The sound name carries an extension; the channel resolves it to the raw resource of
            // the same base name, as the URI check shows.
            vibrationIsEnabled = true; supportsBadges = false; soundFileName = "notifications_definitions.json"
        })
        assertEquals("chan", channel.id)
        assertEquals("News", channel.name)
        assertEquals("Daily news", channel.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals(Notification.VISIBILITY_SECRET, channel.lockscreenVisibility)
        assertTrue(channel.shouldVibrate())
        assertFalse(channel.canShowBadge())
        val raw = context.resources.getIdentifier("notifications_definitions", "raw", context.packageName)
        assertEquals(Uri.parse("android.resource://${context.packageName}/$raw"), channel.sound)
    }

    // A remote notification is built; a group without definitions gives an empty result
    @Test
    fun remoteNotificationNeedsAKnownGroup() {
        // The general group builds, and the result keeps the id given in the data.
        val result = NotificationsBuilder.BuildRemoteNotification(context, data(5, "remote"))
        assertEquals("remote", result.notification.text())
        assertEquals(5, result.notificationId)
        // An unknown group gives a result whose notification is null, rather than a null result.
        assertNull(NotificationsBuilder.BuildRemoteNotification(context, data(6, "x", group = "unknown")).notification)
    }

    // The game's customBuilder gets the notification and both builders
    @Test
    fun gameCustomisesTheBuilders() {
        val notification = data(7, "plain", true)
        var seen: NotificationData? = null
        // CustomBuilder receives the data, the main builder and the summary builder; its changes
        // replace the built text and title.
        NotificationsService.customBuilder = NotificationsService.CustomBuilder { data, builder, summaryBuilder ->
            seen = data
            builder.setContentText("custom")
            summaryBuilder.setContentTitle("custom summary")
        }
        val result = NotificationsBuilder.BuildLocalNotification(context, notification)
        // The very same data instance is passed, not a copy.
        assertSame(notification, seen)
        assertEquals("custom", result.notification.text())
        // The summary builder's change shows in the result's summary title.
        assertEquals("custom summary", result.summary.text(Notification.EXTRA_TITLE))
    }
}
