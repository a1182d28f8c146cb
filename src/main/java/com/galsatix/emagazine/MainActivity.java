/*
 * Holds the splash screen, then checks connectivity: offline it opens HomeActivity at once, online
 * it subscribes to the "notifications" messaging topic and refreshes the stored data. The refresh
 * drops the stored magazines and inserts every magazine, then every page, from the response. It
 * closes the database and only then routes by login state to HomeActivity or LoginActivity.
 */
package com.galsatix.emagazine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.github.silvestrpredko.dotprogressbar.DotProgressBarBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.model.Magazine;
import com.galsatix.emagazine.model.MagazineListResponse;
import com.galsatix.emagazine.model.MagazinePage;
import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;

import java.util.List;

/**
 * Splash screen. After 5 seconds, if online, it refreshes the local magazine data from the server
 * before routing. When offline, or when the refresh fails, it goes to HomeActivity with whatever is
 * already stored.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read only after a successful sync, to choose between HomeActivity and LoginActivity.
     */
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session=new SessionManager(getApplicationContext());
        startSplash();
    }

    private void startSplash() {
        new DotProgressBarBuilder(this)
                .b(ContextCompat.getColor(this, R.color.deep_orange_700))
                .c(ContextCompat.getColor(this, R.color.deep_orange_500))
                .d(Color.WHITE)
                .a(7);

        // The Handler is created on the main thread, so the check runs there 5000 ms later, and
        // connectivity is tested at that moment, not at launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isConnected(MainActivity.this)) {
                    // The topic subscription happens on every online start and does not depend on
                    // how the sync turns out.
                    FirebaseMessaging.getInstance().subscribeToTopic("notifications");
                    syncDatabase();
                } else {
                    Intent i = new Intent(MainActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 5000);
    }
    private void syncDatabase() {
        // Declared final so the callback can use it; a successful onResponse closes it once both
        // insert loops are done.
        final MagazineDatabase db=new MagazineDatabase(this);
        ApiClient.getRetrofit().create(MagazineService.class).getMagazines().enqueue(new Callback<MagazineListResponse>() {
            @Override
            public void onResponse(Call<MagazineListResponse> call, Response<MagazineListResponse> response) {
                // An error status brings no body: nothing is cleared, and it counts as a failed call.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // The clear comes after the null-body check, so a response with no body never
                // empties the stored magazines.
                db.clearMagazines();
                List<Magazine> list = response.body().getMagazines();
                List<MagazinePage> pages = response.body().getMagazinePages();

                for (int i = 0; i < list.size(); i++) {
                    // Numeric fields arrive as strings and are parsed before insertion, for
                    // example "42" becomes 42; month, year, amount and avgRating stay strings.
                    int mid = Integer.parseInt(list.get(i).getMid());
                    String title = list.get(i).getTitle();
                    String description = list.get(i).getDescription();
                    String cover = list.get(i).getCoverPhoto();
                    String month = list.get(i).getMonth();
                    String year = list.get(i).getYear();
                    int views = Integer.parseInt(list.get(i).getViews());
                    int date = Integer.parseInt(list.get(i).getDate());
                    int published = Integer.parseInt(list.get(i).getPublished());
                    String type = list.get(i).getMagazineType();
                    String amount = list.get(i).getAmount();
                    String avgRating=list.get(i).getAvgRating();
                    int rating5=Integer.parseInt(list.get(i).getRating5());
                    int rating4=Integer.parseInt(list.get(i).getRating4());
                    int rating3=Integer.parseInt(list.get(i).getRating3());
                    int rating2=Integer.parseInt(list.get(i).getRating2());
                    int rating1=Integer.parseInt(list.get(i).getRating1());

                    db.insertMagazine(mid, title, description, cover, month, year, views, date, published, type,amount,avgRating,rating5,rating4,rating3,rating2,rating1);


                }

                // Pages are inserted only after every magazine, and each page is linked to its
                // magazine by mid.
                for (int i = 0; i < pages.size(); i++) {
                    int pid = Integer.parseInt(pages.get(i).getPid());
                    int mid = Integer.parseInt(pages.get(i).getMid());
                    int page_number = Integer.parseInt(pages.get(i).getPageNumber());
                    // The description getter's value is cast to String, so it must hold a String
                    // or null.
                    String page_description = (String) pages.get(i).getPageDescription();
                    String page_image = pages.get(i).getPageImage();

                    db.insertMagazinePage(pid, mid, page_number, page_description, page_image);
                }
                db.close();
                // Only this successful path routes by login state; the offline and failure paths
                // always open HomeActivity.
                if(session.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                }

            }
            // On failure HomeActivity opens with whatever is already stored, as when offline.
            @Override
            public void onFailure(Call<MagazineListResponse> call, Throwable t) {
                Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
