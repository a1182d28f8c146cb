/*
 * Holds the get_reviews reply: the reviewed magazine together with its reviews.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MagazineReviewsResponse {

    @Expose
    @SerializedName("magazine")
    private Magazine magazine;
    /**
     * The JSON key is the singular review, yet it holds an array that Gson maps to this list.
     */
    @Expose
    @SerializedName("review")
    private List<Review> reviews = null;

    public Magazine getMagazine() {
        return magazine;
    }

    public List<Review> getReviews() {
        return reviews;
    }
}
