/*
 * Static entry points for scene work. Each asynchronous method runs on a background thread through
 * ThreadUtils and calls a remote endpoint through ServiceBiz, SceneBiz or MultipleHubApi. It
 * writes the change into SceneDataCenter only after a successful HttpResult, and the synchronous
 * getters read from the same store. Callbacks arrive in a fixed order: onSuccess first, before the
 * request, then either onError or onFinish. A network error is reported with the localized
 * cy_network_error text, and any other failure with the server's message.
 * updateServiceByVoiceService runs synchronously and turns voice-service JSON into Service
 * objects.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneMgr {
    /**
     * Reads straight from SceneDataCenter, so it returns whatever loadData or the last successful
     * mutation stored; no network call is made.
     */
    public static List<Scene> getScenes() {
        return SceneDataCenter.getScenes();
    }

    /**
     * The lookup is delegated to SceneDataCenter with no null or empty check here.
     */
    public static Scene getSceneById(String id) {
        return SceneDataCenter.getSceneById(id);
    }

    /**
     * Fetches the service list and replaces the stored scenes with only the Scene entries of the
     * response.
     */
    public static void loadData(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                // onSuccess fires before the request is sent, so it does not signal the outcome;
                // callers see onSuccess even when onError follows.
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult<List<Service>> result = ServiceBiz.getServiceList("1", "");
                // Network errors are checked before isSuccess so that the caller gets the generic
                // localized message rather than the server's. Either failure returns without
                // touching SceneDataCenter or calling onFinish.
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                List<Service> services = result.data;
                List<Scene> scenes = new ArrayList<Scene>();
                // Entries that are not Scene instances are dropped. An empty response still calls
                // updateScenes, with an empty list.
                for (Service service : services) {
                    if (service instanceof Scene) {
                        scenes.add((Scene) service);
                    } 
                }
                SceneDataCenter.updateScenes(scenes);

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Builds one Service for each recognised entry of voiceServiceArray, and a null array gives an
     * empty list. Example: entries with scene_type "1" and "5" yield a single Scene, because the
     * "5" entry is ignored.
     */
    public static List<Service> updateServiceByVoiceService(JSONArray voiceServiceArray) {

        List<Service> services = new ArrayList<Service>();
        if (voiceServiceArray != null) {
            for (int i= 0, size =voiceServiceArray.length(); i < size; i++) {
                // The try wraps a single entry, so a missing scene_id, scene_name or scene_type
                // key throws for that entry only. The exception is printed and the loop moves on
                // to the next index.
                try {
                    JSONObject voiceServiceJson = voiceServiceArray.getJSONObject(i);

                    String voiceServiceId = voiceServiceJson.getString("scene_id");
                    String voiceServiceName = voiceServiceJson.getString("scene_name");
                    String voiceServiceType = voiceServiceJson.getString("scene_type");

                    Service service = null;

                    switch (voiceServiceType) {

                        case "1":
                            /*场景*/
                            Scene scene = getSceneById(voiceServiceId);
                            // A scene already found under this id is renamed and reused. Otherwise
                            // a new NormalScene is built that carries only the id and name.
                            if (null != scene) {
                                scene.setName(voiceServiceName);

                            }else {
                                scene = new NormalScene();
                                scene.setName(voiceServiceName);
                                scene.setId(voiceServiceId);
                            }
                            service = scene;
                            break;
                        case "3":
                            // Type "3" follows the same pattern with the original HomeWeather for
                            // the id, falling back to a new HomeWeather.
                            HomeWeather homeWeather = SceneDataCenter.getOriginalHomeWeather(voiceServiceId);
                            if (null != homeWeather) {
                                homeWeather.setName(voiceServiceName);
                            }else {
                                homeWeather = new HomeWeather();
                                homeWeather.setId(voiceServiceId);
                                homeWeather.setName(voiceServiceName);
                            }

                            service = homeWeather;
                            break;

                        case "9":
                            /*布防与撤防*/
                            SecurityService securityService = SecurityDataCenter.getSecurityService();
                            // The single security service is reused only when its id matches the
                            // entry's. Otherwise a new SecurityService is created, whose
                            // constructor sets type "9".
                            if (null != securityService && voiceServiceId.equals(securityService.getId())) {
                                securityService.setName(voiceServiceName);
                                securityService.setId(voiceServiceId);

                            } else {
                                securityService = new SecurityService();
                                securityService.setName(voiceServiceName);
                                securityService.setId(voiceServiceId);
                            }
                            service = securityService;
                            break;

                        // Any other scene_type leaves service null, so the entry is not added.
                        default:
                            break;
                    }

                    if (service != null) {
                        services.add(service);
                    }

                }catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return services;
    }

    /**
     * Saves a new scene together with its trigger time. Only on success is the scene written into
     * SceneDataCenter through updateScene.
     */
    public static void createScene(final Scene scene, final TriggerTime triggerTime, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result = ServiceBiz.saveNewSceneInfo(scene, triggerTime);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }


                SceneDataCenter.updateScene(scene);

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Sends any Service to setService. On success a Scene goes to SceneDataCenter.updateScene, and
     * every other type is cast to HomeWeather and stored with addHomeWeather.
     */
    public static void updateScene(final Service scene, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result = ServiceBiz.setService(scene);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                if (scene instanceof Scene) {
                    SceneDataCenter.updateScene((Scene) scene);
                } else {
                    SceneDataCenter.addHomeWeather((HomeWeather) scene);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * A null or empty id returns at once without touching the callback, so no onSuccess, onError
     * or onFinish ever arrives.
     */
    public static void deleteScene(final String sceneId, final StatusCallback callback) {
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result = ServiceBiz.delService(sceneId);
                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }


                // The local copy is removed only after the server confirms the delete.
                SceneDataCenter.delScene(sceneId);

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Triggers a scene remotely; a successful run changes no local state.
     */
    public static void execute(final Scene scene, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }

                HttpResult result;
                // When isProvider3 holds, the request goes through MultipleHubApi and carries the
                // current user's mobile number; otherwise it goes through SceneBiz.execute.
                if (MultipleHubApi.isProvider3()) {
                    result = MultipleHubApi.sceneControl2(scene, UserManager.getCurrentUser().getMobile());
                } else {
                    result = SceneBiz.execute(scene);
                }

                if (result.isNetworkError()) {
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                    return;
                }

                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

}
