// Plain stand-in for the UCS (UCPaaS) IM demo's UserInfo (demo module, not served).
// A UCS user of this device: account (UCS user id), display name, login status (1 = logged in),
// default-login flag (1 = log in automatically) and the login token stored with it.
package com.yzx.db.domain;

public class UserInfo {
    private final String account;
    private final String name;
    private final int loginStatus;
    private final int defaultLogin;
    private String token;

    public UserInfo(String account, String name, int loginStatus, int defaultLogin) {
        this.account = account;
        this.name = name;
        this.loginStatus = loginStatus;
        this.defaultLogin = defaultLogin;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public int getDefaultLogin() {
        return defaultLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
