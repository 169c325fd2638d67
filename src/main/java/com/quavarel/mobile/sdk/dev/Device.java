/*
 * Abstract base for a smart device: identity, type, address, product code, name and location, plus
 * helpers shared by all device kinds. isSupportBeep decides support only from the device type.
 * getDefaultAction builds a scene action through ActionFactory and fills in default commands
 * according to the action subtype. deepClone copies the device with a Java serialization round
 * trip, so every field reachable from a subclass must be Serializable. The nested Location enum
 * maps stored text labels to localized display names.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.scene.Action;
import com.quavarel.mobile.sdk.scene.ActionFactory;
import com.quavarel.mobile.sdk.scene.DevAction;
import com.quavarel.mobile.sdk.scene.SecurityAction;
import com.quavarel.mobile.sdk.util.DeviceAnnotation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 智能设备
 * @ClassName: Device
 */
@DeviceAnnotation
public abstract class Device implements Serializable {

    private static final long serialVersionUID = 1L;
    /**设备所属的类、*/
    public String className = this.getClass().getName();

    /**设备ID**/
    private String id;

    /**设备类型**/
    private DeviceType type;

    /**设备地址**/
    private String addr;

    /**设备（硬件）唯一标识**/
    private String chipId;

    /**设备名称**/
    private String name;
    /**位置、如卧室、客厅等***/
    private Location location;
    /**设备型号**/
    private String model;
    /**生产厂家**/
    private String factory;
    /**产品代码**/
    private int productCode;

    public Device(){
    }



    /**
     * @return the id
     */
    public String getId() {
        return id;
    }


    /**
     * @return the type
     */
    public DeviceType getType() {
        return type;
    }


    /**
     * @return the addr
     */
    public String getAddr() {
        return addr;
    }


    /**
     * @return the chipId
     */
    public String getChipId() {
        return chipId;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @return the location
     */
    public Location getLocation() {
        return location;
    }


    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }


    /**
     * @return the factory
     */
    public String getFactory() {
        return factory;
    }


    /**
     * @return the productCode
     */
    public int getProductCode() {
        return productCode;
    }


    public void setId(String id) {
        this.id = id;
    }


    /**
     * ColorLED calls this in its constructor, and the stored type feeds isSupportBeep and command
     * naming.
     */
    public void setType(DeviceType type) {
        this.type = type;
    }


    public void setAddr(String addr) {
        this.addr = addr;
    }


    public void setChipId(String chipId) {
        this.chipId = chipId;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setLocation(Location location) {
        this.location = location;
    }


    public void setModel(String model) {
        this.model = model;
    }


    public void setFactory(String factory) {
        this.factory = factory;
    }


    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }

    /**
     * 设置设备名称
     */
    public abstract void setName(String name, StatusCallback callback);

    /**
     * 设置设备位置
     */
    public abstract void setLocation(Location location, StatusCallback callback);



    /**
     * Returns true for exactly sixteen listed types and false for every other type, including a
     * null type.
     */
    public boolean isSupportBeep(){
        if(type == DeviceType.SOCKET
                || type == DeviceType.LIGHT
                || type == DeviceType.SUPER_KEY_1
                || type == DeviceType.SUPER_KEY_2
                || type == DeviceType.SUPER_KEY_3
                || type == DeviceType.SUPER_KEY_5
                || type == DeviceType.SUPER_KEY_9
                || type == DeviceType.SENSOR_SWITCH_POWER
                || type == DeviceType.SENSOR_SWITCH_LOWPOWER
                || type == DeviceType.WISE_CURTAIN
                || type == DeviceType.GESTURE_PANEL
                || type == DeviceType.REMOTE_CONTROL
                || type == DeviceType.NEAR_DISTANCE_SENSOR
                || type == DeviceType.DISTANCE_SENSOR
                || type == DeviceType.BODY_SENSOR
                || type == DeviceType.DOOR_SENSOR
                ){
            return true;
        }
        return false;
    }

    /**
     * Returns the action created by ActionFactory, or null if the factory gives none. The two
     * known subtypes get their command fields filled in before it is returned.
     */
    public Action getDefaultAction(){
        DevAction dAction = null;
        // The three empty strings and the 0 are placeholders that the branches below overwrite for
        // the known subtypes.
        Action action = ActionFactory.create(this.getId(),this.getType(), this.getAddr(), "", "", "", 0, this.getProductCode());
        if(null != action){
            if(action instanceof DevAction) {
                dAction = (DevAction) action;
                dAction.setCmd(dAction.getDefaultCmd());
                dAction.setCmdContent(dAction.getDefaultCmdContent());
                dAction.setCmdType(dAction.getDefaultCmdType());
            }else if(action instanceof SecurityAction){
                // Security actions get a fixed "open" command with empty content under the
                // "security" command type, instead of per-action defaults.
                SecurityAction securityAction = (SecurityAction) action;
                securityAction.setCmd("open");
                securityAction.setCmdContent("");
                securityAction.setCmdType("security");

            }
        }
        // Any other Action subtype is returned exactly as the factory built it.
        return action;
    }

