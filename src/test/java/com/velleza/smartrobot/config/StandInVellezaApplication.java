package com.velleza.smartrobot.config;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.idaddy.AudioContentService;

import com.quavarel.mobile.sdk.AppEnv;
import com.velleza.cloud.AccountArea;
import com.velleza.cloud.ActionLibraryArea;
import com.velleza.cloud.AttendanceArea;
import com.velleza.cloud.ClassInfoArea;
import com.velleza.cloud.DeviceCommandArea;
import com.velleza.cloud.FeedbackArea;
import com.velleza.cloud.MicroChatArea;
import com.velleza.cloud.MqttArea;
import com.velleza.cloud.PhoneBookArea;
import com.velleza.cloud.RemindersArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.cloud.UseStatisticArea;
import com.velleza.robot.KnowledgeBase;
import com.velleza.robot.AlbumPart;
import com.velleza.robot.AlarmClocks;
import com.velleza.robot.JstPart;
import com.velleza.robot.PatrolPart;
import com.velleza.robot.RobotActions;
import com.velleza.robot.RobotChat;
import com.velleza.robot.StandInRobot;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.utils.RobotConnector;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The manifest's VellezaApplication with the robot cloud's ServerAddress setting pointed at the robot cloud
 * stand-in and the SDK's AppServer setting at the smart-home cloud stand-in; both are started once per run.
 * Each run of the application starts from the seeded accounts and binds.
 * The robots' MQTT broker (mosquitto) and the seeded robot are started once per run too; the robot cloud's GetUrl
 * names the broker. The app's MqttService (Paho's Android client talks to the broker through it) is bound as the
 * system would bind it. The children's audio content service stand-in is started once per run too, named by the
 * IdaddyServerAddress setting.
 */
public class StandInVellezaApplication extends VellezaApplication {

    public static final RobotCloud cloud = new RobotCloud();
    public static final AccountArea accounts = new AccountArea();
    public static final AttendanceArea attendance = new AttendanceArea();
    public static final StandInRobot robot = new StandInRobot(RobotCloud.ROBOT_SERIAL, RobotCloud.LOGIN_NAME);
    public static final FeedbackArea feedback = new FeedbackArea();
    public static final RemindersArea reminders = new RemindersArea();
    public static final ClassInfoArea timetables = new ClassInfoArea();
    public static final PhoneBookArea phoneBooks = new PhoneBookArea();
    public static final KnowledgeBase knowledgeBase = new KnowledgeBase();
    public static final DeviceCommandArea deviceCommands = new DeviceCommandArea();
    public static final PatrolPart patrol = new PatrolPart(robot);
    public static final JstPart jst = new JstPart(robot);
    /** The robot's album service: started by the tests that upload to it (RobotConnector's fixed port). */
    public static final AlbumPart album = new AlbumPart(RobotConnector.user, RobotConnector.password);
    public static final MicroChatArea microChat = new MicroChatArea();
    public static final RobotActions actions = new RobotActions(robot);
    public static final RobotChat chat = new RobotChat(robot);
    public static final AlarmClocks clocks = new AlarmClocks(robot);
    public static final AudioContentService content = new AudioContentService();
    public static final ActionLibraryArea actionLibrary = new ActionLibraryArea();
    private static boolean started;

    @Override
    public void onCreate() {
        synchronized (StandInVellezaApplication.class) {
            if (!started) {
                try {
                    cloud.add(attendance);
                    cloud.add(accounts);
                    cloud.add(new MqttArea(Mosquitto.start()));
                    cloud.add(feedback);
                    cloud.add(new UseStatisticArea());
                    cloud.add(reminders);
                    cloud.add(timetables);
                    cloud.add(phoneBooks);
                    cloud.add(deviceCommands);
                    cloud.add(microChat);
                    cloud.add(actionLibrary);
                    cloud.start();
                    content.start();
                    knowledgeBase.register(robot);
                    accounts.online = serialNumber -> serialNumber.equals(robot.serialNumber) && robot.isConnected();
                    robot.connect(Mosquitto.address());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                started = true;
            }
        }
        StandInELifeApplication.startCloud();
        accounts.seed();
        attendance.seed();
        actionLibrary.seed();
        if (IotManager.getEngines() != null) {
            IotManager.getInstance().stop(); // the robot connection of the previous run
        }
        robot.users.clear();
        robot.users.add(RobotCloud.LOGIN_NAME);
        robot.apps.clear();
        robot.answering = true;
        reminders.reminders.clear();
        timetables.timetables.clear();
        phoneBooks.books.clear();
        synchronized (knowledgeBase) {
            knowledgeBase.entries.clear();
        }
        patrol.reset();
        jst.reset();
        clocks.reset();
        album.files.clear();
        try {
            deviceCommands.seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        actions.clear();
        chat.reset();
        staticStore.clear();
        getSharedPreferences(AppEnv.AppEnvSP, Context.MODE_PRIVATE).edit()
                .putString("AppServer", StandInELifeApplication.cloud.getAddress()).commit();
        ShadowAlarmManager.setAutoSchedule(true); // alarms go off as the clock moves on
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
        super.onCreate();
        VellezaConfig.saveConfig(VellezaConfig.Config.ServerAddress, cloud.getAddress());
        VellezaConfig.saveConfig(VellezaConfig.Config.IdaddyServerAddress, content.getAddress());
    }

    /** The SDK's NotificationHelper looks sendCyNotification up on the application's own class: the manifest's one. */
    public static void sendCyNotification(Context context, String action, String title, String text, Bundle extras) {
        VellezaApplication.sendCyNotification(context, action, title, text, extras);
    }
}
