package com.velleza.smartrobot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.velleza.cloud.AccountArea;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.DeviceManageActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** My robots and the users bound to one, from the home page's "device list" tile: authorize and unbind a user, unbind the robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class DeviceManageTest {

    static final String OTHER = "13900000002";

    /** Clicks a tile of the home page's function grid. */
    static void tile(MainActivity main, int name) {
        Screens.await(() -> main.findViewById(name) != null);
        main.findViewById(name).performClick();
    }

    /** Confirms (or cancels) the alert the click brings up. */
    static void answer(View clicked, int button) {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        clicked.performClick();
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(button).performClick();
        Screens.await(() -> !alert.isShowing());
    }

    @Test
    public void robotsAndTheirUsers() throws Exception {
        AccountArea cloud = StandInVellezaApplication.accounts;
        MainActivity main = LoginTest.logIn();
        AccountArea.Account other = new AccountArea.Account();
        other.loginName = OTHER;
        cloud.accounts.put(OTHER, other);
        cloud.binds.add(bind(OTHER, RobotCloud.ROBOT_SERIAL));
        tile(main, R.string.device_list);
        DeviceManageActivity manage = Screens.next(main);
        View page = manage.getWindow().getDecorView();
        Screens.await(() -> Screens.texts(page).contains(RobotCloud.ROBOT_SERIAL + " (online)"));

        // the robot's other users: authorize one (cancelled first), then unbind it
        Screens.item(page, RobotCloud.ROBOT_SERIAL + " (online)").performClick();
        Screens.await(() -> Screens.texts(page).contains(OTHER));
        View user = Screens.item(page, "User: " + OTHER);
        answer(user.findViewById(R.id.switch_authorize), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cloud.findBind(OTHER, RobotCloud.ROBOT_SERIAL).isEnable);
        answer(user.findViewById(R.id.switch_authorize), DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> cloud.findBind(OTHER, RobotCloud.ROBOT_SERIAL).isEnable);
        Screens.await(() -> Screens.toasted(manage.getString(R.string.tips_operate_successed)));
        answer(user.findViewById(R.id.btn_unbind), DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> !Screens.texts(page).contains(OTHER));
        assertNull(cloud.findBind(OTHER, RobotCloud.ROBOT_SERIAL));

        // back to my robots: unbind mine, which leaves no current robot
        manage.returnBack(null);
        Screens.await(() -> Screens.texts(page).contains(RobotCloud.ROBOT_SERIAL + " (online)"));
        answer(Screens.item(page, RobotCloud.ROBOT_SERIAL + " (online)").findViewById(R.id.btn_unbind), DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> cloud.findBind(RobotCloud.LOGIN_NAME, RobotCloud.ROBOT_SERIAL) == null && VellezaConfig.getCurrentSerialNumber() == null);
        assertTrue(Screens.texts(page), !Screens.texts(page).contains(RobotCloud.ROBOT_SERIAL + " (online)"));
    }

    static AccountArea.Bind bind(String loginName, String serialNumber) {
        AccountArea.Bind bind = new AccountArea.Bind();
        bind.loginName = loginName;
        bind.serialNumber = serialNumber;
        return bind;
    }
}
