package com.velleza.smartrobot.entity;

/**
 * 绑定设备的用户权限设置
 */
public class DeviceBindUserAuthorizationSettings {

	/**
	 * 绑定用户的角色（与设备主人的关系）
	 */
	public static class UserAuthorization {
		public String groupId;// 角色组
		public int roleId;// 角色id
		public String roleName;// 角色名称（关系）
	}
}
