/*
 * Reads the "groups" array of the shared definitions JSON into a map from group name to that
 * group's small and large icon resource names. A missing resource or array gives an empty map.
 */
package com.velsavio.mu_notifications.groups;

import android.content.Context;

import com.velsavio.mu_notifications.RawResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public final class NotificationsGroupDefinitions {

    // res/raw/notifications_definitions.json: the groups and the actions of the notifications
    public static final String DefinitionsResourceName = "notifications_definitions";

    public static HashMap<String, GroupDefinition> LoadGroupDefinitions(Context context) {
        HashMap<String, GroupDefinition> groupDefinitions = new HashMap<String, GroupDefinition>();
        JSONObject definitions = RawResourceUtil.getJson(DefinitionsResourceName, context);
        JSONArray groupsJson = definitions.optJSONArray("groups");
        if (groupsJson == null) {
            return groupDefinitions;
        }
        for (int i = 0; i < groupsJson.length(); i++) {
            JSONObject groupJson = groupsJson.optJSONObject(i);
            if (groupJson == null) {
                continue;
            }
            GroupDefinition group = new GroupDefinition();
            // Absent icon names stay null instead of becoming empty strings.
            group.smallIconResourceName = groupJson.optString("smallIconResourceName", null);
            group.largeIconResourceName = groupJson.optString("largeIconResourceName", null);
            // A missing name keys the group under the empty string, and a later entry with the
            // same name replaces an earlier one.
            groupDefinitions.put(groupJson.optString("name"), group);
        }
        return groupDefinitions;
    }
}
