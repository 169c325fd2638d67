/*
 * Pairs each MQTT request command with the command its reply arrives on, and holds further command
 * names as static strings. MqttHelper sends getReq() as the message cmd and listens for the reply
 * on getResp().
 */
package com.velleza.smartrobot.iot;

public enum MqttApi {
    Dev_GetClock_List_Req("Dev_GetClock_List_Req", "Dev_GetClock_List_Rep"),
    Dev_SetClock_List_Req("Dev_SetClock_List_Req", "Dev_SetClock_List_Rep"),
    /**
     * The request and the reply share one command name here.
     */
    xm_trail_cmd("xm_trail_cmd", "xm_trail_cmd"),
    /**
     * The reply is listened for on "TongYong_Cmd_Req", a different name from the request command.
     */
    TongYong_Cmd("TongYong_Cmd", "TongYong_Cmd_Req");

    private String req;
    private String resp;
    /**
     * These names are plain strings, not enum constants, so no reply command is paired with them
     * here.
     */
    public static String COMMAND_Get_Resource = "getResource";
    public static String Electronic_album = "Electronic_album";
    public static String JST_Get_Air_Quality_Msg = "JST_Get_Air_Quality_Msg";
    public static String JST_Get_Health_Msg = "JST_Get_Health_Msg";
    public static String JST_Set_Model_Msg = "JST_Set_Model_Msg";
    public static String REAL_TIME_ACTION = "Real_time_Action";
    public static String SEND_ROBOT_VOICETEXT = "sendRobotVoiceText";
    public static String COMMAND_Trail_Exit = "trail_exit";
    public static String COMMAND_Trail_To_Index = "Trail_To_Index";
    public static String COMMAND_Trail_List_Auto = "Trail_List_Auto"; //自动轨迹
    public static String COMMAND_Trail_List_Timer = "Trail_List_Timer"; //定时轨迹
    public static String COMMAND_Trail_List_Game = "Trail_List_Game"; //游戏轨迹
    public static String COMMAND_Trail_List_Manual = "Trail_List_Manual"; //手动轨迹

    MqttApi(String req, String resp) {
        this.req = req;
        this.resp = resp;
    }

    public String getReq() {
        return req;
    }

    public String getResp() {
        return resp;
    }
}
