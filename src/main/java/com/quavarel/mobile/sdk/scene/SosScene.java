/*
 * Models a scene of template type 2 that adds one SOS action to its ordinary device actions, and
 * turns it into two JSON shapes. toJson builds a request body whose action script is
 * Base64-encoded. toSerializableJson extends the parent's stored form with the SOS action.
 * copyFrom fills the scene from a CompatScene, SOS action included. The SOS action joins the
 * script only when ActionUtil finds mobile numbers in its command content.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.Base64Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SosScene extends Scene {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "SOSScene";

    private SosAction sosAction;

    public SosScene() {
        // The template type is fixed here; toJson sends it as template_type.
        setTemplateType(2);
    }

    public SosAction getSosAction() {
        return sosAction;
    }

    public void setSosAction(SosAction sosAction) {
        this.sosAction = sosAction;
    }

    /**
     * Takes the CompatScene values field by field, carrying the SOS action over too.
     */
    protected void copyFrom(CompatScene scene) {
        setId(scene.getId());
        setName(scene.getName());
        setType(scene.getType());
        setLogo(scene.getLogo());
        setStatus(scene.isStatusOn());
        setIsDefault(scene.isDefault());
        setExecMode(scene.getExecMode());
        setNotifyUrl(scene.getNotifyUrl());

        setDeviceIds(scene.getDeviceIds());
        setMainDeviceId(scene.getMainDeviceId());
        setDevActions(scene.getDevActions());
        setSosAction(scene.getSosAction());
    }

    @Override
    public JSONObject toJson(String mobile) {
        JSONObject jObj = new JSONObject();
        try {
            //1. basic info
            jObj.put("mobile", mobile);
            jObj.put("scene_id", getId());
            jObj.put("scene_name", getName());
            // scene_type is always sent as "1", whatever getType() holds.
            jObj.put("scene_type", "1");
            jObj.put("scene_logo", getLogo());
            jObj.put("template_type", getTemplateType());
            jObj.put("scene_status", isStatusOn() ? 1 : 0);
            jObj.put("is_default", isDefault() ? 1 : 0);
            jObj.put("exec_mode", getExecMode());
            jObj.put("notify_url", getNotifyUrl());

            //2. depend devices
            if(!getDeviceIds().isEmpty()) {
                JSONArray depDevJArray = new JSONArray();
                for(String deviceId : getDeviceIds()) {
                    JSONObject depDevJObj = new JSONObject();
                    depDevJObj.put("dev_id", deviceId);
                    // With ids [a, b] and main id b, a gets "0" and b gets "1"; if the main id
                    // matches no entry, every device gets "0".
                    if(deviceId.equals(getMainDeviceId())) {
                        depDevJObj.put("main_flag", "1");
                    } else {
                        depDevJObj.put("main_flag", "0");
                    }
                    depDevJArray.put(depDevJObj);
                }
                jObj.put("depend_dev_list", depDevJArray);
            }

            //3. device script
            JSONObject jDevScriptObj = new JSONObject();
            jDevScriptObj.put("reverse", 0);

            JSONArray jActionArray = new JSONArray();
            for(Action action : getDevActions()) {
                jActionArray.put(action.toJson());
            }
            // The count starts at the number of device actions and grows by one only when the SOS
            // action is appended, so it matches the array length: three device actions plus an SOS
            // action with numbers gives 4.
            int actionCount = getDevActions().size();
            // Append the SOS action when it has mobile numbers
            List<String> sosMs = ActionUtil.getSosActionMobiles(getSosAction() == null ? null : getSosAction().getCmdContent());
            if(!sosMs.isEmpty()) {
                ++actionCount;
                jActionArray.put(getSosAction().toJson());
            }
            jDevScriptObj.put("action_count", actionCount);
            jDevScriptObj.put("actions", jActionArray);

            // The script object is turned into a string and then Base64-encoded before it goes
            // into scene_script.
            jObj.put("scene_script", Base64Util.encode(jDevScriptObj.toString()));
        } catch(Exception ex) {
            AppLog.error(TAG, ex);
            // Any failure returns null rather than a half-built object, so callers must check for
            // null.
            jObj = null;
        }
        return jObj;
    }

    @Override
    public JSONObject toSerializableJson() {
        JSONObject json = super.toSerializableJson();
        try {
            // The SOS action is stored under "sosAction" only when set; if that step fails, the
            // parent's JSON is still returned.
            if(sosAction != null) {
                JSONObject actionJson = sosAction.toJson();
                json.put("sosAction", actionJson);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }
}
