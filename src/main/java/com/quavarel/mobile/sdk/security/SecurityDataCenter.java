/*
 * A process-wide static store for security state: the current SecurityService, device alarm
 * records, camera app entries, Lejia cameras and a camera secret key. Each list is guarded by
 * synchronizing on the list object itself, and the service has its own lock. Setters replace a
 * list's contents rather than the list reference, so each lock object stays the same for the life
 * of the class. Getters return snapshot copies, except the device list, which is returned live.
 */
package com.quavarel.mobile.sdk.security;

import com.quavarel.mobile.sdk.CySmarthomeContentProvider;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.scene.SecurityService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityDataCenter {

	private static SecurityService mSecurityService = null;
	private static final Object mSecurityServiceLock = new Object();
	private static List<SecurityDevInfo> mSecurityDevInfoList = new ArrayList<SecurityDevInfo>();
	private static List<CameraAppInfo> mCameraAppInfoList = new ArrayList<CameraAppInfo>();
	/**
	 * Volatile, so a key set on one thread is seen by readers on other threads without locking.
	 */
	private static volatile String mCameraSecretKey = "";
	private static List<LejiaCamera> mLejiaCameraInfoList = new ArrayList<LejiaCamera>();	
	
	/**
	 * Empties the three lists but leaves the service and secret key unchanged.
	 */
	public static void clear() {
		mSecurityDevInfoList.clear();
		mCameraAppInfoList.clear();
		mLejiaCameraInfoList.clear();
	}

	public static SecurityService getSecurityService() {
		synchronized (mSecurityServiceLock) {
			return mSecurityService;
		}
	}

	public static void setSecurityService(SecurityService securityService) {
		synchronized (mSecurityServiceLock) {
			mSecurityService = securityService;
		}
	}

	/**
	 * Reports false while no service has been set.
	 */
	public static boolean isSecurityOpen() {
		synchronized (mSecurityServiceLock) {
			return mSecurityService == null ? false : mSecurityService
					.isStatusOn();
		}
	}

	/**
	 * Does nothing when no service has been set.
	 */
	public static void setSecurityOpen(boolean isOpen) {
		synchronized (mSecurityServiceLock) {
			if (null != mSecurityService) {
				mSecurityService.setStatus(isOpen);
			}
		}
	}

	/**
	 * Copies the caller's elements into the existing list, so later changes to the caller's list
	 * have no effect here. A null or empty argument simply empties the store.
	 */
	public static void setSecurityDevInfoList(List<SecurityDevInfo> list) {
		synchronized (mSecurityDevInfoList) {
			mSecurityDevInfoList.clear();

			if (null != list && !list.isEmpty()) {
				mSecurityDevInfoList.addAll(list);
			}
		}
	}

	/**
	 * Returns the stored list itself rather than a copy, so any change a caller makes alters the
	 * shared contents.
	 */
	public static List<SecurityDevInfo> getSecurityDevInfoList() {
		synchronized (mSecurityDevInfoList) {
			return mSecurityDevInfoList;
		}
	}

	public static void setCameraAppInfoList(List<CameraAppInfo> list) {	    
		synchronized (mCameraAppInfoList) {
			mCameraAppInfoList.clear();

			if (null != list && !list.isEmpty()) {
				mCameraAppInfoList.addAll(list);
			}
		}
	}

	/**
	 * A shallow snapshot: the list is new, but the CameraAppInfo objects are shared.
	 */
	public static List<CameraAppInfo> getCameraAppInfos() {
		synchronized (mCameraAppInfoList) {
			return new ArrayList<CameraAppInfo>(mCameraAppInfoList);
		}
	}
	
	public static void setLejiaCameraInfoList(List<LejiaCamera> list) {	    
		synchronized (mLejiaCameraInfoList) {
			mLejiaCameraInfoList.clear();

			if (null != list && !list.isEmpty()) {
				mLejiaCameraInfoList.addAll(list);
			}
		}
	}
	
	/**
	 * Upserts by camera ID. For example, with stored [A, B], adding a camera with B's ID updates B
	 * in place through copyFrom, and the size stays 2. An unseen ID is appended. equals is called
	 * on the stored ID, so stored cameras need non-null IDs.
	 */
	public static void addLejiaCameraInfo(LejiaCamera cameraInfo) {	
		synchronized (mLejiaCameraInfoList) {
			boolean bNewCamera = true;
			for(LejiaCamera lejiaCamera: mLejiaCameraInfoList) {
				if(lejiaCamera.getCameraID().equals(cameraInfo.getCameraID())) {
					lejiaCamera.copyFrom(cameraInfo);
					bNewCamera = false;
					break;
				}
			}
			if(bNewCamera) {
				mLejiaCameraInfoList.add(cameraInfo);
			}
		}
	}	
	
	/**
	 * Updates only the first camera with this ID. An unknown ID changes nothing.
	 */
	public static void modifyLejiaCameraInfo(String cameraID, String devName, String userName, String password) {	
		synchronized (mLejiaCameraInfoList) {
			for(LejiaCamera lejiaCamera: mLejiaCameraInfoList) {
				if(lejiaCamera.getCameraID().equals(cameraID)) {
					lejiaCamera.setDevName(devName);
					lejiaCamera.setUserName(userName);
					lejiaCamera.setPassword(password);
					break;
				}
			}
		}
	}	
	
	/**
	 * Removes the first match through the iterator, which avoids a ConcurrentModificationException
	 * during the loop.
	 */
	public static void delLejiaCameraInfo(String cameraID) {	
		synchronized (mLejiaCameraInfoList) {
			Iterator<LejiaCamera> itor = mLejiaCameraInfoList.iterator();
			while(itor.hasNext()) {
				if(itor.next().getCameraID().equals(cameraID)) {
					itor.remove();
					break;
				}
			}			
		}
	}	
	
	/**
	 * In the main process, returns a copy of the in-memory list. Only the main process's list is
	 * filled by the setters shown here.
	 */
	public static List<LejiaCamera> getLejiaCameraInfoList() {
		if(LejiaCameraHelper.isMainProcess(SdkManager.getContext())) {
			synchronized (mLejiaCameraInfoList) {
				return new ArrayList<LejiaCamera>(mLejiaCameraInfoList);
			}
		} else {
			// Other processes fetch the camera list through the content provider
			return (List<LejiaCamera>)CySmarthomeContentProvider.queryData(SdkManager.getContext(), 2L);
		}
	}
	
	public static void setCameraSecretKey(String secretKey) {
		mCameraSecretKey = secretKey;
	}
	
	public static String getCameraSecretKey() {
		return mCameraSecretKey;
	}
}
