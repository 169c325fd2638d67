package com.quavarel.mobile.sdk.user;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康设备与家庭成员关联关系的缓存
 */
public class HealthUserCache {

    /** 当前家庭所有健康设备通道与成员的关联 */
    public static List<UserControlDev> relationList = new ArrayList<UserControlDev>();

    /**
     * 访问健康设备绑定服务使用的token, 即当前用户的会话ID
     */
    public static String getToken() {
        return UserManager.getCurrentUser().getSessionId();
    }
}
