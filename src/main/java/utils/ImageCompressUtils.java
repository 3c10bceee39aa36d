/*
 * Forwards getFile to com.android.wxf.sanjian.util.ImageCompressUtils with the same arguments and
 * returns its File.
 */
package utils;

import android.content.Context;

import java.io.File;

/**
 * 图片压缩，与主应用共用同一实现
 */
public class ImageCompressUtils {
    public static File getFile(Context context, String path) {
        return com.android.wxf.sanjian.util.ImageCompressUtils.getFile(context, path);
    }
}
