/*
 * Maps the integer device-type codes used by the SDK to enum constants and back, and gives each
 * constant a display name and a smart or dumb classification. A static SparseArray, built once at
 * class load from values(), backs the code-to-constant lookups. get(int) reads that table
 * directly, and get(int, String) refines its result with a model name. Codes not in the table
 * resolve to UNKNOWN, and getName turns a constant into a string resource id that it hands to
 * ResourceHelper.getString2.
 */
package com.quavarel.mobile.sdk.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;

public enum DeviceType {
	/**
	 * Fallback that both get overloads return when a code has no entry; its own code -1 is also in
	 * the table, so get(-1) returns it directly.
	 */
	UNKNOWN (-1),
	/** 0. 普通低功耗设备 */
	UNIVERSAL_LOWPOWER_DEVICE (0),
	/** 1. 普通常电设备 */
	UNIVERSAL_POWER_DEVICE (1),
	/** 2. 超级按键1 */
	SUPER_KEY_1 (2),
	/** 3. 超级按键2 */
	SUPER_KEY_2 (3),
	/** 4. 超级按键3 */
	SUPER_KEY_3 (4),		
	/** 5. 超级按键5 */
	SUPER_KEY_5 (5),		
	/** 6. 超级按键9 */
	SUPER_KEY_9 (6),		
	/** 9. 窗帘 */
	WISE_CURTAIN (9),			
	/** 10. 单火插座 */
	SOCKET (10),
	/** 11. 大范围体感遥控器 */
	REMOTE_CONTROL (11),
	/** 13. 定温温湿度表 */
	CONSTANT_TEMP_HUM (13),
	/** 14. 传统温湿度表 */
	TEMP_HUM_METER (14),
	/** 15. 人体感应器 */
	BODY_SENSOR (15),
	/** 16. 光照感应器 */
	LIGHT_SENSOR (16),
	/** 17. 计步器 */
	PEDOMETER (17),
	/** 18. 血压计 */
	BLOOD_PRESSURE_MONITOR (18),
	/** 19. 体脂秤 */
	HEALTH_SCALE (19),
	/** 20. 耳温枪 */
	EAR_THERMOMETER (20),
	/** 21. 照明 */
	LIGHT (21),
	/** 23. 电量插座 */
	ELECTRICITY_SOCKET (23),
	/** 24. 白光灯 */
	WHITE_LED (24),
	/** 26. 彩光灯 */
	COLOR_LED (26),
	/** 27. 音箱 */
	SPEAKER (27),
	/** 28. 摄像头 */
	CAMERA (28),
	/** 29. 手势面板 */
	GESTURE_PANEL (29),
	/** 30. 含逻辑传感器开关常电 */
	SENSOR_SWITCH_POWER (30),
	/** 31. 含逻辑传感器开关低功耗 */
	SENSOR_SWITCH_LOWPOWER (31),
	/** 32. 球泡灯 */
	CEILIING_LED (32),
	/** 33. 红外接近传感器 */
	NEAR_DISTANCE_SENSOR (33),
	/** 34. 红外测距传感器 */
	DISTANCE_SENSOR (34),
	/** 35. 燃气传感器 */
	GAS_SENSOR (35),
	/** 36. 烟雾传感器 */
	SMOKE_SENSOR (36),
	/** 37. 门磁传感器 */
	DOOR_SENSOR (37),
	/** 38. 调光灯 */
	DIMMING_LED (38),
	/** 39. 色温灯 */
	TEMPADJUSTING_LED (39),
	/** 40. 智能遥控器 */
	SUPER_REMOTE_CONTROL (40),
	/** 41. 智能遥控器 */
	SMART_REMOTE_CONTROL (41),
	/** 42. 中转网关 */
	TRANSIT (42),
	/** 43. 智能触摸单火开关 */
	TOUCH_SWITCH (43),
	/** 44. 双位插座面板 */
	SOCKET_PANEL (44),		
	/** 45. 情景面板 */
	SCENE_PANEL (45),
	/** 46. 智能门锁 */
	SMART_LOCK (46),
	/** 47. 窗户模式 */
	WINDOW_SLIDING (47),
	/** 48. 血糖仪 */
	GLUCOSE_METER (48),
	/** 50. 智能面板 */
	WISE_PANEL (50),
	/** 51. 空气净化器 */
	AIR_CLEANER (51),
	/** 电暖器(服务器的类型编号未知) */
	ELECTRIC_HEATER (-2),
	/** 风水机(服务器的类型编号未知) */
	GEOMANTIC_MACHINE (-3),
	/** 100. 智能电视 */
	WISE_TV(100),
	/** 101. OTT盒子 */
	OTT_BOX(101),
    /** 102. STB盒子 */
    STB_BOX(102),
	/**103-107表示智能中控设备，104对应智联中控设备*/
	HUB_SPEAKER (103),
	/**
	 * Shares code 104 with HUB_Mushroom, which is inserted into the table later, so get(104)
	 * returns HUB_Mushroom and never this constant, though this constant can still be used
	 * directly.
	 */
	HUB_ROUTER(104), //与HUB_Mushroom值相同
	HUB_CAMERA(105),
	HUB_ROBOT(106),
	HUB_VO_SPEAKER(107),
	/**10001 10002 10003 10004 根据modelName获取真实deviceType*/
	INFRARED_CONTROLED_TV (10001),
	AIR_CONDITIONER (10002),
	SWEEP_ROBOT (10003),
	INFRARED_Wireless_Switch_Panel(10004),

