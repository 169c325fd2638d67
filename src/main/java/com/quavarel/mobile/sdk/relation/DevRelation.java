/*
 * Holds one device linkage record: which device and channel trigger it (the dev_* fields) and what
 * it drives (the uc_* fields, scene data and a param string), with constants for the linkage kinds
 * and a default channel. DevRelationService.fetchDevRelations fills instances from the server's
 * JSON. DevRelationCache stores them and uses copyFrom to update an entry in place.
 */
package com.quavarel.mobile.sdk.relation;

import java.io.Serializable;

/**
 * 设备关联的动作
 */
public class DevRelation implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 联动直接控制读写设备 */
	public final static int RELATE_TO_DEV = 1;
	/** 联动控制服务, 服务直接数字控制命令 */
	public final static int RELATE_TO_SERVICE = 2;
	/** 联动控制如果是服务,并扩展服务自动命令 */
	public final static int RELATE_SERVICE_AUTO = 3;

	/** 需要联动触发器的联动数量 */
	public final static int SERVICE_RELATION_MAX = 5;

	//触发设备id
    public String dev_id;
    //触发设备地址
    public String dev_addr = "";
    //触发设备厂商id
    public int dev_type;
    //触发设备通道
    public int dev_channel;
    //关联事件类型
    public int uc_cate;
    //触发设备id
    public String uc_id;
    //触发设备地址
    public String uc_addr = "";
    //触发设备服务
    public int uc_type;
    //扩展
    public String uc_name = "";
    //触发设备输入参数寄存器id
    public String uc_ct = "";
    //触发设备输出参数寄存器id
    public String uc_cf = "";
    //触发设备控制命令
    public String uc_cm = "";
    //触发设备服务扩展
    public String uc_scene_id = "";
    //扩展
    public String uc_scene_name = "";
    //触发设备服务扩展
    public int uc_scene_type;
    //联动触发设备参数内容
    public String param = "";

    /**
     * Overwrites every field with the values from rhs, and rhs must not be null.
     * DevRelationCache.upsert relies on this, so objects the cache has already handed out see the
     * new values.
     */
    public void copyFrom(DevRelation rhs) {
        this.dev_id = rhs.dev_id;
        this.dev_addr = rhs.dev_addr;
        this.dev_type = rhs.dev_type;
        this.dev_channel = rhs.dev_channel;
        this.uc_cate = rhs.uc_cate;
        this.uc_id = rhs.uc_id;
        this.uc_addr = rhs.uc_addr;
        this.uc_type = rhs.uc_type;
        this.uc_name = rhs.uc_name;
        this.uc_ct = rhs.uc_ct;
        this.uc_cf = rhs.uc_cf;
        this.uc_cm = rhs.uc_cm;
        this.uc_scene_id = rhs.uc_scene_id;
        this.uc_scene_name = rhs.uc_scene_name;
        this.uc_scene_type = rhs.uc_scene_type;
        this.param = rhs.param;
    }

	@Override
	public String toString() {
		// Builds a one-line text of all fields in declaration order, for logging.
		return "RelationDev [dev_id=" + dev_id
				+ ", dev_addr=" + dev_addr
				+ ", dev_type=" + dev_type
				+ ", dev_channel=" + dev_channel
				+ ", uc_cate=" + uc_cate
				+ ", uc_id=" + uc_id
				+ ", uc_addr=" + uc_addr
				+ ", " + ", uc_type=" + uc_type
				+ ", uc_name=" + uc_name
				+ ", " + ", uc_ct=" + uc_ct
				+ ", uc_cf=" + uc_cf
				+ ", " + ", uc_cm=" + uc_cm
				+ ", uc_scene_id=" + uc_scene_id
				+ ", " + ", uc_scene_name=" + uc_scene_name
				+ ", uc_scene_type=" + uc_scene_type
				+ ", " + ", param=" + param
				+ "]";
	}

    public static final int DEVICE_CHANNEL_DEFAULT = 1;
}
