package com.velleza.smartrobot.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.codec.credential.CredentialEncoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ucsrtctcp.UCSManager;
import com.ucsrtctcp.listener.ILoginListener;
import com.ucsrtctcp.data.UcsReason;
import com.velleza.smartrobot.DeviceSupportHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.GenericDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ToastUtils;
import com.yzx.im_demo.MainApplication;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.service.ConnectionService;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用配置：保存在 SharedPreferences（"VellezaConfig"）里的各项设置，值以 JSON 保存，
 * 读过或写过的值同时缓存在 {@link VellezaApplication#staticStore} 中。
 */
public class VellezaConfig {
    private static final String TAG = "VellezaConfig";
    private static final String PREFS_NAME = "VellezaConfig";
    /** 清单中的包名，应用对象尚未创建时使用 */
    private static final String DEFAULT_PACKAGE_NAME = "com.velleza.robot.mandi";
    /** 机器人服务（RobotService.asmx / mobileservice.asmx）所在的服务器，见 {@link Config#ServerAddress} */
    public static final String DEFAULT_SERVER_ADDRESS = "www.tracker-host.example";
    public static final String DEFAULT_SHOPPING_MALL_ADDRESS = "https://shop.example";

    /** 最近一次请求服务器的时间，长时间未请求时需要重新登录 */
    public static volatile long lastRequestTime;

    /** 服务器与消息使用的时间格式（UTC） */
    public static final ThreadLocal<SimpleDateFormat> UtcSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    private static final Pattern DOTNET_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonPrimitive(UtcSimpleDateFormat.get().format(src));
                }
            })
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    return parseDate(json);
                }
            })
            .create();

    private static String switchedSerialNumber;
    private static String supportedDeviceTypes;

    /** 配置项，枚举名即保存时的键 */
    public enum Config {
        AutoLogin,
        CurClientUser,
        CurDeviceBind,
        CurMainIotConfig,
        CurUcsClientUser,
        CurUser,
        DeviceAction,
        DeviceBinds,
        DeviceIEMI,
        InfraredDeviceList,
        IsYzxPlatform,
        Key_KaoqinSetting,
        MqttServerUri,
        PushEnable,
        ScreenHeight,
        ScreenWidth,
        VellezaToken,
        /** 机器人服务所在的服务器："host[:port]" 或 "http(s)://host[:port]"，未设置时为 {@link #DEFAULT_SERVER_ADDRESS} */
        ServerAddress,
        /** 商城页面的地址，未设置时为 {@link #DEFAULT_SHOPPING_MALL_ADDRESS} */
        ShoppingMallAddress,
        /** 早教资源服务（IdaddyService）所在的服务器："http(s)://host[:port]"，未设置时为 IdaddyService.BaseUrl 中的服务器 */
        IdaddyServerAddress
    }

    /** 支持的设备（机器人）类型 */
    public enum SupportDeivceType {
        DesktopRobot(1, "Desktop robot"),
        DesktopRobot_Wifi(2, "Desktop robot (Wi-Fi)"),
        DesktopRobot_Wifi_NoAction(3, "Desktop robot (Wi-Fi, no actions)"),
        DesktopRobot_BeiBeiBo(4, "BeiBeiBo desktop robot"),
        DesktopRobot_Version2(5, "Desktop robot V2"),
        DesktopRobot_Version3(6, "Desktop robot V3"),
        DesktopRobot_CommonVersion(7, "Desktop robot (common version)"),
        DesktopRobot_ObedientPig(8, "Obedient pig"),
        DesktopRobot_TrickBear(9, "Trick bear"),
        HongKaiDesktopRobot(10, "HongKai desktop robot"),
        QiaoHuRobot(11, "QiaoHu robot"),
        JinShiTongRobot(12, "JinShiTong robot"),
        LiangZiDaNaoRobot(13, "LiangZiDaNao robot"),
        YouBi_Robot(14, "YouBi robot"),
        XiaoBaiRobot(15, "XiaoBai robot"),
        BalanceCarRobot(16, "Balance car robot"),
        HaierRobot_XiaoShuai(17, "Haier XiaoShuai"),
        SmartRobot_XiaoE(18, "XiaoE"),
        SmartRobot_XiaoE2(19, "XiaoE 2"),
        SmartRobot_MiKa(20, "MiKa"),
        SmartRobot_JiaYuan(21, "JiaYuan"),
        SmartRobot_Mandi(22, "Mandi");

        private final int type;
        private final String displayName;
        /** 是否支持（由 DeviceSupportHelper.initDeviceSupport 设置） */
        public boolean support = true;

        SupportDeivceType(int type, String displayName) {
            this.type = type;
            this.displayName = displayName;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return displayName;
        }

        /** 设备类型 id 对应的类型；未知的类型按本应用的机器人（满帝）处理 */
        public static SupportDeivceType getSmartRobot(int type) {
            for (SupportDeivceType t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return SmartRobot_Mandi;
        }

        /** 支持的设备类型 id，以逗号分隔（请求设备列表时使用） */
        public static String getAllSupportDeviceTypeStr() {
            if (supportedDeviceTypes == null) {
                initSupportedDeviceTypes();
            }
            return supportedDeviceTypes;
        }
    }

    public static void initSupportedDeviceTypes() {
        StringBuilder sb = new StringBuilder();
        for (SupportDeivceType t : SupportDeivceType.values()) {
            if (t.support) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(t.type);
            }
        }
        supportedDeviceTypes = sb.toString();
    }

    /*======================================== 读写配置 ========================================*/

    @SuppressWarnings("unchecked")
    public static <T> T getConfig(Config key, Class<T> cls) {
        Object cached = VellezaApplication.staticStore.get(key);
        if (cached != null && wrap(cls).isInstance(cached)) {
            return (T) cached;
        }
        SharedPreferences prefs = prefs();
        String json = prefs == null ? null : prefs.getString(key.name(), null);
        if (json == null) {
            return null;
        }
        try {
            T value = gson.fromJson(json, cls);
            if (value != null) {
                VellezaApplication.staticStore.put(key, value);
            }
            return value;
        } catch (Exception e) {
            if (cls == String.class) {
                // 直接写入的文本（不是 JSON 字符串）
                return cls.cast(json);
            }
            Log.w(TAG, "bad value of " + key + ": " + e);
            return null;
        }
    }

    public static <T> T getConfig(Config key, Class<T> cls, T defValue) {
        T value = getConfig(key, cls);
        return value == null ? defValue : value;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getConfigList(Config key, Class<T> cls) {
        Object cached = VellezaApplication.staticStore.get(key);
        if (cached instanceof List) {
            return (List<T>) cached;
        }
        SharedPreferences prefs = prefs();
        String json = prefs == null ? null : prefs.getString(key.name(), null);
        if (json == null) {
            return null;
        }
        try {
            List<T> value = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            if (value != null) {
                VellezaApplication.staticStore.put(key, value);
            }
            return value;
        } catch (Exception e) {
            Log.w(TAG, "bad list of " + key + ": " + e);
            return null;
        }
    }

    /** 保存配置；value 为 null 时删除该项 */
    public static void saveConfig(Config key, Object value) {
        SharedPreferences prefs = prefs();
        if (value == null) {
            VellezaApplication.staticStore.remove(key);
            if (prefs != null) {
                prefs.edit().remove(key.name()).apply();
            }
            return;
        }
        VellezaApplication.staticStore.put(key, value);
        if (prefs != null) {
            prefs.edit().putString(key.name(), gson.toJson(value)).apply();
        }
    }

    /*======================================== 当前用户与设备 ========================================*/

    public static VellezaUser getCurrentUser() {
        return getConfig(Config.CurUser, VellezaUser.class);
    }

    public static boolean isUserLoggedIn() {
        VellezaUser user = getCurrentUser();
        return user != null && user.isLogined();
    }

    public static Device getCurrentDevice() {
        Device_Bind bind = getConfig(Config.CurDeviceBind, Device_Bind.class);
        return bind == null ? null : bind.Dev;
    }

    public static String getCurrentSerialNumber() {
        Device_Bind bind = getConfig(Config.CurDeviceBind, Device_Bind.class);
        if (bind == null) {
            return null;
        }
        if (bind.Serialnumber == null && bind.Dev != null) {
            return bind.Dev.SerialNumber;
        }
        return bind.Serialnumber;
    }

    /**
     * 切换当前控制的设备（null 表示没有设备）；设备变了时广播
     * {@link BaseFragment#ACTION_DEVICE_SELECTED_CHANGED}
     */
    public static void switchDevice2(Device_Bind bind) {
        saveConfig(Config.CurDeviceBind, bind);
        String serialNumber = bind == null ? null : bind.Serialnumber;
        String previous = switchedSerialNumber;
        switchedSerialNumber = serialNumber;
        Context context = context();
        if (context != null && !TextUtils.equals(previous, serialNumber)) {
            context.sendBroadcast(new Intent(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED));
        }
    }

    /**
     * 绑定列表中是否有可控制（主监护人或已授权）的设备；没有时清除当前设备并提示
     */
    public static boolean ensureDeviceBound(Activity activity, List<Device_Bind> binds) {
        if (binds != null) {
            for (Device_Bind bind : binds) {
                if (bind != null && (bind.IsMain || bind.IsEnable)) {
                    return true;
                }
            }
        }
        saveConfig(Config.CurDeviceBind, null);
        if (activity != null && !activity.isFinishing()) {
            ToastUtils.showCenteredToast(activity, R.string.tips_you_not_bind_devcie_or_binded_devcie_not_activate);
        }
        return false;
    }

    /** 视频通话平台：true 为云之讯；平台变了时断开当前的云之讯连接 */
    public static void switchVideoPlatform(boolean isYzxPlatform) {
        Boolean previous = getConfig(Config.IsYzxPlatform, Boolean.class);
        saveConfig(Config.IsYzxPlatform, isYzxPlatform);
        if (previous != null && previous != isYzxPlatform) {
            ConnectionService.isSwitchPlatform = true;
            try {
                UCSManager.disconnect();
            } finally {
                ConnectionService.isSwitchPlatform = false;
            }
        }
    }

    /** 用保存的云之讯子账号登录云之讯，成功后在主线程执行 runnable */
    public static void loginUcsThenRun(final Activity activity, final Runnable runnable) {
        UcsClient ucsClient = getConfig(Config.CurUcsClientUser, UcsClient.class);
        if (ucsClient == null || TextUtils.isEmpty(ucsClient.loginToken)) {
            Log.w(TAG, "loginUcsThenRun: no UCS client of the current user");
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        MainApplication.connect(ucsClient.loginToken, new SoftReference<ILoginListener>(new ILoginListener() {
            @Override
            public void onLogin(UcsReason reason) {
                UCSManager.removeLoginListener(this);
                if (reason.getReason() == 300107) {
                    handler.post(runnable);
                } else {
                    Log.w(TAG, "UCS login failed: " + reason.getReason() + ", " + reason.getMsg());
                }
            }
        }));
    }

    /** 退出登录：停止推送与连接，清除登录状态，回到登录界面 */
    public static void logout(Activity activity) {
        Context context = activity != null ? activity : context();
        if (context == null) {
            return;
        }
        new GenericDao(context, SmartRobotDbHelper.DATABASE_NAME, null, SmartRobotDbHelper.DATABASE_VERSION, 0).closeAll();
        context.stopService(new Intent(context, PushMessageService.class));
        PushMessageService.cancelTimerAlarmTask();
        saveConfig(Config.CurClientUser, null);
        VellezaUser user = getCurrentUser();
        if (user != null) {
            user.setLogined(false);
            saveConfig(Config.CurUser, user);
        }
        saveConfig(Config.AutoLogin, false);
        VellezaApplication.staticStore.clear();
        lastRequestTime = 0L;
        switchedSerialNumber = null;
        UCSManager.disconnect();
        IotManager.getInstance().stop();

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 用保存的账号密码重新登录（在后台线程调用），成功时更新保存的用户
     */
    public static boolean reLogin2() {
        VellezaUser user = getCurrentUser();
        if (user == null || user.getAccount() == null) {
            return false;
        }
        String account = user.getAccount();
        String password = CredentialEncoder.decode(account, user.getPwd());
        if (password == null) {
            return false;
        }
        Context context = context();
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        String token = getConfig(Config.VellezaToken, String.class);
        Api api = DeviceSupportHelper.query(5, Api.R_loginUser_V2);
        String data = String.format("{'LoginName':'%s','PassWord':'%s','Key':'%s','Str':'%s','TimeOffsetMin':%s,'lan':'%s','ApplePushToken':''}",
                escapeQuoted(account), escapeQuoted(password), "YOUR_API_KEY", token == null ? "" : token,
                TimeZone.getDefault().getRawOffset() / (1000 * 60), locale.getLanguage() + "-" + locale.getCountry());
        try {
            VellezaUser loginUser = ApiClient.getInstance().requestObject(api.name(), data, VellezaUser.class);
            if (loginUser == null) {
                return false;
            }
            loginUser.setAccount(account);
            loginUser.setPwd(user.getPwd());
            loginUser.setLogined(true);
            loginUser.setLastLoginedTime(System.currentTimeMillis());
            loginUser.mUcsClient = user.mUcsClient;
            saveConfig(Config.CurUser, loginUser);
            lastRequestTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "reLogin2 failed: " + e);
            return false;
        }
    }

    /*======================================== 其它 ========================================*/

    public static String getAppPackageName() {
        Context context = context();
        return context == null ? DEFAULT_PACKAGE_NAME : context.getPackageName();
    }

    /** 本机标识（IMEI 不可读时用 ANDROID_ID，都没有时生成一个），保存在 {@link Config#DeviceIEMI} */
    public static String getDeviceId(Context context) {
        String id = getConfig(Config.DeviceIEMI, String.class);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        saveConfig(Config.DeviceIEMI, id);
        return id;
    }

    /** 使用指定语言的配置 */
    public static Configuration updateLocale(Locale locale, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }

    /** 机器人服务所在服务器的地址（http://host[:port]） */
    public static String getServerAddress() {
        String address = getConfig(Config.ServerAddress, String.class);
        if (TextUtils.isEmpty(address)) {
            address = DEFAULT_SERVER_ADDRESS;
        }
        return address.contains("://") ? address : "http://" + address;
    }

    /** 商城页面的地址 */
    public static String getShoppingMallAddress() {
        String address = getConfig(Config.ShoppingMallAddress, String.class);
        return TextUtils.isEmpty(address) ? DEFAULT_SHOPPING_MALL_ADDRESS : address;
    }

    static Date parseDate(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return new Date(json.getAsLong());
        }
        String text = json.getAsString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = DOTNET_DATE.matcher(text);
        if (matcher.find()) {
            return new Date(Long.parseLong(matcher.group(1)));
        }
        try {
            return UtcSimpleDateFormat.get().parse(text.replace('T', ' '));
        } catch (Exception e) {
            throw new JsonParseException("bad date: " + text, e);
        }
    }

    /** 转义放在单引号 JSON 字符串中的文本 */
    private static String escapeQuoted(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\u0027").replace("\"", "\\u0022");
    }

    private static Class<?> wrap(Class<?> cls) {
        if (cls == null || !cls.isPrimitive()) {
            return cls == null ? Object.class : cls;
        }
        if (cls == int.class) return Integer.class;
        if (cls == boolean.class) return Boolean.class;
        if (cls == long.class) return Long.class;
        if (cls == float.class) return Float.class;
        if (cls == double.class) return Double.class;
        if (cls == short.class) return Short.class;
        if (cls == byte.class) return Byte.class;
        return Character.class;
    }

    private static SharedPreferences prefs() {
        Context context = context();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 应用的 Context：VellezaApplication，没有时取当前进程的 Application */
    static Context context() {
        VellezaApplication app = VellezaApplication.getInstance();
        if (app != null) {
            return app;
        }
        try {
            Object current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return current instanceof Application ? (Context) current : null;
        } catch (Exception e) {
            return null;
        }
    }
}
