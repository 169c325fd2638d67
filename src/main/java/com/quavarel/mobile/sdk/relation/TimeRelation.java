/*
 * Holds one timed linkage: a timer id and a cron_tab schedule, plus the uc_* fields and param that
 * say what the timer drives. TimeRelationService.fetchTimeRelations fills instances from JSON, and
 * TimeRelationCache stores them.
 */
package com.quavarel.mobile.sdk.relation;

import java.io.Serializable;

/**远程控制定时触发服务
 */
public class TimeRelation implements Serializable{
	private static final long serialVersionUID = 5907721882174484369L;

	public String timer_id = "";

	//定时服务数据
    public String cron_tab = "";

    //定时触发设备服务事件
    public int uc_cate;
    //定时触发设备id
    public String uc_id = "";
    //定时触发设备地址
    public String uc_addr = "";
    //定时触发设备服务
    public int uc_type;
    //定时触发设备输入参数寄存器id
    public String uc_ct  = "";
    //定时触发设备输出参数寄存器id
    public String uc_cf  = "";
    //定时触发设备控制命令
    public String uc_cm  = "";
    //定时触发设备场景id,服务扩展
    public String uc_scene_id  = "";
    //场景类型
    public int uc_scene_type;
    //定时触发设备自动控制命令
    public String param  = "";

    /**
     * Overwrites all twelve fields from rhs, which must not be null. TimeRelationCache.upsert uses
     * this to update a stored entry in place.
     */
    public void copyFrom(TimeRelation rhs) {
		this.timer_id = rhs.timer_id;
		this.cron_tab = rhs.cron_tab;
		this.uc_cate = rhs.uc_cate;
		this.uc_id = rhs.uc_id;
		this.uc_addr = rhs.uc_addr;
		this.uc_type = rhs.uc_type;
		this.uc_ct = rhs.uc_ct;
		this.uc_cf = rhs.uc_cf;
		this.uc_cm = rhs.uc_cm;
		this.uc_scene_id = rhs.uc_scene_id;
		this.uc_scene_type = rhs.uc_scene_type;
		this.param = rhs.param;
	}

	@Override
	public String toString() {
		// Lists every field on one line, for logging.
		return "RelationTime [timer_id=" + timer_id
				+ ", cron_tab=" + cron_tab
				+ ", uc_cate=" + uc_cate
				+ ", uc_id=" + uc_id
				+ ", uc_addr=" + uc_addr
				+ ", uc_type=" + uc_type
				+ ", " + ", uc_ct=" + uc_ct
				+ ", uc_cf=" + uc_cf
				+ ", " + ", uc_cm=" + uc_cm
				+ ", uc_scene_id=" + uc_scene_id
				+ ", " + ", uc_scene_type=" + uc_scene_type
				+ ", " + ", param=" + param
				+ "]";
	}
}
