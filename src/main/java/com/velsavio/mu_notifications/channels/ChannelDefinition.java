package com.velsavio.mu_notifications.channels;

// A notification channel as the game defines it; importance and lockScreenVisibility are names ("high", "private", ...)
public class ChannelDefinition {

    /**
     * Plain public fields with no checks; any String field stays null unless set.
     */
    public String id;
    public String name;
    public String description;
    public String importance;
    public String lockScreenVisibility;
    public boolean vibrationIsEnabled;
    public boolean supportsBadges;
    public String soundFileName;
}
