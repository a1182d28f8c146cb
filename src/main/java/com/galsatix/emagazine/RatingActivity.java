/*
 * Shows one magazine's rating summary and reviews and lets the user post a star rating with an
 * optional review. loadReviews fetches the magazine and its reviews for the "m_id" extra and fills
 * the title, average, per-star counts and review list. Submitting needs at least one star.
 * addRating sends the rating with the email stored in "log_session"; a reply coded "101" clears
 * the review text and runs loadReviews again so the new entry shows. Every failure is reported by
 * a toast and changes nothing on screen.
 */
package com.galsatix.emagazine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.Magazine;
import com.galsatix.emagazine.model.MagazineReviewsResponse;
import com.galsatix.emagazine.model.Review;
import com.galsatix.emagazine.model.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a magazine's ratings and reviews and lets the logged-in user add one.
 */
public class RatingActivity extends AppCompatActivity {

    /**
     * Read once from the "m_id" extra; loadReviews and addRating both send it unchanged.
     */
    String magazineId;
    TextView titleView;
    TextView averageView;
    TextView countsView;
    RatingBar ratingBar;
    EditText reviewField;
    Button submitButton;
    ListView reviewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        magazineId = getIntent().getExtras().getString("m_id");

        titleView = (TextView) findViewById(R.id.tv_title);
        averageView = (TextView) findViewById(R.id.tv_avg_rating);
        countsView = (TextView) findViewById(R.id.tv_rating_counts);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        reviewField = (EditText) findViewById(R.id.et_review);
        submitButton = (Button) findViewById(R.id.submit_btn);
        reviewList = (ListView) findViewById(R.id.list_reviews);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns 0 while no star is selected, so that case stops here with a
                // toast and nothing is sent.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(RatingActivity.this, R.string.rating_empty, Toast.LENGTH_SHORT).show();
                } else {
                    addRating();
                }
            }
        });

        // Runs here on creation and again after each accepted rating; each run replaces the list's
        // adapter with one built from the latest reply.
        loadReviews();
    }

    private void loadReviews() {
        ApiClient.getRetrofit().create(MagazineService.class).getReviews(magazineId).enqueue(new Callback<MagazineReviewsResponse>() {
            @Override
            public void onResponse(Call<MagazineReviewsResponse> call, Response<MagazineReviewsResponse> response) {
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                Magazine magazine = response.body().getMagazine();
                titleView.setText(magazine.getTitle());
                averageView.setText("Average rating: " + magazine.getAvgRating());
                // Puts the five per-star counts from the server on one line, from five stars down
                // to one.
                countsView.setText("5 stars: " + magazine.getRating5() + "   4 stars: " + magazine.getRating4()
                        + "   3 stars: " + magazine.getRating3() + "   2 stars: " + magazine.getRating2()
                        + "   1 star: " + magazine.getRating1());

                List<Map<String, String>> rows = new ArrayList<>();
                // Each review becomes a map keyed "name", "review" and "rating", paired by
                // position with text_title, text_body and text_note. The rating is shown as
                // "Rating: " followed by its value.
                for (Review review : response.body().getReviews()) {
                    Map<String, String> row = new HashMap<>();
                    row.put("name", review.getName());
                    row.put("review", review.getReview());
                    row.put("rating", "Rating: " + review.getRating());
                    rows.add(row);
                }
                reviewList.setAdapter(new SimpleAdapter(RatingActivity.this, rows, R.layout.list_item,
                        new String[]{"name", "review", "rating"},
                        new int[]{R.id.text_title, R.id.text_body, R.id.text_note}));
            }

            @Override
            public void onFailure(Call<MagazineReviewsResponse> call, Throwable t) {
                Toast.makeText(RatingActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addRating() {
        // When no email was saved, "0" is sent in its place.
        String email = getSharedPreferences("log_session", MODE_PRIVATE).getString("user_email", "0");
        // The int cast drops any fraction, so a rating of 3.5 is sent as "3" and 4.0 as "4".
        String rating = String.valueOf((int) ratingBar.getRating());
        ApiClient.getRetrofit().create(MagazineService.class)
                .addRating(magazineId, email, reviewField.getText().toString(), rating)
                .enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        // A missing body and any code other than "101" give the same failed-rating
                        // toast as a failed call.
                        if (response.body() != null && "101".equals(response.body().getCode())) {
                            Toast.makeText(RatingActivity.this, R.string.rating_success, Toast.LENGTH_SHORT).show();
                            reviewField.setText("");
                            // Reloading after success refreshes the average and the counts as well
                            // as the list.
                            loadReviews();
                        } else {
                            Toast.makeText(RatingActivity.this, R.string.rating_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        Toast.makeText(RatingActivity.this, R.string.rating_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
