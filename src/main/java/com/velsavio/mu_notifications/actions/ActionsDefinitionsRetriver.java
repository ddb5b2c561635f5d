/*
 * Collects, in file order, the actions whose groupName equals the given name from the "actions"
 * array of the shared definitions JSON. A missing resource or array yields an empty list.
 */
package com.velsavio.mu_notifications.actions;

import android.content.Context;

import com.velsavio.mu_notifications.RawResourceUtil;
import com.velsavio.mu_notifications.groups.NotificationsGroupDefinitions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ActionsDefinitionsRetriver {

    public static List<ActionDefinition> getActionDefinitionsByGroupName(String groupName, Context context) {
        List<ActionDefinition> actions = new ArrayList<ActionDefinition>();
        JSONObject definitions = RawResourceUtil.getJson(NotificationsGroupDefinitions.DefinitionsResourceName, context);
        JSONArray actionsJson = definitions.optJSONArray("actions");
        if (actionsJson == null) {
            return actions;
        }
        for (int i = 0; i < actionsJson.length(); i++) {
            JSONObject actionJson = actionsJson.optJSONObject(i);
            // Entries that are not objects are skipped. A missing groupName reads as an empty
            // string, so such an action matches only an empty argument.
            if (actionJson == null || !actionJson.optString("groupName").equals(groupName)) {
                continue;
            }
            ActionDefinition action = new ActionDefinition();
            // A missing title stays null rather than empty, and ActionDefinition.isValid rejects
            // it.
            action.title = actionJson.optString("title", null);
            actions.add(action);
        }
        return actions;
    }
}
