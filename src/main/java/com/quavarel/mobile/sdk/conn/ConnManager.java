package com.quavarel.mobile.sdk.conn;

import android.text.TextUtils;

import com.gl.softphone.KcMd5;
import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.hubinfo.Packet;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接管理: 服务器地址查询, 长连接的启停, 用户登录, 推送数据包的分发.
 */
public class ConnManager implements PersistentConnection.ConnectionListener2 {

	/** 长连接数据包类型: 用户登录(应答类型为请求类型|0x80) */
	static final int PACKET_TYPE_LOGIN = 2;
	/** 长连接数据包类型: 服务器推送 */
	static final int PACKET_TYPE_PUSH = 3;

	private static ConnManager instance;

	private volatile PersistentConnection connection;
	private volatile HubStatus hubStatus = HubStatus.OFFLINE;

	public static synchronized ConnManager getInstance() {
		if (instance == null) {
			instance = new ConnManager();
		}
		return instance;
	}

	/**
	 * 开始长连接(先查询服务器地址)
	 */
	public synchronized void start() {
		if (connection != null) {
			return;
		}
		connection = new PersistentConnection();
		connection.setConnectionListener(this);
		connection.startConnect();
	}

	/**
	 * 停止长连接
	 */
	public synchronized void stop() {
		if (connection == null) {
			return;
		}
		connection.setConnectionListener(null);
		connection.stopConnect2();
		connection = null;
	}

	public void setHubStatus(HubStatus status) {
		hubStatus = status;
		AppLog.debug("ConnManager", "hub status=" + status);
	}

	/**
	 * 确认已取得服务器地址, 没有时查询.
	 */
	public HttpResult checkConnection() {
		if (!TextUtils.isEmpty(ServerConfig.getServerHost()) && !TextUtils.isEmpty(ServerConfig.getServerDomain())) {
			return new HttpResult();
		}
		HttpResult result = ServerConfigBiz.queryServerConfig();
		if (result.isSuccess()) {
			AppEnv.initUrl();
		} else if (!result.isNetworkError()) {
			result.message = ResourceHelper.getString2(R.string.cy_get_server_addr_failed);
		}
		return result;
	}

	/**
	 * 用户登录: 登录成功后在长连接上认证, 再加载用户的设备数据.
	 * callback: onSuccess()开始, onError()失败, onFinish()设备数据加载完成.
	 */
	public void login(final String mobile, final String password, final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				HttpResult result = checkConnection();
				if (result.isSuccess()) {
					result = requestLogin(mobile, password);
				}
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.isNetworkError()
								? ResourceHelper.getString2(R.string.cy_network_error) : result.message);
					}
					return;
				}

				UserInfo user = new UserInfo();
				user.parseLoginRespInfo(mobile, result.data.toString());
				user.setPassword(password);
				UserSession.setUserInfo(user);
				ServerConfig.setUserAccount(mobile);
				ServerConfig.setUserPassword(password);
				ServerConfig.setSessionKey(user.getSessionId());
				UserManager.setLoginState(true);
				sendLoginPacket();

				DeviceMgr.loadData(callback);
			}
		});
	}

	private static HttpResult requestLogin(String mobile, String password) {
		String url = AppEnv.MOBILE_USER_URL + "?eventID=user.login";
		url += "&MOBILE=" + mobile;
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&CID=" + AppEnv.CHANNEL_ID;

		JSONObject json = new JSONObject();
		try {
			json.put("password", KcMd5.md5IfShort(password));
		} catch (JSONException e) {
			AppLog.error("ConnManager", e);
		}
		HttpResult result = HttpClient.post(url, json);
		AppLog.debug("ConnManager", "login() url=" + url + ", code=" + result.code);
		if (!result.isSuccess()) {
			result.message = ErrorMessages.getMessage(result.code);
		}
		return result;
	}

	/**
	 * 在长连接上用登录会话认证, 服务器才会把推送发到这个连接
	 */
	private void sendLoginPacket() {
		PersistentConnection conn = connection;
		if (conn == null || TextUtils.isEmpty(ServerConfig.getSessionKey())) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", ServerConfig.getUserAccount());
			json.put("session_id", ServerConfig.getSessionKey());
		} catch (JSONException e) {
			AppLog.error("ConnManager", e);
		}
		conn.sendPacket(new Packet(PACKET_TYPE_LOGIN, Packet.nextSequence(), json.toString()));
	}

	@Override
	public void onDisconnected() {
		AppLog.warn("ConnManager", "persistent connection lost");
	}

	@Override
	public void onConnected() {
		sendLoginPacket();
	}

	@Override
	public void onPacketReceived(Packet packet) {
		if (packet.getType() == PACKET_TYPE_PUSH) {
			PushMsgDispatcher.dispatchPacket(packet);
		}
	}
}
