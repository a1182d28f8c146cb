/*
 * Fetches the notification list once, when the screen is created, and shows it through a
 * SimpleAdapter. Each notification becomes a map keyed "title", "message" and "date". A reply
 * without a body and a failed call both end in the internet-error toast, and the list stays empty.
 */
package com.galsatix.emagazine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.Notification;
import com.galsatix.emagazine.model.NotificationListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the publisher's notifications: title, message and date of each.
 */
public class NotificationsActivity extends AppCompatActivity {

    ListView notificationList;
    /**
     * The code only ever makes this visible, after a reply with no notifications; its starting
     * visibility comes from the layout.
     */
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        notificationList = (ListView) findViewById(R.id.list_notifications);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        ApiClient.getRetrofit().create(MagazineService.class).getNotifications().enqueue(new Callback<NotificationListResponse>() {
            @Override
            public void onResponse(Call<NotificationListResponse> call, Response<NotificationListResponse> response) {
                // onFailure is called directly with a null Throwable. It only shows a toast, so
                // the null is never read.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (Notification notification : response.body().getNotifications()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("title", notification.getNotificationTitle());
                    row.put("message", notification.getNotificationMessage());
                    row.put("date", notification.getDate());
                    rows.add(row);
                }
                // The adapter is still set below for an empty list, so the ListView gets an
                // adapter with no rows while the empty view shows.
                if (rows.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The key array and the id array pair up by position: title goes to text_title,
                // message to text_body and date to text_note.
                notificationList.setAdapter(new SimpleAdapter(NotificationsActivity.this, rows, R.layout.list_item,
                        new String[]{"title", "message", "date"},
                        new int[]{R.id.text_title, R.id.text_body, R.id.text_note}));
            }

            @Override
            public void onFailure(Call<NotificationListResponse> call, Throwable t) {
                Toast.makeText(NotificationsActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
