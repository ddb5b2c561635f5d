package com.velsavio.mu_notifications.groups;

// The icons of a group of notifications, by drawable resource name
public class GroupDefinition {

    public String smallIconResourceName;
    public String largeIconResourceName;
}