    /**
     * Makes a deep copy by writing this object to an in-memory byte stream and reading it back.
     */
    public Device deepClone(){
        ByteArrayOutputStream bo=null;
        ByteArrayInputStream bi = null;
        ObjectOutputStream fo = null;
        ObjectInputStream fi=null;
        Device device = null;
        try {
            //实现深拷贝
            bo = new ByteArrayOutputStream();
            fo = new ObjectOutputStream(bo);
            // Throws if any reachable field is not Serializable. The catch below swallows that
            // exception.
            fo.writeObject(this);
            bi = new ByteArrayInputStream(
                    bo.toByteArray());
            fi = new ObjectInputStream(bi);
             device = (Device) fi.readObject();

        }catch(Exception e){
            // 拷贝失败时返回自身
        }finally {
            // Closing is best effort. Closing the byte-array streams has no effect, and any
            // exception while closing is ignored.
            try {
                if (null != bo) {
                    bo.close();
                }
                if (null != fo) {
                    fo.close();
                }
                if (null != bi) {
                    bi.close();
                }
                if (null != fi) {
                    fi.close();
                }
            }catch (Exception e){
                // 忽略关闭异常
            }
        }

        // On failure the same instance is returned, so callers cannot tell a copy from the
        // original. Changing the result would then change this device.
        return (null!=device)?device:this;//返回拷贝得到的clone对象
    }



    /**
     * Numeric product codes, matched against getProductCode. Some labels appear on more than one
     * code.
     */
    public static class ProductCode {

        public static final int DEV_WISE_TV_63003 = 63003;  //智能电视
        public static final int DEV_SPEAKER_MUSIC_PANEL = 63056;   //音响
        public static final int DEV_WISE_BOX_63008 = 63008;  //智能机顶盒
        public static final int DEV_Mushroom = 64002;  //智能蘑菇

        public static final int DEV_BLOOD_PRESSURE_MONITOR_514 = 514;  //血压表
        public static final int DEV_BLOOD_PRESSURE_MONITOR_1583 = 1583;  //血压表2

        public static final int DEV_WISE_SOCKET_770 = 770; //智能插座
        public static final int DEV_WISE_SOCKET_1541 = 1541; //智能插座
        public static final int DEV_WISE_CURTAIN_1537 = 1537; //智能窗帘
        public static final int DEV_TOUCH_SWITCH_769 = 769; //触摸开关
        public static final int DEV_LED_TEMP_1539 = 1539; //led暖光灯
        public static final int DEV_LED_TEMP_1540 = 1540; //led暖光灯
        public static final int DEV_SOCKET_PANEL_1555 = 1555; //插座面板
        public static final int DEV_COLOR_TEMP_LED_1558 = 1558;//彩温灯
        public static final int DEV_COLOR_LED_1553 = 1553;/*普通彩灯*/
        public static final int DEV_COLOR_LED_1554 = 1554;/*普通彩灯*/
        public static final int DEV_COLOR_LED_1560 = 1560;/*普通彩灯*/
        public static final int DEV_INFRARED_CONTROLLER_SUPPORT_WIRELESS = 2009;/*红外遥控*/
        public static final int DEV_WISE_DOOR_LOCK_1581 = 1581;/*智能锁*/
        public static final int DEV_WISE_DOOR_LOCK_2001 = 2001;/*智能锁*/



    }
    /**
     * Each constant carries a raw text label. That label is what toString returns and what get()
     * matches against.
     */
    public enum Location {
        LIVING_ROOM("客厅"), MASTER_BEDROOM("主卧"), SECOND_BEDROOM("次卧"), DINING_ROOM("餐厅"), KITCHEN("厨房"), BATHROOM("卫浴间"), STUDY("书房");

		private String value;

		Location(String value) {
			this.value = value;
		}

		/**
		 * Returns the localized name from string resources. The default branch returns the raw
		 * label, but every constant has its own case, so it is only reached if a constant is added
		 * without one.
		 */
		public String getLocateValue() {
			switch (this) {
			case LIVING_ROOM:
				return ResourceHelper.getString2(R.string.cy_location_living_room);
			case MASTER_BEDROOM:
				return ResourceHelper.getString2(R.string.cy_location_master_bedroom);
			case SECOND_BEDROOM:
				return ResourceHelper.getString2(R.string.cy_location_second_bedroom);
			case DINING_ROOM:
				return ResourceHelper.getString2(R.string.cy_location_dining_room);
			case KITCHEN:
				return ResourceHelper.getString2(R.string.cy_location_kitchen);
			case BATHROOM:
				return ResourceHelper.getString2(R.string.cy_location_bathroom);
			case STUDY:
				return ResourceHelper.getString2(R.string.cy_location_study);
			default:
				return this.value;
			}
		}

		/**
		 * Returns the raw label, not the localized one, so it pairs with get() for a round trip.
		 */
		@Override
		public String toString() {
			return this.value;
		}

		/**
		 * Linear search by raw label. A null, unknown or localized string falls back to
		 * LIVING_ROOM instead of returning null.
		 */
		public static Location get(String value) {
			Location[] values = Location.values();
			for (Location location : values) {
				if (location.value.equals(value)) {
					return location;
				}
			}

			return Location.LIVING_ROOM;
		}
	}
}
