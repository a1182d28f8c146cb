/*
 * Carries one notification's title, message and date as plain strings, filled by Gson from each
 * entry of the notification array in NotificationListResponse; the date is not parsed here.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @Expose
    @SerializedName("notification_title")
    private String notificationTitle;
    @Expose
    @SerializedName("notification_message")
    private String notificationMessage;
    @Expose
    @SerializedName("date")
    private String date;

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getDate() {
        return date;
    }
}
