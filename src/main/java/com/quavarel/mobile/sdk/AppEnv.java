/*
 * Holds process-wide static configuration for the SDK: app identity fields filled by init,
 * endpoint URLs built by initUrl, and a product provider persisted in SharedPreferences. init must
 * run before initUrl, because initUrl branches on APP_ENV. Until initUrl runs, the URL fields hold
 * the empty string. The provider chosen by setProductProvider or loaded by getProductProvider
 * decides which default host getAppServer and getVoiceServer return. The video helpers pick one of
 * the built video URLs by source name.
 */
package com.quavarel.mobile.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.conn.ServerConfig;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.util.AppInfo;

import java.io.Serializable;
import java.util.Locale;

public class AppEnv implements Serializable {

	private static final long serialVersionUID = 7551154676269629926L;
	private static final String TAG = "AppEnv";
	/**
	 * VERSION_NAME, VERSION_CODE, MOBILE_MODEL, CHANNEL_ID, APP_ID and APP_ENV stay null or 0
	 * until init runs.
	 */
	public static String VERSION_NAME;

	public static int VERSION_CODE;

	public static String MOBILE_MODEL;

	public static String CHANNEL_ID;
	
	public static int APP_ID;
	
	public static String APP_ENV;
	
	public static String CHANNEL_TYPE = "1";

	/**
	 * Cached provider code. 0 means not loaded yet, which makes getProductProvider read
	 * SharedPreferences.
	 */
	private static int productProvider;
	
	/**
	 * Name of the private preferences file that stores both "ProductProvider" and the optional
	 * "AppServer" override.
	 */
	public static final String AppEnvSP = "Cy_App_Env_Sp";

    public static final int MY_SHARE_MAXPAGE_NUMBER = 10;
	
	/**
	 * This and the endpoint fields below start empty. initUrl fills most of them, and the rest
	 * keep their empty or default value.
	 */
	public static String SVR_ICON_PATH = "";

	public static int TV_SYNC_ID = 33;
	public static String TV_SSYNC_URL = "";
	public static String SYS_QUERY_URL = "";
	public static String HOME_WEATHER_URL = "";
	public static String HEALTH_INFO_URL = "";
	public static String MOBILE_USER_URL = "";
	/** 用户邀请好友相关接口。 */
	public static String MOBILE_INVITE_URL = "";
	public static String MOBILE_USER_CONTROL_URL = "";
	public static String SERVICE_URL = "";
	/** 服务应急事件 */
	public static String SERVICE_SOS_URL = "";
	public static String MOBILE_CTL_URL = "";
	public static String MOBILE_CMD_URL = "";
	public static String MOBILE_LED_URL = "";
	public static String MOBILE_QUERY_URL = "";
	public static String USER_QUERY_URL = "";
	public static String HEALTH_QUERY_URL = "";
	public static String HEALTH_DEV_DING_URL = "";
	public static String HEALTH_BLOOD_SUGAR_URL = "";
	/** 注册 */
	public static String USER_REG_URL = "";
	public static String MOBILE_UPLOAD_URL = "";
	public static String MOBILE_UPLOAD_FILE_URL = "";
	public static String MOBILE_FACEIMAGE_UPLOAD_URL = "";
	public static String USER_STATUS_URL = "";
	public static String SENSOR_CONTROL_URL = "";
	/** 检测版本信息 */
	public static String SYNC_VER_URL = "";
	public static String DUMP_DEV_URL = "";
	public static String WISE_DEV_URL = "";
	public static String NEW_DEV_URL = "";
	public static String NEW_WISE_DEV_URL = "";
	public static String SCENE_URL = "";
	public static String CLIENT_SYNC_LOGIN_PICTURES_URL = "";
	public static String CLIENT_SYNC_LOGIN_PICTURES_URL_NEW = "";
	public static String LOCAL_VIDEO_URL = "";

	public static String AUDIO_APK_URL = "";

