package com.galsatix.emagazine;

import android.graphics.Bitmap;

/**
 * The bitmap of one downloaded page.
 */
public class PageThumbnail {

    private Bitmap bitmap;

    public PageThumbnail(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
