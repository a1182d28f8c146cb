/*
 * Holds the single code string that MagazineService's status-only calls return.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @Expose
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
