/*
 * Measures and empties the app's caches: the internal cache dir always, and the external one only
 * while storage is mounted. getFolderSize walks each tree and sums file lengths, and getFormatSize
 * turns the total into a short label. clearAllCache deletes the contents recursively but keeps the
 * root folders themselves.
 */
package com.android.wxf.sanjian.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes what the folder holds; the folder itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles returns null for an unreadable folder, which is then left as it is.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Contents go first, because File.delete fails on a directory that is not empty.
                deleteDir(child);
            }
            child.delete();
        }
    }

    /**
     * Recursive sum of file lengths; a null or missing path counts as 0, and a folder whose
     * listing fails adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 格式化大小, e.g. 0B, 512B, 1.2KB, 3.45MB
     */
    private static String getFormatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Divides until the value drops under 1024 or GB is reached, so 2048 GiB prints as 2048GB.
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        // Rounds half up to two decimals, then strips trailing zeros: 1536 B gives 1.50 and then
        // 1.5KB. toPlainString keeps 10240 B as 10KB rather than 1E+1KB.
        BigDecimal result = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return result.toPlainString() + units[unit];
    }
}
