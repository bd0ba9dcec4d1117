/*
 * Encodes pictures for sending and toggles a view's visibility.
 */
package com.allelin.xkay.utils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The picture as JPEG of the given quality, in Base64 text.
     */
    public static String pic2String(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality runs 0 to 100; NO_WRAP keeps the Base64 on one line with no breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void hideLayout(View view) {
        // GONE also drops the view's space from the layout, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }

    public static void showLayout(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
