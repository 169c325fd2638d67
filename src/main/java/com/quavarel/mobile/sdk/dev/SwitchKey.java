/*
 * Holds one named channel of a multi-channel switch and keeps those names in step with the server
 * and with push messages. Renaming posts to the multi-switch service on a background thread and
 * updates the local name only after the server accepts it. Querying fetches every channel of a
 * device, pads missing channels with default names for wireless panels and touch switches, sorts
 * by channel and stores the array on the device. Push messages merge a single change through
 * updateSwitchKeys. Callbacks get onSuccess when work starts, then either onError or onFinish.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchKey implements Serializable {
    private static final String TAG = "SwitchKey";
    /**
     * Channel number as reported by the server; sorting and merging compare keys by this value
     * alone.
     */
    public int channel;
    public String name;
    public boolean switchStatus;

    public SwitchKey(int channel, String name) {
        this.channel = channel;
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the default identity string, not the channel or name.
        return super.toString();
    }

    /**
     * Does nothing, with no callback at all, when the device does not implement SwitchKeyAble.
     */
    public void modifyName(final DumbDevice dev, final String name, final StatusCallback callback) {
        if (dev instanceof SwitchKeyAble) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {

                    // onSuccess here only signals that the background task has started; the real
                    // outcome follows as onError or onFinish.
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    // The URL carries user and app identity; the device, channel and new name
                    // travel in the JSON body instead.
                    UserInfo loginUser = UserManager.getCurrentUser();
                    String url = AppEnv.SVC_MULTI_SWITCH_URL + "?" +
                            "eventID=" + "edit.switch" +
                            "&MOBILE=" + loginUser.getMobile() +
                            "&" + "APP_ID=" + AppEnv.APP_ID +
                            "&" + "SID=" + loginUser.getSessionId();
                    // the session id is left out of the log
                    AppLog.debug(TAG, "querySwitchKeyInfos() url=" + url.substring(0, url.lastIndexOf("&SID=")));

                    JSONObject params = new JSONObject();
                    try {
                        params.put("dev_id", dev.getId());
                        params.put("dev_channel", channel);
                        params.put("name", name);
                    } catch (JSONException e) {
                        // A JSON failure is reported as code 601 before any request is sent.
                        AppLog.error(TAG, e);

                        if (callback != null) {
                            callback.onError(601, "请求参数拼接出错");
                        }
                        return;
                    }

                    HttpResult result = HttpClient.post(url, params);
                    // Network failures use a localized message, while server rejections pass on
                    // the server's own code and message.
                    if (result.isNetworkError()) {
                        if (callback != null) {
                            callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                        }
                        return;
                    }
                    if (!result.isSuccess()) {
                        if (callback != null) {
                            callback.onError(result.code, result.message);
                        }
                        return;
                    }

                    // The local name changes only after the server confirms, so a failed rename
                    // leaves the old name in place.
                    SwitchKey.this.name = name;

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Silently skips devices that do not implement SwitchKeyAble; for the rest it replaces the
     * device's whole switch array on success.
     */
    public static void querySwitchKeyInfos(final DumbDevice dev, final StatusCallback callback) {
        if (dev instanceof SwitchKeyAble) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {

                    if (callback != null) {
                        callback.onSuccess();
                    }

                    UserInfo loginUser = UserManager.getCurrentUser();
                    String url = AppEnv.SVC_MULTI_SWITCH_URL + "?" +
                            "eventID=" + "qry.switch" +
                            "&MOBILE=" + loginUser.getMobile() +
                            "&" + "DEV_ID=" + dev.getId() +
                            "&" + "APP_ID=" + AppEnv.APP_ID +
                            "&" + "SID=" + loginUser.getSessionId();
                    // the session id is left out of the log
                    AppLog.debug(TAG, "querySwitchKeyInfos() url=" + url.substring(0, url.lastIndexOf("&SID=")));

                    HttpResult result = HttpClient.get(url);
                    if (result.isNetworkError()) {
                        if (callback != null) {
                            callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                        }
                        return;
                    }
                    if (!result.isSuccess()) {
                        if (callback != null) {
                            callback.onError(result.code, result.message);
                        }
                        return;
                    }

                    try {
                        JSONObject content = (JSONObject) result.data;
                        // The array is sized from count, not from the list length; a count larger
                        // than the list makes getJSONObject throw, which ends as error 600.
                        final int count = content.getInt("count");
                        SwitchKey[] switchKeys = new SwitchKey[count];

                        final JSONArray switch_list = content.getJSONArray("switch_list");
                        for (int i = 0; i < count; i++) {
                            JSONObject switch_ = switch_list.getJSONObject(i);
                            final int channel = switch_.getInt("dev_channel");
                            switchKeys[i] = new SwitchKey(channel, switch_.getString("name"));
                        }
                        // fill the channels the server did not report with default names
                        if (dev instanceof WirelessSwitchPanel && switchKeys.length < 4) {
                            final String name = ResourceHelper.getString2(R.string.cy_format_switch_channel);

                            SwitchKey[] keys = new SwitchKey[4];
                            System.arraycopy(switchKeys, 0, keys, 0, switchKeys.length);
                            List<Integer> channels = new ArrayList<Integer>(Arrays.asList(1,2,3,4));
                            for (int j = 0; j < keys.length; j++) {
                                if (keys[j] != null) {
                                    // indexOf takes the boxed channel and remove takes an index; a
                                    // reported channel not left in the list gives index -1,
                                    // throws, and ends as error 600.
                                    channels.remove(channels.indexOf(keys[j].channel));
                                } else {
                                    int channel = channels.remove(0);
                                    // The localized format string receives the channel number,
                                    // giving each padded slot a default name.
                                    keys[j] = new SwitchKey(channel, String.format(name, channel));
                                }
                            }
                            switchKeys = keys;
                        } else if (dev instanceof TouchSwitch && switchKeys.length < 3) {
                            final String name = ResourceHelper.getString2(R.string.cy_format_switch_channel);

                            SwitchKey[] keys = new SwitchKey[3];
                            System.arraycopy(switchKeys, 0, keys, 0, switchKeys.length);
                            List<Integer> channels = new ArrayList<Integer>(Arrays.asList(1,2,3));
                            for (int j = 0; j < keys.length; j++) {
                                if (keys[j] != null) {
                                    channels.remove(channels.indexOf(keys[j].channel));
                                } else {
                                    int channel = channels.remove(0);
                                    keys[j] = new SwitchKey(channel, String.format(name, channel));
                                }
                            }
                            switchKeys = keys;
                        }
                        // Sorting by channel makes array position follow channel order whatever
                        // order the server used.
                        Arrays.sort(switchKeys, new Comparator<SwitchKey>() {
                            @Override
                            public int compare(SwitchKey key1, SwitchKey key2) {
                                return key1.channel - key2.channel;
                            }
                        });

                        if (dev instanceof SwitchKeyAble) {
                            ((SwitchKeyAble) dev).setSwitchKeys(switchKeys);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(600, "查询触摸开关的状态解析出错");
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Merges one channel name into an array and returns the array to store, which is the same
     * array when no growth is needed.
     */
    public static SwitchKey[] updateSwitchKeys(SwitchKey[] keys, int channel, String name) {
        if (keys == null) {
            return new SwitchKey[] { new SwitchKey(channel, name) };
        }

        // reuse an empty slot or the key with the same channel, else append
        boolean append = true;
        // The first null slot or the first key with a matching channel wins, whichever comes
        // earlier; the change is made in place in the passed array.
        for (int i = 0; i < keys.length; i++) {
            SwitchKey key = keys[i];
            if (key == null) {
                keys[i] = new SwitchKey(channel, name);
                append = false;
                break;
            }
            if (key.channel == channel) {
                key.name = name;
                append = false;
                break;
            }
        }
        // Example: keys on channels 1 and 3 with channel 2 gives [1, 3, 2] after appending, then
        // [1, 2, 3] after the sort.
        if (append) {
            SwitchKey[] keys2 = new SwitchKey[keys.length + 1];
            System.arraycopy(keys, 0, keys2, 0, keys.length);
            keys2[keys2.length - 1] = new SwitchKey(channel, name);
            keys = keys2;
        }

        Arrays.sort(keys, new Comparator<SwitchKey>() {
            @Override
            public int compare(SwitchKey lhs, SwitchKey rhs) {
                // Any pair involving a null compares equal, so null slots are not ordered relative
                // to the keys.
                if (lhs != null && rhs != null) {
                    return lhs.channel - rhs.channel;
                }
                return 0;
            }
        });

        return keys;
    }

    public static void updateSwitchKeysByPushMsg(JSONObject json) {
        // Ignores any push whose cmd is not edit.switch or that lacks cmd_content.
        if ("edit.switch".equals(json.optString("cmd"))) {
            JSONObject cmdContent = json.optJSONObject("cmd_content");
            if (cmdContent != null) {
                try {
                    // getInt and getString throw on missing fields; the exception is only printed,
                    // so a malformed push changes nothing.
                    int devId = cmdContent.getInt("dev_id");
                    int channel = cmdContent.getInt("dev_channel");
                    String name = cmdContent.getString("name");

                    Device dev = DeviceMgr.getDeviceById(String.valueOf(devId));
                    if (dev == null) {
                        // An unknown device id triggers a device-list change notice instead of an
                        // update.
                        DeviceMgr.notifyDevListDataChangedListener();
                    } else if (dev instanceof SwitchKeyAble) {
                        SwitchKeyAble keyAble = (SwitchKeyAble)dev;
                        // The merged array is written back through the setter because
                        // updateSwitchKeys may return a new, longer array.
                        keyAble.setSwitchKeys(SwitchKey.updateSwitchKeys(keyAble.getSwitchKeys(), channel, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
