// Plain stand-in for the UCS (UCPaaS) IM demo's REST helper UscSDK (demo module, not served).
// The real one registers and looks up UCS client accounts on the UCPaaS REST server. This build has no
// such server: the accounts it registers are kept in this process, each with a login token that the
// UCSManager stand-in signs in with ({"resp":{"respCode":"000000","client":{...}}} means registered).
package com.yzx;

import com.yzx.im_demo.userdata.UcsClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UscSDK {
    public static final String RESP_SUCCESS = "000000";

    private static final Map<String, UcsClient> CLIENTS = new ConcurrentHashMap<String, UcsClient>();

    private UscSDK() {
    }

    // Registers a UCS client account (userId, display name, mobile number).
    public static JSONObject createClient(String userId, String friendlyName, String mobile) {
        UcsClient client = new UcsClient();
        client.userId = userId;
        client.friendlyName = friendlyName;
        client.loginToken = UUID.randomUUID().toString();
        CLIENTS.put(userId, client);
        Map<String, Object> created = new HashMap<String, Object>();
        created.put("userId", client.userId);
        created.put("friendlyName", client.friendlyName);
        created.put("loginToken", client.loginToken);
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("respCode", RESP_SUCCESS);
        resp.put("client", new JSONObject(created));
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("resp", new JSONObject(resp));
        return new JSONObject(body);
    }

    // Looks up a registered UCS client; null when there is none.
    public static UcsClient getUcsClientUser(String userId) {
        return CLIENTS.get(userId);
    }

    // The registered client a login token belongs to; null for none (the stand-in UCSManager signs in with it).
    public static UcsClient clientOfToken(String token) {
        for (UcsClient client : CLIENTS.values()) {
            if (client.loginToken.equals(token)) {
                return client;
            }
        }
        return null;
    }
}
