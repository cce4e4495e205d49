/* Stand-in for the map SDK's Image: a marker picture given as a drawable resource id or a bitmap,
   written from the app's callers. */
package com.here.android.mpa.common;

import android.graphics.Bitmap;

import java.io.IOException;

public class Image {

    private int resourceId;
    private Bitmap bitmap;

    public Image() {
    }

    /** Keeps the resource id; an id of 0 is no resource and fails like an unreadable image. */
    public void setImageResource(int resourceId) throws IOException {
        if (resourceId == 0) {
            throw new IOException("No image resource 0");
        }
        this.resourceId = resourceId;
        this.bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }
}
