package com.dranemex.facewarp.main;

import android.graphics.Bitmap;

public class Constant {

    /**
     * Returns the w by h part of src centred on (x, y), shifted to lie inside src. Where src is
     * smaller than w or h, the part is as wide or as high as src.
     */
    public static Bitmap getBitmap(Bitmap src, float x, float y, int w, int h) {
        w = Math.min(w, src.getWidth());
        h = Math.min(h, src.getHeight());
        int left = Math.max(0, Math.min(Math.round(x - w / 2f), src.getWidth() - w));
        int top = Math.max(0, Math.min(Math.round(y - h / 2f), src.getHeight() - h));
        return Bitmap.createBitmap(src, left, top, w, h);
    }
}
