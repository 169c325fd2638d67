/*
 * Holds a user's session, identity, home and hub details, filled from the JSON reply of the login
 * or user-detail request. copyFrom and clone produce independent copies. Profile changes are
 * handed to UserManager using this user's id and mobile.
 */
package com.quavarel.mobile.sdk.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.log.AppLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public class UserInfo implements Serializable, Cloneable {
	
	private static final String TAG = "UserInfo";
	
	/**
	 * Fixed, so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public static String VIDEO_SOURCE_CAIYI = "";
	public static String VIDEO_SOURCE_QQ = "qq";

	private String sessionId;	// 登录后返回的session信息
	private boolean isLogined;	// 是否已登录
	private String mobile;		// 手机号
	private String password;	// 密码
	private String userId;
	private String homeId;		// 家庭ID
	private String name;		// 昵称
	private boolean isManager;	// true=管理员用户, false=普通用户
	private String headIconUrl;	// 头像图标URL
	private int productCode;	// 产品编号
	private int hubDevType;		// 家庭Hub设备的类型, @see DeviceType
	/**
	 * Takes the value of VIDEO_SOURCE_QQ when the instance is created; a later change to that
	 * static affects only new instances.
	 */
	private String videoSource = VIDEO_SOURCE_QQ;
	
	
	/**
	 * 解析 [登录|获取用户详情]接口返回的JSON字符串, 设置UserInfo实例的相关字段值
	 * @param mobile
	 * @param json
	 */
	public void parseLoginRespInfo(String mobile, String json) {
		AppLog.debug(TAG, "parseLoginRespInfo() mobile=" + mobile);
		// Any exception is logged and swallowed, and fields set before the failing key keep their
		// new values. For example, a missing "name" leaves mobile, homeId and headIconUrl updated
		// and the rest unchanged.
		try {
			JSONObject obj = new JSONObject(json);
			setMobile(mobile);
			setHomeId(obj.getString("home_id"));
			// 设置头像, 如果是相对地址，需要拼接完整的URL
			String icon_path = obj.getString("icon_path");
			// Unlike HomeInfoQuery, only the lowercase "null" is treated as having no icon here.
			setHeadIconUrl((TextUtils.isEmpty(icon_path) ||
					icon_path.equals("null")) ? "" : AppEnv.SVR_ICON_PATH + icon_path);
			setName(obj.getString("name"));
			// Optional keys fall back to defaults: product_code to 0, product_type to
			// DeviceType.UNKNOWN.toInt() and v_source to VIDEO_SOURCE_QQ.
			setProductCode(obj.optInt("product_code", 0));
			setHubDevType(obj.optInt("product_type", DeviceType.UNKNOWN.toInt()));
			setSessionId(obj.getString("session_id"));
			// The user is a manager only when type is exactly the string "1".
			setManager(obj.getString("type").equals("1"));
			setUserId(obj.getString("user_id"));
			setVideoSource(obj.optString("v_source", VIDEO_SOURCE_QQ));
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}
	}
	
	public boolean isLogined() {
		return isLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public boolean isManager() {
		return isManager;
	}
	
	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public int getProductCode() {
		return productCode;
	}

	public void setProductCode(int productCode) {
		this.productCode = productCode;
	}

	public boolean hasBindedHubDevice() {
		// Any non-zero hub type counts as bound.
		return hubDevType != 0;
	}

	public int getHubDevType() {
		return hubDevType;
	}

	public void setHubDevType(int hubDevType) {
		this.hubDevType = hubDevType;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	/**
	 * Copies every instance field, including password and login state. The fields are Strings and
	 * primitives, so the copy shares no mutable state.
	 */
	public void copyFrom(UserInfo srcUser) {
		sessionId = srcUser.sessionId;
		mobile = srcUser.mobile;
		password = srcUser.password;
		userId = srcUser.userId;
		homeId = srcUser.homeId;
		name = srcUser.name;
		isManager = srcUser.isManager;
		headIconUrl = srcUser.headIconUrl;
		productCode = srcUser.productCode;
		hubDevType = srcUser.hubDevType;
		videoSource = srcUser.videoSource;
		isLogined = srcUser.isLogined;
	}
	
	@Override
	public UserInfo clone() {
		UserInfo user = null;
		try {
			// Makes a shallow copy through Object.clone. Because the class implements Cloneable,
			// the exception is not expected, and copyFrom into a new instance serves as the
			// fallback.
			user = (UserInfo) super.clone();
		} catch (CloneNotSupportedException e) {}
		if (user == null) {
			user = new UserInfo();
			user.copyFrom(this);
		}
		return user;
	}
	
	/**
	 * 更新当前登录用户的姓名, 调用该方法必须是已登录状态.
	 * @param newName
	 * @param callback
	 */
	public void modifyName(String newName, StatusCallback callback) {
		// Only the name is supplied; the other profile arguments are passed as "" and 0.
		UserManager.updateProfile(this.getUserId(), this.getMobile(), newName,
				"", 0, 0, 0, callback);
	}

	/**
	 * 上传头像图片
	 * @param bitmap
	 * @param callback
	 */
	public void modifyHeadIcon(Bitmap bitmap, DataCallback<String> callback) {
		// Uploads under this user's id, and the outcome is delivered to callback.
		UserManager.uploadHeadIcon(this.getUserId(), bitmap, callback);
	}
}
