// Stand-in for the robot cloud's accounts and binds (part of the robot cloud server): log-in, SMS codes (the codes
// "sent" are kept per phone, as the phone would show them), registration, password recovery by SMS code or
// e-mail (the mails "sent" are kept), profile and password changes, account cancellation, and the robots bound
// to each account (binding, unbinding, and the main guardian authorizing the robot's other users), online while
// connected to the broker.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class AccountArea implements RobotCloud.Area {

    /** Device type of the Mandi robot (VellezaConfig.SupportDeivceType.SmartRobot_Mandi). */
    public static final int MANDI_TYPE = 22;

    public static class Account {
        public String loginName, password, phone, email, nickName, address = "", sex = "", birthday = "", contactPerson = "";
        public int countryCode = 86;
    }

    public static class Bind {
        public String loginName, serialNumber;
        public boolean isMain, isEnable;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** serial number -> robot name */
    public final Map<String, String> robots = new LinkedHashMap<String, String>();
    public final List<Bind> binds = new ArrayList<Bind>();
    /** phone -> the last SMS code sent to it */
    public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** e-mail address -> the last mail sent to it */
    public final Map<String, String> mails = new LinkedHashMap<String, String>();
    private final Random random = new Random();
    /** Whether the robot with this serial number is connected to the robots' broker (none unless told). */
    public Predicate<String> online = serialNumber -> false;

    public AccountArea() {
        seed();
    }

    /** The seeded accounts: the owner, bound (as main guardian) to the seeded robot, and the kindergarten's, its authorized user. */
    public synchronized void seed() {
        accounts.clear();
        robots.clear();
        binds.clear();
        smsCodes.clear();
        mails.clear();
        Account account = new Account();
        account.loginName = RobotCloud.LOGIN_NAME;
        account.password = RobotCloud.PASSWORD;
        account.phone = RobotCloud.LOGIN_NAME;
        account.email = "owner@example.com";
        account.nickName = "Owner";
        accounts.put(account.loginName, account);
        robots.put(RobotCloud.ROBOT_SERIAL, "Mandi");
        Bind bind = new Bind();
        bind.loginName = account.loginName;
        bind.serialNumber = RobotCloud.ROBOT_SERIAL;
        bind.isMain = true;
        bind.isEnable = true;
        binds.add(bind);
        Account kindergarten = new Account();
        kindergarten.loginName = kindergarten.phone = AttendanceArea.KINDERGARTEN;
        kindergarten.password = RobotCloud.PASSWORD;
        kindergarten.email = kindergarten.nickName = "";
        accounts.put(kindergarten.loginName, kindergarten);
        Bind kindergartenBind = new Bind();
        kindergartenBind.loginName = kindergarten.loginName;
        kindergartenBind.serialNumber = RobotCloud.ROBOT_SERIAL;
        kindergartenBind.isEnable = true;
        binds.add(kindergartenBind);
    }

    @Override
    public synchronized Object serve(String service, String api, JSONObject params) throws Exception {
        switch (api) {
            case "Kaoqin_Login_V1":
            case "R_loginUser_V2":
                return login(params.optString("LoginName"), params.optString("PassWord"));
            case "R_VailTel_V2":
                return sendSmsCode(params.optString("Tel"));
            case "R_registerUser_V1":
                return register(params.getJSONObject("P"));
            case "R_FindPwdByLoginName_Tel_V3":
                return resetPasswordByPhone(params.optString("_id"), params.optString("Tel"), params.optString("telCode"), params.optString("newpassword"));
            case "R_FindPwdByLoginName_V2":
                return mailPassword(params.optString("_id"));
            case "UpdateUserInfo":
                return updateUserInfo(params);
            case "UpdatePassword":
                return updatePassword(params.optString("LoginName"), params.optString("old_pwd"), params.optString("new_pwd"));
            case "R_loginOut_V2":
                return cancelAccount(params.optString("LoginName"));
            case "R_GetBindDevicesByLoginName_V3":
                return bindsOf(params.optString("LoginName"));
            case "R_GetBindUsersBySerialnumber_V1":
                return usersOf(params.optString("Serialnumber"));
            case "R_BindDevice_V3":
                return bindRobot(params.optString("LoginName"), params.optString("Serialnumber"));
            case "R_UnBindDevice_V1":
                return unbindRobot(params.optString("LoginName"), params.optString("Serialnumber"));
            case "R_UpdateBindDeviceEnable_V1":
                return enable(params.optString("LoginName"), params.optString("Serialnumber"), params.optBoolean("IsEnable"));
            default:
                return null;
        }
    }

    public synchronized Account find(String nameOrPhone) {
        Account account = accounts.get(nameOrPhone);
        if (account == null) {
            for (Account a : accounts.values()) {
                if (nameOrPhone.equals(a.phone)) {
                    return a;
                }
            }
        }
        return account;
    }

    /** The user's profile, "" when the name or password is wrong. */
    private Object login(String loginName, String password) throws Exception {
        Account account = find(loginName);
        if (account == null || !account.password.equals(password)) {
            return "";
        }
        return new JSONObject().put("LoginName", account.loginName).put("NickName", account.nickName)
                .put("Phone", account.phone).put("CountryCode", account.countryCode == 86 ? 0 : account.countryCode)
                .put("Email", account.email).put("Sex", account.sex).put("Birthday", account.birthday)
                .put("JiGuangId", account.loginName).toString();
    }

    /** The SMS gateway's answer: Code "OK" when the number is a phone number. */
    private Object sendSmsCode(String tel) throws Exception {
        if (!tel.matches("[1-9][0-9]{5,}")) {
            return new JSONObject().put("Code", "isv.MOBILE_NUMBER_ILLEGAL").put("Message", "invalid phone number " + tel).toString();
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        return new JSONObject().put("Code", "OK").put("Message", "OK").toString();
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    /** "0,<name>" registered; "2,..." the name is taken; "6,..." wrong SMS code. */
    private Object register(JSONObject p) {
        String loginName = p.optString("_id");
        String phone = p.optString("TelMo");
        if (find(loginName) != null || find(phone) != null) {
            return "2,account exists";
        }
        if (!codeMatches(phone, p.optString("Tel_Code"))) {
            return "6,wrong code";
        }
        smsCodes.remove(phone);
        Account account = new Account();
        account.loginName = loginName;
        account.phone = phone;
        account.password = p.optString("Pwd");
        account.nickName = p.optString("NickName");
        account.email = p.optString("Email");
        account.address = p.optString("Address");
        account.countryCode = p.optInt("CountryCode", 86);
        accounts.put(loginName, account);
        return "0," + loginName;
    }

    /** 0 done; 1 no such account (by name, or by phone when no name is given); 3 wrong code; 4 the phone is not the account's. */
    private Object resetPasswordByPhone(String loginName, String phone, String code, String newPassword) {
        Account account = find(loginName.isEmpty() ? phone : loginName);
        if (account == null) {
            return "1";
        }
        if (!phone.equals(account.phone)) {
            return "4";
        }
        if (!codeMatches(phone, code)) {
            return "3";
        }
        smsCodes.remove(phone);
        account.password = newPassword;
        return "0";
    }

    /** 1 no such account; 2 the account has no e-mail; 3 the password was mailed. */
    private Object mailPassword(String loginName) {
        Account account = find(loginName);
        if (account == null) {
            return "1";
        }
        if (account.email == null || account.email.isEmpty()) {
            return "2";
        }
        mails.put(account.email, "Password of " + account.loginName + ": " + account.password);
        return "3";
    }

    private Object updateUserInfo(JSONObject params) {
        Account account = find(params.optString("LoginName"));
        if (account == null) {
            return "";
        }
        account.nickName = params.optString("Username");
        account.address = params.optString("Address");
        account.phone = params.optString("Phone");
        account.contactPerson = params.optString("ContactPerson");
        account.sex = params.optString("Sex");
        account.birthday = params.optString("Birthday");
        return "修改成功";
    }

    private Object updatePassword(String loginName, String oldPassword, String newPassword) {
        Account account = find(loginName);
        if (account == null || !account.password.equals(oldPassword)) {
            return "原密码错误";
        }
        account.password = newPassword;
        return "修改成功";
    }

    /** Removes the account unless robots are bound to it. */
    private Object cancelAccount(String loginName) {
        Account account = find(loginName);
        if (account == null) {
            return "账号不存在";
        }
        for (Bind bind : binds) {
            if (bind.loginName.equals(account.loginName)) {
                return "有其他设备存在，不能注销";
            }
        }
        accounts.remove(account.loginName);
        return "操作完成";
    }

    public synchronized Bind findBind(String loginName, String serialNumber) {
        for (Bind bind : binds) {
            if (bind.loginName.equals(loginName) && bind.serialNumber.equals(serialNumber)) {
                return bind;
            }
        }
        return null;
    }

    /** Binds a robot: its first user becomes its main guardian, a later one waits to be authorized.
     *  "1" bound; "0" no such robot or account; "4" bound already. */
    private Object bindRobot(String loginName, String serialNumber) {
        if (!robots.containsKey(serialNumber) || find(loginName) == null) {
            return "0";
        }
        if (findBind(loginName, serialNumber) != null) {
            return "4";
        }
        Bind bind = new Bind();
        bind.loginName = loginName;
        bind.serialNumber = serialNumber;
        bind.isMain = usersOf(serialNumber).equals("[]");
        bind.isEnable = bind.isMain;
        binds.add(bind);
        return "1";
    }

    /** "1" unbound; "0" no such bind. */
    private Object unbindRobot(String loginName, String serialNumber) {
        return binds.remove(findBind(loginName, serialNumber)) ? "1" : "0";
    }

    /** "4" done; "0" no such bind. */
    private Object enable(String loginName, String serialNumber, boolean isEnable) {
        Bind bind = findBind(loginName, serialNumber);
        if (bind == null) {
            return "0";
        }
        bind.isEnable = isEnable;
        return "4";
    }

    private Object usersOf(String serialNumber) {
        JSONArray list = new JSONArray();
        for (Bind bind : binds) {
            if (bind.serialNumber.equals(serialNumber)) {
                list.put(row(bind));
            }
        }
        return list.toString();
    }

    private Object bindsOf(String loginName) throws Exception {
        JSONArray list = new JSONArray();
        for (Bind bind : binds) {
            if (bind.loginName.equals(loginName) && robots.containsKey(bind.serialNumber)) {
                list.put(row(bind));
            }
        }
        return list.toString();
    }

    private JSONObject row(Bind bind) {
        try {
            JSONObject dev = new JSONObject().put("SerialNumber", bind.serialNumber)
                    .put("DeviceName", robots.get(bind.serialNumber)).put("DeviceTypeID", MANDI_TYPE)
                    .put("SHX520Device_Config", new JSONObject().put("IM_Type", 0))
                    .put("LastLocation", new JSONObject().put("IsOnline", online.test(bind.serialNumber)));
            return new JSONObject().put("LoginName", bind.loginName).put("Serialnumber", bind.serialNumber)
                    .put("IsMain", bind.isMain).put("IsEnable", bind.isEnable).put("Dev", dev);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
