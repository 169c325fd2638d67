/*
 * Scene that also carries an optional SOS action and a reverse-control flag, and serializes itself
 * for the server. toJson writes the scene's metadata and an optional list of depended devices,
 * each marked as main or not. It also writes a script holding the reverse flag, every device
 * action's JSON and, when it applies, the SOS action. The script is stored Base64-encoded in a
 * string field.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompatScene extends Scene {

    private static final String TAG = "NormalScene";
    private SosAction sosAction;
    private boolean isReverseOn; //是否开启返控
    private static final long serialVersionUID = 1L;

    public SosAction getSosAction() {
        return sosAction;
    }

    public void setSosAction(SosAction sosAction) {
        this.sosAction = sosAction;
    }

    public boolean isReverseOn() {
        return isReverseOn;
    }

    public void setReverseOn(boolean reverseOn) {
        isReverseOn = reverseOn;
    }

    @Override
    public JSONObject toJson(String username) {
        JSONObject jscene = new JSONObject();
        try {
            jscene.put("mobile", username);
            jscene.put("scene_id", getId());
            jscene.put("scene_name", getName());
            jscene.put("scene_type", "1");
            jscene.put("scene_logo", getLogo());
            jscene.put("template_type", getTemplateType());
            jscene.put("scene_status", isStatusOn() ? 1 : 0);
            jscene.put("is_default", isDefault() ? 1 : 0);
            jscene.put("exec_mode", getExecMode());
            jscene.put("notify_url", getNotifyUrl());
            // 依赖设备组
            if (!getDeviceIds().isEmpty()) {
                JSONArray jdependDevList = new JSONArray();
                for (String id : getDeviceIds()) {
                    JSONObject jdev = new JSONObject();
                    jdev.put("dev_id", id);
                    if (id.equals(getMainDeviceId())) {
                        jdev.put("main_flag", "1");
                    } else {
                        jdev.put("main_flag", "0");
                    }
                    jdependDevList.put(jdev);
                }
                jscene.put("depend_dev_list", jdependDevList);
            }
            // JSON场景脚本
            JSONObject jsceneScript = new JSONObject();
            jsceneScript.put("reverse", isReverseOn() ? 1 : 0);
            JSONArray jactionsList = new JSONArray();
            for (Action act : getDevActions()) {
                jactionsList.put(act.toJson());
            }
            int actionCount = getDevActions().size();
            // The SOS action is counted and sent only when ActionUtil finds at least one mobile in
            // its content. For example, three device actions plus such an SOS action give
            // action_count 4.
            if (getSosAction() != null && !ActionUtil.getSosActionMobiles(getSosAction().getCmdContent()).isEmpty()) {
                actionCount++;
                jactionsList.put(getSosAction().toJson());
            }
            jsceneScript.put("action_count", actionCount);
            jsceneScript.put("actions", jactionsList);
            // The script goes in as Base64 text rather than a nested object, so readers must
            // decode it before parsing.
            jscene.put("scene_script", Base64Util.encode(jsceneScript.toString()));
        } catch (Exception e) {
            AppLog.error(TAG, e);
            // Any failure, including one from an action's toJson or the encoder, makes the result
            // null, so callers must check for null.
            jscene = null;
        }
        return jscene;
    }
}
