/*
 * Reads one value from the share_data preferences file, choosing the typed getter by the runtime
 * type of the default value.
 */
package com.android.wxf.sanjian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的 SharedPreferences 读取工具，按默认值的类型取值
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    /**
     * The default decides which getter is used, e.g. "" reads a String and 1 reads an int. A null
     * default reads a String.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            // The result comes back boxed, so get(ctx, "count", 0) returns an Integer the caller
            // must cast. If the stored value has a different type from the default, the getter
            // throws ClassCastException.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default type, such as a Double, fails the String cast here.
        return sp.getString(key, (String) defaultObject);
    }
}
