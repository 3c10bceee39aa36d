/*
 * Static helpers over the app's preference storage. Flags and counters live in a file named
 * "preferences", reached through a lazily cached SharedPreferences and Editor. getXMID resolves
 * xmid from the stored User first and from a separate "xmid" file second.
 */
package com.android.wxf.sanjian.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.wxf.sanjian.data.model.User;

public class PreferenceManager {

    /**
     * Cached on first use and shared by every setter; each setter calls commit, which writes
     * synchronously.
     */
    private static SharedPreferences.Editor sEditor;
    private static SharedPreferences sSharedPreferences;

    private static SharedPreferences.Editor getEditor(Context context) {
        if (sEditor == null) {
            sEditor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        }
        return sEditor;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
        return sSharedPreferences;
    }

    /**
     * Resolution order: the User row's xmid, else the "xmid" file value. When both are missing,
     * the local user data is deleted and null is returned.
     */
    public static String getXMID(Context context) {
        // 从数据库优先取xmid
        if (User.getUserFromDb() != null) {
            return User.getUserFromDb().xmid;
        }
        // This file is separate from the cached "preferences" file, so nothing written through
        // getEditor appears here.
        String xmid = context.getSharedPreferences("xmid", Context.MODE_PRIVATE).getString("xmid", "");
        if (TextUtils.isEmpty(xmid)) {
            // 如果数据库及xmid表中没有xmid；则删除本地user表数据并返回null
            User.deleteUser();
            return null;
        }
        return xmid;
    }

    public static void setSavePwd(Context context, boolean savePwd) {
        getEditor(context).putBoolean("save_pwd", savePwd).commit();
    }

    public static boolean isSavePwd(Context context) {
        return getSharedPreferences(context).getBoolean("save_pwd", false);
    }

    public static void setUnReadCount(Context context, int count) {
        getEditor(context).putInt("unread_count", count).commit();
    }

    public static int getUnReadCount(Context context) {
        return getSharedPreferences(context).getInt("unread_count", 0);
    }
}