	DUMB_DEVICE_TYPE_ACTION_MOBILE (20002),
	DUMB_DEVICE_TYPE_ACTION_SECURITY (20003),  //安防

	/**
	 * Declared after larger codes, so when the static block adds it, SparseArray.append falls back
	 * to put and replaces the HUB_ROUTER entry already stored under 104.
	 */
	HUB_Mushroom(104),	//智联中控

	MI_INFRARED_DEVICE (1000),
	MI_INFRARED_LEARN_TV (1001),
	MI_INFRARED_LEARN_AIR (1002),
	MI_INFRARED_LEARN_Projector (1003),
	MI_INFRARED_LEARN_SWEEP (1004),
	//------------- 2000开始
	MW_Wireless_DEVICE (2000),
	MW_Wireless_LEARN_ClothesHanger (2001),
	MW_Wireless_LEARN_WindowCurtain (2002),
	MW_Wireless_LEARN_Window_pushing (2003),
	MW_Wireless_LEARN_Curtain (2004),
	MW_Wireless_LEARN_Switch_Panel (2005),


	MW_Wireless_LEARN_ZhiLianWindowCurtain (2006),



	MI_INFRARED_AIR (3001);

	private final int value;
	/**
	 * Code-to-constant index that the static block fills once and that is only read afterwards;
	 * negative codes such as -1, -2 and -3 are valid keys.
	 */
	private static SparseArray<DeviceType> indexs;
	static {
		indexs = new SparseArray<DeviceType>();
		// Constants are visited in declaration order. When a key is not larger than every key so
		// far (for example -2 after 51, or 1000 after 20003), append does a sorted put instead,
		// which overwrites an existing key, so the constant declared last wins a duplicate code.
		for (DeviceType c : values())
			indexs.append(c.value, c);
	}
	private DeviceType(int initValue) {
		value = initValue;
	}
	
	/**
	 * 获取枚举所对应的整型值。
	 * @return 整型值。
	 */
	public int toInt() {
		// Returns the code given to the constructor; HUB_ROUTER and HUB_Mushroom both return 104,
		// so get(HUB_ROUTER.toInt()) does not give back HUB_ROUTER.
		return value;
	}
	
	/**
	 * 通过整型值获取所对应的枚举。如果没有对应的枚举，则返回UNKNOWN。
	 * @param value 整型值。
	 * @return 枚举。
	 */
	public static DeviceType get(int value) {
		// SparseArray.get yields null for an absent key such as 7, 8, 12 or 22, and the next line
		// turns that into UNKNOWN.
		DeviceType type = indexs.get(value);
		return type==null?UNKNOWN:type;
	}
	
