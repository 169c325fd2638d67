/*
 * Action that stores SOS mobile numbers as JSON in its command content, as a user_count plus a
 * user_list of objects that each hold one mobile. setSosMobiles writes that content and
 * getSosMobiles reads it back. getDescription joins the numbers, and toJson emits the action's
 * entry for a scene script.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosAction extends Action {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "SosAction";

    protected SosAction(String deviceId, DeviceType deviceType, String deviceAddr, String cmd, String cmdType, String cmdContent, int index, int productCode) {
        super(deviceId, deviceType, deviceAddr, cmd, cmdType, cmdContent, index, productCode);
    }

    /**
     * Builds an action with an empty device id and address, a null device type, command sos, type
     * mobile and index 0. It throws IllegalArgumentException for a null or empty list.
     */
    public SosAction(List<String> mobiles) {
        super("", null, "", "sos", "mobile", "", 0, 0);
        setSosMobiles(mobiles);
    }

    public void setSosMobiles(List<String> mobiles) {
        // Rejects a null or empty list, so any content written by this method names at least one
        // number.
        if(mobiles == null || mobiles.isEmpty()) {
            throw new IllegalArgumentException("At least one mobile number needed.");
        }
        String cmdContent = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for(String mobile : mobiles) {
                JSONObject mobileJson = new JSONObject();
                mobileJson.put("mobile", mobile);
                jsonArray.put(mobileJson);
            }
            // For example, two numbers give user_count 2 and a user_list of two objects, each
            // holding one mobile.
            jsonObject.put("user_count", mobiles.size());
            jsonObject.put("user_list", jsonArray);
            cmdContent = jsonObject.toString();
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
        }
        // If building the JSON fails, the error is logged and the content is set to the empty
        // string.
        setCmdContent(cmdContent);
    }

    public List<String> getSosMobiles() {
        String cmdContent = getCmdContent();
        List<String> mobiles = new ArrayList<String>();
        // Empty content yields an empty list. Malformed content yields whatever numbers were read
        // before the JSON error, and the error is logged.
        if(TextUtils.isEmpty(cmdContent)) {
            return mobiles;
        }
        try {
            JSONObject json = new JSONObject(cmdContent);
            JSONArray array =json.getJSONArray("user_list");
            int count = array.length();
            for(int i = 0; i<count; ++i) {
                JSONObject obj = array.getJSONObject(i);
                mobiles.add(obj.getString("mobile"));
            }
        } catch (JSONException ex) {
            AppLog.error(TAG, ex);
        }
        return mobiles;
    }

    @Override
    public String getDescription() {
        List<String> mobiles = getSosMobiles();
        StringBuilder sb = new StringBuilder();
        for(String mobile : mobiles) {
            sb.append(mobile);
            sb.append(',');
        }
        // For example, mobiles a and b give "a,b" with the trailing comma cut off. With no
        // numbers, the localised none text is shown.
        if(sb.length() > 0) {
            return sb.subSequence(0, sb.length()-1).toString();
        } else {
            return ResourceHelper.getString2(R.string.cy_none);
        }
    }

    @Override
    protected JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // dev_type is the fixed value 20002 rather than the action's device type, which is
            // null for list-built actions. ckey is always written as 0.
            jsonObject.put("dev_type", 20002);
            jsonObject.put("dev_id", getDeviceId());
            jsonObject.put("addr", getDeviceAddr());
            jsonObject.put("product_code", getProductCode());
            jsonObject.put("cmd_type", getCmdType());
            jsonObject.put("cmd", getCmd());
            jsonObject.put("cmd_content", getCmdContent());
            jsonObject.put("index", getIndex());
            jsonObject.put("ckey", 0);
        } catch (JSONException ex) {
            AppLog.error(TAG, ex);
        }
        return jsonObject;
    }
}
