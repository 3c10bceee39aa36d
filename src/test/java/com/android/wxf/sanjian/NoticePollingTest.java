/*
 * After login, home starts the notice service. The test checks that start, then runs the service
 * itself with a single start command and waits for the one notification it posts. It checks that
 * the stub recorded one push for notice 601, then sends the notification's intent the way a tap
 * would and checks that the message screen shows the notice.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.wxf.sanjian.polling.NoticeService;
import com.android.wxf.sanjian.ui.activity.MessageItem2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Notice polling: home starts the service, which posts the newest notice; tapping it opens the message. */
public class NoticePollingTest extends AppTest {

    @Test
    public void pollPostsANotificationThatOpensTheMessage() throws PendingIntent.CanceledException {
        unanswered(logIn());

        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and given one start command by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());
        assertEquals(NoticeService.ACTION, started.getAction());
        Robolectric.buildService(NoticeService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("关于小区停水的通知", shadowOf(notification).getContentTitle().toString());
        // Exactly one noticePush row for notice 601 must exist after the poll.
        assertEquals(1, StubServer.state().where("noticePush", "noticeId", "601").size());

        // The opened message must show the detail heading, the notice title and its body text.
        notification.contentIntent.send();
        MessageItem2Activity message = awaitNext(MessageItem2Activity.class);
        String shown = texts(message.getWindow().getDecorView());
        assertTrue(shown, shown.contains("详情") && shown.contains("关于小区停水的通知") && shown.contains("因管道检修"));
    }

}
