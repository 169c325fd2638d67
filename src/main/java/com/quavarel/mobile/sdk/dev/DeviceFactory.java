/*
 * Turns a DeviceType value into a new instance of the matching concrete Device class from this
 * package, with a distinct class for each listed constant. Each call builds a fresh object through
 * its no-argument constructor and does nothing else, so the caller still has to store it, for
 * example through DeviceDataCenter.addDevice, which files it into the wise or dumb list by its
 * runtime class. UNKNOWN yields an UnknownDevice, while a constant with no case here fails with
 * IllegalArgumentException.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 设备(Device)工厂，根据不同的设备类型创建不同的设备对象
 */

public class DeviceFactory {
    public static Device create(DeviceType type) {
        Device device;
        // Switching on a null type throws NullPointerException before any case is tested, so
        // callers must pass a non-null value.
        switch (type) {
            case HUB_ROUTER:
                device = new HubRouter();
                break;
            case HUB_VO_SPEAKER:
                device = new HubVoSpeaker();
                break;
            case INFRARED_CONTROLED_TV:
                device = new InfraredControlledTV();
                break;
            case AIR_CONDITIONER:
                device = new AirConditioner();
                break;
            // Several constants map to classes whose names differ from the constant, e.g.
            // SWEEP_ROBOT builds InfraredControlledSweepRobot, so the pairing has to be read from
            // this switch rather than inferred from names.
            case SWEEP_ROBOT:
                device = new InfraredControlledSweepRobot();
                break;
            case WISE_PANEL:
                device = new WisePanel();
                break;
            // Labels such as INFRARED_Wireless_Switch_Panel, CEILIING_LED and HUB_Mushroom must
            // match the DeviceType constants exactly; renaming a constant requires changing its
            // case label here too.
            case INFRARED_Wireless_Switch_Panel:
                device = new WirelessSwitchPanel();
                break;
            // Each SUPER_KEY_n constant has its own class rather than one class taking n, so
            // supporting another key count needs both a new class and a new case.
            case SUPER_KEY_1:
                device = new SuperKey1();
                break;
            case SUPER_KEY_2:
                device = new SuperKey2();
                break;
            case SUPER_KEY_3:
                device = new SuperKey3();
                break;
            case SUPER_KEY_5:
                device = new SuperKey5();
                break;
            case SUPER_KEY_9:
                device = new SuperKey9();
                break;
            case WISE_CURTAIN:
                device = new WiseCurtain();
                break;
            case SOCKET:
                device = new Socket();
                break;
            case REMOTE_CONTROL:
                device = new RemoteControl();
                break;
            case TEMP_HUM_METER:
                device = new TempHumMeter();
                break;
            case BODY_SENSOR:
                device = new BodySensor();
                break;
            case LIGHT_SENSOR:
                device = new LightSensor();
                break;
            case EAR_THERMOMETER:
                device = new EarThermometer();
                break;
            case HEALTH_SCALE:
                device = new HealthScale();
                break;
            case BLOOD_PRESSURE_MONITOR:
                device = new BloodPressureMonitor();
                break;
            case PEDOMETER:
                device = new Pedometer();
                break;
            case LIGHT:
                device = new Light();
                break;
            case ELECTRICITY_SOCKET:
                device = new ElectricitySocket();
                break;
            case WHITE_LED:
                device = new WhiteLED();
                break;
            case COLOR_LED:
                device = new ColorLED();
                break;
            case SPEAKER:
                device = new Speaker();
                break;
            case CAMERA:
                device = new Camera();
                break;
            case GESTURE_PANEL:
                device = new GesturePanel();
                break;
            case SENSOR_SWITCH_POWER:
                device = new SensorSwitchPower();
                break;
            case SENSOR_SWITCH_LOWPOWER:
                device = new SensorSwitchLowpower();
                break;
            case CEILIING_LED:
                device = new CeilingLED();
                break;
            case NEAR_DISTANCE_SENSOR:
                device = new NearDistanceSensor();
                break;
            case DISTANCE_SENSOR:
                device = new DistanceSensor();
                break;
            case GAS_SENSOR:
                device = new GasSensor();
                break;
            case SMOKE_SENSOR:
                device = new SmokeSensor();
                break;
            case DOOR_SENSOR:
                device = new DoorSensor();
                break;
            case DIMMING_LED:
                device = new DimmingLED();
                break;
            case TEMPADJUSTING_LED:
                device = new TempAdjustingLED();
                break;
            case SUPER_REMOTE_CONTROL:
                device = new SuperRemoteControl();
                break;
            case SMART_REMOTE_CONTROL:
                device = new SmartRemoteControl();
                break;
            case UNIVERSAL_POWER_DEVICE:
                device = new UniversalPowerDevice();
                break;
            case UNIVERSAL_LOWPOWER_DEVICE:
                device = new UniversalLowpowerDevice();
                break;
            case TRANSIT:
                device = new Transit();
                break;
            case TOUCH_SWITCH:
                device = new TouchSwitch();
                break;
            case SOCKET_PANEL:
                device = new SocketPanel();
                break;
            case SCENE_PANEL:
                device = new ScenePanel();
                break;
            case HUB_Mushroom:
                device = new MushroomHub();
                break;
            case SMART_LOCK:
                device = new SmartLock();
                break;
            case WINDOW_SLIDING:
                device = new WindowSliding();
                break;
            // Objects built here are the ones DeviceDataCenter.getWiseTV can find with its
            // instanceof WiseTV check.
            case WISE_TV:
                device = new WiseTV();
                break;
            case STB_BOX:
                device = new STBBox();
                break;
            case OTT_BOX:
                device = new OTTBox();
                break;
            case GLUCOSE_METER:
                device = new GlucoseMeter();
                break;
            // UNKNOWN is handled like any other type and yields an UnknownDevice instead of
            // reaching the default branch.
            case UNKNOWN:
                device = new UnknownDevice();
                break;
            // Reached only by a DeviceType constant with no case above, such as one added to the
            // enum without a matching case here; the message includes the constant so the gap can
            // be traced.
            default:
                throw new IllegalArgumentException("Unhandled device type in DeviceFactory.create(DeviceType type), type = " + type);
        }
        // Every path that does not throw assigns a newly constructed object exactly once, so the
        // result is never null.
        return device;
    }
}
