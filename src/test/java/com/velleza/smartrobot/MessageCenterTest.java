package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velleza.cloud.RobotCloud;
import com.velleza.robot.StandInRobot;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.MessageActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.push.PushMessageService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The robot's pushed messages: a notification, a row of the local database, listed and deleted in the message center. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class MessageCenterTest {

    private final StandInRobot robot = StandInVellezaApplication.robot;

    @Test
    public void pushedMessagesInTheMessageCenter() throws Exception {
        LoginTest.logIn();
        Screens.await(() -> { // the robot connection is up (the main screen asks again after its timeouts)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return robot.apps.containsKey(RobotCloud.LOGIN_NAME);
        });
        // the push service, as the system starts it for PushHeartKeepingBroadcastReceiver.tryBootUp
        Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);

        robot.push("Visitor", "Someone is at the door");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the notice comes 600 ms after the row
            return shadowOf(notifications).getAllNotifications().size() > 1; // the service's own and the message's
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(1);
        assertEquals("Visitor", shadowOf(notification).getContentTitle());

        // the notification opens the message center with the robot's messages, from the database
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MessageActivity center = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list = center.findViewById(R.id.listview_msg);
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(Screens.texts(center.getWindow().getDecorView()).contains("Someone is at the door"));

        // clean up: the messages are deleted
        Screens.find(center.getWindow().getDecorView(), center.getString(R.string.clean_up), TextView.class).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> list.getAdapter().getCount() == 0);

        // two pushes that come before the service's thread has taken the first (it waits for the lock held here):
        // both are kept
        synchronized (PushMessageService.class) {
            robot.push("Parcel", "A parcel has come");
            robot.push("Visitor", "Someone is at the gate");
            for (int i = 0; i < 20; i++) { // both broadcasts reach the service meanwhile
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() == 2;
        });
    }
}
