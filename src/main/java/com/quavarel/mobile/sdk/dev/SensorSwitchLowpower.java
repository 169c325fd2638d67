/*
 * Models a battery-powered scene switch with a single relation slot, number 1, read through
 * getRelation. For binding pickers it offers devices from DeviceDataCenter that are lights, LEDs,
 * curtains, sockets, socket panels, TVs or speakers. It offers services made of all scenes, the
 * security service when one exists, and the first home weather entry. It can also be told to beep
 * through DeviceCommands.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.scene.HomeWeather;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.util.DeviceCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：低功耗情景开关<p>
 */
public class SensorSwitchLowpower extends RelateDevice implements IBeep {

    private static final long serialVersionUID = 1L;

    public SensorSwitchLowpower() {
        this.setType(DeviceType.SENSOR_SWITCH_LOWPOWER);
    }

    public RelationTarget getRelation() {
        return getRelationAt(1);
    }

    @Override
    public List<Device> getAvailableRelateDevList() {
        List<Device> list = new ArrayList<>();
        List<Device> devices = DeviceDataCenter.getDevices();
        // The filter tests the runtime class, so subclasses of these types also qualify, and
        // matches keep DeviceDataCenter's order.
        for (Device device : devices) {
            if (device instanceof Light || device instanceof WhiteLED || device instanceof ColorLED
                    || device instanceof DimmingLED || device instanceof TempAdjustingLED
                    || device instanceof WiseCurtain || device instanceof ElectricitySocket
                    || device instanceof Socket || device instanceof SocketPanel
                    || device instanceof WiseTV || device instanceof Speaker) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public List<Service> getAvailableRelateServiceList() {
        List<Service> list = new ArrayList<>();

        // 情景
        List<Scene> scenes = SceneDataCenter.getScenes();
        if (!scenes.isEmpty()) {
            list.addAll(scenes);
        }

        // 安防
        SecurityService security = SecurityDataCenter.getSecurityService();
        // With no security service configured, the list simply lacks it rather than holding a
        // null.
        if (security != null) {
            list.add(security);
        }

        // 天气
        List<HomeWeather> weatherList = SceneDataCenter.getHomeWeatherList();
        // Only the first weather entry is offered. An empty list yields null here, and the check
        // below then skips the add.
        HomeWeather weather = weatherList.isEmpty() ? null : weatherList.get(0);
        if (weather != null) {
            list.add(weather);
        }

        return list;
    }

    @Override
    public void beep(StatusCallback callback) {
        DeviceCommands.beep(this, callback);
    }
}
