/*
 * Starts a service right away and, when asked, has AlarmManager restart it at a fixed interval.
 */
package com.android.wxf.sanjian.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询服务
 */
public class NoticeUtils {

    /**
     * Starts the service with the action now and, when seconds is above 0, again every that many
     * seconds through AlarmManager.
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        context.startService(intent);
        if (seconds > 0) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 plus the same class and action make an equal PendingIntent, so
            // calling again replaces the earlier alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Multiplies as long so large second counts cannot overflow int; 60 seconds gives
            // 60000 ms.
            long interval = seconds * 1000L;
            // The first repeat comes one interval from now, since the service already started
            // above. ELAPSED_REALTIME alarms do not wake a sleeping device.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                    interval, pendingIntent);
        }
    }
}
