package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;


import com.quavarel.mobile.sdk.security.LejiaCamera;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.AddLejiaCameraFragment;
import com.velleza.smarthome.cylife.ui.fragments.LejiaCameraListFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera app adds a Lejia camera through CySmarthomeContentProvider (CySmarthomeData/3) and deletes one
 * (CySmarthomeData/5), which the cloud's camera list loses; the Lejia cameras' pages from the security page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the pages need the cloud's camera, which the camera app deletes
public class CamerasTest {

    private static final String DATA = "content://com.velleza.robot.mandi.CySmarthomeContentProvider/CySmarthomeData/";

    private SmartHomeActivity activity;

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

    /**
     * The Lejia cameras' page from the security page's camera grid: a camera added on its add page (refused without
     * a cloud ID), listed after a pull, then deleted with a long press.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void addAndDeleteOnTheLejiaCameraPages() {
        openLejiaCameras();
        activity.findViewById(R.id.btn_right).performClick();
        await(() -> page() instanceof AddLejiaCameraFragment && page().getView() != null);
        activity.findViewById(R.id.btn_right).performClick();
        assertTrue(ShadowToast.showedToast("Cloud ID cannot be empty"));
        ((EditText) page().getView().findViewById(R.id.et_id)).setText("LJ0003");
        ((EditText) page().getView().findViewById(R.id.et_name)).setText("Hall camera");
        ((EditText) page().getView().findViewById(R.id.et_account)).setText("admin");
        ((EditText) page().getView().findViewById(R.id.et_password)).setText("666666");
        activity.findViewById(R.id.btn_right).performClick();
        await(() -> ShadowToast.showedToast("Operation succeeded"));
        assertTrue(ids((List<LejiaCamera>) SecurityBiz.queryLejiaCameraInfoList().data).contains("LJ0003"));

        // (the add page goes back with Activity.onBackPressed, which in Robolectric finishes the activity: start again)
        openLejiaCameras();
        RecyclerView list = Screens.find(page().getView(), null, RecyclerView.class);
        await(() -> Screens.item(list, "LJ0003") != null);
        Screens.item(list, "LJ0003").performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> Screens.item(menu, "Delete") != null);
        Screens.item(menu, "Delete").performClick();
        await(() -> Screens.item(list, "LJ0003") == null);
        assertFalse(ids((List<LejiaCamera>) SecurityBiz.queryLejiaCameraInfoList().data).contains("LJ0003"));
    }

    /**
     * Opens the Lejia cameras' page from the home page's security button and the security page's camera grid, which
     * lists the cameras of vendor apps too (after the camera log-in they are handed).
     */
    private void openLejiaCameras() {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> page() instanceof MainFragment && page().getView().findViewById(R.id.btn_security) != null);
        page().getView().findViewById(R.id.btn_security).performClick();
        await(() -> page() instanceof SecurityListFragment && page().getView() != null);
        View grid = page().getView().findViewById(R.id.rv_camera_dev_list);
        await(() -> Screens.item(grid, "Lejia wireless cameras") != null && Screens.item(grid, "Yard camera") != null);
        assertTrue(Screens.item(grid, "Baby camera") != null && !SecurityDataCenter.getCameraSecretKey().isEmpty());
        Screens.item(page().getView().findViewById(R.id.rv_camera_dev_list), "Lejia wireless cameras").performClick();
        await(() -> page() instanceof LejiaCameraListFragment && page().getView() != null);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }

    private static List<String> ids(List<LejiaCamera> cameras) {
        List<String> ids = new ArrayList<>();
        for (LejiaCamera camera : cameras) {
            ids.add(camera.getCameraID());
        }
        return ids;
    }
}
