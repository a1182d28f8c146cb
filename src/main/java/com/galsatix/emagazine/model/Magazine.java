/*
 * Holds one magazine record as Gson reads it from the JSON in list and review responses, with
 * every value kept as a string, including counts, amounts and ratings. Gson fills the private
 * fields by reflection using the @SerializedName keys, so there are no setters and the getters
 * only read back what was parsed. A key missing from the JSON leaves its field null.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Magazine {

    /**
     * mid is the value that MagazinePage.getMid and Payment.getMid carry, and that MagazineService
     * sends to fetch reviews, record views and add ratings.
     */
    @Expose
    @SerializedName("mid")
    private String mid;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("cover_photo")
    private String coverPhoto;
    @Expose
    @SerializedName("month")
    private String month;
    @Expose
    @SerializedName("year")
    private String year;
    @Expose
    @SerializedName("views")
    private String views;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("published")
    private String published;
    @Expose
    @SerializedName("magazine_type")
    private String magazineType;
    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("avg_rating")
    private String avgRating;
    @Expose
    @SerializedName("5_rating")
    private String rating5;
    @Expose
    @SerializedName("4_rating")
    private String rating4;
    @Expose
    @SerializedName("3_rating")
    private String rating3;
    @Expose
    @SerializedName("2_rating")
    private String rating2;
    @Expose
    @SerializedName("1_rating")
    private String rating1;

    public String getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getViews() {
        return views;
    }

    public String getDate() {
        return date;
    }

    public String getPublished() {
        return published;
    }

    public String getMagazineType() {
        return magazineType;
    }

    public String getAmount() {
        return amount;
    }

    public String getAvgRating() {
        return avgRating;
    }

    public String getRating5() {
        return rating5;
    }

    public String getRating4() {
        return rating4;
    }

    public String getRating3() {
        return rating3;
    }

    public String getRating2() {
        return rating2;
    }

    public String getRating1() {
        return rating1;
    }
}
