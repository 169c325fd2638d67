/*
 * Keeps the in-memory lists of scenes and home weather scenes in static fields shared across the
 * process. Most methods lock on the class, either as synchronized static methods or through
 * synchronized (SceneDataCenter.class), which is the same monitor, so nested calls such as
 * addScene calling delScene re-enter it. Home weather lookups mostly return deepClone results,
 * while getOriginalHomeWeather returns the stored object. Scene lookups return the stored objects,
 * and getScenes returns a new list holding the same scenes.
 */
package com.quavarel.mobile.sdk.scene;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;

import java.util.ArrayList;
import java.util.List;

public class SceneDataCenter {
	
	private static  List<Scene> mScenes = new ArrayList<Scene>();
	/** 家的天气场景（温湿度）列表。*/
	private static List<HomeWeather> homeWeatherList = new ArrayList<HomeWeather>();

    /**
     * 清空所有场景
     */
    public static void clear(){
    	mScenes.clear();
    	removeAllHomeWeather();
    }
	/**
	 * 清空所有天气场景
	 */
	public synchronized static void removeAllHomeWeather(){
		homeWeatherList.clear();
	}
	
	public static void removeHomeWeather(String id){
		synchronized (SceneDataCenter.class) {	
			HomeWeather tempScene = null;
			for (HomeWeather homeWeather: homeWeatherList) {
				if (homeWeather.getId().equals(id)) {
					tempScene = homeWeather;
					break;
				}
			}
			if (tempScene != null) homeWeatherList.remove(tempScene);
		}
	}
	
	/**
	 * 获取已经保存的一个Service（安防服务|Scene|HomeWeather）。
	 * @param id 服务id
	 * @return 找到的服务，没有则返回null。
	 */
	public static Service getService(String id){
		synchronized (SceneDataCenter.class) {	
			// The search order is the security service first, then scenes, then home weather
			// scenes.
			SecurityService securityService = SecurityDataCenter.getSecurityService();
			if(securityService != null && securityService.getId().equals(id)){
				return securityService;
			}
			
			for (Scene scene: mScenes) {
				if (scene.getId().equals(id)) {
					return scene;
				}
			}
			for (HomeWeather homeWeather: homeWeatherList) {
				if (homeWeather.getId().equals(id)) {
					// Scenes are returned as stored, but a matched home weather is returned
					// through deepClone rather than as the stored instance.
					return (HomeWeather) homeWeather.deepClone();
				}
			}
			return null;
		}
	}
	/*----------------------------家的天气场景-----------------------------*/
	/**
	 * 获取家的天气场景.
	 * 返回的是一个克隆.
	 * @param id 场景id
	 * @return 场景的克隆，没有则返回null。
	 */
	public static HomeWeather getHomeWeather(String id){
		synchronized (SceneDataCenter.class) {	
			for (HomeWeather homeWeather: homeWeatherList) {
				if (homeWeather.getId().equals(id)) {
					return (HomeWeather) homeWeather.deepClone();
				}
			}
			return null;
		}
	}
	
	/**
	 * 获取原始的家的天气场景.(返回原对象)
	 * @param id 场景id
	 * @return 原场景对象，没有则返回null。
	 */
	public static HomeWeather getOriginalHomeWeather(String id){
		synchronized (SceneDataCenter.class) {	
			for (HomeWeather homeWeather: homeWeatherList) {
				if (homeWeather.getId().equals(id)) {
					return homeWeather;
				}
			}
			return null;
		}
	}
	
    /**
     * 创建家的天气场景.
     */
    public static HomeWeather createHomeWeather(HomeWeather homeWeather ,
    		DumbDevice dummyDevice) {
    	if(homeWeather == null || dummyDevice == null){
    		return null ;
    	}
    	// A scene without a name counts as new, and only new scenes get the default limits of 50
    	// to 70 percent humidity and 25 to 27 degrees. The name, type, device id and device
    	// address are rewritten on every call, and the name is formatted from the device
    	// location's value.
    	boolean isNew = TextUtils.isEmpty(homeWeather.getName());
    	homeWeather.setName(String.format(ResourceHelper.getString2(R.string.cy_format_room_home_weather),
    			dummyDevice.getLocation().getLocateValue()));
    	homeWeather.setType("3");
    	homeWeather.setConstantTempHumDevId(dummyDevice.getId());
    	homeWeather.setConstantTempHumDevAddr(dummyDevice.getAddr());
    	if(isNew){
    		homeWeather.setHumidityHigh(70);
    		homeWeather.setHumidityLow(50);
    		homeWeather.setTemperatureHigh(27);
    		homeWeather.setTemperatureLow(25);
    	}
    	return homeWeather ;
    }

	public synchronized static void addHomeWeather(HomeWeather homeWeather) {
		// Replacing by id removes any existing entry first and then appends, so a replaced scene
		// moves to the end of the list.
		removeHomeWeather(homeWeather.getId());
		homeWeatherList.add(homeWeather);
	}

	public static List<HomeWeather> getHomeWeatherList() {
		synchronized (SceneDataCenter.class) {	
			List<HomeWeather> list = new ArrayList<HomeWeather>();
			for (HomeWeather homeWeather: homeWeatherList) {
				list.add((HomeWeather) homeWeather.deepClone());
			}
			return list;
		}
	}
	/*----------------------------普通场景-----------------------------*/
	public synchronized static void updateScenes(List<Scene> cloudScenes){
		if(cloudScenes == null){
			mScenes.clear();
		}else{
			// A non-null list becomes the store itself rather than a copy, so later adds and
			// removes act on the caller's list; null empties the current store.
			mScenes = cloudScenes;
		}
	}
	
	public synchronized static void addScene(Scene scene){
		delScene(scene.getId());
		mScenes.add(scene);
	}
	public static void delScene(String id){
		synchronized (SceneDataCenter.class) {
			List<Scene> delScenes = new ArrayList<Scene>();
			for (Scene scene : mScenes) {
				if(scene.getId().equals(id)){
					delScenes.add(scene);
				}
			}
			// Every scene with the id is removed, not only the first.
			mScenes.removeAll(delScenes);
		}
	}
	public static boolean isExist(String id) {
		synchronized (SceneDataCenter.class) {
			for (Scene scene : mScenes) {
				if(scene.getId().equals(id)){
					return true;
				}
			}
		}
		return false;
	}
	public static void updateScene(Scene scene){
		synchronized (SceneDataCenter.class) {
			boolean isFind = false;
			for(int i=0; i<mScenes.size(); i++){
				if(mScenes.get(i).getId().equals(scene.getId())){
					// Replacing at the same index keeps the scene's position, unlike addScene,
					// which removes and appends; an unknown id is appended.
					mScenes.remove(i);
					mScenes.add(i, scene);
					isFind = true;
					break;
				}
			}
			if(!isFind){
				mScenes.add(scene);
			}
		}
	}
	public synchronized static List<Scene> getScenes() {
		return new ArrayList<Scene>(mScenes);
	}
	public static Scene getSceneById(String id){
		synchronized (SceneDataCenter.class) {
			// An empty or null id returns null without searching.
			if(!TextUtils.isEmpty(id)){
				for (Scene scene : mScenes) {
					if(scene.getId().equals(id)){
						return scene;
					}
				}
			}
			return null;
		}
	}
}
