/*
 * Holds one comment on a robot action, with its id, the id of the commented item, creation time,
 * text, author and like count. The fields are public, have bean-style accessors and go through
 * Java object serialization.
 */
package com.velleza.smartrobot.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 评论实体
 */

public class ActionComment implements Serializable {
	public String _id;// id
	public String Robot_DZ_Id;// 被评论对象的id
	/**
	 * Kept as a java.util.Date object, so serialization keeps the full millisecond time.
	 */
	public Date CreateTIme;// 评论的创建时间
	public String Context;// 评论内容
	public String CreateUser;// 创建用户
	/**
	 * A plain int with no bounds check; a new instance starts at 0.
	 */
	public int FabulousCount;// 赞数量

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getRobot_DZ_Id() {
		return Robot_DZ_Id;
	}

	public void setRobot_DZ_Id(String robot_DZ_Id) {
		Robot_DZ_Id = robot_DZ_Id;
	}

	public Date getCreateTIme() {
		return CreateTIme;
	}

	public void setCreateTIme(Date createTIme) {
		CreateTIme = createTIme;
	}

	public String getContext() {
		return Context;
	}

	public void setContext(String context) {
		Context = context;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public int getFabulousCount() {
		return FabulousCount;
	}

	public void setFabulousCount(int fabulousCount) {
		FabulousCount = fabulousCount;
	}

}
