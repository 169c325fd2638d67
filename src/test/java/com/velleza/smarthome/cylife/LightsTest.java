package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quavarel.cloud.DeviceManageArea;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceControlBiz;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.LEDModeBiz;
import com.quavarel.mobile.sdk.dev.WhiteLED;
import com.velleza.robot.mandi.Screens;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.AbstractLEDLightControlFragment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The lights: the colour LED's page (power, brightness, LED modes) and a command the hub refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class LightsTest {

    private SmartHomeActivity activity;

    @Test
    public void colourLedPowerBrightnessAndModes() throws Exception {
        AbstractLEDLightControlFragment page = open("Colour LED");
        View root = page.getView();
        Button power = root.findViewById(R.id.btn_power);
        Screens.await(() -> item(root, "Reading") != null && power.getText().toString().equals("OFF"));

        power.performClick();
        Screens.await(() -> power.getText().toString().isEmpty() && state().optInt("status") == 1);
        SeekBar brightness = root.findViewById(R.id.seekbar_brightness);
        brightness.setProgress(90);
        page.onStopTrackingTouch(brightness);
        Screens.await(() -> state().optInt("w") == 90 && ((ColorLED) DeviceMgr.getDeviceById("210")).getBrightness() == 90);

        item(root, "Warm").performClick();
        Screens.await(() -> brightness.getProgress() == 200 && state().optInt("g") == 180);

        root.findViewById(R.id.btn_mode_add).performClick();
        Screens.await(() -> dialog() != null && dialog().getDialog() != null);
        View form = dialog().getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_name)).setText("Party");
        form.findViewById(R.id.btn_confirm).performClick();
        Screens.await(() -> item(root, "Party") != null);

        item(root, "Reading").performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> item(menu, "Delete") != null);
        item(menu, "Delete").performClick();
        Screens.await(() -> item(root, "Reading") == null);

        StringBuilder modes = new StringBuilder(); // as the cloud holds them now
        for (LEDMode mode : (List<LEDMode>) LEDModeBiz.queryLEDLightModes("210").data) {
            modes.append(mode.getName()).append(' ').append(mode.getGreen()).append(';');
        }
        assertEquals("Warm 180;Party 180;", modes.toString());

        // the mode just added goes by the id that the cloud gave it
        item(root, "Party").performLongClick();
        View partyMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.await(() -> item(partyMenu, "Delete") != null);
        item(partyMenu, "Delete").performClick();
        Screens.await(() -> item(root, "Party") == null);
        assertEquals(1, ((List<LEDMode>) LEDModeBiz.queryLEDLightModes("210").data).size());
    }

    @Test
    public void refusedCommandShowsTheSdkMessage() {
        AbstractLEDLightControlFragment page = open("White LED");
        String refused = ErrorMessages.getMessage(404);
        Screens.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        page.getView().findViewById(R.id.btn_power).performClick();
        Screens.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OFF", ((Button) page.getView().findViewById(R.id.btn_power)).getText().toString());
    }

    @Test
    public void whiteLedBrightness() throws Exception {
        DeviceManageArea.reportOnline(StandInELifeApplication.cloud, "211", true); // the hub answers it this time
        try {
            AbstractLEDLightControlFragment page = open("White LED");
            SeekBar brightness = page.getView().findViewById(R.id.seekbar_brightness);
            Screens.await(() -> brightness.getProgress() == 128);
            brightness.setProgress(60);
            page.onStopTrackingTouch(brightness);
            Screens.await(() -> ((WhiteLED) DeviceMgr.getDeviceById("211")).getBrightness() == 60
                    && brightness.getProgress() == 60);
        } finally {
            DeviceManageArea.reportOnline(StandInELifeApplication.cloud, "211", false);
        }
    }

    /** The colour LED's state as the hub reports it. */
    private static JSONObject state() {
        Device led = DeviceMgr.getDeviceById("210");
        return (JSONObject) DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), "general", "query", "",
                led.getAddr(), led.getId(), led.getProductCode()).data;
    }

    /** Starts the module and opens the device's page from the home page's list. */
    private AbstractLEDLightControlFragment open(String name) {
        activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        Screens.await(() -> current() != null && current().getView() != null);
        View home = current().getView();
        Screens.await(() -> {
            Screens.recyclerView(home).scrollBy(0, 100);
            return item(home, name) != null;
        });
        item(home, name).performClick();
        Screens.await(() -> current() instanceof AbstractLEDLightControlFragment && current().getView() != null);
        return (AbstractLEDLightControlFragment) current();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LedModeConfigDialogFragment");
    }

}