	public static DeviceType get(int value, String modelName) {
		// Code 13 is treated as 11, so this overload never returns CONSTANT_TEMP_HUM; with no
		// matching model name, 13 yields REMOTE_CONTROL.
		if (value == 13)
			value = 11;
		DeviceType type = get(value);
		// A null or empty modelName skips refinement. Matching is exact string equality against
		// four Chinese names (air conditioner, TV, sweeping robot, wireless single-live-wire
		// panel), and any other name leaves REMOTE_CONTROL. Example: get(13, "电视") becomes 11 and
		// then INFRARED_CONTROLED_TV.
		if (value == 11 && !TextUtils.isEmpty(modelName)) {
			if (modelName.equals("空调"))
				type = AIR_CONDITIONER;
			else if (modelName.equals("电视"))
				type = INFRARED_CONTROLED_TV;
			else if (modelName.equals("扫地机器人"))
				type = SWEEP_ROBOT;
			else if (modelName.equals("无线单火面板"))
				type = INFRARED_Wireless_Switch_Panel;
		}
		return type;
	}

	/**
	 * 判断枚举是否等于该整型值。
	 * @param value 整型值。
	 * @return 枚举是否等于该整型值。
	 */
	public boolean equals(int value) {
		// Compares raw codes, so HUB_ROUTER.equals(104) and HUB_Mushroom.equals(104) are both
		// true. This overloads Object.equals rather than overriding it.
		return this.value == value;
	}
	
	/**
	 * 判断枚举对应的设备是否为哑设备。
	 * @return 枚举对应的设备是否为哑设备。
	 */
	public boolean isDumbDevice() {
		// Defined as the complement of isWiseDevice, so UNKNOWN and every hub, infrared and
		// wireless constant count as dumb.
		return !isWiseDevice();
	}
	
	/**
	 * 判断枚举对应的设备是否为智能设备。
	 * @return 枚举对应的设备是否为智能设备。
	 */
	public boolean isWiseDevice() {
		// Only these five constants count as smart; a new smart type must be listed here, and
		// isDumbDevice then follows automatically.
		return this == DeviceType.SPEAKER 
				|| this == DeviceType.CAMERA
				|| this == DeviceType.WISE_TV
				|| this == DeviceType.OTT_BOX
				|| this == DeviceType.STB_BOX;
	}
	
