/*
 * Wraps the get_years reply as year strings, null when the years key is absent.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YearsResponse {

    @Expose
    @SerializedName("years")
    private List<String> years = null;

    public List<String> getYears() {
        return years;
    }
}
