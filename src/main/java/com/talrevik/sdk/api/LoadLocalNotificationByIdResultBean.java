/*
 * Reply holding a notification type and its list; Gson leaves either one null when the JSON lacks
 * it.
 */
package com.talrevik.sdk.api;

import java.util.List;

public class LoadLocalNotificationByIdResultBean extends ResultBean {
    private String notificationType;
    private List<LocalNotificationBean> notifications;

    public String getNotificationType() {
        return notificationType;
    }

    public List<LocalNotificationBean> getNotifications() {
        return notifications;
    }
}
