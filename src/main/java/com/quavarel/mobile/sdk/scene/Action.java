/*
 * Base type for one step of a scene: the target device (id, type, address, product code), the
 * command with its type and content strings, and its position in the execution order. The
 * constructor and every string setter pass values through Checks.nullToEmpty, while copyFrom
 * assigns another action's raw fields. Subclasses supply a readable description and the JSON form.
 * The constant tables give the command and command-type strings that subclasses and the factory
 * compare against.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.util.Checks;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动作
 */
public abstract class Action implements Serializable, Cloneable {

    /**
     * Actions are Serializable, so changing this value makes previously serialized actions
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String deviceId;//设备ID
    private String cmd;// 场景执行命令，open\close\adjust\sos
    private String cmdType;//执行的模式类型
    private String cmdContent;//执行的模式内容
    /**
     * Position of this action within its scene, stored as given with no range check.
     */
    private int index;//执行顺序
    private int productCode;//产品分类代号
    private DeviceType devType;//设备类型
    private String deviceAddr;//设备地址

    public static final String ACTON_CMD_OPEN = "open";//打开
    public static final String ACTON_CMD_CLOSE = "close";//关闭
    public static final String ACTON_CMD_ADJUST = "adjust";//调整模式
    public static final String ACTON_CMD_SOS = "sos";
    public static final String ACTON_CMD_CONTROL = "control";

    public static final String ACTON_CMD_TYPE_AIR_C = "air_c";//空调
    public static final String ACTON_CMD_TYPE_SECURITY = "security";
    public static final String ACTON_CMD_TYPE_MOBILE = "mobile";
    /**
     * 音乐盒
     */
    public static final String ACTON_CMD_TYPE_MUSIC_BOX = "music_box";
    /**
     * Holds the same value as ACTON_CMD_TYPE_MUSIC_BOX, so a comparison against either name
     * matches the same type.
     */
    public static final String ACTION_CMD_TYPE_MUSIC_BOX = "music_box";

    public static final String ACTION_CMD_XMLY_PLAYLIST = "xmly.playlist";
    public static final String ACTION_CMD_XIAMI_PLAYLIST = "xiami.playlist";

    public static final String ACTION_CMD_IMUSIC_PLAYSONGLIST = "imusic.playsonglist";
    public static final String ACTION_CMD_IMUSIC_PLAYBOARD = "imusic.playboard";

    public static final String ACTION_CMD_PAUSE = "pause";
    public static final String ACTION_CMD_STOP_EXIT = "exit_close";

    public static final String ACTION_CMD_TYPE_VIDEO = "video";
    public static final String[] ACTON_CMD_VIDEO = new String[]{"play.newmsg", "play.favorite"};

    /**
     * 空调
     */
    public static final String[] ACTION_AIR_CONDITION_MODE_NAME = new String[]{"制冷", "除湿", "扫风", "制热"};
    /**
     * Index-aligned with ACTION_AIR_CONDITION_MODE_NAME: the name at position i goes with the
     * value at position i.
     */
    public static final String[] ACTION_AIR_CONDITION_MODE_VALUE = new String[]{"1", "2", "3", "4"};

    public Action(String deviceId, DeviceType type, String deviceAddr, String cmd, String cmdType,
                  String cmdContent, int index, int productCode) {
        // The five strings go through Checks.nullToEmpty, while devType, index and productCode are
        // stored as given, so devType may be null.
        this.deviceId = Checks.nullToEmpty(deviceId);
        this.devType = type;
        this.deviceAddr = Checks.nullToEmpty(deviceAddr);
        this.cmd = Checks.nullToEmpty(cmd);
        this.cmdType = Checks.nullToEmpty(cmdType);
        this.cmdContent = Checks.nullToEmpty(cmdContent);
        this.index = index;
        this.productCode = productCode;
    }

    /**
     * @return ID of the device.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Sets ID of the device.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = Checks.nullToEmpty(deviceId);
    }

    /**
     * 返回具体的执行命令
     */
    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = Checks.nullToEmpty(cmd);
    }

    protected String getCmdContent() {
        return cmdContent;
    }

    public void setCmdContent(String cmdContent) {
        this.cmdContent = Checks.nullToEmpty(cmdContent);
    }

    protected String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = Checks.nullToEmpty(cmdType);
    }

    protected int getIndex() {
        return index;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    /**
     * 返回设备类型
     */
    public DeviceType getDevType() {
        return devType;
    }

    protected void setDevType(DeviceType devType) {
        this.devType = devType;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    protected void setDeviceAddr(String deviceAddr) {
        this.deviceAddr = Checks.nullToEmpty(deviceAddr);
    }

    protected int getProductCode() {
        return productCode;
    }

    protected void setProductCode(int productCode) {
        this.productCode = productCode;
    }

    /**
     * 从另一个action复制所有内容。
     */
    public final void copyFrom(Action src) {
        // Copies all eight fields directly, bypassing the setters. DeviceType is an enum
        // (ActionFactory switches on it), so both actions refer to the same constant. The method
        // is final, so subclasses cannot change what is copied, and src must be non-null.
        this.deviceId = src.deviceId;
        this.devType = src.devType;
        this.deviceAddr = src.deviceAddr;
        this.cmd = src.cmd;
        this.cmdType = src.cmdType;
        this.cmdContent = src.cmdContent;
        this.index = src.index;
        this.productCode = src.productCode;
    }

    /**
     * 获取动作描述
     */
    public abstract String getDescription();

    /**
     * Called by CompatScene for each action in a scene script, and by DevAction.execute to build
     * the command sent to the hub.
     */
    protected abstract JSONObject toJson();
}
