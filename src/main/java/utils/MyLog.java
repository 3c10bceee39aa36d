/*
 * Wraps Android's Log behind a debug switch, logging a fixed placeholder whenever the message is
 * null or empty.
 */
package utils;

import android.text.TextUtils;
import android.util.Log;

public class MyLog {
    /**
     * Fixed at true, so both methods always log; changing it to false silences them.
     */
    public static final boolean isDebug = true;
    public static void e(String TAG, String msg) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                Log.e(TAG, "该log输出信息为空");
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    public static void d(String TAG, String msg) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                Log.d(TAG, "该log输出信息为空");
            } else {
                Log.d(TAG, msg);
            }
        }
    }
}
