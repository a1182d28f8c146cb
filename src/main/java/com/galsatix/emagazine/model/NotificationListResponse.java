/*
 * Wraps the get_notifications reply; the list comes from the JSON key notification and stays null
 * when that key is absent.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationListResponse {

    @Expose
    @SerializedName("notification")
    private List<Notification> notifications = null;

    public List<Notification> getNotifications() {
        return notifications;
    }


}
