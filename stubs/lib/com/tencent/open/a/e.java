// Stand-in for the Tencent Open SDK's logcat tracer (com.tencent.open.a.e): passes log lines to android.util.Log.
package com.tencent.open.a;

import android.util.Log;

public class e {

    public static final e a = new e();

    public void b(int level, Thread thread, long time, String tag, String msg, Throwable throwable) {
        int priority;
        switch (level) {
            case 1: priority = Log.VERBOSE; break;
            case 2: priority = Log.DEBUG; break;
            case 4: priority = Log.INFO; break;
            case 8: priority = Log.WARN; break;
            default: priority = Log.ERROR; break;
        }
        String text = throwable == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(throwable);
        Log.println(priority, tag, text);
    }
}