	/**
	 * 获取枚举对应的设备名称。
	 * @return 枚举对应的设备名称。
	 */
	public String getName() {
		// This initial id is kept for constants without a case, such as CONSTANT_TEMP_HUM,
		// ELECTRIC_HEATER, GEOMANTIC_MACHINE, DUMB_DEVICE_TYPE_ACTION_MOBILE and every MI_ and MW_
		// constant, so they all share the unknown-device name.
		int id = R.string.cy_unknown_device;
		switch (this) {
		case UNKNOWN:
			id = R.string.cy_unknown_device;
			break;
		case UNIVERSAL_LOWPOWER_DEVICE:
			id = R.string.cy_universal_lowpower_device;
			break;		
		case UNIVERSAL_POWER_DEVICE:
			id = R.string.cy_universal_power_device;
			break;
		case SUPER_KEY_1:
			id = R.string.cy_super_key_1;
			break;
		case SUPER_KEY_2:
			id = R.string.cy_super_key_2;
			break;
		case SUPER_KEY_3:
			id = R.string.cy_super_key_3;
			break;
		case SUPER_KEY_5:
			id = R.string.cy_super_key_5;
			break;
		case SUPER_KEY_9:
			id = R.string.cy_super_key_9;
			break;
		case WISE_CURTAIN:
			id = R.string.cy_wise_curtain;
			break;		
		case SOCKET:
			id = R.string.cy_socket;
			break;
		case REMOTE_CONTROL:
			id = R.string.cy_remote_control;
			break;		
		case TEMP_HUM_METER:
			id = R.string.cy_temp_hum_meter;
			break;
		case BODY_SENSOR:
			id = R.string.cy_body_sensor;
			break;
		case LIGHT_SENSOR:
			id = R.string.cy_light_sensor;
			break;
		case PEDOMETER:
			id = R.string.cy_pedometer;
			break;
		case BLOOD_PRESSURE_MONITOR:
			id = R.string.cy_blood_pressure_monitor;
			break;
		case HEALTH_SCALE:
			id = R.string.cy_health_scale;
			break;		
		case EAR_THERMOMETER:
			id = R.string.cy_health_ear_thermometer;
			break;
		case LIGHT:
			id = R.string.cy_light;
			break;
		case ELECTRICITY_SOCKET:
			id = R.string.cy_electricity_socket;
			break;
		case WHITE_LED:
			id = R.string.cy_white_led;
			break;
		case COLOR_LED:
			id = R.string.cy_color_led;
			break;
		case SPEAKER:
			id = R.string.cy_speaker;
			break;
		case CAMERA:
			id = R.string.cy_camera;
			break;
		case GESTURE_PANEL:
			id = R.string.cy_gesture_panel;
			break;
		case SENSOR_SWITCH_POWER:
			id = R.string.cy_sensor_switch_power;
			break;
		case SENSOR_SWITCH_LOWPOWER:
			id = R.string.cy_sensor_switch_lowpower;
			break;
		case CEILIING_LED:
			id = R.string.cy_ceiling_led;
			break;
		case NEAR_DISTANCE_SENSOR:
			id = R.string.cy_near_distance_sensor;
			break;
		case DISTANCE_SENSOR:
			id = R.string.cy_distance_sensor;
			break;
		case GAS_SENSOR:
			id = R.string.cy_gas_sensor;
			break;
		case SMOKE_SENSOR:
			id = R.string.cy_smoke_sensor;
			break;
		case DOOR_SENSOR:
			id = R.string.cy_door_sensor;
			break;
		case DIMMING_LED:
			id = R.string.cy_dimming_led;
			break;
		case TEMPADJUSTING_LED:
			id = R.string.cy_tempadjusting_led;
			break;
		case SUPER_REMOTE_CONTROL:
			id = R.string.cy_super_remote_control;
			break;			
		case SMART_REMOTE_CONTROL:
			id = R.string.cy_smart_remote_control;
			break;		
		case TRANSIT:
			id = R.string.cy_transit;
			break;
		case TOUCH_SWITCH:
			id = R.string.cy_touch_switch;
			break;
		case SOCKET_PANEL:
			id = R.string.cy_socket_panel;
			break;
		case WISE_TV:
			id = R.string.cy_wise_tv;
			break;
		case OTT_BOX:
			id = R.string.cy_ott_box;
			break;
		case SCENE_PANEL:
			id = R.string.cy_scene_panel;
			break;
		case SMART_LOCK:
			id = R.string.cy_smart_lock;
			break;
		case WINDOW_SLIDING:
			id = R.string.cy_window_sliding;
			break;
		case GLUCOSE_METER:
			id = R.string.cy_glucose_meter;
			break;
		case WISE_PANEL:
			id = R.string.cy_wise_panel;
			break;
		case AIR_CLEANER:
			id = R.string.cy_air_cleaner;
			break;
		case STB_BOX:
			id = R.string.cy_stb_box;
			break;
		case HUB_SPEAKER:
			id = R.string.cy_hub_speaker;
			break;
		// The two constants with code 104 share one display name, so the shown name is the same
		// whichever of them get returns.
		case HUB_ROUTER:
		case HUB_Mushroom:
			id = R.string.cy_hub_router;
			break;
        case HUB_CAMERA:
            id = R.string.cy_hub_camera;
            break;
        case HUB_ROBOT:
            id = R.string.cy_hub_robot;
            break;
        case HUB_VO_SPEAKER:
            id = R.string.cy_hub_vo_speaker;
            break;
        case INFRARED_CONTROLED_TV:
        	id = R.string.cy_infrared_controled_tv;
        	break;
        case AIR_CONDITIONER:
        	id = R.string.cy_air_conditioner;
        	break;
		case DUMB_DEVICE_TYPE_ACTION_SECURITY:
			id = R.string.cy_security;	
		    break;
		case SWEEP_ROBOT:
        	id = R.string.cy_sweep_robot;	
	        break;
		case INFRARED_Wireless_Switch_Panel:
	        id = R.string.cy_wireless_switch_panel;
	        break;


		}
		return ResourceHelper.getString2(id);
	}
}
