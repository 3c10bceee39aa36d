/*
 * Posts and removes the app's notifications on the channel with id "default". Both methods
 * register that channel on Android O and later before using the NotificationManager.
 * sendNotification also attaches a PendingIntent that opens MessageItem2Activity with the notice.
 */
package com.android.wxf.sanjian.polling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.NewsHeader;
import com.android.wxf.sanjian.ui.activity.MessageItem2Activity;

public class NotificationUtils {
    public static final int NOTIFICATION_ID = 1;

    /**
     * Removes only the notification posted under NOTIFICATION_ID; notifications under other ids
     * stay.
     */
    public static void cancel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            NotificationChannel mChannel = new NotificationChannel("default", "默认通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void sendNotification(Context context, NewsHeader content, int notificationId) {
        // The builder's channel id must match the channel created below, or Android O and later
        // will not show the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));
        mBuilder.setContentTitle(content.title);
        // Tapping the notification both opens the activity and dismisses the notification.
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);//默认声音

        // 定义一个PendingIntent，当用户点击通知时，跳转到某个Activity(也可以发送广播等 )
        Intent intent=new Intent(context,MessageItem2Activity.class);
        Bundle bundle=new Bundle();
        // The whole NewsHeader travels as a Serializable under "messageitem", with the fixed title
        // extra alongside it.
        bundle.putSerializable("messageitem",content);
        intent.putExtra("title","详情");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent and
        // overwrite its extras, so an older notification still showing opens the newest notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            NotificationChannel mChannel = new NotificationChannel("default", "默认通知", NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists adds no duplicate, so this runs on every
            // call.
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
