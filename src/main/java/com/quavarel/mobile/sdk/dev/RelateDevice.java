/*
 * Reads, saves and deletes the link between one channel of this device and a target, which can be
 * another device, a scene or service, the home security service or home weather. getRelationAt
 * reads only DevRelationCache and turns the first cached entry for a channel into a RelationTarget
 * subclass with a display label. setRelation and deleteRelation call DevRelationService inside a
 * background Runnable and change the cache only after the server reports success. Both background
 * methods call onSuccess before any work and report the outcome through onError or onFinish, so
 * onSuccess marks the start rather than the result.
 */
package com.quavarel.mobile.sdk.dev;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.relation.DevRelation;
import com.quavarel.mobile.sdk.relation.DevRelationCache;
import com.quavarel.mobile.sdk.relation.DevRelationService;
import com.quavarel.mobile.sdk.relation.DeviceTarget;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.relation.SceneTarget;
import com.quavarel.mobile.sdk.relation.ServiceTarget;
import com.quavarel.mobile.sdk.relation.TimerTarget;
import com.quavarel.mobile.sdk.scene.HomeWeather;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.List;

/**
 * Title: RelateDevice</p>
 * Description: 能设置联动的设备</p>
 */
public abstract class RelateDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    /**
     * Subclasses supply the devices and services that may be offered as link targets for this
     * device.
     */
    public abstract List<Device> getAvailableRelateDevList();
    public abstract List<Service> getAvailableRelateServiceList();

    /** 获取设备联动关系 */
    public RelationTarget getRelationAt(int devChannel) {
        // Only cached data is used here and no server call is made, so the answer reflects
        // whatever the cache holds at this moment.
        List<DevRelation> devRelationList = DevRelationCache.getByDevId(getId());

        // No cached relations for this device means no link, which is reported as null.
        if(devRelationList == null || devRelationList.isEmpty()) {
            return null;
        }

        for(DevRelation devRelation: devRelationList){
            // Each entry is checked for both this device's id and the requested channel, e.g. a
            // request for channel 2 skips an entry whose dev_channel is 1.
            if(!devRelation.dev_id.equals(getId()) || devRelation.dev_channel != devChannel) {
				continue;
			}
            // In category 1, uc_id holds the id of another device, and the target returned is a
            // SceneTarget that carries that id.
            if(devRelation.uc_cate == 1){/** 由设备查询 */
				SceneTarget sceneTarget = new SceneTarget(devRelation.uc_id);
				// A missing name is looked up in DeviceMgr and stored back on the relation object;
				// the unknown-device string is used when no device is found.
				if(TextUtils.isEmpty(devRelation.uc_name)){/** 重新计算名字 */
					Device device = DeviceMgr.getDeviceById(devRelation.uc_id);
					if(device != null) {
						devRelation.uc_name = device.getName();
					} else {
						devRelation.uc_name = ResourceHelper.getString2(R.string.cy_unknown_device);
					}
				}
				sceneTarget.setLabel(devRelation.uc_name);
				return sceneTarget;
            } else if(devRelation.uc_cate == 2) { /** 由服务集查询 */
				// While no security service is loaded, an id that SceneDataCenter does not know as
				// a service gives null, even if a home-weather entry exists for it.
				if(SecurityDataCenter.getSecurityService() == null){
                    HomeWeather homeWeather = SceneDataCenter.getHomeWeather(devRelation.uc_scene_id);
                    Service scene = SceneDataCenter.getService(devRelation.uc_scene_id);
                    if(scene == null) {
                        return null;
                    }
                    // Home weather is returned as a DeviceTarget with a fixed localized label
                    // instead of a stored name.
                    if(homeWeather != null){
                        DeviceTarget deviceTarget = new DeviceTarget(devRelation.uc_scene_id);
                        deviceTarget.setLabel(ResourceHelper.getString2(R.string.cy_home_weather));
                        return deviceTarget;
                    } else {
                        ServiceTarget serviceTarget = new ServiceTarget(devRelation.uc_scene_id);

                        // The name is filled in lazily as for devices, but from SceneMgr and with
                        // the unknown-scene string as fallback.
                        if(TextUtils.isEmpty(devRelation.uc_scene_name)){
                            Scene scene2 = SceneMgr.getSceneById(devRelation.uc_scene_id);
                            if(scene2 != null) {
                                devRelation.uc_scene_name = scene2.getName();
                            } else {
                                devRelation.uc_scene_name = ResourceHelper.getString2(R.string.cy_unknown_scene);
                            }
                        }
                        serviceTarget.setLabel(devRelation.uc_scene_name);
                        return serviceTarget;
                    }
                } else {
                    // With the security service loaded, home weather is checked first, then the
                    // security service id, and any other id is treated as a scene without a
                    // getService existence check.
                    if(SceneDataCenter.getHomeWeather(devRelation.uc_scene_id) != null){
                        DeviceTarget deviceTarget = new DeviceTarget(devRelation.uc_scene_id);
                        deviceTarget.setLabel(ResourceHelper.getString2(R.string.cy_home_weather));
                        return deviceTarget;
                    } else {
                        // A match on the loaded security service's id gives a TimerTarget labelled
                        // as family security.
                        if(devRelation.uc_scene_id.equals(SecurityDataCenter.getSecurityService().getId())){
                            TimerTarget timerTarget = new TimerTarget(devRelation.uc_scene_id);
                            timerTarget.setLabel(ResourceHelper.getString2(R.string.cy_family_security));
                            return timerTarget;
                        } else {
                            ServiceTarget serviceTarget = new ServiceTarget(devRelation.uc_scene_id);
                            if(TextUtils.isEmpty(devRelation.uc_scene_name)){
                                Scene scene2 = SceneMgr.getSceneById(devRelation.uc_scene_id);
                                if(scene2 != null) {
                                    devRelation.uc_scene_name = scene2.getName();
                                } else {
                                    devRelation.uc_scene_name = ResourceHelper.getString2(R.string.cy_unknown_scene);
                                }
                            }
                            serviceTarget.setLabel(devRelation.uc_scene_name);
                            return serviceTarget;
                        }
                    }
                }
            } else if(devRelation.uc_cate == 3){
				// Category 3 with a scene id classifies by the runtime type of the Service that
				// SceneDataCenter returns; an unknown id or any other subtype falls through to the
				// trailing return null.
				if (!TextUtils.isEmpty(devRelation.uc_scene_id)) {

					Service service = SceneDataCenter.getService(devRelation.uc_scene_id);
					if (service != null) {
						if (service instanceof Scene) {
							Scene scene = (Scene) service;
							ServiceTarget serviceTarget = new ServiceTarget(devRelation.uc_scene_id);
							if (scene != null) {
								// On this path the scene name is refreshed every time and
								// overwrites any stored uc_scene_name.
								devRelation.uc_scene_name = scene.getName();
							} else {
								devRelation.uc_scene_name = ResourceHelper.getString2(R.string.cy_unknown_scene);
							}
							serviceTarget.setLabel(devRelation.uc_scene_name);
							return serviceTarget;
						} else if (service instanceof SecurityService) {
							TimerTarget timerTarget = new TimerTarget(devRelation.uc_scene_id);

							timerTarget.setLabel(ResourceHelper.getString2(R.string.cy_family_security));
							return timerTarget;
						} else if (service instanceof HomeWeather) {
							DeviceTarget deviceTarget = new DeviceTarget(devRelation.uc_scene_id);
							deviceTarget.setLabel(ResourceHelper.getString2(R.string.cy_home_weather));
							return deviceTarget;
						}
					}

				} else {
					// Without a scene id the target is the relation's own dev_id, which the filter
					// above ties to this device; it is labelled with the device name when
					// DeviceMgr returns a DumbDevice, and with the unknown-device string
					// otherwise.
					Device device = DeviceMgr.getDeviceById(devRelation.dev_id);
					SceneTarget sceneTarget = new SceneTarget(devRelation.dev_id);
					if (device instanceof DumbDevice) {
						devRelation.uc_name = device.getName();
					} else {
						devRelation.uc_name = ResourceHelper.getString2(R.string.cy_unknown_device);
					}
					sceneTarget.setLabel(devRelation.uc_name);
					return sceneTarget;
				}
            }
            // only the first relation on this channel counts
            return null;
        }
        // Reached only when no cached entry matches this device and channel.
        return null;
    }

    /** 设置设备联动关系 */
    public void setRelation(final int devChannel, final RelationTarget relation, final StatusCallback callback){
        // Callbacks fire from inside this Runnable, so they run on whatever thread ThreadUtils
        // uses and not on the caller's thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                if(callback != null) {
                    callback.onSuccess();
                }


                // A null target makes no server call and finishes at once; it does not clear an
                // existing link, which is the job of deleteRelation.
                if(relation == null){

                    if(callback != null) {
                        callback.onFinish();
                    }
                    return;
                }

                HttpResult result = null;
                // Here a SceneTarget carries a device id, which matches category 1 in
                // getRelationAt; the device must exist in DeviceDataCenter, or error 652 is
                // reported.
                if(relation instanceof SceneTarget){
                    Device device = DeviceDataCenter.getDeviceById(((SceneTarget) relation).getSceneId());
                    if(device == null){
                        if(callback != null) {
                            callback.onError(652, ResourceHelper.getString2(R.string.cy_dev_not_exist));
                        }
                        return;
                    }
                    result = setDevRelation(devChannel, device);
                } else if(relation instanceof ServiceTarget){
                    ServiceTarget serviceTarget = (ServiceTarget) relation;
                    // The ServiceTarget, TimerTarget and DeviceTarget branches all end in
                    // setServiceRelation, so each of them is cached as category 2.
                    result = setServiceRelation(devChannel, serviceTarget.getServiceId());
                } else if(relation instanceof TimerTarget){
                    // The target's own id is not used; the id of the currently loaded security
                    // service is saved instead.
                    SecurityService securityService = SecurityDataCenter.getSecurityService();
                    if(securityService == null){
                        if(callback != null) {
                            callback.onError(652, ResourceHelper.getString2(R.string.cy_security_data_load_uncompleted));
                        }
                        return;
                    }

                    result = setServiceRelation(devChannel, securityService.getId());
                } else if(relation instanceof DeviceTarget){
                    /** 家庭天气情况下 */
                    HomeWeather homeWeather = SceneDataCenter.getHomeWeather(relation.getId());
                    // The home weather entry for this id must already be loaded, and the id taken
                    // from that entry is the one that gets saved.
                    if(homeWeather == null){
                        if(callback != null) {
                            callback.onError(652, ResourceHelper.getString2(R.string.cy_homeweather_data_load_uncompleted));
                        }
                        return;
                    }

                    result = setServiceRelation(devChannel, homeWeather.getId());

                }

                // A network failure is reported with a localized message; any other failure passes
                // the server's code and message through unchanged.
                if(result.isNetworkError()) {
                    if(callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if(!result.isSuccess()) {
                    if(callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if(callback != null) {
                        callback.onFinish();
                    }
                }

            }
        });
    }

    /** 设置设备联动 */
    private HttpResult setDevRelation(int dev_channel, Device device) {
        String uc_type = "";
        if(device instanceof WiseTV){
            uc_type = "";
        } else if(device instanceof Speaker){
            uc_type = "";
        }
        // The device link is saved on the server first and mirrored into the cache as category 1
        // only after success; uc_name is left unset, so getRelationAt fills it in on its first
        // read.
        HttpResult httpResult = DevRelationService.saveDevRelation(getId(), String.valueOf(dev_channel), device.getId(), uc_type);
        if(httpResult.isSuccess()){
            DevRelation devRelation = new DevRelation();
            devRelation.dev_id = getId();
            devRelation.dev_addr = getAddr();
            devRelation.dev_channel = dev_channel;
            devRelation.uc_id = device.getId();
            devRelation.uc_addr = device.getAddr();
            devRelation.uc_cate = 1;
            DevRelationCache.upsert(devRelation);
        }
        return httpResult;
    }

    /** 设置服务集联动 */
    private HttpResult setServiceRelation(int dev_channel, String uc_scene_id) {
        // Service links are sent with only the service id filled in, and they are cached as
        // category 2 with uc_scene_name left empty for getRelationAt to resolve later.
        HttpResult httpResult = DevRelationService.saveServiceRelation(getId(), getAddr(),
                String.valueOf(dev_channel), "", "", uc_scene_id, "");
        if(httpResult.isSuccess()) {
            DevRelation devRelation = new DevRelation();
			devRelation.dev_id = getId();
			devRelation.dev_addr = getAddr();
            devRelation.dev_channel = dev_channel;
            devRelation.uc_cate = 2;
            devRelation.uc_scene_id = uc_scene_id;
            DevRelationCache.upsert(devRelation);
        }
        return httpResult;
    }

    /** 删除设备联动关系 */
    public void deleteRelation(final int devChannel, final StatusCallback callback){
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onSuccess();
                }

                // The server delete is keyed by this device and channel, and the cache entry is
                // removed only after success, so a failed delete keeps the cached link.
                HttpResult result = DevRelationService.deleteDevRelation(getId(), String.valueOf(devChannel));

                if(result.isNetworkError()) {

                    if(callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if(!result.isSuccess()) {

                    if(callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {

                    DevRelationCache.removeByDevice(getId(), devChannel);

                    if(callback != null) {
                        callback.onFinish();
                    }
                }


            }
        });
    }
}
