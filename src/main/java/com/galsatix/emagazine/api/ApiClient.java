/*
 * Lazily builds one Retrofit instance with the API base URL and a Gson JSON converter, and shares
 * it with every caller that creates services such as MagazineService.
 */
package com.galsatix.emagazine.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String BASE_URL = "https://publisher.example/magazine/index.php/api/";

    private static Retrofit retrofit = null;


    public static Retrofit getRetrofit() {
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
