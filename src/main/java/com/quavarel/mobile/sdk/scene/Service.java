/*
 * Holds the state shared by every scene or feature option (id, name, type, logo, status, default
 * flag, exec mode and notify URL) and leaves the server JSON form to subclasses through toJson.
 * The scheduled trigger is not stored on the object: getTriggerTime reads it from
 * TimeRelationCache by scene id, while setTriggerTime and deleteTriggerTime send changes through
 * TimeRelationService on a background thread and report through a StatusCallback. Copies are made
 * by a Java serialization round trip. A flat JSON form is written by toSerializableJson and read
 * back by the static parseSerializableJson, which picks the concrete subclass from the type and
 * ClassType keys.
 */
package com.quavarel.mobile.sdk.scene;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.relation.TimeRelation;
import com.quavarel.mobile.sdk.relation.RepeatSchedule;
import com.quavarel.mobile.sdk.relation.TimeRelationCache;
import com.quavarel.mobile.sdk.relation.TimeRelationService;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.ResourceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景功能选项实体
 */
public abstract class Service implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form independent of the UID the runtime would
     * otherwise compute from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These are the values of type. parseSerializableJson switches on them to pick HomeWeather,
     * SecurityService or a scene class, and "1" is also the default for both type and execMode.
     */
    public static final String SERVICE_TYPE_SCENE = "1";//场景执行模式
    public static final String SERVICE_TYPE_HOME_WEATHER = "3";//家居天气检查
    public static final String SERVICE_TYPE_SECURITY = "9";//安防包
    /**
     * These are the logo ids recognised by generateLogoIcon, and each numeric logo from 1 to 9
     * picks its own off/on icon pair.
     */
    public static final String ID_SCENE_SLEEP = "1"; //睡眠
    public static final String ID_SCENE_WAKE_UP = "2"; //起床
    public static final String ID_SCENE_SOS = "3"; //SOS
    public static final String ID_SCENE_LEAVE_HOME = "4"; //离家
    public static final String ID_SCENE_WATCH_MOVIE = "5"; //看电影
    public static final String ID_SCENE_BACK_HOME = "6"; //回家
    public static final String ID_SCENE_MUSIC = "7"; //听音乐
    public static final String ID_SCENE_VISITOR = "8"; //访客
    public static final String ID_SCENE_OTHER = "9"; //其他
    /**
     * Builds a two-state (off/on) drawable for a logo. A numeric logoId is looked up only in the
     * switch, so "5" gives the watch-movie pair, while "12" matches no case and falls to the null
     * at the end without looking at type. A non-numeric logoId uses type instead: "3" or "9" both
     * give the generic other pair, and any other type gives null. logoId must not be null, since
     * matches is called on it directly.
     */
    public static Drawable generateLogoIcon(String logoId, String type) {
        if (logoId.matches("\\d+")) {
            switch (logoId) {
                case ID_SCENE_SLEEP://睡眠
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_sleep_off), ResourceHelper.getDrawable2(R.drawable.img_scene_sleep_on));
                case ID_SCENE_WAKE_UP://起床
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_wake_up_off), ResourceHelper.getDrawable2(R.drawable.img_scene_wake_up_on));
                case ID_SCENE_SOS://SOS
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_sos_off), ResourceHelper.getDrawable2(R.drawable.img_scene_sos_on));
                case ID_SCENE_LEAVE_HOME://离家
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_leave_home_off), ResourceHelper.getDrawable2(R.drawable.img_scene_leave_home_on));
                case ID_SCENE_WATCH_MOVIE://看电影
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_watch_movie_off), ResourceHelper.getDrawable2(R.drawable.img_scene_watch_movie_on));
                case ID_SCENE_BACK_HOME://回家
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_back_home_off), ResourceHelper.getDrawable2(R.drawable.img_scene_back_home_on));
                case ID_SCENE_MUSIC://听音乐
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_music_off), ResourceHelper.getDrawable2(R.drawable.img_scene_music_on));
                case ID_SCENE_VISITOR://访客
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_visitor_off), ResourceHelper.getDrawable2(R.drawable.img_scene_visitor_on));
                case ID_SCENE_OTHER://其他
                    return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_other_off), ResourceHelper.getDrawable2(R.drawable.img_scene_other_on));
            }
        } else if (SERVICE_TYPE_HOME_WEATHER.equals(type)) {//家居天气检查图标
            return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_other_off), ResourceHelper.getDrawable2(R.drawable.img_scene_other_on));
        } else if (SERVICE_TYPE_SECURITY.equals(type)) {
            return ResourceHelper.createStateDrawable(ResourceHelper.getDrawable2(R.drawable.img_scene_other_off), ResourceHelper.getDrawable2(R.drawable.img_scene_other_on));
        }
        return null;
    }
    /**
     * Public and set per instance from the runtime class, so a subclass instance records its own
     * class name, not Service.
     */
    public String className = getClass().getName();
    private String id = "";//场景/功能选项ID
    private String name = "";//场景/功能选项的名称
    private String type = Service.SERVICE_TYPE_SCENE;//"1"：场景，"3":家居天气检查，"9":安防包
    private String logo = "";
    private boolean isStatusOn;//当前状态
    private boolean isDefault;
    private String execMode = Service.SERVICE_TYPE_SCENE;//场景服务执行模式
    private String notifyUrl = "";

    public Service() {
    }



    /**
     * Copies every base field as given with no checks, so null strings are stored as null, unlike
     * the empty-string defaults a no-arg instance keeps.
     */
    public Service(String id, String name, String type, String logo, boolean isStatsOn, boolean isDefault, String execMode, String notifyUrl) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.logo = logo;
        this.isStatusOn = isStatsOn;
        this.isDefault = isDefault;
        this.execMode = execMode;
        this.notifyUrl = notifyUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isStatusOn() {
        return isStatusOn;
    }

    public void setStatus(boolean isStatusOn) {
        this.isStatusOn = isStatusOn;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getExecMode() {
        return execMode;
    }

    public void setExecMode(String execMode) {
        this.execMode = execMode;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * 获取触发的时间
     */
    public TriggerTime getTriggerTime() {
        // The cache is keyed by scene id; with no entry the scene has no timer and the method
        // returns null.
        TimeRelation mTimeRelation = TimeRelationCache.getBySceneId(getId());
        if (mTimeRelation != null) {
            // Hour, minute and repeat type all come from the cached cron_tab string through
            // RepeatSchedule.
            RepeatSchedule mRepeatSchedule = new RepeatSchedule(mTimeRelation.cron_tab);
            TriggerTime mTriggerTime = new TriggerTime();
            mTriggerTime.setHour(mRepeatSchedule.getHour());
            mTriggerTime.setMinute(mRepeatSchedule.getMinute());
            // Repeat types 0, 1 and 2 map to EVERYDAY, ONLY_WORKDAY and ONLY_HOLIDAY, the inverse
            // of the mapping in setTriggerTime; any other value leaves the repeat mode as a new
            // TriggerTime has it.
            switch (mRepeatSchedule.getRepeatType()) {
                case 0:
                    mTriggerTime.setRepeatMode(TriggerTime.RepeatMode.EVERYDAY);
                    break;
                case 1:
                    mTriggerTime.setRepeatMode(TriggerTime.RepeatMode.ONLY_WORKDAY);
                    break;
                case 2:
                    mTriggerTime.setRepeatMode(TriggerTime.RepeatMode.ONLY_HOLIDAY);
                    break;
            }
            return mTriggerTime;
        }
        return null;
    }

    /**
     * 设置定时触发的时间
     */
    public void setTriggerTime(TriggerTime triggerTime, final StatusCallback callback) {
        // Validated first, so nothing is looked up or scheduled for a null argument.
        Checks.requireNotNull(triggerTime, "triggerTime can not be null.");
        RepeatSchedule mRepeatSchedule = new RepeatSchedule();
        mRepeatSchedule.setHour(triggerTime.getHour());
        mRepeatSchedule.setMinute(triggerTime.getMinute());
        // Mirrors the mapping in getTriggerTime; a null repeat mode throws NullPointerException
        // here, because switching on a null enum does so.
        switch (triggerTime.getRepeatMode()) {
            case EVERYDAY:
                mRepeatSchedule.setRepeatType(0);
                break;
            case ONLY_WORKDAY:
                mRepeatSchedule.setRepeatType(1);
                break;
            case ONLY_HOLIDAY:
                mRepeatSchedule.setRepeatType(2);
                break;
        }
        // The existing timer id is reused when the scene already has a cached relation, otherwise
        // an empty id is sent. The value is fixed here on the calling thread because the anonymous
        // Runnable can only use final locals.
        final String timerId;
        TimeRelation mTimeRelation = TimeRelationCache.getBySceneId(getId());
        if (mTimeRelation != null) {
            timerId = mTimeRelation.timer_id;
        } else {
            timerId = "";
        }
        // Built before the background task starts, so later changes to triggerTime do not affect
        // the request.
        final String cronTab = mRepeatSchedule.toCronString();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // onSuccess fires before the request is made, so it marks the start of work;
                // exactly one of onError or onFinish follows once the result is known.
                if (callback != null) {
                    callback.onSuccess();
                }
                // Blocking call made on the background thread, and getId() is read at this point,
                // not when setTriggerTime was called. TimeRelationCache is not touched in this
                // method, so getTriggerTime returns whatever the cache holds.
                HttpResult result = TimeRelationService.saveTimeRelation(timerId, null, getId(), cronTab, "");
                // Network failures get a local error text, while other failures pass the server's
                // code and message through.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 删除定时触发的时间
     */
    public void deleteTriggerTime(final StatusCallback callback) {
        // Same cache lookup as setTriggerTime; an empty timerId means there is nothing on the
        // server to delete.
        TimeRelation mTimeRelation = TimeRelationCache.getBySceneId(getId());
        final String timerId;
        if (mTimeRelation != null) {
            timerId = mTimeRelation.timer_id;
        } else {
            timerId = "";
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // With no timer the callback goes straight from onSuccess to onFinish and no
                // request is sent.
                if (TextUtils.isEmpty(timerId)) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                    return;
                }
                HttpResult result = TimeRelationService.deleteTimeRelation(timerId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // The cached relation is dropped only after the server confirms, so after any
                    // error the cache still holds it and getTriggerTime keeps returning it.
                    TimeRelationCache.removeByTimerId(timerId);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }



    /**
     * 深度克隆一个Service对象，失败时返回自身
     */
    public Service deepClone() {
        // Every field reachable from this object, including subclass fields, must be serializable.
        // If any write or read fails, the exception is swallowed and result stays null.
        Service result = null;
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            bi = new ByteArrayInputStream(bo.toByteArray());
            oi = new ObjectInputStream(bi);
            result = (Service) oi.readObject();
        } catch (Exception e) {
        } finally {
            // Closing byte-array streams releases nothing external, so a close failure is ignored
            // and does not affect a copy already read.
            try {
                if (bo != null) {
                    bo.close();
                }
                if (oo != null) {
                    oo.close();
                }
                if (bi != null) {
                    bi.close();
                }
                if (oi != null) {
                    oi.close();
                }
            } catch (Exception e) {
            }
        }
        return result == null ? this : result;
    }

    /**
     * 获取对应场景的Logo
     */
    public Drawable getLogoIcon() {

        // Passes logo, not id, so the icon depends only on the logo value and type; see
        // generateLogoIcon for the cases that give null.
        return generateLogoIcon(logo, type);
    }

    /**
     * 将Service对象转换为JSON
     */
    public abstract JSONObject toJson(String serverUrl);

    /**
     * 将Service对象JSON序列化
     */
    public JSONObject toSerializableJson() {
        // Writes only the base fields plus ClassType. ClassType holds the runtime subclass name,
        // which parseSerializableJson uses to tell SosScene from NormalScene.
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("id", id);
            mJSONObject.put("name", name);
            mJSONObject.put("type", type);
            mJSONObject.put("logo", logo);
            mJSONObject.put("isStatusOn", isStatusOn);
            mJSONObject.put("isDefault", isDefault);
            mJSONObject.put("execMode", execMode);
            mJSONObject.put("notifyUrl", notifyUrl);
            mJSONObject.put("ClassType", getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJSONObject;
    }



    /**
     * 将Service对象JSON反序列化
     */
    public static Service parseSerializableJson(String jsonString) {
        // Returns null for unparsable text, for a missing ClassType or type, and for any type
        // other than "1", "3" and "9".
        Service result = null;
        try {
            JSONObject mJSONObject = new JSONObject(jsonString);
            String classType = mJSONObject.getString("ClassType");
            String type = mJSONObject.getString("type");
            String id = mJSONObject.optString("id");
            String name = mJSONObject.optString("name");
            String logo = mJSONObject.optString("logo");
            boolean isStatusOn = mJSONObject.optBoolean("isStatusOn");
            boolean isDefault = mJSONObject.optBoolean("isDefault");
            String execMode = mJSONObject.optString("execMode");
            String notifyUrl = mJSONObject.optString("notifyUrl");
            // Strings are switched by exact value, so "01" does not match "1" and falls to
            // default.
            switch (type) {
                case SERVICE_TYPE_HOME_WEATHER://家居天气检查
                    String constantTempHumDevId = mJSONObject.optString("constantTempHumDevId");
                    String constantTempHumDevAddr = mJSONObject.optString("constantTempHumDevAddr");
                    // Missing numeric keys become 0, and temperatureRangeType1 carries the
                    // temperatureLow value into the HomeWeather constructor.
                    int temperatureRangeType1 = mJSONObject.optInt("temperatureLow", 0);
                    int temperatureHigh = mJSONObject.optInt("temperatureHigh", 0);
                    int humidityLow = mJSONObject.optInt("humidityLow", 0);
                    int humidityHigh = mJSONObject.optInt("humidityHigh", 0);
                    HomeWeather mHomeWeather = new HomeWeather(id, name, type, logo, isStatusOn, isDefault, execMode, notifyUrl, constantTempHumDevId, constantTempHumDevAddr, temperatureRangeType1, temperatureHigh, humidityLow, humidityHigh);
                    result = mHomeWeather;
                    break;
                case SERVICE_TYPE_SECURITY://安防包
                    SecurityService mSecurityService = new SecurityService(id, name, type, logo, isStatusOn, isDefault, execMode, notifyUrl);
                    result = mSecurityService;
                    break;
                case SERVICE_TYPE_SCENE://场景
                    // templateType, deviceIds and devActions are required for scenes. A missing
                    // one throws JSONException before result is assigned, so the method returns
                    // null.
                    int templateType = mJSONObject.getInt("templateType");
                    String mainDeviceId = mJSONObject.optString("mainDeviceId");
                    List<String> deviceIds = new ArrayList<String>();
                    JSONArray deviceIdsJSONArray = mJSONObject.getJSONArray("deviceIds");
                    for (int i = 0; i < deviceIdsJSONArray.length(); i++) {
                        deviceIds.add(deviceIdsJSONArray.getString(i));
                    }
                    List<Action> actions = new ArrayList<Action>();
                    JSONArray devActionJSONArray = mJSONObject.getJSONArray("devActions");
                    for (int i = 0; i < devActionJSONArray.length(); i++) {
                        // Each action is parsed on its own, so a bad entry is logged and skipped
                        // while the rest are kept; three entries with the second broken yield a
                        // list of two.
                        try {
                            DevAction devAction = DevAction.parseJson(devActionJSONArray.getJSONObject(i));
                            actions.add(devAction);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the exact SosScene class name selects SosScene; any other ClassType
                    // value becomes a NormalScene.
                    if (SosScene.class.getName().equals(classType)) {
                        SosScene sosScene = new SosScene();
                        result = sosScene;
                        result.setId(id);
                        result.setName(name);
                        result.setLogo(logo);
                        result.setExecMode(execMode);
                        result.setNotifyUrl(notifyUrl);
                        result.setType(type);
                        result.setIsDefault(isDefault);
                        result.setStatus(isStatusOn);
                        sosScene.setTemplateType(templateType);
                        sosScene.setDevActions(actions);
                        sosScene.setDeviceIds(deviceIds);
                        sosScene.setMainDeviceId(mainDeviceId);
                        // sosAction is optional, but once present all seven keys are required.
                        // Because result is already assigned, a missing key is caught below and
                        // the SosScene is returned without its SosAction.
                        if (mJSONObject.has("sosAction")) {
                            JSONObject sosActionJSONObject = mJSONObject.getJSONObject("sosAction");
                            String deviceId = sosActionJSONObject.getString("dev_id");
                            String mac = sosActionJSONObject.getString("addr");
                            String cmdType = sosActionJSONObject.getString("cmd_type");
                            String cmd = sosActionJSONObject.getString("cmd");
                            String cmdContent = sosActionJSONObject.getString("cmd_content");
                            int frequency = sosActionJSONObject.getInt("index");
                            int domain = sosActionJSONObject.getInt("product_code");
                            // The device type is fixed to
                            // DeviceType.DUMB_DEVICE_TYPE_ACTION_MOBILE rather than read from
                            // JSON, while index feeds frequency and product_code feeds domain.
                            SosAction sosAction = new SosAction(deviceId, DeviceType.DUMB_DEVICE_TYPE_ACTION_MOBILE, mac, cmd, cmdType, cmdContent, frequency, domain);
                            sosScene.setSosAction(sosAction);
                        }
                    } else {
                        NormalScene scene = new NormalScene();
                        result = scene;
                        result.setId(id);
                        result.setName(name);
                        result.setLogo(logo);
                        result.setExecMode(execMode);
                        result.setNotifyUrl(notifyUrl);
                        result.setType(type);
                        result.setIsDefault(isDefault);
                        result.setStatus(isStatusOn);
                        // isReverseOn is required. If it is missing, the JSONException skips the
                        // remaining setters and the caller gets a NormalScene with only the base
                        // fields set.
                        scene.setReverseOn(mJSONObject.getBoolean("isReverseOn"));
                        scene.setTemplateType(templateType);
                        scene.setDevActions(actions);
                        scene.setDeviceIds(deviceIds);
                        scene.setMainDeviceId(mainDeviceId);
                    }
                    break;
                // Unknown types are not reported as errors; they just yield null.
                default:
                    result = null;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
