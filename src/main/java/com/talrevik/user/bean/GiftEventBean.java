/*
 * Shared fields of the three gift events, with getters only: no setter or constructor fills them,
 * so a field missing from the reply keeps 0 or null.
 */
package com.talrevik.user.bean;

/**
 * What the like, share and invite events have in common. status 2 means the reward was claimed;
 * enabled 0 means the event is over.
 */
public class GiftEventBean {
    private int id;
    private int isNew;
    private int enabled;
    private int status;
    private String eventImageUrl;
    private String help;

    public int getId() {
        return id;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getStatus() {
        return status;
    }

    public String getEventImageUrl() {
        return eventImageUrl;
    }

    public String getHelp() {
        return help;
    }
}
