/*
 * Holds one review from get_reviews as Gson parses it: the rating as a string, the written text
 * and the reviewer name.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review {

    @Expose
    @SerializedName("rating")
    private String rating;
    @Expose
    @SerializedName("review")
    private String review;
    @Expose
    @SerializedName("name")
    private String name;

    public String getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getName() {
        return name;
    }
}
