package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.quavarel.mobile.sdk.security.LejiaCamera;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera app adds a Lejia camera through CySmarthomeContentProvider (CySmarthomeData/3) and deletes one
 * (CySmarthomeData/5), which the cloud's camera list loses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class CamerasTest {

    private static final String DATA = "content://com.velleza.robot.mandi.CySmarthomeContentProvider/CySmarthomeData/";

    @Test
    @SuppressWarnings("unchecked")
    public void cameraAppInsertsAndDeletes() {
        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.mfragment_container) instanceof MainFragment);
        assertTrue(ids((List<LejiaCamera>) SecurityBiz.queryLejiaCameraInfoList().data).contains("LJ0001"));

        ContentValues values = new ContentValues();
        values.put("cameraID", "LJ0002");
        values.put("devName", "Garden camera");
        values.put("userName", "admin");
        values.put("password", "123456");
        home.getContentResolver().insert(Uri.parse(DATA + "3"), values);
        assertTrue(ids(SecurityDataCenter.getLejiaCameraInfoList()).contains("LJ0002"));

        assertEquals(-1, home.getContentResolver().delete(Uri.parse(DATA + "5"), null, new String[] {"LJ0001"}));
        assertFalse(ids(SecurityDataCenter.getLejiaCameraInfoList()).contains("LJ0001"));
        assertFalse(ids((List<LejiaCamera>) SecurityBiz.queryLejiaCameraInfoList().data).contains("LJ0001"));
    }

    private static List<String> ids(List<LejiaCamera> cameras) {
        List<String> ids = new ArrayList<>();
        for (LejiaCamera camera : cameras) {
            ids.add(camera.getCameraID());
        }
        return ids;
    }
}
