/*
 * Two static helpers that read values from the Android framework: the status bar height from the
 * platform's own resources, and this app's version name from the package manager.
 */
package com.android.wxf.sanjian.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class AndroidUtils {


    /**
     * 获取手机状态栏高度
     * @return
     */
    public static float getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when no such resource exists, and getDimension then throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimension(resourceId);
    }

    public static String getVersion(Context context) {
        // Returned only when the package manager can't find this app's own package; otherwise the
        // stored versionName is returned as is.
        String appVersionName = "UnknownVersion";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersionName;
    }
}
