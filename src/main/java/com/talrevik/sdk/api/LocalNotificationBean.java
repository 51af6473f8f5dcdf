/*
 * Gson fills these; a missing time reads as 0, which is midnight, and a missing title or content
 * reads as null.
 */
package com.talrevik.sdk.api;

/**
 * One local notification; time is in seconds after local midnight.
 */
public class LocalNotificationBean {
    private String title;
    private String content;
    private int time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
