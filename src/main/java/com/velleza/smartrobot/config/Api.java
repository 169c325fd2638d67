/*
 * Lists remote API method names as enum constants, each tagged with two flags: whether it belongs
 * to the robot service and whether a login is needed before calling it. A static initializer
 * collects both flags into sets of constant names once the class loads. The two static lookups
 * then answer by plain string name, so callers can pass the API name they send in a request path.
 */
package com.velleza.smartrobot.config;

import java.util.HashSet;

public enum Api {
    UpdateUserInfo(false),
    Login_V2(false),
    SaveAndroidToken(false),
    SHX520_009B(false),
    SHX520_009C(false),
    SHX5200SetAlarmclock_V2(false),
    SHX520Getalarmclock(false),
    Search_Robot_Dog(false),
    SHX520_Send_Device_Command(false),
    GetDeviceList(false),
    GetMobileDevicAndLocation(false),
    UpdateDeviceName(false),
    SHX520_007E(false),
    getMobileImagebyName(false),
    UpdatePassword(false),
    GetDeviceDetial(false),
    SHX520SetManyPhoneConfig(false),
    SHX520_Send_Device_Command_V2(false),
    SHX_Get_Device_CommandData(false),
    SaveFeedBack_V2(false),
    SHX520GetPhoneBook_V2(false),
    SHX520SetPhoneBook_V2(false),
    SHX520GetClassInfo(false),
    SHX520SetClassInfo(false),


    R_AddActionLibs_V1(true),
    R_BindDevice_V3(true),
    R_CheckPC_ClientFile(true),
    R_DeleteActionLibs_V1(true),
    R_DownLoad(true),
    R_GetActionLib_Types_V1(true),
    R_GetActionLibs_V1(true),
    R_GetBindDevicesByLoginName_V1(true),
    R_GetBindUsersBySerialnumber_V1(true),
    R_Get_MaxAndMin(true),
    R_UnBindDevice_V1(true),
    R_UpdateBindDeviceEnable_V1(true),
    R_loginOut_V2(true),

    /**
     * A second constructor argument of false marks an API as callable without login. Only these
     * and Kaoqin_Login_V1 land in the no-login set.
     */
    R_loginUser_V2(true, false),
    R_registerUser_V1(true, false),
    R_FindPwdByLoginName_V2(true, false),
    R_FindPwdByLoginName_Tel_V3(true, false),
    R_VailEmail_V2(true, false),
    R_VailTel_V2(true, false),
    Get_Device_Use_Statistic_Report(false),
    /**
     * Passing true here matches the default, so this constant behaves like the one-argument form.
     */
    GetDevice_Use_Statistic(false, true),
    R_SearchActionLibs_V3(true),
    R_SearchActionLibs_V1(true),
    R_ActionLibs_dianzan(true),
    R_Get_Robot_DZ_Comment_V1(true),
    R_GetBindDevicesByLoginName_V3(true),
    R_Add_Robot_DZ_Comment_V1(true),

    Kaoqin_List(true),
    Kaoqin_TJ(true),
    Kaoqin_Setting(true),
    KaoqinStudentInfo(true),
    GetDepartmentGroup(true),
    Kaoqin_Login_V1(true, false),
    GetUrl(false);

    private static final HashSet<String> RobotServiceApis;
    private static HashSet<String> NoNeedLoginedApiSet;
    /**
     * Starts as true, so only the two-argument constructor can exempt an API from login.
     */
    private boolean isNeedLoginBeforeCalled = true;
    private boolean isRobotService;

    Api(boolean isRobotService) {
        this.isRobotService = isRobotService;
    }

    Api(boolean isRobotService, boolean isNeedLoginBeforeCalled) {
        this.isRobotService = isRobotService;
        this.isNeedLoginBeforeCalled = isNeedLoginBeforeCalled;
    }

    static {
        // Enum constants are built before this static block runs, so values() already holds every
        // constant and its flags when the sets are filled.
        RobotServiceApis = new HashSet<>();
        NoNeedLoginedApiSet = new HashSet<>();
        if (Api.values() != null) {
            for (Api api : Api.values()) {
                if (api.isRobotService) {
                    RobotServiceApis.add(api.name());
                }
                if (!api.isNeedLoginBeforeCalled) {
                    NoNeedLoginedApiSet.add(api.name());
                }
            }
        }
    }

    /**
     * The match is exact and case-sensitive against name(). Any unknown string is not in the set,
     * so it returns true and is treated as needing login.
     */
    public static boolean checkIfNeedLoginBeforeCallThisApi(String api) {
        return !NoNeedLoginedApiSet.contains(api);
    }

    /**
     * Unknown or differently cased names return false.
     */
    public static boolean isRobotService(String api) {
        return RobotServiceApis.contains(api);
    }
}