	public static String TV_LOGO_URL = "";
	public static String CP_LOGO_URL = "";
	public static String VIDEO_CHANNEL_URL = "";

	/**
	 * Lowercase source names. VIDEO_SOURCE itself starts null, since it has no initializer.
	 */
	public static String VIDEO_SOURCE_CAIYI = "cy";
	public static String VIDEO_SOURCE_QQ = "qq";
	
	public static String VIDEO_SOURCE;

	/** QQ视频频道URL */
	public static String VIDEO_CHANNEL_URL_QQ = "";
	
	/** QQ视频频道URL */
	public static String VIDEO_CHANNEL_URL_QQ_2 = "";

	public static String VO_SPEAKER_URL = "";
	
	public static String CAMERA_APK_URL = "";
	
	public static String MUSIC_CMD_URL = "";
	
	public static String LOG_URL = "";

	public static String IRC_URL = "";

    public static String SECURITY_CONFIG_URL = "";
	
	public static String ROOM_INFO_URL = "";
	
	public static String MAIN_MOVIE_PRODUCT_QUERY_URL = "";
	
	public static String MALL_URL = "";
	
	public static String CAMERA_SECRETKEY_URL = "";
	
	public static String LOCATION_URL = "";
	
	public static String CAMERA_MGR_URL = "";
	
	public static String USER_CONTROL = "";
	
	public static String CHECK_VERSION_URL_NEW = "";
	
	public static String CAMERA_APP_LIST_URL = "";
	
	public static String USER_CONTROL_URL = "";
	/**
	 * 智能云摄像头获取列表
	 */
	public static String LEJIA_CAMERA_LIST_URL = "";
	
	/**
	 * Action strings for camera add, delete and modify events.
	 */
	public static final String ACTION_LEJIA_CAMERA_ADD = "action.lejia_camera_add";
	public static final String ACTION_LEJIA_CAMERA_DEL = "action.lejia_camera_del";
	public static final String ACTION_LEJIA_CAMERA_MOD = "action.lejia_camera_mod";

	public static String USER_FEEDBACK_URL = "";
	public static String SVC_MULTI_SWITCH_URL = "";
	
	/** 温度服务URL */
	public static String SVC_TEMPERATURE_URL = "";
	public static String MUSIC_CLIENT_SYNC_URL = "";
	public static String MUSIC_USER_ACTION_URL = "";
	public static String MUSIC_ACTION_URL = "";
	public static String MUSIC_COLLECT_URL = "";
	public static String I_MUSIC_COLLECT_URL = "";
	public static final String ACTION_SONG_SYN = "action.syn_music";
	
	/**
	 * 30 * 1000 = 30000 milliseconds, that is 30 seconds.
	 */
	public static final int CLEAN_MSG_INTERVAL = 30*1000;

	/** 智能门锁 */
	public static String SVC_SMART_LOCK_URL = "";
	
	/** 多联 */
	public static String MULTIPLE_HUB_DEV_CONTROL_URL = "";
	public static String MULTIPLE_HUB_SCENE_CONTROL_URL = "";
	public static String MULTIPLE_HUB_QUERY_DUMP_DEV_STATUS_URL = "";
	public static String MULTIPLE_HUB_EVENT_ADD = "";
	public static String MULTIPLE_HUB_EVENT_DEL = "";
	public static String MULTIPLE_HUB_EVENT_QUERY = "";

