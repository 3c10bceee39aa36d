/*
 * Shrinks an image for upload. A bounds-only decode reads its size, a power-of-two sample factor
 * is chosen against the size limit, and the decoded bitmap is written as JPEG into a new temp file
 * in the internal cache dir. Each successful call leaves such a file behind, and
 * DataCleanManager.clearAllCache removes these along with the rest of the cache.
 */
package com.android.wxf.sanjian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：上传前把图片缩小并存为 JPEG
 */
public class ImageCompressUtils {
    private static final int MAX_SIZE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale.
     */
    private static final int QUALITY = 80;

    /**
     * Returns a compressed JPEG copy of the image at path, written to the cache dir. Images larger
     * than 1280 px on the long side are scaled down by a power of two. If the image cannot be
     * read or written, the original file is returned.
     */
    public static File getFile(Context context, String path) {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A zero or negative size means the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return source;
        }
        int inSampleSize = 1;
        // Uses integer division: a 4000 x 3000 photo gives 4000, 2000, then 1000, so inSampleSize
        // is 4 and the result is about 1000 x 750. A 2560-wide image stops at 2, since 1280 is not
        // over the limit.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIZE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        File file;
        FileOutputStream out = null;
        try {
            // A unique name per call, since callers compress several images in one loop.
            file = File.createTempFile("compress_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        } finally {
            // Recycled on every path after a successful decode, including a failed write.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
