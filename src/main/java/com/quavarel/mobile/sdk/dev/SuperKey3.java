/*
 * Models the three-key SUPER_KEY_3 relate device, where each key slot, numbered 1 to 3, holds one
 * relation target that is read and written through the inherited slot methods. The candidate lists
 * for those relations are built fresh on each call from the global device, scene, security and
 * weather stores, so they reflect the stores at call time. Beeping is delegated to the shared
 * command helper.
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

public class SuperKey3 extends RelateDevice implements IBeep {

    private static final long serialVersionUID = 1L;

    public SuperKey3() {
        setType(DeviceType.SUPER_KEY_3);
    }

    /**
     * Slot numbers start at 1, so key 1 maps to slot 1 and not to slot 0.
     */
    public RelationTarget getKey1Relation() {
        return getRelationAt(1);
    }

    public RelationTarget getKey2Relation() {
        return getRelationAt(2);
    }

    public RelationTarget getKey3Relation() {
        return getRelationAt(3);
    }

    public void setKey1Relation(RelationTarget target, StatusCallback callback) {
        setRelation(1, target, callback);
    }

    public void setKey2Relation(RelationTarget target, StatusCallback callback) {
        setRelation(2, target, callback);
    }

    public void setKey3Relation(RelationTarget target, StatusCallback callback) {
        setRelation(3, target, callback);
    }

    @Override
    public List<Device> getAvailableRelateDevList() {
        // Only lights, LEDs, curtains, sockets, socket panels, TVs and speakers qualify; every
        // other device type in the store is skipped, and an empty store gives an empty list.
        List<Device> devs = new ArrayList<Device>();
        for (Device dev : DeviceDataCenter.getDevices()) {
            if (dev instanceof Light || dev instanceof WhiteLED || dev instanceof ColorLED || dev instanceof DimmingLED || dev instanceof TempAdjustingLED
                    || dev instanceof WiseCurtain || dev instanceof ElectricitySocket || dev instanceof Socket || dev instanceof SocketPanel
                    || dev instanceof WiseTV || dev instanceof Speaker
                    ) {
                devs.add(dev);
            }
        }
        return devs;
    }

    @Override
    public List<Service> getAvailableRelateServiceList() {
        // The result holds all scenes first, then the security service if one exists, then at most
        // one home weather entry.
        List<Service> services = new ArrayList<Service>();
        final List<Scene> scenes = SceneDataCenter.getScenes();
        if (!scenes.isEmpty()) {
            services.addAll(scenes);
        }
        SecurityService securityService = SecurityDataCenter.getSecurityService();
        if (securityService != null) {
            services.add(securityService);
        }
        List<HomeWeather> homeWeathers = SceneDataCenter.getHomeWeatherList();
        // Only the first home weather entry is offered; any further entries are ignored.
        HomeWeather homeWeather = homeWeathers.isEmpty() ? null : homeWeathers.get(0);
        if (homeWeather != null) {
            services.add(homeWeather);
        }
        return services;
    }

    @Override
    public void beep(StatusCallback callback) {
        DeviceCommands.beep(this, callback);
    }
}
