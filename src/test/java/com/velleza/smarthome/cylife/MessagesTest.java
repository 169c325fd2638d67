package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static com.velleza.robot.mandi.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.quavarel.cloud.SmartHomeCloud;
import com.quavarel.mobile.sdk.data.ShareMsgDao;
import com.quavarel.mobile.sdk.video.ShareMsg;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.HealthHistoryFragment;
import com.velleza.smarthome.cylife.ui.fragments.HealthRecordsFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.MessageListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The messages page from the home page's message button: a notice the cloud pushes shows, clearing empties it; a
 * shared weight and a shared blood pressure join the health records.
 */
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
        assertTrue(texts(page().getView()).contains(activity.getString(R.string.format_now)));

        // three more: the two just before the last one are the two after the first, oldest first
        for (String text : new String[] {"Tea is ready", "Cake is ready", "Supper is ready"}) {
            StandInELifeApplication.cloud.push(SmartHomeCloud.MODULE_ACCOUNT, new JSONObject().put("cmd_type", "notice")
                    .put("cmd", "system").put("msg_type", "system").put("msg_title", "Notice")
                    .put("ios_msg_content", text)
                    .put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            await(() -> texts(page().getView()).contains(text));
        }
        List<ShareMsg> all = ShareMsgDao.getInstance().queryMsgs(SmartHomeCloud.MODULE_ACCOUNT, "", true, 10);
        List<ShareMsg> before = ShareMsgDao.getInstance().queryMsgs(SmartHomeCloud.MODULE_ACCOUNT, all.get(3)._id, true, 2);
        assertEquals(all.get(1)._id + "," + all.get(2)._id, before.get(0)._id + "," + before.get(1)._id);

        activity.findViewById(R.id.btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !texts(page().getView()).contains("Dinner is ready"));
        assertTrue(ShareMsgDao.getInstance().queryMsgs(SmartHomeCloud.MODULE_ACCOUNT, "", true, 10).isEmpty());
    }

    @Test
    public void sharedWeightAndBloodPressureJoinTheRecords() throws Exception {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> page() instanceof MainFragment && StandInELifeApplication.cloud.awaitLogin(SmartHomeCloud.MODULE_ACCOUNT, 0));
        // a scale's weight shared to the home: weight, water, fat, bone, muscle, obesity, bmr, amr, measure time
        shareAndJoin("weight.confirm", "weight,64.5,55,19.5,3,40,22,1500,0,2026-12-10 08:00:00");
        // a blood pressure monitor's: heart rate, systolic, diastolic, measure time
        shareAndJoin("bp.confirm", "bp,72,131,84,2026-12-10 08:05:00");

        activity.findViewById(R.id.btn_health).performClick();
        await(() -> page() instanceof HealthRecordsFragment && page().getView() != null
                && texts(page().getView()).contains("2026"));
        page().getView().findViewById(R.id.tv_weight).performClick();
        await(() -> page() instanceof HealthHistoryFragment && texts(page().getView()).contains("64.5\n19.5\n"));
        activity.getFragmentManager().popBackStackImmediate();
        page().getView().findViewById(R.id.tv_bp).performClick();
        await(() -> page() instanceof HealthHistoryFragment && texts(page().getView()).contains("131"));
    }

    /** The cloud shares a health message to the home; joined to the records from the messages page. */
    private void shareAndJoin(String type, String content) throws Exception {
        activity.findViewById(R.id.btn_msg).performClick();
        await(() -> page() instanceof MessageListFragment && page().getView() != null);
        StandInELifeApplication.cloud.push(SmartHomeCloud.MODULE_ACCOUNT, new JSONObject().put("cmd_type", "notice")
                .put("msg_type", type).put("msg_title", "Health").put("ios_msg_content", content)
                .put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        await(() -> page().getView().findViewById(R.id.btn_join_health_record) != null
                && page().getView().findViewById(R.id.btn_join_health_record).isShown());
        ShadowToast.reset();
        page().getView().findViewById(R.id.btn_join_health_record).performClick();
        await(() -> ShadowToast.showedToast(activity.getString(R.string.cy_joined_health_record)));
        activity.getFragmentManager().popBackStackImmediate(); // (Robolectric's onBackPressed only finishes)
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }
}
