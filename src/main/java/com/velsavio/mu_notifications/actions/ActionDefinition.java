package com.velsavio.mu_notifications.actions;

// A button shown on the notifications of a group
public class ActionDefinition {

    public String title;

    public static boolean isValid(ActionDefinition action) {
        return action != null && action.title != null && !action.title.isEmpty();
    }
}
