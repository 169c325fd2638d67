package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static com.velleza.robot.mandi.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.data.ShareMsgDao;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.MessageListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The messages page from the home page's message button: a notice the cloud pushes shows; clearing empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class MessagesTest {

    private SmartHomeActivity activity;

    @Test
    public void readAndClear() throws Exception {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> page() instanceof MainFragment && StandInELifeApplication.cloud.awaitLogin(SmartHomeCloud.MODULE_ACCOUNT, 0));
        activity.findViewById(R.id.btn_msg).performClick();
        await(() -> page() instanceof MessageListFragment && page().getView() != null);

        StandInELifeApplication.cloud.push(SmartHomeCloud.MODULE_ACCOUNT, new JSONObject().put("cmd_type", "notice")
                .put("cmd", "system").put("msg_type", "system").put("msg_title", "Notice")
                .put("ios_msg_content", "Dinner is ready")
                .put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        await(() -> texts(page().getView()).contains("Dinner is ready"));
        assertEquals(1, ShareMsgDao.getInstance().queryMsgs(SmartHomeCloud.MODULE_ACCOUNT, "", true, 10).size());

        activity.findViewById(R.id.btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !texts(page().getView()).contains("Dinner is ready"));
        assertTrue(ShareMsgDao.getInstance().queryMsgs(SmartHomeCloud.MODULE_ACCOUNT, "", true, 10).isEmpty());
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
