/*
 * Static calls to the scene endpoint that query, save and delete services for the current user.
 * Each builds its URL from the user's mobile, home id and session id plus the app and channel ids,
 * then posts a JSON body through HttpClient. getServiceList turns the returned scene_list into
 * typed Service objects, and along the way refills the home-weather store in SceneDataCenter and
 * sets the security service in SecurityDataCenter. saveNewSceneInfo chains setService with an
 * optional timer: it saves the scene, writes the returned scene_id back onto it, saves a cron
 * schedule through TimeRelationService and refreshes TimeRelationCache. Every method returns an
 * HttpResult, and failing steps put their code and message there.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.relation.RepeatSchedule;
import com.quavarel.mobile.sdk.relation.TimeRelation;
import com.quavarel.mobile.sdk.relation.TimeRelationCache;
import com.quavarel.mobile.sdk.relation.TimeRelationService;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.Base64Util;
import com.quavarel.mobile.sdk.util.Checks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceBiz {

    private static final String TAG = "ServiceBiz";

    //scene script key
    private final static String KEY_TEMP_LOW = "temp_low";
    /**
     * These keys, together with temp_low above, are each read with getInt from the scene_content
     * object of a decoded home-weather script, so one missing key makes the whole list parse fail.
     */
    private final static String KEY_TEMP_HIGH = "temp_high";
    private final static String KEY_HUMI_LOW = "humi_low";
    private final static String KEY_HUMI_HIGH = "humi_high";

    /**
     * Queries scenes for the given type and id, with null for either sent as an empty string. An
     * empty type keeps every recognised scene; any other type keeps only entries whose scene_type
     * matches it exactly. For example, type "9" returns just the SecurityService entry. On
     * success, data is replaced by a List<Service>. If parsing fails, code becomes 600 and data
     * still holds the raw JSONObject.
     */
    public static HttpResult getServiceList(String type, String id) {
        UserInfo user = UserManager.getCurrentUser();
        type = Checks.nullToEmpty(type);
        id = Checks.nullToEmpty(id);

        HttpResult httpResult = new HttpResult();

        //1. send post data
        String url = AppEnv.SCENE_URL + "?eventID=qry.svc";
        url += "&MOBILE=" + user.getMobile();
        url += "&HOME_ID=" + user.getHomeId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&SID=" + user.getSessionId();
        url += "&CID=" + AppEnv.CHANNEL_ID;

        JSONObject dataJObj = new JSONObject();
        try{
            dataJObj.put("mobile", user.getMobile());
            dataJObj.put("scene_type",type);
            dataJObj.put("scene_id", id);
        }catch(Exception ex){
            AppLog.error(TAG, ex);
            // A failure while building the request body returns at once with code 601, and nothing
            // is posted.
            httpResult.code = 601;
            return httpResult;
        }

        httpResult = HttpClient.post(url, dataJObj);

        // The session id is kept out of the log
        AppLog.debug(TAG, "getServiceList() url=" + AppEnv.SCENE_URL + ", data=" + dataJObj.toString()
                        + ", code=" + httpResult.code + ", msg=" + httpResult.message
                        + ", content=" + httpResult.data);

        // A failed request is returned unchanged, before the weather store is cleared, so the
        // cached home weather survives a network error.
        if(!httpResult.isSuccess()) {
            return httpResult;
        }

        try {
            //2. parse data
            // clear home weather
            SceneDataCenter.removeAllHomeWeather();

            // The weather store is emptied before parsing, so a parse error partway through leaves
            // only the weather entries added up to that point.
            JSONObject cJObj = (JSONObject)httpResult.data;

            List<Service> services = new ArrayList<Service>();

            JSONArray scenes = cJObj.getJSONArray("scene_list");
            for(int i=0; i < scenes.length(); i++) {
                JSONObject scene = scenes.getJSONObject(i);
                String sceneType = scene.getString("scene_type");
                Service service = null;
                // Scene type 3 becomes a HomeWeather and 9 a SecurityService. Type 1 becomes a
                // CompatScene, which is later replaced by a NormalScene or SosScene. Any other
                // type leaves service null, and that entry is dropped.
                if(sceneType.equals("3")) {
                    service = new HomeWeather();
                } else if(sceneType.equals("9")) {
                    service = new SecurityService();
                } else if(sceneType.equals("1")) {
                    service = new CompatScene();
                }

                if(service != null) {
                    service.setType(sceneType);
                    service.setId(scene.getString("scene_id"));
                    service.setName(scene.getString("scene_name"));
                    service.setLogo(scene.getString("scene_logo"));
                    // Status and default are true only when the server sends exactly 1; any other
                    // number gives false.
                    service.setStatus(scene.getInt("scene_status") == 1);
                    service.setIsDefault(scene.getInt("is_default") == 1);
                    service.setExecMode(scene.getString("exec_mode"));
                    service.setNotifyUrl(scene.getString("notify_url"));

                    if(service instanceof HomeWeather) {
                        HomeWeather weather = (HomeWeather)service;
                        //find depend-module
                        JSONArray deps = scene.getJSONArray("depend_dev_list");
                        // The first dependency with main_flag "1" becomes the sensor device id,
                        // and the loop stops there. A module object in the script below overrides
                        // both this id and the address.
                        for(int j = 0; j < deps.length(); ++j) {
                            JSONObject dep = deps.getJSONObject(j);
                            String devId = dep.getString("dev_id");
                            if(dep.getString("main_flag").equals("1")) {
                                weather.setConstantTempHumDevId(devId);
                                break;
                            }
                        }

                        //parse script
                        String enScript = scene.getString("scene_script");
                        if(!TextUtils.isEmpty(enScript)) {
                            // The script arrives Base64-encoded, and its decoded text must be a
                            // JSON object. If it is not, the whole list parse ends with code 600.
                            String script = Base64Util.decode(enScript);
                            JSONObject jsonObj = new JSONObject(script);

                            if(jsonObj.has("module")) {
                                JSONObject obj = jsonObj.getJSONObject("module");
                                String addr = obj.getString("dev_addr");
                                String devId = obj.getString("dev_id");
                                weather.setConstantTempHumDevAddr(addr);
                                weather.setConstantTempHumDevId(devId);
                            }

                            if(jsonObj.has("scene_content")) {
                                JSONObject obj = jsonObj.getJSONObject("scene_content");
                                weather.setTemperatureLow(obj.getInt(KEY_TEMP_LOW));
                                weather.setTemperatureHigh(obj.getInt(KEY_TEMP_HIGH));
                                weather.setHumidityLow(obj.getInt(KEY_HUMI_LOW));
                                weather.setHumidityHigh(obj.getInt(KEY_HUMI_HIGH));
                            }
                        }

                        // Every parsed HomeWeather is stored here, even when the type filter at
                        // the end keeps it out of the returned list.
                        SceneDataCenter.addHomeWeather(weather);
                    } else if(service instanceof SecurityService) {
                        SecurityService security = (SecurityService)service;
                        // The security service is handed to SecurityDataCenter whether or not the
                        // requested type is "9".
                        SecurityDataCenter.setSecurityService(security);
                    } else if (service instanceof CompatScene) {
                        CompatScene compatScene = (CompatScene) service;

                        // Set associated device ids & main device id
                        List<String> devIds = new ArrayList<String>();
                        // Every dependency id is collected. Unlike the weather loop, this one does
                        // not stop, so when several entries are flagged main, the last one becomes
                        // the main device.
                        JSONArray deps = scene.getJSONArray("depend_dev_list");
                        for(int j = 0; j < deps.length(); ++j) {
                            JSONObject dep = deps.getJSONObject(j);
                            String devId = dep.getString("dev_id");
                            devIds.add(devId);
                            if(dep.getString("main_flag").equals("1")) {
                                compatScene.setMainDeviceId(devId);
                            }
                        }
                        compatScene.setDeviceIds(devIds);

                        // Parse script
                        String enScript = scene.getString("scene_script");
                        if(!TextUtils.isEmpty(enScript)) {
                            String script = Base64Util.decode(enScript);
                            JSONObject jsonObj = new JSONObject(script);

                            // Reverse condition
                            compatScene.setReverseOn((jsonObj.getInt("reverse")) == 1);

                            int actionCount = jsonObj.getInt("action_count");
                            // action_count only decides whether actions are parsed; the length of
                            // the actions array decides how many are read. With a count of 0, no
                            // device actions are set on the scene.
                            if(actionCount > 0) {
                                final List<Action> devActions = new ArrayList<Action>();
                                JSONArray actionsJson = jsonObj.getJSONArray("actions");
                                for(int j = 0; j < actionsJson.length(); ++j) {
                                    JSONObject actionJson = actionsJson.getJSONObject(j);
                                    String actionCmdType = actionJson.getString("cmd_type");
                                    String devId = actionJson.getString("dev_id");
                                    String devAddr = actionJson.getString("addr");
                                    DeviceType devType = DeviceType.get(actionJson.getInt("dev_type"));
                                    int productCode = actionJson.getInt("product_code");
                                    String cmd = actionJson.getString("cmd");
                                    String cmdContent = actionJson.getString("cmd_content");
                                    int order = actionJson.getInt("index");
                                    Action action = ActionFactory.create(devId, devType, devAddr, cmd, actionCmdType, cmdContent, order, productCode);
                                    // A null from ActionFactory is skipped without logging.
                                    if(action != null) {
                                        //Special process for SOS action
                                        if(action instanceof SosAction) {
                                            // The SOS action is kept apart from the device
                                            // actions, so it is never filtered or sorted. A later
                                            // SOS entry replaces an earlier one.
                                            compatScene.setSosAction((SosAction)action);
                                            continue;
                                        }

                                        // Check if the associated device of the action a legal choice
                                        for(String validDevId : compatScene.getDeviceIds()) {
                                            if(action.getDeviceId().equals(validDevId)) {
                                                devActions.add(action);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Sort device actions
                                Collections.sort(devActions, new Comparator<Action>() {
                                    @Override
                                    public int compare(Action lhs, Action rhs) {
                                        // Orders by ascending index. Collections.sort is stable,
                                        // so actions with equal indexes keep the order the server
                                        // sent them in.
                                        if(lhs.getIndex() < rhs.getIndex()) {
                                            return -1;
                                        } else if(lhs.getIndex() == rhs.getIndex()) {
                                            return 0;
                                        } else {
                                            return 1;
                                        }
                                    }
                                });

                                // Set device actions
                                compatScene.setDevActions(devActions);
                            }
                        }

                        // Figure out the template type
                        int templateType = scene.optInt("template_type");
                        // optInt gives 0 when template_type is absent or not numeric, and 0
                        // triggers derivation. A scene whose SOS action holds at least one mobile
                        // becomes type 2; anything else becomes type 1.
                        if(templateType == 0) {
                            // No template type given, derive it from the SOS action
                            if(compatScene.getSosAction() != null && !ActionUtil.getSosActionMobiles(compatScene.getSosAction().getCmdContent()).isEmpty()) {
                                compatScene.setTemplateType(2);
                            } else {
                                compatScene.setTemplateType(1);
                            }
                        } else {
                            compatScene.setTemplateType(templateType);
                        }

                        // SOS scene has the reverse switch disabled
                        if(compatScene.getTemplateType() == 2) {
                            compatScene.setReverseOn(false);
                        }

                        // Convert to the NormalScene/SosScene class
                        if(compatScene.getTemplateType() == 2) {
                            // SOS scene
                            service = new SosScene();
                            ((SosScene) service).copyFrom(compatScene);
                        } else {
                            // Normal scene
                            service = new NormalScene();
                            ((NormalScene) service).copyFrom(compatScene);
                        }
                    }

                    // Filter by the requested scene type
                    if (TextUtils.isEmpty(type) || type.equals(sceneType)) {
                        // The filter compares the raw server type, so requesting "1" returns both
                        // NormalScene and SosScene entries.
                        services.add(service);
                    }
                }
            }

            // data switches from the response JSONObject to the parsed list only after every entry
            // has been handled.
            httpResult.data = services;
        } catch(Exception ex) {
            AppLog.error(TAG, ex);
            httpResult.code = 600;
        }
        return httpResult;
    }

    /**
     * Saves a scene and then its optional trigger time, returning a fresh HttpResult whose code
     * and message are set only when a step fails. setService is retried while its result asks for
     * a retry, at most three tries in all. For example, three retry-worthy results in a row leave
     * setRetry at 3, and the last result decides. A failure stops the method before any timer
     * work. On success, the server's scene_id is written onto scene, so the caller's object
     * carries the new id.
     */
    public static HttpResult saveNewSceneInfo(Scene scene, TriggerTime triggerTime) {
        HttpResult httpResult = new HttpResult();
        HttpResult setResult;
        int setRetry = 0;
        do {
            setResult = ServiceBiz.setService(scene);
            if (!setResult.shouldRetry()) break;
        } while (++setRetry < 3);
        if (!setResult.isSuccess()) {
            httpResult.code = setResult.code;
            httpResult.message = setResult.message;
            return httpResult;
        }

        JSONObject responseObj = (JSONObject) setResult.data;
        String sceneId = responseObj.optString("scene_id");
        scene.setId(sceneId);
        if (triggerTime != null) {
            RepeatSchedule schedule = new RepeatSchedule();
            schedule.setHour(triggerTime.getHour());
            schedule.setMinute(triggerTime.getMinute());
            // EVERYDAY, ONLY_WORKDAY and ONLY_HOLIDAY map to repeat types 0, 1 and 2. Any other
            // mode leaves the schedule's repeat type as RepeatSchedule sets it by default.
            switch (triggerTime.getRepeatMode()) {
                case EVERYDAY:
                    schedule.setRepeatType(0);
                    break;
                case ONLY_WORKDAY:
                    schedule.setRepeatType(1);
                    break;
                case ONLY_HOLIDAY:
                    schedule.setRepeatType(2);
                    break;
                default:
                    break;
            }
            String timerId = "";
            // A cached relation for this scene supplies its timer_id, so the existing timer is
            // saved over. Without one, an empty id is sent.
            TimeRelation existingRelation = TimeRelationCache.getBySceneId(scene.getId());
            if (existingRelation != null) {
                timerId = existingRelation.timer_id;
            }
            String cronSchedule = schedule.toCronString();
            // The timer save uses the same pattern of up to three tries while a retry is asked
            // for. Its failure is copied into the returned result, but the scene saved above stays
            // saved.
            int retry = 0;
            HttpResult timerResult;
            do {
                timerResult = TimeRelationService.saveTimeRelation(timerId, null, scene.getId(), cronSchedule, "");
                if (!timerResult.shouldRetry()) break;
            } while (++retry < 3);
            if (!timerResult.isSuccess()) {
                httpResult.code = timerResult.code;
                httpResult.message = timerResult.message;
                return httpResult;
            }

            // The cache is replaced only when the fetch succeeds without asking for a retry. A
            // failed fetch is neither retried nor reflected in the returned result.
            HttpResult fetchResult = TimeRelationService.fetchTimeRelations();
            if (!fetchResult.shouldRetry() && fetchResult.isSuccess()) {

                TimeRelationCache.replaceAll((List<TimeRelation>) fetchResult.data);
            }

        }
        return httpResult;
    }

    /**
     * Posts the service's own toJson body, built with the user's mobile, and returns the raw
     * result unparsed. saveNewSceneInfo reads scene_id from the JSONObject in its data.
     */
    public static HttpResult setService(Service service) {
        UserInfo user = UserManager.getCurrentUser();

        //1. send post data
        String url = AppEnv.SCENE_URL + "?eventID=set.svc";
        url += "&MOBILE=" + user.getMobile();
        url += "&HOME_ID=" + user.getHomeId();
        url += "&SID=" + user.getSessionId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&CID=" + AppEnv.CHANNEL_ID;

        JSONObject dataJObj = service.toJson(user.getMobile());
        HttpResult httpResult = HttpClient.post(url, dataJObj);

        // The session id is kept out of the log
        AppLog.debug(TAG, "setService() url=" + AppEnv.SCENE_URL + ", data=" + dataJObj.toString()
                + ", code=" + httpResult.code + ", msg=" + httpResult.message
                + ", content=" + httpResult.data);

        return httpResult;
    }

    /**
     * Deletes the scene with the given id, sending it as it stands, and returns the HttpClient
     * result without logging or parsing it. A failure while building the body returns code 601
     * without posting.
     */
    public static HttpResult delService(String sceneId) {
        UserInfo user = UserManager.getCurrentUser();

        //1. send post data
        String url = AppEnv.SCENE_URL + "?eventID=del.svc";
        url += "&MOBILE=" + user.getMobile();
        url += "&HOME_ID=" + user.getHomeId();
        url += "&SID=" + user.getSessionId();
        url += "&APP_ID=" + AppEnv.APP_ID;
        url += "&CID=" + AppEnv.CHANNEL_ID;

        HttpResult httpResult = new HttpResult();

        JSONObject dataJObj = new JSONObject();
        try{
            dataJObj.put("mobile", user.getMobile());
            dataJObj.put("scene_id",sceneId);
        }catch(Exception ex){
            AppLog.error(TAG, ex);
            httpResult.code = 601;
            return httpResult;
        }

        httpResult = HttpClient.post(url, dataJObj);

        return httpResult;
    }

}
