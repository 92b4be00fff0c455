/*
 * Decodes bitmap resources at a reduced size: the image bounds are read first, a power-of-two
 * sample size is chosen from them, and then the image is decoded at that size.
 */
package com.peltatec.common.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    /**
     * Decodes the resource at the smallest power-of-two reduction that still leaves it at least
     * reqWidth x reqHeight, so a small thumbnail does not hold a full-size bitmap.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds this returns no bitmap and fills only outWidth and outHeight, so
        // no pixels are allocated.
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would also return only bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * options must hold the bounds of a decode. For example, 1080x1920 asked for 300x500 gives 2:
     * halving again would leave 270x480, smaller than asked.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // The size is doubled only while both halved sides still meet the request, so the result
        // never drops below either requested side.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
