/*
 * Declares the server endpoints as Retrofit calls: Retrofit turns each method into an HTTP request
 * relative to the base URL set in ApiClient, and Gson maps the JSON body into the named response
 * model. GET methods send no body, while the form methods send their arguments as URL-encoded
 * fields under the quoted keys. Each returned Call can be executed once, either synchronously or
 * by queueing it.
 */
package com.galsatix.emagazine.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.galsatix.emagazine.model.MagazineListResponse;
import com.galsatix.emagazine.model.MagazineReviewsResponse;
import com.galsatix.emagazine.model.NotificationListResponse;
import com.galsatix.emagazine.model.PaymentHistoryResponse;
import com.galsatix.emagazine.model.StatusResponse;
import com.galsatix.emagazine.model.YearsResponse;

public interface MagazineService {

    @GET("get_magazines/")
    Call<MagazineListResponse> getMagazines();

    @FormUrlEncoded
    @POST("payment_history/")
    Call<PaymentHistoryResponse> getPaymentHistory(@Field("email") String email);

    /**
     * Login, password change, registration, rating and reset return only a StatusResponse, so
     * success or failure has to be read from its code string.
     */
    @FormUrlEncoded
    @POST("login/")
    Call<StatusResponse> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("change_password/")
    Call<StatusResponse> changePassword(@Field("email") String email, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    @FormUrlEncoded
    @POST("register/")
    Call<StatusResponse> register(@Field("email") String email, @Field("password") String password, @Field("full_name") String fullName, @Field("mobile_no") String mobile);


    @GET("get_years")
    Call<YearsResponse> getYears();


    @FormUrlEncoded
    @POST("get_reviews/")
    Call<MagazineReviewsResponse> getReviews(@Field("mid") String mId);

    @FormUrlEncoded
    @POST("add_rating/")
    Call<StatusResponse> addRating(@Field("mid") String mId, @Field("email") String email, @Field("review") String review, @Field("rating") String rating);

    @GET("get_notifications/")
    Call<NotificationListResponse> getNotifications();

    /**
     * The mid argument replaces {mid} in the path rather than going into a form body.
     */
    @GET("addview//{mid}")
    Call<StatusResponse> recordView(@Path("mid") String mid);

    @FormUrlEncoded
    @POST("reset_password/")
    Call<StatusResponse> resetPassword(@Field("email") String email);
}
