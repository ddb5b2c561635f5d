/*
 * Turns a ChannelDefinition into a NotificationChannel for Android O and later. Importance and
 * lock-screen visibility strings are matched case-insensitively, and a custom sound is attached
 * only when the sound file resolves to a URI.
 */
package com.velsavio.mu_notifications.channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.velsavio.mu_notifications.RawResourceUtil;

final public class NotificationsChannelsBuilder {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel BuildChannel(Context context, ChannelDefinition channelDetails) {
        NotificationChannel channel = new NotificationChannel(channelDetails.id, channelDetails.name, GetImportance(channelDetails));
        channel.setLockscreenVisibility(GetLockScreenVisibility(channelDetails));
        channel.setDescription(channelDetails.description);
        channel.enableVibration(channelDetails.vibrationIsEnabled);
        channel.setShowBadge(channelDetails.supportsBadges);
        // With no URI, setSound is never called, so the channel keeps the system default sound.
        Uri uri = RawResourceUtil.getUri(channelDetails.soundFileName, context);
        if (uri != null) {
            // The usage tells the system to play the sound as a notification.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            channel.setSound(uri, audioAttributes);
        }
        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static int GetImportance(ChannelDefinition channelDetails) {
        // An unrecognised string keeps IMPORTANCE_UNSPECIFIED. For example "High" lowercases to
        // "high" and maps to IMPORTANCE_HIGH, while "urgent" stays unspecified. The "none" case is
        // last, so it needs no break.
        int value = NotificationManager.IMPORTANCE_UNSPECIFIED;
        switch(channelDetails.importance.toLowerCase()) {
            case "max":
                value = NotificationManager.IMPORTANCE_MAX;
                break;
            case "high":
                value = NotificationManager.IMPORTANCE_HIGH;
                break;
            case "default":
                value = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case "low":
                value = NotificationManager.IMPORTANCE_LOW;
                break;
            case "min":
                value = NotificationManager.IMPORTANCE_MIN;
                break;
            case "none":
                value = NotificationManager.IMPORTANCE_NONE;
        }
        return value;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static int GetLockScreenVisibility(ChannelDefinition channelDetails) {
        // Only "secret" and "private", in any case, change the value. Every other string,
        // including "public", gives VISIBILITY_PUBLIC.
        int value = NotificationCompat.VISIBILITY_PUBLIC;
        switch(channelDetails.lockScreenVisibility.toLowerCase()) {
            case "secret":
                value = NotificationCompat.VISIBILITY_SECRET;
                break;
            case "private":
                value = NotificationCompat.VISIBILITY_PRIVATE;
        }
        return value;
    }
}
