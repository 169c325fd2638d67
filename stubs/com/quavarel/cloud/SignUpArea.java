// Accounts in the cloud stand-in: the SMS codes "sent" to a phone (kept per phone, as the phone would show them) for
// signing up (app/v2/svc_user_reg.php send.verf_code, 5109 for a registered phone) and for a password reset
// (user_control.php verify_code.get, 5101 for a phone with no account); sign-up (user.reg: the account with a home of
// its own; 5109 registered, 5106 wrong code) and the reset (user_pwd.reset: the new password).
package com.quavarel.cloud;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpArea implements SmartHomeCloud.Area {

    static final int RET_USER_NOT_EXIST = 5101;
    private static final int RET_CODE_ERROR = 5106;
    private static final int RET_REGISTERED = 5109;
    private static final Map<SmartHomeCloud, SignUpArea> AREAS = new WeakHashMap<>();

    private final Map<String, SmartHomeCloud.User> users;
    /** phone -> the last SMS code sent to it */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Random random = new Random();
    private final AtomicInteger ids = new AtomicInteger(10100);

    SignUpArea(SmartHomeCloud cloud, Map<String, SmartHomeCloud.User> users) {
        this.users = users;
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public static String smsCode(SmartHomeCloud cloud, String mobile) {
        synchronized (AREAS) {
            return AREAS.get(cloud).smsCodes.get(mobile);
        }
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        String mobile = query.get("MOBILE");
        if (event.equals("app/v2/svc_user_reg.php send.verf_code")) {
            return users.containsKey(mobile) ? SmartHomeCloud.result(RET_REGISTERED, "registered") : send(mobile);
        } else if (event.equals("user_control.php verify_code.get")) {
            return users.containsKey(mobile) ? send(mobile) : SmartHomeCloud.result(RET_USER_NOT_EXIST, "user does not exist");
        } else if (event.equals("app/v2/svc_user_reg.php user.reg")) {
            if (users.containsKey(mobile)) {
                return SmartHomeCloud.result(RET_REGISTERED, "registered");
            }
            if (body == null || !smsCodes.remove(mobile, body.optString("verf_code"))) {
                return SmartHomeCloud.result(RET_CODE_ERROR, "wrong code");
            }
            String userId = String.valueOf(ids.incrementAndGet());
            users.put(mobile, new SmartHomeCloud.User(mobile, body.getString("password"), userId, mobile,
                    new SmartHomeCloud.Home("2" + userId, "Home")));
            return SmartHomeCloud.result(0, "ok");
        } else if (event.equals("user_control.php user_pwd.reset")) {
            SmartHomeCloud.User account = users.get(mobile);
            if (account == null) {
                return SmartHomeCloud.result(RET_USER_NOT_EXIST, "user does not exist");
            }
            if (body == null || !smsCodes.remove(mobile, body.optString("verify_code"))) {
                return SmartHomeCloud.result(RET_CODE_ERROR, "wrong code");
            }
            account.passwordMd5 = body.getString("new_pwd");
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    private JSONObject send(String mobile) {
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return SmartHomeCloud.result(0, "ok");
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }
}
