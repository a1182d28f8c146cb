/*
 * Describes one page image of a magazine, tied to it by mid, as Gson parses it from the
 * magazine_pages array.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MagazinePage {

    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("mid")
    private String mid;
    @Expose
    @SerializedName("page_number")
    private String pageNumber;
    /**
     * Typed Object, so Gson stores whatever JSON value arrives here: a String, a Double, a list, a
     * map, or null.
     */
    @Expose
    @SerializedName("page_description")
    private Object pageDescription;
    @Expose
    @SerializedName("page_image")
    private String pageImage;

    public String getPid() {
        return pid;
    }

    public String getMid() {
        return mid;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public Object getPageDescription() {
        return pageDescription;
    }

    public String getPageImage() {
        return pageImage;
    }
}
