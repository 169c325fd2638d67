// Plain stand-in for the UCS (UCPaaS) IM demo's UcsClient (demo module, not served).
// A UCS client account as the REST server returns it ("client" object); fields are read by JSON mapping.
package com.yzx.im_demo.userdata;

public class UcsClient {
    public String userId;
    public String friendlyName;
    public String loginToken;

    public UcsClient() {
    }

    // Whether this client is the one mapped from the given robot-app account.
    public boolean isMappedRobotAccount(String account) {
        return account != null && convertRobotAccountToUserId(account).equals(userId);
    }

    // UCS user id for a robot-app account: the account with characters other than letters, digits
    // and '_' replaced by '_'.
    public static String convertRobotAccountToUserId(String account) {
        return account.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
