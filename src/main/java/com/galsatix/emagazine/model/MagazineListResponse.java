/*
 * Wraps the get_magazines reply as a list of magazines and a separate list of pages that can be
 * tied to their magazine by the mid both carry.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MagazineListResponse {
    @Expose
    @SerializedName("magazines")
    private List<Magazine> magazines = null;

    @Expose
    @SerializedName("magazine_pages")
    private List<MagazinePage> magazinePages = null;

    public List<Magazine> getMagazines() {
        return magazines;
    }

    public List<MagazinePage> getMagazinePages() {
        return magazinePages;
    }
}