	/**
	 * Triggers an SDK restart only when a nonzero cached provider is replaced by a different one.
	 * With a cached 1, passing 3 restarts and passing 1 does not. If the field is still 0 in this
	 * process, no restart happens whatever is stored.
	 */
	public static void setProductProvider(int provider){
		// 已有的提供商被更换时需要重启
		boolean restart = false;
		if (productProvider != 0
				&& productProvider != provider) {
			restart = true;
		}
		
		// The cache is updated before the write, so getProductProvider returns the new value right
		// away.
		productProvider = provider;
		SharedPreferences preferences = SdkManager.getContext().getSharedPreferences(AppEnvSP, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the new value is stored before SdkManager.restart() is
		// called below.
		preferences.edit().putInt("ProductProvider", productProvider).commit();
		
		if(restart){
			SdkManager.restart();
		}
	}
	
	/**
	 * 获取产品提供商
	 */
	public static int getProductProvider(){
		// Lazy load: when nothing is stored the default is 3. A stored 0 would be read again on
		// each call, because 0 still counts as not loaded.
		if(productProvider == 0){
			SharedPreferences preferences = SdkManager.getContext().getSharedPreferences(AppEnvSP, Context.MODE_PRIVATE);
			productProvider = preferences.getInt("ProductProvider", 3);
		}
		return productProvider;
	}

	/**
	 * 请求服务器地址; 设置了"AppServer"(host:port)时请求设置的服务器
	 */
	public static String getAppServer() {
		// A non-empty "AppServer" preference takes priority over the provider mapping. null or ""
		// falls through to the switch.
		String server = SdkManager.getContext().getSharedPreferences(AppEnvSP, Context.MODE_PRIVATE).getString("AppServer", null);
		if (!TextUtils.isEmpty(server)) {
			return server;
		}
		int provider = getProductProvider();
		String appServer;
		// Only providers 1 and 3 have a host. Any other code returns null, so callers must handle
		// null.
		switch (provider) {
		case 1:
			appServer = "www.firstvendor.example";
			break;

		case 3:
			appServer = "as.secondvendor.example";
			break;

		default:
			appServer = null;
			break;
		}

		return appServer;
	}

	/**
	 * Same provider mapping as getAppServer, but with no preference override. For provider 1 it
	 * returns a different host than getAppServer, while provider 3 shares one host.
	 */
	public static String getVoiceServer() {
		int provider = getProductProvider();
		String appServer;
		switch (provider) {
		case 1:
			appServer = "as.firstvendor.example";
			break;

		case 3:
			appServer = "as.secondvendor.example";
			break;

		default:
			appServer = null;
			break;
		}

		return appServer;
	}
	/**
	 * appEnv初始化
	 * @param context
	 * @param appVer 应用版本
	 *
	 */
	public static void init(Context context, int appVer) {
		// Fills the identity fields. Calling init again overwrites them all.
		VERSION_NAME = AppInfo.getVersionName(context);
		VERSION_CODE = AppInfo.getVersionCode(context);
		MOBILE_MODEL = Build.MODEL;
		CHANNEL_ID = getChannelId(context);
		// APP_ID takes the caller's appVer argument rather than a value read from the package.
		APP_ID = appVer;
		// APP_ENV must be non-null here for the string comparisons in initUrl to work.
		APP_ENV =AppInfo.getEnvironment(context);
		AppLog.debug(TAG, "app_env = "+ APP_ENV);
	}

	/**
	 * Derives the channel id from the device id, which is asked for with an empty second argument.
	 */
	private static String getChannelId(Context context) {
		String channelId = AppInfo.getDeviceId(context,"");
		// An empty id, or one shorter than five characters such as "abc", is replaced by the fixed
		// value "00:00:00:00:00:00".
		if (TextUtils.isEmpty(channelId) || channelId.length() < 5) {
			channelId = "00:00:00:00:00:00";
		}
		return channelId;
	}

	/**
	 * Builds each endpoint by appending a relative path to a ServerConfig base, adding no
	 * separator. The bases are read at call time, so after they change initUrl must be called
	 * again.
	 */
	public static void initUrl() {
		SVR_ICON_PATH = ServerConfig.getSettingD() + "img_upload/";
		MOBILE_FACEIMAGE_UPLOAD_URL = ServerConfig.getSettingD()
				+ "upload_face_image.php";
		MOBILE_UPLOAD_URL = ServerConfig.getSettingD() + "mobile_upload.php";
		MOBILE_UPLOAD_FILE_URL = ServerConfig.getSettingD()
				+ "upload_file.php";
		CLIENT_SYNC_LOGIN_PICTURES_URL_NEW = ServerConfig
				.getServerDomain() + "app_om.php";
		AppEnv.TV_LOGO_URL = ServerConfig.getSettingD() + "download/logo/";
		AppEnv.CP_LOGO_URL = ServerConfig.getSettingD() + "cp_logo/";
		AppEnv.LOCAL_VIDEO_URL = ServerConfig.getSettingE()
				+ "video/svc_vod.php";
		AppEnv.VIDEO_CHANNEL_URL = ServerConfig.getSettingE()
				+ "video/svc_video.php";
		AppEnv.VIDEO_CHANNEL_URL_QQ = ServerConfig.getSettingE()
				+ "video/qq/svc_mobile.php";
		AppEnv.VIDEO_CHANNEL_URL_QQ_2 = ServerConfig.getSettingE()
				+ "video/qq_110/svc_mobile.php";
		// Only "test" selects the apk/test/ path. "dev" and any other value both give
		// apk/e_life_audio.apk.
		if (APP_ENV.equals("dev")) //开发版
			AUDIO_APK_URL = ServerConfig.getSettingF()
					+ "apk/e_life_audio.apk";
		else if (APP_ENV.equals("test")) //测试版
			AUDIO_APK_URL = ServerConfig.getSettingF()
					+ "apk/test/e_life_audio.apk";
		else //发布版
			AUDIO_APK_URL = ServerConfig.getSettingF()
					+ "apk/e_life_audio.apk";
		AppEnv.CAMERA_APK_URL = ServerConfig.getSettingF()
				+ "apk/CaiYi-P2PCamLive.apk";
		// The server-domain block below shares one base. Some endpoints repeat on purpose:
		// MOBILE_CTL_URL and SERVICE_URL both use mobile_control.php.
		AppEnv.SERVICE_SOS_URL = ServerConfig.getServerDomain()
				+ "service_sos.php";
		AppEnv.TV_SSYNC_URL = ServerConfig.getServerDomain() + "tv_query.php";
		AppEnv.SYS_QUERY_URL = ServerConfig.getServerDomain() + "sys_query.php";
		AppEnv.HOME_WEATHER_URL = ServerConfig.getServerDomain()
				+ "svc_weather.php";

		AppEnv.SENSOR_CONTROL_URL = ServerConfig.getServerDomain()
				+ "sensor_control.php";
		AppEnv.SYNC_VER_URL = ServerConfig.getServerDomain() + "sync_ver.php";
		AppEnv.MOBILE_CMD_URL = ServerConfig.getServerDomain()
				+ "mobile_cmd.php";
		AppEnv.MOBILE_LED_URL = ServerConfig.getServerDomain() + "svc_led.php";
		// user_control.php is also assigned to ROOM_INFO_URL, USER_CONTROL and USER_CONTROL_URL
		// further down.
		AppEnv.MOBILE_USER_URL = ServerConfig.getServerDomain()
				+ "user_control.php";
		AppEnv.MOBILE_INVITE_URL = ServerConfig.getServerDomain()
				+ "app/v2/svc_user_invite.php";
		AppEnv.MOBILE_USER_CONTROL_URL = ServerConfig.getServerDomain()
				+ "app/v2/svc_user_control.php";
		AppEnv.MOBILE_QUERY_URL = ServerConfig.getServerDomain()
				+ "mobile_query.php";
		AppEnv.USER_QUERY_URL = ServerConfig.getServerDomain()
				+ "user_query.php";
		AppEnv.USER_REG_URL = ServerConfig.getServerDomain()
				+ "app/v2/svc_user_reg.php";
		AppEnv.USER_STATUS_URL = ServerConfig.getServerDomain()
				+ "sync_user_status.php";
		AppEnv.MOBILE_CTL_URL = ServerConfig.getServerDomain()
				+ "mobile_control.php";
		AppEnv.SERVICE_URL = ServerConfig.getServerDomain()
				+ "mobile_control.php";
		AppEnv.DUMP_DEV_URL = ServerConfig.getServerDomain() + "dump_dev.php";
		AppEnv.WISE_DEV_URL = ServerConfig.getServerDomain() + "wise_dev.php";
		AppEnv.NEW_DEV_URL = ServerConfig.getServerDomain()
				+ "wise/v3/new_dev_confirm.php";
		AppEnv.NEW_WISE_DEV_URL = ServerConfig.getServerDomain()
				+ "new_wise_dev.php";
		AppEnv.SCENE_URL = ServerConfig.getServerDomain() + "home_scene.php";
		
		AppEnv.HEALTH_QUERY_URL = ServerConfig.getServerDomain() + "health/health_query.php";
		AppEnv.HEALTH_INFO_URL = ServerConfig.getServerDomain() + "health/home_health.php";
		
		AppEnv.SVC_TEMPERATURE_URL = ServerConfig.getServerDomain() + "health/svc_ear_temperature.php";
		
		AppEnv.SVC_SMART_LOCK_URL = ServerConfig.getServerDomain() + "app/v2/svc_smart_lock.php"; 
		AppEnv.LOCATION_URL = ServerConfig.getServerDomain() + "user_lbs.php";
		AppEnv.CAMERA_MGR_URL = ServerConfig.getServerDomain() + "camera_manage.php";
		AppEnv.MUSIC_CMD_URL = ServerConfig.getServerDomain() + "music/music_cmd.php";

		// The log endpoint is the only one built on the getSettingG base.
		AppEnv.LOG_URL = ServerConfig.getSettingG() + "oms/da_probe_svc.php";
		AppEnv.IRC_URL = ServerConfig.getServerDomain() + "svc_irc.php";
		AppEnv.ROOM_INFO_URL = ServerConfig.getServerDomain() + "user_control.php";
		// app_om.php is shared by this field, CLIENT_SYNC_LOGIN_PICTURES_URL_NEW and
		// CHECK_VERSION_URL_NEW.
		AppEnv.MAIN_MOVIE_PRODUCT_QUERY_URL = ServerConfig.getServerDomain()+"app_om.php";
		
		AppEnv.MALL_URL = ServerConfig.getServerDomain()+"svc_mall_query.php";
		AppEnv.CAMERA_SECRETKEY_URL = ServerConfig.getServerDomain()+"svc_camera.php";
		AppEnv.CAMERA_APP_LIST_URL = ServerConfig.getServerDomain()+"camera_manage.php";
		AppEnv.LEJIA_CAMERA_LIST_URL = ServerConfig.getServerDomain()+"svc_9an_camera4.php";
		AppEnv.USER_CONTROL = ServerConfig.getServerDomain()+"user_control.php";
		AppEnv.CHECK_VERSION_URL_NEW = ServerConfig.getServerDomain() + "app_om.php";
		AppEnv.USER_CONTROL_URL = ServerConfig.getServerDomain() + "user_control.php";
		AppEnv.HEALTH_DEV_DING_URL = ServerConfig.getServerDomain() + "health/svc_dev_user_bind.php"; // 设备绑定与查询服务
		AppEnv.HEALTH_BLOOD_SUGAR_URL = ServerConfig.getServerDomain() + "health/svc_blood_meter.php"; // 智能血糖仪服务
		AppEnv.USER_FEEDBACK_URL = ServerConfig.getServerDomain()+"svc_customer_feedback.php";
		AppEnv.SVC_MULTI_SWITCH_URL=ServerConfig.getServerDomain()+"app/v2/svc_multi_switch.php";
		// Uses the getSettingF base, the same one as the APK downloads, instead of the server
		// domain.
		AppEnv.MUSIC_CLIENT_SYNC_URL =ServerConfig.getSettingF() + "apk/audio_update_info.json";
		AppEnv.MUSIC_USER_ACTION_URL = ServerConfig.getServerDomain()+"music/user_action.php";
		AppEnv.MUSIC_ACTION_URL = ServerConfig.getServerDomain()+"music/music_action.php";
		AppEnv.I_MUSIC_COLLECT_URL = ServerConfig.getServerDomain()+"music/app_imusic.php";
		AppEnv.MUSIC_COLLECT_URL = ServerConfig.getServerDomain()+"music/music_collect.php";
		AppEnv.VO_SPEAKER_URL = ServerConfig.getServerDomain()+"app/v2/svc_vo_speaker.php";
		
		// Multi-hub endpoints use the getSettingH base and path-style routes without a .php
		// suffix.
		AppEnv.MULTIPLE_HUB_DEV_CONTROL_URL = ServerConfig.getSettingH() + "app/sendcmd/dump";
		AppEnv.MULTIPLE_HUB_SCENE_CONTROL_URL = ServerConfig.getSettingH() + "app/scene/exec";
		AppEnv.MULTIPLE_HUB_QUERY_DUMP_DEV_STATUS_URL = ServerConfig.getSettingH() + "app/dump/qry";
		AppEnv.MULTIPLE_HUB_EVENT_ADD = ServerConfig.getSettingH() + "app/event/add";
		AppEnv.MULTIPLE_HUB_EVENT_DEL = ServerConfig.getSettingH() + "app/event/del";
		AppEnv.MULTIPLE_HUB_EVENT_QUERY = ServerConfig.getSettingH() + "app/event/qry";
	}
	
	/**
	 * An empty or null source gives the default channel URL. Otherwise the input is lower-cased
	 * with the default locale and compared with UserInfo.VIDEO_SOURCE_QQ, not this class's
	 * constant, so "QQ" matches only if that constant is lowercase.
	 */
	public static String getVideoChannelUrl(String videoSource) {
		if (TextUtils.isEmpty(videoSource)) {
			return AppEnv.VIDEO_CHANNEL_URL;
		} else {
			if (videoSource.toLowerCase(Locale.getDefault()).equals(
					UserInfo.VIDEO_SOURCE_QQ)) {
				return AppEnv.VIDEO_CHANNEL_URL_QQ;
			} else {
				return AppEnv.VIDEO_CHANNEL_URL;
			}
		}
	}
	
	/**
	 * Same selection as getVideoChannelUrl, except a QQ source returns VIDEO_CHANNEL_URL_QQ_2.
	 */
	public static String getVideoChannelUrlNew(String videoSource) {
		if (TextUtils.isEmpty(videoSource)) {
			return AppEnv.VIDEO_CHANNEL_URL;
		} else {
			if (videoSource.toLowerCase(Locale.getDefault()).equals(
					UserInfo.VIDEO_SOURCE_QQ)) {
				return AppEnv.VIDEO_CHANNEL_URL_QQ_2;
			} else {
				return AppEnv.VIDEO_CHANNEL_URL;
			}
		}
	}
	
	/**
	 * Non-QQ and empty sources get LOCAL_VIDEO_URL. A QQ source gets the same QQ_2 URL as
	 * getVideoChannelUrlNew.
	 */
	public static String getVideoContentUrl(String videoSource) {
		if (TextUtils.isEmpty(videoSource)) {
			return AppEnv.LOCAL_VIDEO_URL;
		} else {
			if (videoSource.toLowerCase(Locale.getDefault()).equals(
					UserInfo.VIDEO_SOURCE_QQ)) {
				return AppEnv.VIDEO_CHANNEL_URL_QQ_2;
			} else {
				return AppEnv.LOCAL_VIDEO_URL;
			}
		}
	}
}
