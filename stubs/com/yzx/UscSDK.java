// Plain stand-in for the UCS (UCPaaS) IM demo's REST helper UscSDK (demo module, not served).
// The real one registers and looks up UCS client accounts on the UCPaaS REST server. This build has no
// such server: a lookup finds no client, and a registration answers with a failed response
// ({"resp":{"respCode":"-1","respDesc":...}}; "000000" would mean registered).
package com.yzx;

import com.yzx.im_demo.userdata.UcsClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class UscSDK {
    public static final String RESP_SUCCESS = "000000";
    // stand-in's own code: no UCS REST server
    public static final String RESP_NO_SERVER = "-1";

    private UscSDK() {
    }

    // Registers a UCS client account (userId, display name, mobile number).
    public static JSONObject createClient(String userId, String friendlyName, String mobile) {
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("respCode", RESP_NO_SERVER);
        resp.put("respDesc", "no UCS REST server in this build; client " + userId + " not created");
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("resp", new JSONObject(resp));
        return new JSONObject(body);
    }

    // Looks up a registered UCS client; null when there is none.
    public static UcsClient getUcsClientUser(String userId) {
        return null;
    }
}
