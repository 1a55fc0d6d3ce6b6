/*
 * Converts between encoded image bytes and Bitmaps.
 */
package org.cocos2dx.javascript.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageTools {

    public static Bitmap byteToBitmap(byte[] data) {
        // decodeByteArray returns null for bytes it cannot decode, and a null array throws on
        // data.length.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. The bitmap is recycled only after
        // compress has finished reading it.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
