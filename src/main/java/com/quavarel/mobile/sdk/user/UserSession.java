/*
 * Holds the process-wide session state in static fields: one UserInfo for the current user, one
 * UserDetail of cached device entries, and two public lists. Writers lock on the UserInfo or
 * UserDetail object and copy new data into it rather than replacing it. None of the shown code
 * reassigns these fields, so the lock object stays the same, and readers receive a clone or copy
 * made under that same lock.
 */
package com.quavarel.mobile.sdk.user;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>描述</strong> 用户信息和联系人信息的维护.
 * <p/>
 */
public class UserSession {

    private static UserInfo userInfo = new UserInfo();
    private static UserDetail contactCache = new UserDetail();

    public static List<Object> objectList = new ArrayList<Object>();

    /**
     * Edited in place by the udr_sync helpers in UserPushInit.
     */
    public static List<UserControlDev> userControlDevs = new ArrayList<>();

    /**
     * 设置当前登录用户的详细信息.
     * <p/>
     *
     * @param newUser 新的用户信息
     */
    public static void setUserInfo(UserInfo newUser) {
        synchronized (userInfo) {
            userInfo.copyFrom(newUser);
        }
    }

    /**
     * 设置当前是否登录.
     * <p/>
     *
     * @param isLogined 是否登录
     */
    static void setLogined(boolean isLogined) {
        userInfo.setLogined(isLogined);
    }

    /**
     * 获取当前登录用户的详细信息.
     * <p/>
     *
     * @return 当前登录用户的详细信息
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo1;
        synchronized (userInfo) {
            userInfo1 = userInfo.clone();
        }
        return userInfo1;
    }


    /**
     * 更新联系人的名字.
     * <p/>
     *
     * @param contactTel  联系人电话号码
     * @param contactName 新名字
     */
    public static void updateContact(String contactTel, String contactName, String devServiceId, int taskType, int devType, int channelType) {
        // The user's name is replaced only when contactTel equals the current user id and the new
        // name differs from the stored one.
        if (userInfo.getUserId().equals(contactTel) && !userInfo.getName().equals(contactName)) {
            synchronized (userInfo) {
                userInfo.setName(contactName);
            }
        }
        synchronized (contactCache) {
            List<UserDeviceEntry> contacts = contactCache.getDevices();
            // Every entry whose remark equals contactTel is updated, not just the first, and the
            // list is set back on the cache afterwards while the lock is still held.
            for (UserDeviceEntry entry : contacts) {
                if (entry.getRemark().equals(contactTel)) {
                    entry.setDeviceName(contactName);
                    entry.setDeviceType(devServiceId);
                    entry.setDeviceId(taskType);
                    entry.setSortOrder(devType);
                    entry.setChannelId(channelType);
                }
            }
            contactCache.setDevices(contacts);
        }
    }

    /**
     * 更新当前登录用户头像.
     * <p/>
     *
     * @param headIconUrl 头像路径
     */
    public static void setHeadIconUrl(String headIconUrl) {
        synchronized (userInfo) {
            userInfo.setHeadIconUrl(headIconUrl);
        }
    }

    /**
     * 更新当前登录用户的sessionId.
     * <p/>
     *
     * @param sessionId 登录sessionId
     */
    public static void setSessionId(String sessionId) {
        synchronized (userInfo) {
            userInfo.setSessionId(sessionId);
        }
    }

    /**
     * 更新联系人缓存.
     * <p/>
     *
     * @param userDetail 联系人详细信息
     */
    public static void setContactCache(UserDetail userDetail) {
        synchronized (contactCache) {
            contactCache.copyFrom(userDetail);
        }
    }

    /**
     * 获取联系人缓存信息.
     * <p/>
     *
     * @return 联系人缓存信息
     */
    public static UserDetail getContactCache() {
        UserDetail userDetail;
        synchronized (contactCache) {
            userDetail = contactCache.copy();
        }
        return userDetail;
    }

    /**
     * 根据当前联系人电话号码查找特定的手机号码.
     * <p/>
     *
     * @param relatedTel 联系人电话号码
     * @return 联系人详细信息
     */
    public static UserDeviceEntry findContact(String relatedTel) {
        List<UserDeviceEntry> contacts = contactCache.getDevices();
        // Returns the first entry whose remark equals relatedTel, or null if none does; getRemark
        // must not return null for any entry, or equals throws NullPointerException.
        for (UserDeviceEntry entry : contacts) {
            if (entry.getRemark().equals(relatedTel)) {
                return entry;
            }
        }
        return null;
    }
}
