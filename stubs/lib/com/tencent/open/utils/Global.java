// Stand-in for the Tencent Open SDK's Global (com.tencent.open.utils): the running app's package name and files folder.
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class Global {

    /** The running application, or null outside an app process. */
    private static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }

    public static File getFilesDir() {
        Context context = getContext();
        return context == null ? null : context.getFilesDir();
    }
}
